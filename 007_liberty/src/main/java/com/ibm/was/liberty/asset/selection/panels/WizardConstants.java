package com.ibm.was.liberty.asset.selection.panels;

import com.ibm.was.liberty.asset.selection.Messages;

/**
 * Reordering these labels changes which sort each combo index selects.
 */
public class WizardConstants {
	// The sort orders of the asset wizard, in the order AssetWizardPage numbers them: by name, by size
	public static final String[] S_COMBO_SORT_BY = {Messages.ASSET_WP_CMB_SORT_NAME, Messages.ASSET_WP_CMB_SORT_SIZE};
}
