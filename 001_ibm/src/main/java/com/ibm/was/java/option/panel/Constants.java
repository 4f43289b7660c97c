package com.ibm.was.java.option.panel;

import com.ibm.cic.agent.core.api.ILogger;
import com.ibm.cic.agent.core.api.IMLogger;

public class Constants {

    /**
     * One named installer logger shared by the panel classes through Constants.logger.
     */
    public static final ILogger logger = IMLogger.getLogger("WASInstallLogger");
    
    public static final String PLUGIN_ID = "com.ibm.was.java.option.panel";
   
    public static final String INTERNAL_USE_PREFIX = "user.internal.use.only.";
    
    public static final String USER_DATA_WAS_JAVA = "user.wasjava";
    /**
     * Evaluates to "user.internal.use.only.prev.wasjava"; ConJavaOption reads it during update or
     * rollback as the choice recorded earlier.
     */
    public static final String USER_DATA_PREV_WAS_JAVA = INTERNAL_USE_PREFIX + "prev." + "wasjava";
    
    /**
     * getUserDataCheckMessage matches these exactly, while the update path of ConJavaOption
     * compares them ignoring case.
     */
    public static final String JAVA6 = "java6";
    public static final String JAVA8 = "java8";
    
    /**
     * ConJavaOption compares the installed offering with this version; at or below it, the Java
     * choice defaults to java6.
     */
    public static final String OFFERING_VERSION_85510 = "8.5.5.10";
    
    // Internal. Special value standing for a null user data value.
    public static final String USER_DATA_VALUE_NULL ="#NULL"; 
    
   /** Offering ID prefixes */
    public static final String OFFERINGID_JDK_PREFIX = "com.ibm.websphere.liberty.IBMJAVA";
    public static final String OFFERINGID_PREFIX = "com.ibm.websphere";
    public static final String OFFERINGID_V85_SUFFIX = "v85";
    public static final String OFFERING_VERSION_85_PREFIX = "8.5";
    public static final String COMMA_SEPARATOR = ",";
    public static final String UNDERSCORE_SEPARATOR = "_";
    public static final String SEMI_COLON_SEPARATOR = ";";
    public static final String EMPTY_STRING = "";
    public static final String FORWARD_SLASH = "/";
    public static final String BACKWARD_SLASH = "\\";
    public static final String HYPHEN = "-";
    public static final String DOT = ".";
    /**
     * In a regex replacement, "$0" stands for the whole matched text.
     */
    public static final String CURRENT_REGEX_MATCH = "$0";
    
    // Line Separator on platform
    public static final String LINE_SEPARATOR = System.getProperty("line.separator");
    
    // Special arg to specify install java option,
    // i.e. user.wasjava=java8 or user.wasjava=java6.
    public static final String S_JAVA_ARG = "user.wasjava=";
    
    // Property holding the launch arguments
    public static final String S_ECLIPSE_COMMANDS = "eclipse.commands";
    
    // Valid console arguments
    public static final String[] S_SILENT_ARGs= {"-silent", "-s"};
    /**
     * Each array pairs a long option spelling with its short or alternate form.
     */
    public static final String[] S_CONSOLE_ARGs= {"-consoleMode", "-c"};
    public static final String[] S_INPUT_ARGs= {"-input", "input"};
    
    public static final String CMD_PROPERTIES = "-properties";
    public static final String CMD_NAME = "-name";
    public static final String CMD_IMCL = "Imcl";
    public static final String[] S_UPDATE_ALL_ARGs= {"updateAll", "-updateAll"};
    

    /**
     * Evaluates to ".v85".
     */
    public static final String V85_SUFFIX = DOT + OFFERINGID_V85_SUFFIX;
    
    /**
     * Property name checked for the skip switch.
     */
    public static final String S_SKIP_PROPERTY =
            "was.install.disable.java.option";
    // command line option
    public static final String DISABLE_OS_PREREQ_CHECKING =
            "disableOSPrereqChecking";
    
    // OS Type needed
    public static final String AIX_PATTERN = "^.*aix.*$";
    /**
     * Each "^.*name.*$" pattern matches any string containing the name anywhere; the literals are
     * lowercase, so matching is case-sensitive unless a flag says otherwise.
     */
    public static final String HPUX_PATTERN = "^.*hp-ux.*$";
    public static final String SOLARIS_PATTERN = "^.*sunos.*$";
    public static final String LINUX_PATTERN = "^.*linux.*$";
    public static final String WINDOWS_PATTERN = "^.*windows.*$";
    public static final String IBM_i="os400";
    /**
     * Keys of the standard Java system properties for OS name, version and architecture.
     */
    public static final String OS_NAME ="os.name";
    public static final String OS_VERSION ="os.version";
    public static final String OS_ARCH ="os.arch";
    
    // OS Type needed
    public static final String S_Z_OS_PATTERN = "^.*z/os.*$";
    public static final String DEFAULT_EBCDIC_CODESET = "IBM-1047";
    /**
     * Cp1047 is the Java charset alias for code page 1047, the same code page named by
     * DEFAULT_EBCDIC_CODESET.
     */
    public static final String EBCDIC_ENCODING="Cp1047";
    public static final String ASCII_CODESET = "US-ASCII";
    
    public static final String X86= "x86";
    public static final String X86_64= "x86_64";
    public static final String SPARC= "sparc";
    public static final String SPARC64= "sparc64";
    public static final String IA64 = "ia64";
    
    /**
     * Evaluates to ".zOS.v85".
     */
    public static final String S_ZOS_SUFFIX = DOT + "zOS" + DOT + OFFERINGID_V85_SUFFIX;
    /**
     * ConJavaOption appends this after a space in the not-supported message.
     */
    public static final String INSTALL_JAVA_KC_URL = "http://support.example/docview?uid=java-option";
    
    // JDK 6 feature ids
    public static final String JDK6_FEATURE_32BIT               = "com.ibm.sdk.6_32bit";
    public static final String JDK6_FEATURE_64BIT               = "com.ibm.sdk.6_64bit";
    
    public static final String S_COPYRIGHT = "copyright";
    public static final String S_JAVA ="java";
    public static final String S_COPYRIGHT_JAVA_TECH_EDITION ="Java(TM) Technology Edition";
    /**
     * Version markers paired with S_COPYRIGHT_JAVA_TECH_EDITION.
     */
    public static final String S_COPYRIGHT_JAVA_6 ="Version 6";
    public static final String S_COPYRIGHT_JAVA_8 ="Version 8";
    
    /**
     * Every offering id in these lists starts with OFFERINGID_PREFIX and ends with V85_SUFFIX.
     */
    public static final String [] APPCLIENT_OFFERING = 
            {"com.ibm.websphere.APPCLIENT.v85",
             "com.ibm.websphere.APPCLIENTILAN.v85"
            };
    public static final String [] IHS_OFFERING = 
            {"com.ibm.websphere.IHS.v85",
             "com.ibm.websphere.IHSILAN.v85"
            };
    public static final String [] PLG_OFFERING = 
            {"com.ibm.websphere.PLG.v85",
             "com.ibm.websphere.PLGILAN.v85"
            };
    public static final String [] WCT_OFFERING = 
            {"com.ibm.websphere.WCT.v85",
             "com.ibm.websphere.WCTILAN.v85"
            };
    public static final String [] EXPRESS_OFFERING = 
            {
             "com.ibm.websphere.EXPRESS.v85",
             "com.ibm.websphere.EXPRESSTRIAL.v85"
            };
    /**
     * The lists overlap: the WCT ids appear here, in WCT_OFFERING and in OFFERING_SUPPLEMENTAL, so
     * an id can belong to several groups at once.
     */
    public static final String [] OFFERING_32BIT_ONLY = 
        {"com.ibm.websphere.APPCLIENT.v85",
         "com.ibm.websphere.APPCLIENTILAN.v85",
         "com.ibm.websphere.WCT.v85",
         "com.ibm.websphere.WCTILAN.v85"
        };
    /**
     * Lists the IHS, PLG and WCT ids, each in its base and ILAN form.
     */
    public static final String [] OFFERING_SUPPLEMENTAL = 
        {"com.ibm.websphere.IHS.v85",
         "com.ibm.websphere.IHSILAN.v85",
         "com.ibm.websphere.PLG.v85",
         "com.ibm.websphere.PLGILAN.v85",
         "com.ibm.websphere.WCT.v85",
         "com.ibm.websphere.WCTILAN.v85"
        };
    
    /**
     * Base, developer, embedded and ND ids with their trial and DMZ variants; none of them appears
     * in the other offering lists.
     */
    public static final String [] OFFERING_STANDARD = 
        {"com.ibm.websphere.BASE.v85",
         "com.ibm.websphere.BASETRIAL.v85", 
         "com.ibm.websphere.DEVELOPERS.v85",
         "com.ibm.websphere.DEVELOPERSILAN.v85",
         "com.ibm.websphere.embedded.v85",
         "com.ibm.websphere.ND.v85",
         "com.ibm.websphere.NDDMZ.v85",
         "com.ibm.websphere.NDDMZTRIAL.v85",
         "com.ibm.websphere.NDTRIAL.v85"
        };
}
