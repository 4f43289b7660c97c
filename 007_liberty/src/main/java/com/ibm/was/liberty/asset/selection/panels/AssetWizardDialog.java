package com.ibm.was.liberty.asset.selection.panels;

import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * The dialog of the asset wizard: Next and Finish first let the asset page check the disk space
 * the selected assets need.
 */
public class AssetWizardDialog extends WizardDialog {
	private final AssetWizard wizard;

	public AssetWizardDialog(Shell parentShell, AssetWizard wizard) {
		super(parentShell, wizard);
		this.wizard = wizard;
	}

	@Override
	protected void nextPressed() {
		if (getCurrentPage() != wizard.getAssetWizardPage() || wizard.getAssetWizardPage().nextPressed())
			super.nextPressed();
	}

	@Override
	protected void finishPressed() {
		if (wizard.getAssetWizardPage().finishPressed())
			super.finishPressed();
	}
}
