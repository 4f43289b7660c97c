/*
 * Loads the three localized strings for the JDK iFix mismatch error from the messages bundle into
 * these static fields on class initialization.
 */
package com.ibm.was.bundled.sdk.detection;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.ibm.was.bundled.sdk.detection.messages"; //$NON-NLS-1$

	public static String SDK_IFix_Version_Match_jdk8_message;
	public static String SDK_IFix_Version_Match_jdk6_message;
	public static String SDK_IFix_Version_Match_action;
	
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}
}
