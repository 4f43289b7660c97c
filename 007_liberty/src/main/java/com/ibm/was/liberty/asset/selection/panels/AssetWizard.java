/*
 * Builds a two-page JFace wizard over one DataProvider: the asset page picks the assets, and the
 * license page lists the selected ones and pushes the user's choice into the provider for the job.
 * The license page reads the selection each time it is shown, so changes made after going Back
 * appear. Its completeness depends on acceptance only while Utils.isSelectedNewAsset reports true.
 * At finish the acceptance is stored before the user properties are written and the listeners are
 * fired, in that order.
 */
package com.ibm.was.liberty.asset.selection.panels;

import com.ibm.cic.agent.core.api.IAgentJob;
import com.ibm.was.liberty.asset.selection.Constants;
import com.ibm.was.liberty.asset.selection.Messages;
import com.ibm.was.liberty.asset.selection.Utils;
import com.ibm.was.liberty.asset.selection.model.DataProvider;
import com.ibm.was.liberty.asset.selection.model.DataProviderFactory;
import com.ibm.was.liberty.asset.selection.model.asset.Asset;

import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

/**
 * The wizard the summary panel opens: the asset page, then the page on which the user accepts the licenses
 * of the selected assets. Finishing records the acceptance, writes the user properties and tells the
 * summary panel.
 */
public class AssetWizard extends Wizard {
	private final IAgentJob job;
	/**
	 * The same provider is handed to the asset page and used by the license page, so both pages
	 * read and write one store of selection and acceptance.
	 */
	private final DataProvider data = DataProviderFactory.getInstance();
	private AssetWizardPage assetPage;
	private LicensePage licensePage;

	public AssetWizard(IAgentJob job) {
		this.job = job;
		setWindowTitle(Messages.LBL_ASSET_SELECTION_SUMMARY_PANEL_NAME);
		setNeedsProgressMonitor(false);
	}

	@Override
	public void addPages() {
		assetPage = new AssetWizardPage(job, data);
		licensePage = new LicensePage();
		addPage(assetPage);
		addPage(licensePage);
	}

	public AssetWizardPage getAssetWizardPage() {
		return assetPage;
	}

	/** Finishing is possible on the license page, accepted or not, or when no license is to be accepted. */
	@Override
	public boolean canFinish() {
		// Away from the license page, finishing follows the asset page's completeness.
		return getContainer().getCurrentPage() == licensePage || assetPage.isPageComplete();
	}

	@Override
	public boolean performFinish() {
		Constants.logger.debug(AssetWizard.class.getName() + " - performFinish() : license accepted = " + licensePage.accepted);
		// The acceptance is stored again here because the page pushes it only on a radio event or
		// when shown, and it must be set before the properties are written.
		data.setLicenseAcceptance(job, licensePage.accepted);
		data.setUserProperties(job);
		data.fireEventListener(job);
		return true;
	}

	/** Lists the selected assets whose licenses the user accepts or declines; declined at first. */
	class LicensePage extends WizardPage {
		private Text txtAssets;
		private Button btnAccept;
		private Button btnDecline;
		/**
		 * Package-private so performFinish can read it; false until the accept radio or setVisible
		 * changes it.
		 */
		boolean accepted;

		LicensePage() {
			super("LicensePage"); //$NON-NLS-1$
			setTitle(Messages.LICENSE_WP_TITLE);
			setDescription(Messages.LICENSE_WP_DESCRIPTION);
		}

		public void createControl(Composite parent) {
			Composite container = new Composite(parent, SWT.NONE);
			container.setLayout(new GridLayout(1, false));
			txtAssets = new Text(container, SWT.MULTI | SWT.BORDER | SWT.READ_ONLY | SWT.V_SCROLL | SWT.WRAP);
			txtAssets.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
			btnAccept = new Button(container, SWT.RADIO);
			btnAccept.setText(Messages.LICENSE_WP_ACCEPT);
			btnDecline = new Button(container, SWT.RADIO);
			btnDecline.setText(Messages.LICENSE_WP_DECLINE);
			// Decline starts selected, which matches accepted being false.
			btnDecline.setSelection(true);
			// One listener covers both radios: choosing decline deselects accept, and SWT then
			// sends accept a Selection event whose getSelection() is false.
			btnAccept.addListener(SWT.Selection, e -> setAccepted(btnAccept.getSelection()));
			setControl(container);
		}

		private void setAccepted(boolean accept) {
			accepted = accept;
			data.setLicenseAcceptance(job, accept);
			// Declining still completes the page when no new asset is selected, so the user can go
			// on.
			setPageComplete(accept || !Utils.isSelectedNewAsset(data, job));
		}

		@Override
		public void setVisible(boolean visible) {
			if (visible) {
				StringBuilder sb = new StringBuilder();
				// The list is rebuilt on every showing, one selected asset per line, followed by
				// its repository in parentheses when it has one.
				for (Asset asset : data.getApplicableAssets(job, Asset.STATE.SELECTED, Asset.TYPE.ALL)) {
					sb.append(asset.getDisplayName());
					if (asset.getRepository() != null)
						sb.append(" (").append(asset.getRepository()).append(")");
					sb.append(System.getProperty("line.separator"));
				}
				txtAssets.setText(sb.toString());
				// The stored acceptance is restored into both radios, and setAccepted recomputes
				// completeness, because no radio event fires when the page is shown.
				boolean accept = data.getLicenseAcceptance(job);
				btnAccept.setSelection(accept);
				btnDecline.setSelection(!accept);
				setAccepted(accept);
			}
			super.setVisible(visible);
		}
	}
}
