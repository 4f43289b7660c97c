/*
 * Holds the localized message strings for the install code. When the class loads, the static block
 * has Eclipse NLS fill each public static String field from the bundle entry whose key matches the
 * field name.
 */
package com.ibm.was.liberty.dynamic.feature.install;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {

    /**
     * Base name of the properties resource bundle that NLS loads, with locale variants resolved
     * from it.
     */
    public static final String BUNDLE_NAME = "com.ibm.was.liberty.dynamic.feature.install.messages"; //$NON-NLS-1$

    public static String MSG_ERROR_FAILED_INSTALL_ASSETS;

    public static String MSG_ERROR_FAILED_INSTALL_NOT_AVAILABLE_FEATURES;

    public static String MSG_ERROR_FAILED_UNINSTALL_DEPENDENT_FEATURES;

    public static String MSG_ERROR_FAILED_UNINSTALL_DEPENDENT_FEATURES_LIST;

    public static String MSG_ERROR_FAILED_UNINSTALL_FEATURES;

    public static String MSG_ERROR_NOT_APPLICABLE_FEATURE;

    public static String MSG_ERROR_UNINSTALL_SUGGESTION;

    public static String MSG_ERROR_USE_FEATURE_MANAGER_INSTALL;

    public static String MSG_ERROR_USE_FEATURE_MANAGER_UNINSTALL;

    public static String MSG_MISSING_REQUIRED_PARAMS;

    public static String MSG_REPOSITORY_NOT_CONNECTED;

    public static String MSG_SPECIFIED_REPOSITORY_NOT_CONNECTED;

    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

}
