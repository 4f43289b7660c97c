package com.ibm.was.bundled.sdk.detection;

import com.ibm.cic.agent.core.api.ILogger;
import com.ibm.cic.agent.core.api.IMLogger;

import java.util.Hashtable;

/**
 * Shared keys, IDs, offering prefixes and the iFix pattern used by the bundled SDK detection
 * plugin.
 */
public class BundledSDKContants {

	/**
	 * JVM system property name; only the value "true" (any case) turns detection off, as read by
	 * Boolean.getBoolean in Utils.skipChecking.
	 */
	public static final String S_DISABLE_DETECT_BUNDLED_SDK_DETECTION = "was.install.disable.bundled.sdk.detection";
	public static final ILogger logger = IMLogger.getLogger("WASInstallLogger");

    /**
     * Profile user data key holding the previously selected WAS Java version
     */
    public static final String S_KEY_USER_WASJAVA = "user.internal.use.only.prev.wasjava";

     /**
     * Java6 SDK ID
     */
    public static final String S_USER_WASJAVA_JAVA6 = "java6";
	 /**
	     * Java8 SDK ID
	     */
    public static final String S_USER_WASJAVA_JAVA8 = "java8";
    
    /**
     * Keyed by the previously selected Java ID, and each value is the message for the other JDK's
     * iFix. Since only two IDs exist, a mismatching iFix is always the other one.
     */
    public final static Hashtable<String,String> JAVA_SDK_ID_MAP = new Hashtable<String,String> (){
		private static final long serialVersionUID = 1L;
		{
			// Intentional cross-mapping: a java6 profile meeting an iFix gets the jdk8 message,
			// and java8 gets the jdk6 message.
			put(BundledSDKContants.S_USER_WASJAVA_JAVA6, Messages.SDK_IFix_Version_Match_jdk8_message.trim());
			put(BundledSDKContants.S_USER_WASJAVA_JAVA8, Messages.SDK_IFix_Version_Match_jdk6_message.trim());
	}};
    
    /**
     * Primary tWAS offering version that support bundled Java 8
     */
    public static final String S_OFFERING_VERSION_SUPPORT_BUNDLED_JAVA8 = "8.5.5.11";

    /**
     * Plugin ID of the plugin
     */
	public static final String PLUGIN_ID = "com.ibm.was.bundled.sdk.detection";

	/**
	 * An array of offerings contains all of the WAS offering ids accross all of the WAS OSs
	 */
	public static final String[] tWAS_OFFERINGs={
    	"com.ibm.websphere.EXPRESS.",
     	"com.ibm.websphere.PLUGCLIENTILAN.",
  		"com.ibm.websphere.DEVELOPERS.",
  		"com.ibm.websphere.IHS.",
  		"com.ibm.websphere.WCTILAN.",
  		"com.ibm.websphere.BASE.",
  		"com.ibm.websphere.PLGILAN.",
  		"com.ibm.websphere.NDDMZ.",
  		"com.ibm.websphere.APPCLIENTILAN.",
  		"com.ibm.websphere.ND.",
  		"com.ibm.websphere.NDTRIAL.",
  		"com.ibm.websphere.PLUGCLIENT.",
  		"com.ibm.websphere.DEVELOPERSILAN.",
  		"com.ibm.websphere.NDDMZTRIAL.",
  		"com.ibm.websphere.IHSILAN.",
  		"com.ibm.websphere.BASETRIAL.",
  		"com.ibm.websphere.WCT.",
  		"com.ibm.websphere.PLG.",
  		"com.ibm.websphere.APPCLIENT.",
  		"com.ibm.websphere.EXPRESSTRIAL.", 
  		"com.ibm.websphere.NDDMZ.zOS.",
  		"com.ibm.websphere.zOS."  		  		

    };

    /**
     * An array of offering id arrays to deal with supersede scenario during installation
     */
    public final static String[][] SUPERCEDE_OFFERING_MATCH = {{"com.ibm.websphere.BASE.", "com.ibm.websphere.BASETRIAL.", "com.ibm.websphere.EXPRESS."}, 
            {"com.ibm.websphere.EXPRESS.", "com.ibm.websphere.EXPRESSTRIAL."}, 
            {"com.ibm.websphere.ND.", "com.ibm.websphere.NDTRIAL."}, 
            {"com.ibm.websphere.NDDMZ.", "com.ibm.websphere.NDDMZTRIAL."}};
	
    
	/** 
	 * Bundled JDK iFix name regular expression.
	 * Group 2 matches Java 8 iFixes (-WASBundledSDK8), group 4 matches Java 6 iFixes (-WASJavaSDK).
	 */
	public final static String S_JDK_IFIX_KEY = "([\\d]+\\.[\\d]+\\.).*(-WASBundledSDK8)[-_].*|([\\d]+\\.[\\d]+\\.).*(-WASJavaSDK)[-_].*";

}
