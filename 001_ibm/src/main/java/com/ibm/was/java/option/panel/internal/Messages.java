/*
 * Holds the localized texts for the Java option panel. Each public static String field is filled
 * by NLS.initializeMessages when the class is first loaded, matching each field to the key of the
 * same name in the bundle. Other classes read the fields directly, for example CheckWASJava when
 * it builds status messages.
 */
package com.ibm.was.java.option.panel.internal;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	/**
	 * Base name of the properties bundle. NLS looks it up through this class's loader and adds
	 * locale suffixes, so a renamed or moved bundle must be changed here too.
	 */
	private static final String BUNDLE_NAME = "com.ibm.was.java.option.panel.internal.messages"; //$NON-NLS-1$
	/**
	 * A field added here needs a key with exactly the same name in the bundle; otherwise it gets
	 * no localized text.
	 */
	public static String PANEL_NAME;
	public static String LBL_JAVA_EOS_MSG; 
	public static String LBL_INSTALL_JAVA_EOS_HEADER;
	public static String LBL_INSTALL_JAVA_EOS_DESCRIPTION;
	public static String CHK_LBL_USE_JDK6;
	public static String LBL_INSTALL_JAVA_NOT_SUPPORTED_1; 
	public static String LBL_INSTALL_JAVA_NOT_SUPPORTED_2; 
	public static String LBL_INSTALL_JAVA_NOT_SUPPORTED_3;
	public static String MSG_INFO_IGNORED_WASJAVA;
	public static String LBL_UPDATE_JAVA_EOS_DESCRIPTION_1; 
	public static String LBL_UPDATE_JAVA_EOS_DESCRIPTION_2; 
	public static String LBL_UPDATE_JAVA_EOS_DESCRIPTION_2_1;
	public static String LBL_UPDATE_JAVA_EOS_DESCRIPTION_2_2;
	public static String LBL_UPDATE_JAVA_EOS_DESCRIPTION_2_3; 
	public static String LBL_UPDATE_JAVA_EOS_DESCRIPTION_3;
	public static String MSG_WARNING_SILENT_INSTALL_1;
	public static String MSG_WARNING_SILENT_INSTALL_2;
	public static String MSG_WARNING_SILENT_INSTALL_3;
	public static String MSG_ERROR_INVALID_VALUE_1;
	public static String MSG_ERROR_INVALID_VALUE_2;
	public static String LBL_UPDATE_JAVA_EOS_DESCRIPTION_4;
	
	
	static { NLS.initializeMessages(BUNDLE_NAME, Messages.class); }
}
