package com.ibm.was.ifix.sdk6.eos.was;

import org.eclipse.osgi.util.NLS;

/**
 * Loads the two static message fields from the was messages resource bundle through NLS on class
 * initialization.
 */
public class WASMessages extends NLS {
	private static final String BUNDLE_NAME = "com.ibm.was.ifix.sdk6.eos.was.messages"; //$NON-NLS-1$

	public static String LBL_JAVA_EOS_MSG;
	
	public static String LBL_INSTALL_JAVA_EOS_DESCRIPTION;
	
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, WASMessages.class);
	}

}
