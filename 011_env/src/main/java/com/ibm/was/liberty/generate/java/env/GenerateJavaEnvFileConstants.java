/*
 * Shared constants for the java.env custom action: one install logger, the plugin ID put into
 * error statuses, platform separators read once at class load, the phase names, and the file names
 * and tokens used to find, write or delete java.env under the Liberty install location.
 */
package com.ibm.was.liberty.generate.java.env;

import com.ibm.cic.agent.core.api.ILogger;
import com.ibm.cic.agent.core.api.IMLogger;

public class GenerateJavaEnvFileConstants {
	/**
	 * Every debug and warning line from run() and its phase handlers goes through this one logger.
	 */
	public static final ILogger logger = IMLogger.getLogger("WASInstallLogger");

	// Plugin ID
	public static final String PLUGIN_ID = "com.ibm.was.liberty.generate.java.env";

	// Skip checking
	public static final String S_DISABLE_GENERATE_JAVA_ENV_FILE = "was.install.disable.generate.java.env.file";

	// Line separator
	public static final String LINE_SEPARATOR = System.getProperty("line.separator");
	// File separator
	public static final String FILE_SEPARATOR = System.getProperty("file.separator");

	// Platform
	public static final String OS_NAME = "os.name";
	/**
	 * The leading and trailing .* let the pattern match any string containing the case-sensitive
	 * text z/os anywhere.
	 */
	public static final String S_Z_OS_PATTERN = "^.*z/os.*$";
	public static final String DEFAULT_EBCDIC_CODESET = "IBM-1047";

	// IM phases
	public static final String INSTALL_PHASE = "INSTALL";
	/**
	 * run() trims args[0] and compares it with equalsIgnoreCase, so " install " selects the
	 * install phase; any other value is only logged.
	 */
	public static final String UNINSTALL_PHASE = "UNINSTALL";

	// Java offering IDs
	public static final String JAVA_OFF_ID_V85 = "com.ibm.websphere.liberty.IBMJAVA.v";
	public static final String JAVA_OFF_ID_V2016 = "com.ibm.java.jdk.v";
	
	// Java 8 tokens
	public static final String JAVA_8_TOKEN = "8";
	
	// java.env file
	public static final String JAVA_DIRECTORY = "java";
	public static final String JAVA_ENV_FILENAME = "java.env";
	public static final String JAVA_ENV_CONTENT_STRING = "WLP_DEFAULT_JAVA_HOME=@WLP_INSTALL_DIR@";
	public static final String JAVA_ENV_JDK8_PROPERTY = "WLP_SKIP_MAXPERMSIZE=true";
	
	// server.env
	public static final String SERVER_ENV_FILE_PATH = "etc" + FILE_SEPARATOR + "server.env";
	
	// Java directory and version tokens
	public static final String V85_JAVA_DIRECTORY_TOKEN = "java_1.";
	public static final String UNDERSCORE_TOKEN = "_";
	public static final String DOT_ZERO_TOKEN = ".0";
}
