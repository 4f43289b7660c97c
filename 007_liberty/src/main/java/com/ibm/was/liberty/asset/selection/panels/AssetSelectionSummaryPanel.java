/*
 * A custom installer panel that lists the Liberty assets the offering job will install, uninstall
 * or needs reviewed, and opens a wizard where the user picks them. createControl builds the
 * widgets and finds the job, then registers a listener with the shared data provider; when the
 * listener fires it rebuilds the table and totals and sets page completion from license
 * acceptance. Before each display, shouldSkip re-reads the repository connection settings and
 * compares them with the last setting stored per profile id in a static map shared by every panel
 * instance. When that setting changed, or on first display or a profile switch, it marks listed
 * assets for review and recomputes whether the page is complete.
 */
package com.ibm.was.liberty.asset.selection.panels;

import com.ibm.cic.agent.core.api.IAgentJob;
import com.ibm.cic.agent.core.api.IProfile;
import com.ibm.cic.agent.ui.api.IAgentUI;
import com.ibm.cic.agent.ui.extensions.CustomPanel;
import com.ibm.was.liberty.asset.selection.Constants;
import com.ibm.was.liberty.asset.selection.Messages;
import com.ibm.was.liberty.asset.selection.Utils;
import com.ibm.was.liberty.asset.selection.model.DataProvider;
import com.ibm.was.liberty.asset.selection.model.DataProviderFactory;
import com.ibm.was.liberty.asset.selection.model.EventListener;
import com.ibm.was.liberty.asset.selection.model.ProfileData;
import com.ibm.was.liberty.asset.selection.model.asset.Asset;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class AssetSelectionSummaryPanel extends CustomPanel {
  private Button btnAddOnWizard;
  private Composite tableContainer;
  private Table tblFeatures;
  private TableColumn columnAssetName;
  private TableColumn columnAssetAction;
  private TableColumn columnRepository;
  private TableItem noItems;
  /**
   * Every asset query, license check and listener registration in this panel goes through this
   * provider, keyed by the current job.
   */
  private DataProvider data = DataProviderFactory.getInstance();
  /**
   * Set first in createPanelControls and again on every shouldSkip; setInitialData returns early
   * while it is still null.
   */
  private IAgentJob job;
  private TableColumn columnAssetSize;
  private Label txtTotalNumber;
  private Label txtTotalSize;
  /**
   * Static, so the last seen "use Liberty repository" flag per profile id outlives a single panel
   * instance; shouldSkip treats a missing entry as TRUE.
   */
  private static Map<String, Boolean> prevUseLibertyRepos = null;
  /**
   * Stays true until shouldSkip takes its first-display branch, which forces one table refresh
   * even when the repository setting did not change.
   */
  private boolean bInitial;
  /**
   * Profile of the job when the panel was built or last refreshed; shouldSkip compares its id with
   * the current job's to detect a profile switch.
   */
  private IProfile profile;

  public AssetSelectionSummaryPanel() {
    super(Messages.LBL_ASSET_SELECTION_SUMMARY_PANEL_NAME);
    // The map is created only by the first constructor, so entries recorded by earlier instances
    // are kept.
    if (prevUseLibertyRepos == null) {
      prevUseLibertyRepos = new HashMap<String, Boolean>();
    }
    bInitial = true;
  }

  @Override
  public void createControl(Composite parent) {
    Constants.logger.debug(AssetSelectionSummaryPanel.class.getName() + " - createControl()");
    FormToolkit toolkit = getFormToolkit();
    Composite topContainer = toolkit.createComposite(parent);
    topContainer.setLayout(new GridLayout(1, false));
    topContainer.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
    // Must run before the check below, because createPanelControls is where job is assigned.
    createPanelControls(topContainer, toolkit);
    setControl(topContainer);
    // Records TRUE as the previous setting for a non-empty profile id, so the next shouldSkip
    // refreshes only if the repository setting is now false.
    if (job != null && !job.getAssociatedProfile().getProfileId().isEmpty()) {
      prevUseLibertyRepos.put(job.getAssociatedProfile().getProfileId(), Boolean.TRUE);
    }
  }

  private void createPanelControls(Composite parent, FormToolkit toolkit) {
    Constants.logger.debug(AssetSelectionSummaryPanel.class.getName() + " - createPanelControls()");
    IAgentJob[] jobs = getCustomPanelData().getProfileJobs();
    // Assumes the profile jobs include a Liberty offering job; the profile is read from it with no
    // null check.
    job = Utils.getLibertyOfferingJob(jobs);
    profile = job.getAssociatedProfile();

    // 1. add listener to the events happening to the internal data model
    addEventListenerToDataModel();

    // 2. create the panel UI
    GridLayout gl = new GridLayout(3, false);
    gl.marginWidth = 2;
    gl.marginHeight = 2;
    GridData gd = new GridData(SWT.FILL, SWT.TOP, true, false, 1, 1);

    // A width hint gives the wrapping header label a width to wrap at.
    gd.widthHint = 660;
    final Composite comp = toolkit.createComposite(parent, SWT.WRAP);
    comp.setLayout(gl);
    comp.setLayoutData(gd);

    // create header
    gd = new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 3);
    gd.horizontalSpan = 3;
    gd.widthHint = 660;
    Label lblRepositoryHeader;
    // The install header and the update/rollback header describe the button differently.
    if (job.isInstall()) {
      lblRepositoryHeader = toolkit.createLabel(comp, Messages.LBL_LAUNCH_ASSET_SELECTION_WIZARD_DESCRIPTION, SWT.WRAP);
    } else {
      lblRepositoryHeader = toolkit.createLabel(comp, Messages.LBL_LAUNCH_ASSET_SELECTION_WIZARD_DESCRIPTION_ON_UPDATE_ROLLBACK, SWT.WRAP);
    }
    lblRepositoryHeader.setLayoutData(gd);
    // create add-on wizard button
    gd = new GridData(SWT.CENTER, SWT.FILL, true, false);
    gd.horizontalSpan = 3;
    gd.verticalIndent = 10;
    gd.widthHint = 550;
    btnAddOnWizard = toolkit.createButton(comp, Messages.LBL_LAUNCH_ASSET_SELECTION_WIZARD, SWT.PUSH);
    btnAddOnWizard.setLayoutData(gd);
    btnAddOnWizard.setSelection(true);
    btnAddOnWizard.setEnabled(true);
    btnAddOnWizard.addSelectionListener(new SelectionAdapter() {
      @Override
      public void widgetSelected(SelectionEvent e) {
        // The wizard works on the same job; its return code drives nothing here, since the table
        // is rebuilt by the listener registered on the data provider.
        WizardDialog wizardDialog = new AssetWizardDialog(comp.getShell(), new AssetWizard(job));
        wizardDialog.setPageSize(600, 600);
        wizardDialog.open();
        if (wizardDialog.getReturnCode() == Window.OK) {
          // do nothing
        }
      }
    });

    // create asset selection table
    tableContainer = toolkit.createComposite(comp, SWT.FILL);
    gl = new GridLayout();
    gl.numColumns = 3;
    tableContainer.setLayout(gl);
    tableContainer.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1));
    gd = new GridData();
    gd.horizontalSpan = 3;
    gd.widthHint = 660;
    Label lblTableTitle = toolkit.createLabel(tableContainer, Messages.LBL_REVIEW_ASSETS);
    lblTableTitle.setLayoutData(gd);
    tblFeatures = toolkit.createTable(tableContainer, SWT.VIRTUAL | SWT.FULL_SELECTION | SWT.BORDER | SWT.SINGLE | SWT.MULTI);
    tblFeatures.setLinesVisible(false);
    tblFeatures.setHeaderVisible(true);
    gd = new GridData(SWT.FILL, SWT.FILL, true, true);
    gd.heightHint = 160;
    gd.horizontalSpan = 3;
    tblFeatures.setLayoutData(gd);

    // Column indexes 0 to 3 (name, action, size, repository) are the indexes every setText call in
    // this class writes to.
    columnAssetName = new TableColumn(tblFeatures, SWT.FILL);
    columnAssetName.setText(Messages.LBL_ASSETS);
    columnAssetName.setWidth(360);
    columnAssetAction = new TableColumn(tblFeatures, SWT.FILL);
    columnAssetAction.setText(Messages.LBL_ACTION);
    columnAssetAction.setWidth(100);
    columnAssetSize = new TableColumn(tblFeatures, SWT.FILL);
    columnAssetSize.setText(Messages.LBL_SIZE);
    columnAssetSize.setWidth(100);
    columnRepository = new TableColumn(tblFeatures, SWT.FILL);
    columnRepository.setText(Messages.LBL_REPOSITORY);
    columnRepository.setWidth(300);
    // create total size container
    Composite installSizeContainer = toolkit.createComposite(parent, SWT.WRAP);
    GridLayout gl_installSizeContainer = new GridLayout(2, false);
    gl_installSizeContainer.marginLeft = 5;
    gl_installSizeContainer.marginRight = 15;
    gl_installSizeContainer.marginTop = 0;
    gl_installSizeContainer.marginWidth = 5;
    gl_installSizeContainer.marginHeight = 0;
    GridData gd_installSizeContainer = new GridData(SWT.FILL, SWT.TOP, true, false, 1, 1);
    gd_installSizeContainer.widthHint = 660;
    installSizeContainer.setLayout(gl_installSizeContainer);
    installSizeContainer.setLayoutData(gd_installSizeContainer);

    // total assets selected
    gd = new GridData(SWT.RIGHT, SWT.CENTER, true, false, 1, 1);
    gd.heightHint = 25;
    Label lblTotalFeatures = new Label(installSizeContainer, SWT.RIGHT);
    lblTotalFeatures.setText(Messages.ASSET_WP_LBL_TOTAL_NUMBER);
    lblTotalFeatures.setLayoutData(gd);
    lblTotalFeatures.pack();
    txtTotalNumber = new Label(installSizeContainer, SWT.RIGHT);
    // "%1$19s" left-pads to 19 characters, so "0" becomes 18 spaces then "0"; every later update
    // to both total labels uses the same format, keeping values right-aligned.
    txtTotalNumber.setText(String.format("%1$19s", "0") + " ");
    toolkit.adapt(txtTotalNumber, true, true);
    GridData gd_txtTotalNumber = new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1);
    gd_txtTotalNumber.heightHint = 25;
    gd_txtTotalNumber.horizontalIndent = 5;
    gd_txtTotalNumber.minimumWidth = txtTotalNumber.getSize().x;
    txtTotalNumber.setLayoutData(gd_txtTotalNumber);

    // total size of assets selected
    gd = new GridData(SWT.RIGHT, SWT.CENTER, true, false, 1, 1);
    gd.heightHint = 25;
    Label lblTotalFeaturesSize = new Label(installSizeContainer, SWT.RIGHT);
    lblTotalFeaturesSize.setText(Messages.LBL_TOTAL_SIZE_SELECTED_ITEMS);
    lblTotalFeaturesSize.setLayoutData(gd);
    lblTotalFeaturesSize.pack();
    txtTotalSize = new Label(installSizeContainer, SWT.RIGHT);
    txtTotalSize.setText(String.format("%1$19s", "0.0 MB") + " ");
    toolkit.adapt(txtTotalSize, true, true);
    GridData gd_txtTotalSize = new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1);
    gd_txtTotalSize.heightHint = 25;
    gd_txtTotalSize.horizontalIndent = 5;
    gd_txtTotalSize.minimumWidth = txtTotalSize.getSize().x;
    txtTotalSize.setLayoutData(gd_txtTotalSize);
  }

  /**
   * For a standard install the page is complete at once; otherwise the applicable assets are
   * recorded for the profile and completion depends on licenses.
   */
  public void setInitialData() {
    Constants.logger.debug(AssetSelectionSummaryPanel.class.getName() + " - setInitialData() begins");
    if (job == null) {
      Constants.logger.debug(AssetSelectionSummaryPanel.class.getName() + " - job is null");
      return;
    } else if (Utils.isStandardInstall(job)) {
      setPageComplete(true);
    } else {
      // if there is no new assets selected, or at least the license for the new selected assets is accepted, mark the page as complete
      List<Asset> appAssets = data.getApplicableAssets(job, Asset.TYPE.ALL);
      // The selection info stored here under the profile id is the map that resetAssetSelection
      // later reads and clears.
      AssetSelection as = AssetSelection.getInstance();
      as.setSelectionInfo(job.getAssociatedProfile().getProfileId(), appAssets);
      // With a new asset selected, the page completes only once its license is accepted; with none
      // selected there is nothing to accept.
      if (Utils.isSelectedNewAsset(data, job)) {
        setPageComplete(data.getLicenseAcceptance(job));
      } else {
        setPageComplete(true);
      }
    }
  }

  private void addEventListenerToDataModel() {
    Constants.logger.debug(AssetSelectionSummaryPanel.class.getName() + " - addEventListenerToDataModel()");
    // The listener reads the job field when it fires, not when it is created, so it always acts on
    // the job the panel currently holds.
    EventListener lst = new EventListener() {
      @Override
      public void fireEvent() {
        Constants.logger.debug(AssetSelectionSummaryPanel.class.getName() + " - fireEvent() to update the summary panel");
        String useLibertyRepo = ProfileData.getUserData(job, "user.useLibertyRepository");
        // A missing value or any case of "true" counts as using the Liberty repository; "FALSE"
        // gives false.
        boolean bPrevUseLibertyRepo = (useLibertyRepo == null) || (useLibertyRepo.equalsIgnoreCase(Boolean.TRUE.toString()));
        // Stored as the previous setting, so the next shouldSkip sees no change and does not reset
        // the table the wizard just filled.
        prevUseLibertyRepos.put(job.getAssociatedProfile().getProfileId(), bPrevUseLibertyRepo);
        updateSummaryPanelOnWizardClosed();
        if (Utils.isSelectedNewAsset(data, job)) {
          setPageComplete(data.getLicenseAcceptance(job));
        } else {
          setPageComplete(true);
        }
      }
    };
    data.setEventListener(job, lst);
  }

  private void updateSummaryPanelOnWizardClosed() {
    // Leaves the table untouched while new assets are selected but their licenses are not yet
    // accepted.
    if (!data.getLicenseAcceptance(job) && Utils.isSelectedNewAsset(data, job)) {
      return;
    }

    List<Asset> selected = data.getApplicableAssets(job, Asset.STATE.SELECTED, Asset.TYPE.ALL);
    List<Asset> installedUsr = data.getInstalledApplicableAssets(job, Asset.INSTALLEDTO.USR, Asset.TYPE.ALL);
    // A copy, so adding uninstall and installed assets below does not change the selected list
    // used for the contains checks.
    List<Asset> allFeatures = (selected.isEmpty()) ? new ArrayList<Asset>() : new ArrayList<Asset>(selected);
    List<Asset> uninstallAssets = data.getInstalledNotApplicableAssets(job, Asset.TYPE.ALL);
    List<Asset> installedCore = data.getInstalledApplicableAssets(job, Asset.INSTALLEDTO.CORE, Asset.TYPE.ALL);
    // Only update and rollback also list assets to uninstall and installed core and usr assets;
    // installed ones already selected are not added twice.
    if (Utils.isUpdateRollback(job)) {
      allFeatures.addAll(uninstallAssets);
      for (Asset c : installedCore) {
        if (!selected.contains(c)) {
          allFeatures.add(c);
        }
      }

      for (Asset u : installedUsr) {
        if (!selected.contains(u)) {
          allFeatures.add(u);
        }
      }
    }

    long installSize = 0;
    int installNumber = 0;
    Image iconImage = null;
    // Clears every row, including a no-assets placeholder, before the sorted list is written.
    tblFeatures.removeAll();

    sortAssets(allFeatures);
    for (Asset feature : allFeatures) {
      iconImage = getAssetIcon(feature.getType());
      if (selected.contains(feature)) {
        // A selected asset already installed to USR gets no row and is not counted in the totals.
        if (feature.getInstalledTo() != null && feature.getInstalledTo().equals(Asset.INSTALLEDTO.USR)) {
          continue;
        }

        TableItem t = new TableItem(tblFeatures, SWT.TOP);
        String repo = (feature.getRepository() == null) ? "" : feature.getRepository();
        t.setText(0, feature.getDisplayName());
        t.setText(1, Messages.ASSET_WP_BTN_INSTALL);
        t.setText(2, Utils.getReadableFeatureSize(feature.getSize()));
        t.setText(3, repo);
        Constants.logger.info(Messages.bind(Messages.MSG_ASSET_SELECTED, feature.getShortName(), repo));
        t.setImage(iconImage);
        // Only install rows add to the totals; two selected assets of 1048576 and 2097152 bytes
        // give installNumber 2 and installSize 3145728.
        installSize += feature.getSize();
        installNumber++;
      } else if (Utils.isUpdateRollback(job)) {
        TableItem t = new TableItem(tblFeatures, SWT.TOP);
        // Installed core assets that are not selected are shown as uninstalls as well; their
        // repository cell is left empty.
        boolean bUninstall = uninstallAssets.contains(feature) || installedCore.contains(feature);
        String repo = (feature.getRepository() != null && !bUninstall) ? feature.getRepository() : "";

        t.setText(0, feature.getDisplayName());
        if (bUninstall) {
          t.setText(1, Messages.ASSET_WP_BTN_UNINSTALL);
        } else {
          // Any other unselected row that is installed to usr is shown as installed; one that is
          // neither leaves the action cell empty.
          if (installedUsr.contains(feature)) {
            t.setText(1, Messages.ASSET_WP_BTN_INSTALLED);
          }
        }
        t.setText(2, Utils.getReadableFeatureSize(feature.getSize()));
        t.setText(3, repo);
        t.setImage(iconImage);
      }
    }
    // The table is disabled when it has no rows or only the placeholder row written by
    // refreshSummaryTableForInstalledAssets.
    if (tblFeatures.getItemCount() <= 0
        || (tblFeatures.getItemCount() > 0 && tblFeatures.getItem(0).getText(0).equalsIgnoreCase(Messages.LBL_NO_SELECTED_ASSETS))) {
      tblFeatures.setEnabled(false);
    } else {
      tblFeatures.setEnabled(true);
    }
    txtTotalNumber.setText(String.format("%1$19s", Integer.toString(installNumber)) + " ");
    txtTotalSize.setText(String.format("%1$19s", Utils.getReadableFeatureSize(installSize)) + " ");
  }

  @Override
  protected FormToolkit getFormToolkit() {
    IAdaptable adaptable = getInitializationData();
    IAgentUI agentUI = adaptable.getAdapter(IAgentUI.class);
    return agentUI.getFormToolkit();
  }

  @Override
  public IStatus performFinish(IProgressMonitor monitor) {
    Constants.logger.debug(AssetSelectionSummaryPanel.class.getName() + " - performFinish()");
    return Status.OK_STATUS;
  }

  @Override
  public boolean shouldSkip() {

    Constants.logger.debug(AssetSelectionSummaryPanel.class.getName() + " - shouldSkip() begins");
    if (Utils.skipAssetSelection()) {
      Constants.logger.debug(AssetSelectionSummaryPanel.class.getName() + " - shouldSkip() : Skip asset selection.");
      return true;
    }

    IAgentJob[] jobs = getCustomPanelData().getProfileJobs();
    IAgentJob job = Utils.getLibertyOfferingJob(jobs);
    if (job == null) {
      Constants.logger.debug(AssetSelectionSummaryPanel.class.getName() + " - getLibertyOffering returns null");
      return true;
    }
    this.job = job;

    // Three settings decide the refresh: whether the Liberty repository is used, the embedded
    // default connection and an on-premise repository.
    boolean bUseLibertyRepo = !data.skipUseLibertyRepository(job);
    boolean bIMEmbed = data.connectDefault(job);
    boolean bOnPrem = data.connectOnPremiseRepository(job);
    if (prevUseLibertyRepos.get(job.getAssociatedProfile().getProfileId()) == null) {
      prevUseLibertyRepos.put(job.getAssociatedProfile().getProfileId(), Boolean.TRUE);
    }
    boolean bPrevUseLibertyRepo = prevUseLibertyRepos.get(job.getAssociatedProfile().getProfileId()).booleanValue();

    // always enable widgets if connection is IM embedded or on premise
    enableWidgets(bIMEmbed || bOnPrem || bUseLibertyRepo);
    // only refresh the summary table when the
    // "install components for selected offerings" setting changed
    if (bPrevUseLibertyRepo != bUseLibertyRepo) {
      // add listener to events that happen to the data model
      addEventListenerToDataModel();
      // if we do not use embedded repo, update the summary table accordingly
      if (!bIMEmbed && !bOnPrem) {
        // Update or rollback lists all affected assets as "Review"; the page is complete only when
        // nothing is listed.
        if (Utils.isUpdateRollback(job)) {
          boolean bHasEntry = refreshSummaryTableForInstalledAssets(bUseLibertyRepo);
          setPageComplete(!bHasEntry);
        } else if (!bUseLibertyRepo) {
          tblFeatures.removeAll();
          resetAssetSelection();
          setPageComplete(true);
        }
      } else {
        // refresh the summary table to see what's installed
        if (bUseLibertyRepo && Utils.isUpdateRollback(job)) {
          // Returns true when assets are listed, so a listed asset leaves the page incomplete
          // until the user reviews it.
          boolean bHasEntry = refreshSummaryTableForInstalledAssets(true);
          setPageComplete(!bHasEntry);
        } else {
          // On install, existing rows are marked for review; the page stays incomplete if the
          // table held real assets.
          setPageComplete(refreshSummaryTableOnLibertySelectionChanged());
        }
      }
      // Saves the new setting so the same value on the next call does not trigger another refresh.
      prevUseLibertyRepos.put(job.getAssociatedProfile().getProfileId(), bUseLibertyRepo);
    } else if (bInitial || !(profile.getProfileId().equals(job.getAssociatedProfile().getProfileId()))) {
      bInitial = false;
      profile = job.getAssociatedProfile();
      addEventListenerToDataModel();
      if (Utils.isUpdateRollback(job)) {
        // The result is ignored here, so page completion is left as it was.
        refreshSummaryTableForInstalledAssets(bIMEmbed || bOnPrem || bUseLibertyRepo);
      } else {
        tblFeatures.removeAll();
      }

    }
    Constants.logger.debug(AssetSelectionSummaryPanel.class.getName() + " - shouldSkip() ends");
    return false;
  }

  private void resetAssetSelection() {
    AssetSelection as = AssetSelection.getInstance();
    Map<String, AssetSelection.SelectionInfo> selectionInfo = as.getSelectionInfoMap(job.getAssociatedProfile().getProfileId());
    // Acts only when the profile has recorded selection info and a new asset is selected: each
    // selected asset is unselected and its license unaccepted, the recorded info is cleared and
    // the job's license flag reset.
    if (selectionInfo != null && !selectionInfo.isEmpty() && Utils.isSelectedNewAsset(data, job)) {
      List<Asset> selected = data.getApplicableAssets(job, Asset.STATE.SELECTED, Asset.TYPE.ALL);
      for (Asset s : selected) {
        s.setAcceptedLicense(false);
        s.setSelection(false);
      }
      selectionInfo.clear();
      data.setLicenseAcceptance(job, false);
    }
  }

  /*
   * reload the assets and fill the summary table with the selected, uninstalled,
   * installed core and installed usr assets, each marked for review.
   * Returns false if there is nothing to show.
   */
  private boolean refreshSummaryTableForInstalledAssets(boolean bConnected) {
    // Reloads the assets first so the lists below reflect the data provider's current state.
    data.loadAssets(job, Asset.TYPE.ALL);
    List<Asset> selected = data.getApplicableAssets(job, Asset.STATE.SELECTED, Asset.TYPE.ALL);
    boolean bSelected = (selected != null && !selected.isEmpty());
    List<Asset> allFeatures = (bSelected) ? new ArrayList<Asset>(selected) : new ArrayList<Asset>();
    List<Asset> uninstallAssets = data.getInstalledNotApplicableAssets(job, Asset.TYPE.ALL);
    List<Asset> installedCore = data.getInstalledApplicableAssets(job, Asset.INSTALLEDTO.CORE, Asset.TYPE.ALL);
    List<Asset> installedUsr = data.getInstalledApplicableAssets(job, Asset.INSTALLEDTO.USR, Asset.TYPE.ALL);

    // involve uninstalled and installed core assets only for update and rollback
    if (Utils.isUpdateRollback(job)) {
      allFeatures.addAll(uninstallAssets);
      for (Asset c : installedCore) {
        if (!selected.contains(c)) {
          allFeatures.add(c);
        }
      }

      for (Asset u : installedUsr) {
        if (!selected.contains(u)) {
          allFeatures.add(u);
        }
      }
    }

    tblFeatures.removeAll();
    // The placeholder text is what other methods compare against to treat the table as empty.
    if (allFeatures != null && allFeatures.isEmpty()) {
      noItems = new TableItem(tblFeatures, SWT.TOP);
      noItems.setText(0, Messages.LBL_NO_SELECTED_ASSETS);
      tblFeatures.setEnabled(false);
      return Boolean.FALSE;
    }
    sortAssets(allFeatures);
    // Totals go back to zero because "Review" rows are not counted.
    txtTotalNumber.setText(String.format("%1$19s", "0") + " ");
    txtTotalSize.setText(String.format("%1$19s", "0.0 MB") + " ");
    for (Asset a : allFeatures) {
      TableItem item = new TableItem(tblFeatures, SWT.TOP);
      item.setText(0, a.getDisplayName());
      item.setText(1, Messages.LBL_REVIEW);
      item.setImage(getAssetIcon(a.getType()));
    }
    // Rows are shown but the table is enabled only when bConnected is true.
    tblFeatures.setEnabled(bConnected);
    return Boolean.TRUE;
  }

  /*
   * update the summary panel when the "install components for selected offerings" setting changed:
   * put the text "Review" under the "Action" column for all assets, clear the size and repository
   * cells and reset the installation number and size. Returns false if the table had assets.
   */
  private boolean refreshSummaryTableOnLibertySelectionChanged() {
    boolean bComplete = true;
    // An empty table or one with only the placeholder row returns true; with real rows, each keeps
    // its name and icon while action becomes "Review" and size and repository are cleared.
    if (tblFeatures.getItemCount() > 0 && !tblFeatures.getItem(0).getText(0).equalsIgnoreCase(Messages.LBL_NO_SELECTED_ASSETS)) {
      for (TableItem ti : tblFeatures.getItems()) {
        ti.setText(1, Messages.LBL_REVIEW);
        ti.setText(2, "");
        ti.setText(3, "");
      }
      txtTotalNumber.setText(String.format("%1$19s", "0") + " ");
      txtTotalSize.setText(String.format("%1$19s", "0.0 MB") + " ");
      bComplete = false;
    }
    return bComplete;
  }

  /*
   * enable/disable the table and button. Clear the text on labels for no connections
   */
  private void enableWidgets(boolean bConnect) {
    // Totals are zeroed only when there is no connection; the table keeps its rows either way.
    if (!bConnect) {
      txtTotalNumber.setText(String.format("%1$19s", "0") + " ");
      txtTotalSize.setText(String.format("%1$19s", "0.0 MB") + " ");
    }

    // Any row, including the no-assets placeholder, enables the table.
    tblFeatures.setEnabled((tblFeatures.getItemCount() > 0));
    btnAddOnWizard.setEnabled(bConnect);
  }

  /*
   * return an icon whose format is SWT.image based on the asset type
   */
  public Image getAssetIcon(Asset.TYPE type) {
    String imgFileName = "";
    // ADDON assets get the add-on image; every other type gets the features image.
    switch (type) {
    case ADDON:
      imgFileName = "images/product_addons.png";
      break;
    default:
      imgFileName = "images/features.png";
      break;
    }
    // Each call asks the JFace resource manager for an image loaded from a path relative to this
    // class's package.
    return JFaceResources.getResources().createImage(ImageDescriptor.createFromFile(AssetSelectionSummaryPanel.class, imgFileName));
  }

  /*
   * sort all assets by type and then displayName
   */
  private void sortAssets(List<Asset> assets) {
    Collections.sort(assets, new Comparator<Asset>() {
      @Override
      public int compare(Asset a1, Asset a2) {
        int rc = 0;
        // Same-type assets sort by display name ignoring case; if either name is null the pair
        // counts as equal, so the stable sort keeps their order.
        if (a1.getType() == a2.getType()) {
          if (a1.getDisplayName() != null && a2.getDisplayName() != null) {
            rc = a1.getDisplayName().compareToIgnoreCase(a2.getDisplayName());
          } else {
            rc = 0;
          }

        } else {
          // Different types compare in reverse enum order, so a type declared later in the enum is
          // listed before one declared earlier.
          rc = a2.getType().compareTo(a1.getType());
        }
        return rc;
      }
    });
  }
}
