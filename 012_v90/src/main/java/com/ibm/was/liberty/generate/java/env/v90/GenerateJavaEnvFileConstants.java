package com.ibm.was.liberty.generate.java.env.v90;

import com.ibm.cic.agent.core.api.ILogger;
import com.ibm.cic.agent.core.api.IMLogger;

public class GenerateJavaEnvFileConstants {
  
  /**
   * The install logger
   */
  public static final ILogger logger = IMLogger.getLogger("WASInstallLogger");
  
  /**
   * PLUGIN ID
   */
  public static final String PLUGIN_ID = "com.ibm.was.liberty.generate.java.env.v90";
  
  /**
   * Disabling the java.env file generation action
   */
  public static final String S_DISABLE_GENERATE_JAVA_ENV_FILE = "was.install.disable.generate.java.env.file";
  
  /**
   * LINE SEPARATOR
   */
  public static final String LINE_SEPARATOR = System.getProperty("line.separator");
  
  /**
   * FILE SEPARATOR
   */
  public static final String FILE_SEPARATOR = System.getProperty("file.separator");
  
  /**
   * The OS name key
   */
  public static final String OS_NAME = "os.name";
  
  /**
   * The z/OS pattern
   */
  public static final String S_Z_OS_PATTERN = "^.*z/os.*$";
  
  /**
   * The default EBCDIC codeset
   */
  public static final String DEFAULT_EBCDIC_CODESET = "IBM-1047";
  
  /**
   * The installation phase
   */
  public static final String INSTALL_PHASE = "INSTALL";
  
  /**
   * The uninstallation phase
   */
  public static final String UNINSTALL_PHASE = "UNINSTALL";

  /**
   * SDK v8.5 feature offering
   */
  public static final String JAVA_OFF_ID_V85 = "com.ibm.websphere.liberty.IBMJAVA.v";
  
  /**
   * SDK v2016 feature offering
   */
  public static final String JAVA_OFF_ID_V2016 = "com.ibm.java.jdk.v";
  
  /**
   * Java 8 token
   */
  public static final String JAVA_8_TOKEN = "8";
  
  /**
   * The Java directory
   */
  public static final String JAVA_DIRECTORY = "java";
  
  /**
   * The java.env file name
   */
  public static final String JAVA_ENV_FILENAME = "java.env";

  /**
   * V9.0 java.env content string, without the WLP_SKIP_MAXPERMSIZE
   */
  public static final String JAVA_ENV_CONTENT_STRING = "WLP_DEFAULT_JAVA_HOME=@WLP_INSTALL_DIR@";

  /**
   * The java.env property for Java 8
   */
  public static final String JAVA_ENV_JDK8_PROPERTY = "WLP_SKIP_MAXPERMSIZE=true";

  /**
   * The server.env file relative location
   */
  public static final String SERVER_ENV_FILE_PATH = "etc" + FILE_SEPARATOR + "server.env";

  /**
   * V8.5 Java directory token
   */
  public static final String V85_JAVA_DIRECTORY_TOKEN = "java_1.";

  /**
   * The underscore token
   */
  public static final String UNDERSCORE_TOKEN = "_";
  /**
   * The dot zero token
   */
  public static final String DOT_ZERO_TOKEN = ".0";
}
