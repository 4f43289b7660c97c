package com.ibm.was.backup.nsf;

import org.eclipse.osgi.util.NLS;

/**
 * The Class Messages. This class uses NLS Bundle for error and viewing
 * messages.
 * 
 */
public class Messages extends NLS {

	/** The Constant BUNDLE_NAME. */
	private static final String BUNDLE_NAME = "com.ibm.was.backup.nsf.messages"; //$NON-NLS-1$

	/** The cannot backup nsf error messages. */
	public static String cannot_backup_nsf_error_messages;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Instantiates a new messages.
	 */
	private Messages() {
	}
}
