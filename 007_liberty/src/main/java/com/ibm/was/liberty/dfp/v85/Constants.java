/*
 * Holds shared constants for an Installation Manager plug-in. They cover the logger, offering id
 * parts, feature size keys, delimiters, repository settings, user data keys and connection states.
 * Every field is static final, so each value is set once when the class loads and then shared by
 * all callers.
 */
package com.ibm.was.liberty.dfp.v85;

import com.ibm.cic.agent.core.api.ILogger;
import com.ibm.cic.agent.core.api.IMLogger;

public class Constants {

    // ------ IBM Installation Manager Logger ------
    public static final String PLUGIN_ID       = "com.ibm.was.liberty.dfp.v85";
    /**
     * The logger is fetched once at class load under the name "WASInstallLogger", so every class
     * that logs through Constants.logger writes to that same logger.
     */
    public static final ILogger logger         = IMLogger.getLogger("WASInstallLogger");

    // ------ WAS Core Product info ------
    public static final String PRODUCT_NAME              = "com.ibm.websphere.appserver";
    public static final String OFFERINGID_PREFIX         = "com.ibm.websphere.liberty.";
    public static final String OFFERINGID_SUFFIX         = "v85";
    /**
     * Built from compile-time constants, so it becomes "com.ibm.websphere.liberty.v".
     */
    public static final String OFFERINGID_LIBERTY_CORE   = OFFERINGID_PREFIX + "v";
    /**
     * Resolves to "com.ibm.websphere.liberty.IBMJAVA".
     */
    public static final String OFFERINGID_JDK_PREFIX     = OFFERINGID_PREFIX + "IBMJAVA";
    public static final String SHORTID_OFFERINGID_LIBERTY_CORE = "LIBERTY_CORE";
    public static final String PRODUCT_INSTALL_TYPE      = "InstallationManager";
    public static final String DISPLAY_POLICY_VISIBLE    = "VISIBLE";

    // ------ Feature size info ------
    public static final String SIZE_BYTE                 = "B";
    public static final String FEATURE_SIZE_KEY          = "size";
    public static final String FEATURE_ESA_KEY	 	     = "esa";

    public static final String COMMA_DELIMITER           = ",";
    public static final String SEMICOLON_DELIMITER       = ";";
    public static final String ZERO_SIZE                 = "0.0 MB";
    public static final int SUMMARY_TABLE_SIZE_HINT      = 10;
	 
    public static final String DEFAULT_REPOSITORY_NAME   = "IBM WebSphere Liberty Repository";
    public static final String PRODUCT_VERSION_KEY       = "productVersion";
    public static final String PRODUCT_INSTALLTYPE_KEY   = "productInstallType";
    public static final String PRODUCT_EDITION_KEY       = "productEdition";
	
    public static final String SYSTEM_DISABLE_PANEL_KEY  = "was.install.disable.wlp.repository.panels";

    public static final String REPOSITORY_ENCODE         = "UTF-16";
    
    /**
     * Read from the JVM system property when the class loads, so it is platform dependent, for
     * example "\n" on Linux and "\r\n" on Windows.
     */
    public static final String LINE_SEPARATOR            = System.getProperty("line.separator");
     
	// --- user data key constants ---
    public static final String USERDATA_FEATURES      	= "user.feature";
    public static final String USERDATA_ACCEPT_LICENSE	= "user.accept.license";
    
    public enum CONN_STATUS{
    	CONNECTION_NOT_CHECKED, NOT_ACCESSIBLE, CONNECTED, FAILED_AUTHENTICATION
    };
    
}
