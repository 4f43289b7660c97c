package com.ibm.was.ifix.sdk6.eos;

import com.ibm.cic.agent.core.api.ILogger;
import com.ibm.cic.agent.core.api.IMLogger;

public class SDK6EOSContants {

	/**
	 * The check is skipped only when this system property is "true", case-insensitively. If it is
	 * unset or has any other value, the check still runs.
	 */
	public static final String S_DISABLE_DETECT_BUNDLED_SDK_DETECTION = "was.install.disable.ifix.sdk6.eos";

	public static final ILogger logger = IMLogger.getLogger("WASInstallLogger");
	
	public static final String INSTALL_JAVA_KC_URL = "http://knowledgecenter.example/migratingjava.html ";
	
	public static final String LINE_SEPARATOR = System.getProperty("line.separator"); //$NON-NLS-1$
	
	public static final String PLUGIN_ID ="com.ibm.was.ifix.sdk6.eos";
	
	/*
	 * Matches the fix ID of an SDK6 iFix,
	 * like "7.0.0.27-WASJavaSDK-LinuxX64-IFPM76277".
	 * 
	 * The format of SDK6 iFix fix ID -  [WebSphere major version].[minor version].[release version].[service build]-WASJavaSDK-[Platform]-[comment]
	 * 
	 * When such an iFix is installed, the user is warned that the baseline is EOL.
	 */
	public static final String S_JDK_IFIX6_KEY =  "([\\d]+\\.[\\d]+\\.).*(-WASJavaSDK)[-_].*";

}
