/*
 * Loads localized text: NLS fills the two public static fields from the messages bundle by field
 * name, and toString reads any key straight from the same bundle.
 */
package com.ibm.was.jdk.ifix.check;

import java.util.ResourceBundle;

import org.eclipse.osgi.util.NLS;

@SuppressWarnings("unused")
public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.ibm.was.jdk.ifix.check.messages"; //$NON-NLS-1$
	private static final ResourceBundle bundle = ResourceBundle.getBundle(BUNDLE_NAME);

	public	static String IFixCheck_notInSync;
	public	static String IFixCheck_notInSyncDetail;

	static {
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}

	public static String toString(String key) {
		try {
			return bundle.getString(key);
		}
		catch(Exception e) {
			// Any lookup failure, such as a missing key, returns the key itself rather than
			// throwing.
			return key;
		}
	}
}
