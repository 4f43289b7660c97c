/*
 * Fills the static label fields below from the messages resource bundle through NLS when the class
 * is first initialized.
 */
package com.ibm.was.ifix.sdk6.eos;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.ibm.was.ifix.sdk6.eos.messages"; //$NON-NLS-1$

	public static String LBL_INSTALL_JAVA_EOS_1;

	public static String LBL_INSTALL_JAVA_EOS_2;

	public static String LBL_INSTALL_JAVA_EOS_3;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}
}
