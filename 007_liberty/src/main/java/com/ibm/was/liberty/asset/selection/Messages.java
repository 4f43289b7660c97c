/*
 * Loads the localized texts of the Liberty asset selection through Eclipse NLS. The static block
 * binds each public static String field to the bundle entry with the same name. A field whose key
 * the bundle lacks gets NLS's missing-message text rather than null. The fields fall into groups
 * by prefix: the asset wizard page's buttons, errors, headers, labels and titles (ASSET_WP_),
 * general labels (LBL_), license page texts (LICENSE_WP_) and messages (MSG_). Callers read the
 * fields directly once the class has been initialized.
 */
package com.ibm.was.liberty.asset.selection;

import org.eclipse.osgi.util.NLS;

/**
 * Internationalized texts of the Liberty asset selection panels and validators.
 */
public class Messages extends NLS {

    /**
     * Base name of the properties bundle, resolved on the classpath as messages.properties in this
     * package; NLS picks locale variants of it by the usual suffix rules.
     */
    private static final String BUNDLE_NAME = "com.ibm.was.liberty.asset.selection.messages"; //$NON-NLS-1$

    static {
        // Runs once when the class loads, before any field can be read, and must name this class,
        // because NLS fills the fields of the class it is given by reflection.
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    /**
     * Field names must match bundle keys exactly, since NLS assigns by name; renaming a field
     * without renaming its key leaves the missing-message text in it.
     */
    public static String ASSET_WP_BTN_ADDON;
    public static String ASSET_WP_BTN_DESELECTALL;
    public static String ASSET_WP_BTN_FEATURE;
    public static String ASSET_WP_BTN_INSTALL;
    public static String ASSET_WP_BTN_INSTALLED;
    public static String ASSET_WP_BTN_INSTALL_PENDING;
    public static String ASSET_WP_BTN_REMOVAL_PENDING;
    public static String ASSET_WP_BTN_ROLLBACK_PENDING;
    public static String ASSET_WP_BTN_SEARCH;
    public static String ASSET_WP_BTN_SELECTALL;
    public static String ASSET_WP_BTN_SHOW_SELECTED;
    public static String ASSET_WP_BTN_SKIP;
    public static String ASSET_WP_BTN_TRY_AGAIN;
    public static String ASSET_WP_BTN_UNINSTALL;
    public static String ASSET_WP_BTN_UNINSTALL_PENDING;
    public static String ASSET_WP_BTN_UPDATE_PENDING;
    public static String ASSET_WP_CMB_SORT_NAME;
    public static String ASSET_WP_CMB_SORT_SIZE;
    public static String ASSET_WP_ERROR_INSUFFICIENT_SPACE;
    public static String ASSET_WP_ERROR_NO_LIBERTY_REPO_ACCESS;
    public static String ASSET_WP_ERROR_ON_PREMISE_PROXY_SOCKS_USED;
    public static String ASSET_WP_ERROR_ON_PREMISE_PROXY_SOCKS_USED_DETAILS;
    public static String ASSET_WP_FILTER_GRP_TITLE;
    public static String ASSET_WP_HEADER_INSTALL;
    public static String ASSET_WP_HEADER_ROLLBACK;
    public static String ASSET_WP_HEADER_UPDATE;
    public static String ASSET_WP_INFO_MISSING_DEPENDENCY;
    public static String ASSET_WP_LBL_KEYWORD;
    public static String ASSET_WP_LBL_SORTBY;
    public static String ASSET_WP_LBL_TOTAL_NUMBER;
    public static String ASSET_WP_TITLE_INSTALL;
    public static String ASSET_WP_TITLE_INSUFFICIENT_SPACE;
    public static String ASSET_WP_TITLE_REPOSITORY_UNAVAILABLE;
    public static String ASSET_WP_TITLE_ROLLBACK;
    public static String ASSET_WP_TITLE_UPDATE;
    public static String ASSET_WP_TXT_STATUS_CHECKING_REPOSITORY;
    public static String ASSET_WP_TXT_STATUS_FETCHING;
    public static String ASSET_WP_TXT_TYPE_KEYWORD;
    public static String ASSET_WP_WARNING_MISSING_DEPENDENCY;
    public static String LBL_ACTION;
    public static String LBL_ASSETS;
    public static String LBL_ASSET_SELECTION_SUMMARY_PANEL_NAME;
    public static String LBL_LAUNCH_ASSET_SELECTION_WIZARD;
    public static String LBL_LAUNCH_ASSET_SELECTION_WIZARD_DESCRIPTION;
    public static String LBL_LAUNCH_ASSET_SELECTION_WIZARD_DESCRIPTION_ON_UPDATE_ROLLBACK;
    public static String LBL_NO_SELECTED_ASSETS;
    public static String LBL_REPOSITORY;
    public static String LBL_REVIEW;
    public static String LBL_REVIEW_ASSETS;
    public static String LBL_SELECT_FEATURES_TO_INCLUDE;
    public static String LBL_SIZE;
    public static String LBL_TOTAL_SIZE_SELECTED_ITEMS;
    /**
     * The license page group breaks the alphabetical order of the others; only the names matter to
     * NLS, not the order.
     */
    public static String LICENSE_WP_TITLE;
    public static String LICENSE_WP_DESCRIPTION;
    public static String LICENSE_WP_ACCEPT;
    public static String LICENSE_WP_DECLINE;
    public static String MSG_ASSET_SELECTED;
    public static String MSG_ERROR_FAILED_INSTALL_NOT_AVAILABLE_FEATURES;
    public static String MSG_ERROR_MODIFY_FEATURE_PASSED;
    public static String MSG_ERROR_NO_LIBERTY_REPO_ACCESS_AND_NOT_AVAILABLE_FEATURES;
    public static String MSG_ERROR_NO_LIBERTY_REPO_ACCESS_AND_NOT_AVAILABLE_FEATURES2;
    public static String MSG_ERROR_UPDATE_ALL;
    public static String MSG_INFO_CONNECTED_TO_LOCAL_ONLY;
    public static String MSG_INFO_UPDATE_ALL;
    public static String MSG_LICENSE_NOT_ACCEPTED_LONG;
    public static String MSG_NO_FEATURE_REPO_CONNECTION_SILENT;
    public static String MSG_PROXY_SOCKS_USED;
    public static String MSG_WARNING_NOT_APPLICABLE_ASSET;
}
