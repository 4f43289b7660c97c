/*
 * Loads the localized OS prerequisite messages when the class loads. NLS fills each public static
 * String field from the bundle key of the same name, so renaming a field also needs its key
 * renamed.
 */
package com.ibm.ws.osprereq.check.v85;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.ibm.ws.osprereq.check.v85.messages"; //$NON-NLS-1$
	public static String os_general_exception;
	public static String os_not_supported_message;
	public static String os_patch_not_supported_message;
	public static String os_patch_not_supported_description_lower;
	public static String os_patch_not_supported_description_none;
	public static String jdk_os_not_supported_message;
	public static String jdk_os_patch_not_supported_message;
	
	static { NLS.initializeMessages(BUNDLE_NAME, Messages.class); }
}
