/*
 * Supplies the localized message strings for this package through the Eclipse NLS mechanism. The
 * static initializer has NLS fill each public static String field from the properties bundle named
 * by BUNDLE_NAME, matching keys to field names. Other classes read the fields directly, and the
 * detection class formats some of them with the inherited bind.
 */
package com.ibm.was.liberty.detection;

import org.eclipse.osgi.util.NLS;

/**
 * Internationalized constants for offering install location messages.
 */
public class Messages extends NLS {

    /**
     * A base name: NLS looks for messages.properties in this package and for its locale-specific
     * variants.
     */
    private static final String BUNDLE_NAME = "com.ibm.was.liberty.detection.messages"; //$NON-NLS-1$

    static {
        // Runs once, when the class is first initialized, for example on the first read of any
        // field below.
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    /**
     * Each field name must equal a key in the bundle exactly; renaming a field without renaming
     * its key leaves it without bundle text.
     */
    public static String appserver_required_title;
    public static String appserver_required_description;
    public static String appserver_required_label_install;
    public static String appserver_required_label_silent_install;
    public static String appserver_liberty_required_label_cannot_add_remove_label_update_modify_upgrade;
    public static String appserver_cannot_add_remove_label_update_modify_upgrade;
    public static String liberty_cannot_add_label_update_modify_upgrade;
    public static String liberty_cannot_remove_label_update_upgrade;

    public static String update_liberty_installLibertyFeatureIn855;
    public static String update_liberty_silent_installLibertyFeatureIn855;
    public static String update_liberty_updateLibertyFeatureIn855;
    public static String update_liberty_silent_updateLibertyFeatureIn855;
    public static String standalone_liberty_offering_name_base;
    public static String standalone_liberty_offering_name_basetrial;
    public static String standalone_liberty_offering_name_developers;
    public static String standalone_liberty_offering_name_developersilan;
    public static String standalone_liberty_offering_name_express;
    public static String standalone_liberty_offering_name_expresstrial;
    public static String standalone_liberty_offering_name_nd;
    public static String standalone_liberty_offering_name_ndtrial;
    public static String standalone_liberty_offering_name_zos;
    public static String standalone_liberty_offering_name_webenab;
    public static String update_liberty_updateLibertyFeatureIn855_title;
    public static String update_liberty_updateLibertyFeatureIn855_description;
    public static String wlp_backup_failed;
    public static String wlp_cannot_locate_registry_files_warning;
    /**
     * Used as a three-value template: the offering display name, the Liberty offering id and the
     * info link.
     */
    public static String update_liberty_removeLibertyFeatureIn855;
    public static String update_liberty_silent_removeLibertyFeatureIn855;
    /**
     * Bound with the same three values as the remove message, for the Liberty-only case that
     * blocks the run.
     */
    public static String update_liberty_blockupdateLibertyFeatureIn855;
}
