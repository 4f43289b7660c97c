/*
 * Lets the user pick add-ons and features to install, update or roll back, shown as a scrollable
 * list in which each asset is one row of five widgets: icon, name, description, action button and
 * size. createControl lays out a search bar, type filters, the list and a totals bar, then starts
 * an AssetLoader thread. That thread connects the repositories, loads assets through the
 * DataProvider and rebuilds the list on the UI thread. Row clicks run handleAssetSelection and the
 * dependency helpers, which change asset state and row widgets in place; the table is then rebuilt
 * in updateTable and the totals refreshed in setTotalNumberSize. The widget lookups rely on every
 * row adding exactly five children in that order, with the Asset stored on the button.
 */
package com.ibm.was.liberty.asset.selection.panels;

import com.ibm.cic.agent.core.api.IAgentJob;
import com.ibm.was.liberty.asset.selection.Constants;
import com.ibm.was.liberty.asset.selection.Messages;
import com.ibm.was.liberty.asset.selection.Utils;
import com.ibm.was.liberty.asset.selection.model.DataProvider;
import com.ibm.was.liberty.asset.selection.model.DataProviderFactory;
import com.ibm.was.liberty.asset.selection.model.ProfileData;
import com.ibm.was.liberty.asset.selection.model.asset.Asset;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * Wizard page whose state lives in the Asset objects served by the DataProvider. Its widgets are
 * rebuilt from that state each time the filters, sort order or selection change.
 */
public class AssetWizardPage extends WizardPage {
	/**
	 * Gives adapted widgets the forms look; it is created on the default display, not on the
	 * parent's display.
	 */
	private final FormToolkit formToolkit = new FormToolkit(Display
			.getDefault());

	private Composite baseContainer;
	private Composite assetComp;
	private ScrolledComposite scrollComp;

	/**
	 * Replaced by the factory instance in loadData, so later calls read the provider that loaded
	 * the assets.
	 */
	private DataProvider data;

	private IAgentJob job;

	private Button btnAddon;
	private Button btnFeature;
	private Button btnShowSelected;
	private Button btnSearch;
	private Label txtStatus;
	private Label txtTotalNumber;
	private Label txtTotalSize;
	private Text txtSearch;

	private Font boldFont;
	private Color selEdgeColor;
	private Color selFillColor;

	/**
	 * Set only by setTotalNumberSize; nextPressed and finishPressed check free space against this
	 * last computed value.
	 */
	private long totalSize;

	/**
	 * Assets currently shown as rows, in sorted display order; rebuilt on every table refresh.
	 */
	private List<Asset> dispAssets;
	/**
	 * Cached applicable assets; findAsset resolves dependency ids only against this list.
	 */
	private List<Asset> applAssets;

	private Composite statusContainer;
	/**
	 * Index chosen in the sort combo: 1 sorts by size, every other index sorts by name.
	 */
	private int sortBy;
	/**
	 * 0 means ascending; 1 reverses the order within each asset type only.
	 */
	private int sortDirection;
	/**
	 * Last vertical scroll offset, restored after a row click rebuilds the table so the view does
	 * not jump to the top.
	 */
	private int scrollPosition;

	/**
	 * Takes the title from the job kind, checking update before rollback. The page starts
	 * incomplete until a selection and the license state say otherwise.
	 */
	public AssetWizardPage(IAgentJob agentJob, DataProvider dp) {
		super("AssetWizardPage"); //$NON-NLS-1$

		this.job = agentJob;
		data = dp;
		sortBy = 0;
		sortDirection = 0;

		if (job.isUpdate()) {
			setTitle(Messages.ASSET_WP_TITLE_UPDATE);
		} else if (job.isRollback()) {
			setTitle(Messages.ASSET_WP_TITLE_ROLLBACK);
		} else {
			setTitle(Messages.ASSET_WP_TITLE_INSTALL);
		}
		setDescription(Messages.LBL_SELECT_FEATURES_TO_INCLUDE);

		setPageComplete(false);
	}

	/**
	 * For update or rollback, the decision is left to Utils.isSelectedNewAsset. Otherwise any
	 * selected applicable asset allows moving on, even when the license has not been accepted;
	 * isPageComplete covers the license.
	 */
	public boolean canFlipToNextPage() {
		List<Asset> selected = data.getApplicableAssets(job,
				Asset.STATE.SELECTED, Asset.TYPE.ALL);
		boolean bSelected = (selected != null && selected.size() > 0);
		if (Utils.isUpdateRollback(job)) {
			return Utils.isSelectedNewAsset(data, job);
		} else {
			return bSelected;
		}
	}

	/**
	 * Builds the page top to bottom: search bar, filter group, asset list, totals bar and status
	 * bar with progress. addAssetComposite runs before the totals and load checks because it fills
	 * applAssets, which the load decision at the end reads.
	 */
	public void createControl(Composite parent) {
		Color whiteColor = parent.getDisplay().getSystemColor(SWT.COLOR_WHITE);
		parent.setBackground(whiteColor);

		// base container
		baseContainer = new Composite(parent, SWT.NONE);
		baseContainer.setBackground(whiteColor);
		setControl(baseContainer);

		GridLayout gl_baseContainer = new GridLayout(1, false);
		gl_baseContainer.marginHeight = 0;
		baseContainer.setLayout(gl_baseContainer);

		// search bar
		Composite searchContainer = new Composite(baseContainer, SWT.NONE);
		GridData gd_searchContainer = new GridData(SWT.FILL, SWT.TOP, true, false, 1, 1);
		gd_searchContainer.widthHint = 660;
		searchContainer.setLayoutData(gd_searchContainer);
		formToolkit.adapt(searchContainer);
		formToolkit.paintBordersFor(searchContainer);

		GridLayout gl_searchContainer = new GridLayout(5, false);
		gl_searchContainer.verticalSpacing = 0;
		gl_searchContainer.marginWidth = 0;
		gl_searchContainer.marginHeight = 0;
		searchContainer.setLayout(gl_searchContainer);

		// Install puts its header into the wizard message area. Update and rollback instead add a
		// wrapped instruction label and a separator, both spanning all five columns of the search
		// bar.
		if (job.isInstall()) {
			setMessage(Messages.ASSET_WP_HEADER_INSTALL);
		} else if (job.isUpdate() || job.isRollback()) {
			Label lblInstruction = new Label(searchContainer, SWT.WRAP);
			lblInstruction.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 5, 1));
			lblInstruction.setBackground(whiteColor);

			if (job.isUpdate()) {
				lblInstruction.setText(Messages.ASSET_WP_HEADER_UPDATE);
			} else {
				lblInstruction.setText(Messages.ASSET_WP_HEADER_ROLLBACK);				
			}			
			Label lblHorSeparator = new Label(searchContainer, SWT.SEPARATOR | SWT.HORIZONTAL);
			lblHorSeparator.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 5, 1));
			
		}

		Label lblKeywords = new Label(searchContainer, SWT.NONE);
		lblKeywords.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblKeywords, true, true);
		lblKeywords.setText(Messages.ASSET_WP_LBL_KEYWORD);

		txtSearch = new Text(searchContainer, SWT.BORDER | SWT.SEARCH
				| SWT.CANCEL);
		// Double-click clears any text. A single press clears only the placeholder, so typed
		// keywords survive a click.
		txtSearch.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDoubleClick(MouseEvent e) {
				txtSearch.setText("");
			}

			@Override
			public void mouseDown(MouseEvent e) {
				if (txtSearch.getText().equals(
						Messages.ASSET_WP_TXT_TYPE_KEYWORD)) {
					txtSearch.setText("");
				}
			}
		});
		// Return in the search field moves focus to the search button. On macOS the default
		// traversal is cancelled and a selection event is sent to the button, so Return runs the
		// search there.
		txtSearch.addListener(SWT.Traverse, new Listener() {
            @Override
			public void handleEvent(Event event) {
                if (event.detail == SWT.TRAVERSE_RETURN) {
                	if (Utils.isMac()) {
                		Constants.logger.debug(AssetWizard.class.getName() + " - txtSearch handleEvent() in OSX : in order to bypass SWT defect on OSX, creat an event to the search button");
                		// Cancels the platform's own handling of this Return key before the search
                		// is triggered by hand.
                		event.doit = false;
                        
                		// user hits return key in the search field
                		txtSearch.traverse(SWT.TRAVERSE_TAB_NEXT);
                		btnSearch.setFocus();
                		btnSearch.notifyListeners(SWT.Selection, new Event());
                	}
                	else {
                		btnSearch.setFocus();
                	}
                }
            }
        });
		// Placeholder text; updateTable and the deselect-all handler treat it as no keyword.
		txtSearch.setText(Messages.ASSET_WP_TXT_TYPE_KEYWORD);

		txtSearch.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(txtSearch, true, true);

		btnSearch = new Button(searchContainer, SWT.NONE);
		// Searching unchecks "show selected" first, so the keyword is matched against every shown
		// type and not only the selected rows.
		btnSearch.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// uncheck Show Selected button so that traverse through all items to find the wanted
				btnShowSelected.setSelection(false);

				updateTable(true);
			}
		});
		btnSearch.setSize(90, 30);
		formToolkit.adapt(btnSearch, true, true);
		btnSearch.setText(Messages.ASSET_WP_BTN_SEARCH);

		Label lblSortBy = new Label(searchContainer, SWT.NULL);
		lblSortBy.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblSortBy, true, true);
		lblSortBy.setText(Messages.ASSET_WP_LBL_SORTBY);

		final Combo comboSort = new Combo(searchContainer, SWT.DROP_DOWN | SWT.READ_ONLY);
		// Choosing the same entry again flips the direction; choosing a new one resets to
		// ascending. For example, name (0) picked again gives direction 0 to 1, then picking size
		// gives sortBy 1 and direction 0. The search text is cleared and the table is rebuilt
		// without a search.
		comboSort.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				int id = comboSort.getSelectionIndex();
				Constants.logger.debug(AssetWizardPage.class.getName() + " - Sorty by : " + Integer.toString(id));
				// clear search string 
				txtSearch.setText("");
				if (id == sortBy) {
					sortDirection = (1 - sortDirection);
				}
				else {
					// new sort by, set sort direction to increasing by default
					sortBy = id;
					sortDirection = 0;
				}
				updateTable(false);
			}
		});
		comboSort.setItems(WizardConstants.S_COMBO_SORT_BY);
		GridData gd_comboSort = new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1);
		gd_comboSort.widthHint = 80;
		comboSort.setLayoutData(gd_comboSort);
		formToolkit.adapt(comboSort);
		formToolkit.paintBordersFor(comboSort);
		comboSort.select(0);
		comboSort.setText(Messages.ASSET_WP_CMB_SORT_NAME);

		// Filter group container
		final Group filterGrpContainer = new Group(baseContainer, SWT.NONE);
		filterGrpContainer.setText(Messages.ASSET_WP_FILTER_GRP_TITLE);

		// Three equal-width columns hold the three filter check boxes.
		GridLayout gl_filterGrpContainer= new GridLayout(3, true);
		gl_filterGrpContainer.marginHeight = 0;
		gl_filterGrpContainer.verticalSpacing = 0;
		gl_filterGrpContainer.marginRight = 5;
		gl_filterGrpContainer.marginLeft = 5;
		gl_filterGrpContainer.marginWidth = 0;
		filterGrpContainer.setLayout(gl_filterGrpContainer);
		GridData gd_filterGrpContainer = new GridData(SWT.FILL, SWT.TOP, true, false, 1, 1);
		gd_filterGrpContainer.heightHint = 24;
		gd_filterGrpContainer.widthHint = 660;
		filterGrpContainer.setLayoutData(gd_filterGrpContainer);
		filterGrpContainer.setBackground(whiteColor);

		// When checked, only rows whose asset is SELECTED pass the filter in updateTable.
		btnShowSelected = new Button(filterGrpContainer, SWT.CHECK);
		btnShowSelected.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(btnShowSelected, true, true);
		btnShowSelected.setText(Messages.ASSET_WP_BTN_SHOW_SELECTED);
		btnShowSelected.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// clear search string 
				txtSearch.setText("");
				updateTable(false);
			}
		});

		btnAddon = new Button(filterGrpContainer, SWT.CHECK);
		// Add-ons and features both start checked, so the first rebuild shows every type.
		btnAddon.setSelection(true);
		btnAddon.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1));
		btnAddon.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// clear search string 
				txtSearch.setText("");
				updateTable(false);
			}
		});
		formToolkit.adapt(btnAddon, true, true);
		btnAddon.setText(Messages.ASSET_WP_BTN_ADDON);

		btnFeature = new Button(filterGrpContainer, SWT.CHECK);
		btnFeature.setSelection(true);
		btnFeature.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1));
		btnFeature.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// clear search string 
				txtSearch.setText("");
				updateTable(false);
			}
		});
		formToolkit.adapt(btnFeature, true, true);
		btnFeature.setText(Messages.ASSET_WP_BTN_FEATURE);

		// height of 1 line, used for the scroll increments of the asset list
		int lineHeight = lblKeywords.computeSize(SWT.DEFAULT, SWT.DEFAULT).y;

		// add/remove addon page container, panel containing add-ons
		addAssetComposite(baseContainer, lineHeight);
		
		// total lines container
		Composite totalContainer = new Composite(baseContainer, SWT.NONE);
		totalContainer.setBackground(whiteColor);
		GridLayout gl_totalContainer= new GridLayout(5, false);
		gl_totalContainer.marginTop = 5;
		gl_totalContainer.marginLeft = 5;
		gl_totalContainer.marginRight = 10;
		gl_totalContainer.marginWidth = 5;
		gl_totalContainer.marginHeight = 0;
		totalContainer.setLayout(gl_totalContainer);
		GridData gd_totalContainer = new GridData(SWT.FILL, SWT.TOP, true, false, 1, 1);
		gd_totalContainer.heightHint = 60;
		gd_totalContainer.widthHint = 660;
		totalContainer.setLayoutData(gd_totalContainer);

		// Selects each unselected applicable asset that has a visible row, so rows hidden by
		// filters or search are skipped. The table is not rebuilt; colors and labels change in
		// place and only the totals and wizard buttons are refreshed.
		Button btnSelectAll = new Button(totalContainer, SWT.NONE);
		btnSelectAll.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				List<Asset> assets = data.getApplicableAssets(job, Asset.STATE.UNSELECTED, Asset.TYPE.ALL);
				for (Asset a : assets) {
					Button btnAsset = findAssetButton(a);
					if (btnAsset != null) {
						handleAssetSelection(a, btnAsset, false, true);
					}
				}
				
				setTotalNumberSize();
				assetComp.redraw();
				getWizard().getContainer().updateButtons();
			}
		});
		formToolkit.adapt(btnSelectAll, true, true);
		btnSelectAll.setText(Messages.ASSET_WP_BTN_SELECTALL);

		Button btnDeselectAll = new Button(totalContainer, SWT.NONE);
		btnDeselectAll.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Deselects the visible selected rows, then rebuilds the table, keeping search
				// mode only when a real keyword is typed. It also clears the stored license
				// acceptance, so a new selection needs acceptance again.
				List<Asset> assets = data.getApplicableAssets(job, Asset.STATE.SELECTED, Asset.TYPE.ALL);
				for (Asset a : assets) {
					Button btnAsset = findAssetButton(a);
					if (btnAsset != null) {
						handleAssetSelection(a, btnAsset, false, false);
					}
				}
				// True only when the field holds something other than empty text or the
				// placeholder.
				boolean bSearch = !txtSearch.getText().isEmpty() && !txtSearch.getText().equals(Messages.ASSET_WP_TXT_TYPE_KEYWORD);
				updateTable(bSearch);
				
				setTotalNumberSize();
				
				// set license flag
				data.setLicenseAcceptance(job, false);
				setPageComplete(true);
				
				assetComp.redraw();
				getWizard().getContainer().updateButtons();
			}
		});
		formToolkit.adapt(btnDeselectAll, true, true);
		btnDeselectAll.setText(Messages.ASSET_WP_BTN_DESELECTALL);

		// add an empty label to keep the UI layout
		Label label = new Label(totalContainer, SWT.NONE);
		label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		label.setText("");
		formToolkit.adapt(label, true, true);

		Label lblTotalNumber = new Label(totalContainer, SWT.RIGHT);
		lblTotalNumber.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblTotalNumber.setBackground(whiteColor);
		lblTotalNumber.setText(Messages.ASSET_WP_LBL_TOTAL_NUMBER);

		txtTotalNumber = new Label(totalContainer, SWT.NONE);
		txtTotalNumber.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		txtTotalNumber.setBackground(whiteColor);
		// %1$19s right-justifies to 19 characters, so "0" becomes eighteen spaces then "0", plus
		// one trailing space. This keeps the totals column aligned.
		txtTotalNumber.setText(String.format("%1$19s", "0") + " ");
		formToolkit.adapt(txtTotalNumber, true, true);

		// add a couple of empty labels to keep the UI layout
		new Label(totalContainer, SWT.NONE);
		new Label(totalContainer, SWT.NONE);

		label = new Label(totalContainer, SWT.NONE);
		label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		label.setText("");
		formToolkit.adapt(label, true, true);

		Label lblTotalSize = new Label(totalContainer, SWT.RIGHT);
		lblTotalSize.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblTotalSize.setBackground(whiteColor);
		lblTotalSize.setText(Messages.LBL_TOTAL_SIZE_SELECTED_ITEMS);

		txtTotalSize = new Label(totalContainer, SWT.NONE);
		txtTotalSize.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		txtTotalSize.setBackground(whiteColor);
		txtTotalSize.setText(String.format("%1$19s", "0.0 MB") + " ");
		formToolkit.adapt(txtTotalSize, true, true);
		
		// Fills the real totals when a provider is already present, replacing the "0" placeholders
		// set just above.
		if (data != null) {
			setTotalNumberSize();
		}
		
		// status bar
		statusContainer = new Composite(baseContainer, SWT.NONE);
		GridData gd_statusContainer = new GridData(SWT.FILL, SWT.TOP, true, false, 1, 1);
		gd_statusContainer.widthHint = 660;
		statusContainer.setLayoutData(gd_statusContainer);
		formToolkit.adapt(statusContainer);
		formToolkit.paintBordersFor(statusContainer);
		statusContainer.setLayout(new GridLayout(1, false));
		
		txtStatus = new Label(statusContainer, SWT.NONE);
		txtStatus.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 1, 1));
		txtStatus.setSize(660, 26);
		formToolkit.adapt(txtStatus, true, true);

		ProgressBar progressBar = new ProgressBar(statusContainer, SWT.SMOOTH);
		progressBar.setBackground(whiteColor);
		GridData gd_progressBar = new GridData(SWT.FILL, SWT.TOP, true, false, 1, 1);
		gd_progressBar.widthHint = 660;
		progressBar.setLayoutData(gd_progressBar);
		formToolkit.adapt(progressBar, true, true);

		// A null provider counts as not accepted, which forces a load.
		boolean bLicenseAccepted = data != null ? data.getLicenseAcceptance(job) : false;
		// The loader runs when no applicable assets are cached or the license has not been
		// accepted. For example, with assets cached and the license accepted, the bar is set to
		// 100, hidden and the status is blanked with no reload.
		if (applAssets.isEmpty() || !bLicenseAccepted) {
			// initiate asset load
			new AssetLoader(getShell().getDisplay(), txtStatus, progressBar,
					statusContainer).start();
		} else {
			progressBar.setSelection(100);
			progressBar.setVisible(false);
			txtStatus.setText("");
		}
	}

	/**
	 * Complete by default, including when nothing is selected. It turns false only when a
	 * selection exists without license acceptance. For standard install any selection counts; for
	 * other jobs the selection must also include a new asset per Utils.isSelectedNewAsset.
	 */
	@Override
	public boolean isPageComplete() {
		boolean bPageComplete = true;
		List<Asset> selected = data.getApplicableAssets(job,
				Asset.STATE.SELECTED, Asset.TYPE.ALL);
		boolean bSelected = (selected != null && selected.size() > 0);
		boolean bLicense = data.getLicenseAcceptance(job);

		if (Utils.isStandardInstall(job)) {
			if (bSelected) {
				bPageComplete = bLicense;
			}
		} else {
			if (bSelected && Utils.isSelectedNewAsset(data, job)) {
				bPageComplete = bLicense;
			}
		}
		return bPageComplete;
	}

	/**
	 * Builds the scrolled list area and fills it with one five-widget row per displayed asset. It
	 * also creates the bold font and the two selection colors on the first call. It sets
	 * applAssets and dispAssets, which the rest of the page relies on.
	 */
	private void addAssetComposite(Composite baseContainer, int lineHeight) {
		Composite assetContainer = new Composite(baseContainer, SWT.NONE);
		Color whiteColor = baseContainer.getDisplay()
				.getSystemColor(SWT.COLOR_WHITE);
		assetContainer.setBackground(whiteColor);

		GridLayout layout = new GridLayout();
		layout.verticalSpacing = 0;
		layout.marginHeight = 0;
		layout.marginBottom = 0;
		layout.marginLeft = 0;
		layout.marginRight = 0;
		layout.numColumns = 1;
		assetContainer.setLayout(layout);
		GridData gd_assetContainer = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		assetContainer.setLayoutData(gd_assetContainer);

		scrollComp = new ScrolledComposite(assetContainer, SWT.V_SCROLL | SWT.BORDER);
		GridData gd_scrollComp = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		scrollComp.setLayoutData(gd_scrollComp);
		scrollComp.setAlwaysShowScrollBars(true);
		scrollComp.setBackground(scrollComp.getDisplay().getSystemColor(
				SWT.COLOR_LIST_BACKGROUND));

		// Arrow steps scroll one text line and page steps scroll three lines.
		scrollComp.getVerticalBar().setPageIncrement(lineHeight * 3);
		scrollComp.getVerticalBar().setIncrement(lineHeight);

		// On resize, the content keeps the client width and takes its preferred height for that
		// width, so the wrapped labels reflow and the scroll range follows.
		scrollComp.addControlListener(new ControlAdapter() {
			@Override
			public void controlResized(ControlEvent event) {
				Control c = scrollComp.getContent();
				if (c == null) {
					return;
				}
				Rectangle r = scrollComp.getClientArea();
				r.height = c.computeSize(r.width, SWT.DEFAULT).y;
				c.setBounds(r);
			}
		});

		final ScrollBar vBar = scrollComp.getVerticalBar();
		vBar.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// With d = maximum - thumb, the result is selection * d / max(1, d). It equals the
				// selection whenever d > 0; for example, selection 120 with d 400 gives 120. When
				// d is 0 the result is 0.
				scrollPosition = vBar.getSelection() * (vBar.getMaximum() - vBar.getThumb()) / 
						Math.max(1,vBar.getMaximum() - vBar.getThumb());
			}
		});

		Font f = getFont();
		// The font and both colors are created together once, which is why dispose checks only
		// boldFont before freeing all three.
		if (boldFont == null) {
			Display display = getShell().getDisplay();
			FontData[] fontData = f.getFontData();
			fontData[0].setStyle(SWT.BOLD);
			fontData[0].setHeight(fontData[0].getHeight());
			boldFont = new Font(display, fontData);
			Color c1 = display.getSystemColor(SWT.COLOR_LIST_SELECTION);
			Color c2 = display.getSystemColor(SWT.COLOR_LIST_BACKGROUND);
			// Blends the list selection color into the background: 1:3 for the edge and 1:8 for
			// the fill. For example, selection (0,120,215) on white (255,255,255) gives an edge of
			// (191,221,245) and a fill of (226,240,250).
			selEdgeColor = new Color(display, (c1.getRed() + c2.getRed() * 3) / 4, (c1.getGreen() + c2.getGreen() * 3) / 4,
					(c1.getBlue() + c2.getBlue() * 3) / 4);
			selFillColor = new Color(display, (c1.getRed() + c2.getRed() * 8) / 9, (c1.getGreen() + c2.getGreen() * 8) / 9,
					(c1.getBlue() + c2.getBlue() * 8) / 9);
		}

		assetComp = new Composite(scrollComp, SWT.NONE);
		assetComp.setBackground(scrollComp.getBackground());

		assetComp.setLayout(new AddOnLayout());
		// Draws a rounded highlight behind each selected row. The rectangle is the one AddOnLayout
		// stored under that row's icon label during layout.
		assetComp.addPaintListener(new PaintListener() {
			@Override
			public void paintControl(PaintEvent event) {
				Control[] c = assetComp.getChildren();
				// Children come in groups of five, so the buttons sit at 3, 8, 13 and so on; c[i -
				// 3] is the same row's icon, which keys the layout map.
				for (int i = 3; i < c.length; i += 5) {
					Asset a = (Asset) c[i].getData();
					if (a.getState().equals(Asset.STATE.SELECTED)) {
						Rectangle r = ((AddOnLayout) assetComp.getLayout())
								.getSelection(c[i - 3]);
						// A row with no stored rectangle ends painting, and later rows get no
						// highlight in that pass.
						if (r == null)
							return;
						// Highlights are at least 80 pixels tall, matching the minimum row height
						// AddOnLayout reserves.
						int height = r.height > 80 ? r.height : 80;
						event.gc.setBackground(selFillColor);
						event.gc.fillRoundRectangle(r.x, r.y, r.width, height,
								7, 7);
						event.gc.setForeground(selEdgeColor);
						event.gc.drawRoundRectangle(r.x, r.y, r.width, height,
								7, 7);
					}
				}
			}
		});

		applAssets = data.getApplicableAssets(job, Asset.TYPE.ALL);

		List<Asset> installedUsr = data.getInstalledApplicableAssets(job, Asset.INSTALLEDTO.USR, Asset.TYPE.ALL);

		List<Asset> selected = data.getApplicableAssets(job,
				Asset.STATE.SELECTED, Asset.TYPE.ALL);
		List<Asset> notApplAssets = data.getInstalledNotApplicableAssets(job, Asset.TYPE.ALL);
		dispAssets = new ArrayList<Asset>();
		dispAssets.addAll(applAssets);
		// Update and rollback also list installed assets that are no longer applicable, so the
		// user sees they will be uninstalled.
		if (Utils.isUpdateRollback(job)) {
			// show also not applicable assets
			dispAssets.addAll(notApplAssets);
		}
		sortAssets(dispAssets);

		for (Asset a : dispAssets) {
			Color c = null;

			// Selected rows start with the fill color so the widgets blend with the painted
			// highlight.
			if (selected.contains(a)) {
				c = selFillColor;
			} else {
				c = assetComp.getBackground();
			}

			// add icon
			Label imgLabel = new Label(assetComp, SWT.NONE);
			imgLabel.setBackground(c);
			Asset.TYPE type = a.getType();
			String imgFileName = "";
			
			switch (type) {
			case ADDON:
				imgFileName = "images/product_addons.png";//$NON-NLS-1$
				break;
			default:
				imgFileName = "images/features.png";//$NON-NLS-1$
				break;
			}
			// The icon is loaded through the shared JFace resource manager from a path resolved
			// against AssetSelectionSummaryPanel's class.
			Image iconImage = JFaceResources.getResources().createImage(
					ImageDescriptor.createFromFile(AssetSelectionSummaryPanel.class, imgFileName));

			imgLabel.setImage(iconImage);
			// Both the icon and the button carry the asset; the lookup helpers read it from the
			// button at index 3 of each row.
			imgLabel.setData(a);

			// add name
			Label nameLabel = new Label(assetComp, SWT.WRAP);
			nameLabel.setFont(boldFont);
			nameLabel.setBackground(c);
			String name = a.getDisplayName();
			nameLabel.setText(name);

			// add description
			Label descLabel = new Label(assetComp, SWT.WRAP);
			String desc = a.getDescription() == null ? "" : a.getDescription();
			descLabel.setText(desc);
			descLabel.setBackground(c);

			// add action button
			final Button btnAsset = new Button(assetComp, SWT.PUSH | SWT.WRAP | SWT.FLAT);
			btnAsset.setData(a);
			// A row click toggles the asset, then rebuilds the table without search, refreshes
			// totals and buttons, and scrolls back to the saved offset.
			btnAsset.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					Asset a = (Asset) btnAsset.getData();
					handleAssetSelection(a, btnAsset, true, true);
					updateTable(false);
					setTotalNumberSize();
					assetComp.redraw();
					getWizard().getContainer().updateButtons();
					// scroll to current position
					scrollComp.setOrigin(0, scrollPosition);
				}
			});
			btnAsset.setBackground(c);
			boolean bSelected = a.getState().equals(Asset.STATE.SELECTED);
			boolean bInstalled = a.isInstalled();
			// An empty or null list counts as not installed to the user directory.
			boolean bInstalledUsr = (installedUsr != null) && !installedUsr
					.isEmpty() ? installedUsr.contains(a) : false;
			boolean bRequiredByOther = isReqByOtherSelectedAsset(a);
			boolean bInstalledNotAppl = (notApplAssets != null) && !notApplAssets
					.isEmpty() ? notApplAssets.contains(a) : false;
			// Superseding jobs get the same labels as updates.
			boolean bSupercedes = Utils.isSupercedes(job);
					
			// The label rules follow the job kind. In update and rollback, assets installed to the
			// user directory or installed but no longer applicable are locked. Other installed
			// assets read update or rollback pending when selected and removal pending when not. A
			// selected asset needed by another selected one has its button disabled so it cannot
			// be dropped alone.
			if (Utils.isStandardInstall(job)) {
				if (bSelected) {
					btnAsset.setText(Messages.ASSET_WP_BTN_INSTALL_PENDING);
					btnAsset.setEnabled(!bRequiredByOther);
				} else {
					btnAsset.setText(Messages.ASSET_WP_BTN_INSTALL);
				}
			} else if (job.isUpdate() || bSupercedes) {
				if (bInstalledUsr) {
					btnAsset.setText(Messages.ASSET_WP_BTN_INSTALLED);
					btnAsset.setEnabled(false);
				} else if (bInstalledNotAppl) {
					btnAsset.setText(Messages.ASSET_WP_BTN_UNINSTALL_PENDING);
					btnAsset.setEnabled(false);
				} else if (bInstalled) {
					if (!bSelected) {
						btnAsset.setText(Messages.ASSET_WP_BTN_REMOVAL_PENDING);
					} else {
						btnAsset
								.setText(Messages.ASSET_WP_BTN_UPDATE_PENDING);
						btnAsset.setEnabled(!bRequiredByOther);
					}
				} else {
					if (!bSelected) {
						btnAsset.setText(Messages.ASSET_WP_BTN_INSTALL);
					} else {
						btnAsset
								.setText(Messages.ASSET_WP_BTN_INSTALL_PENDING);
						btnAsset.setEnabled(!bRequiredByOther);
					}
				}
			} else if (job.isRollback()) {
				if (bInstalledUsr) {
					btnAsset.setText(Messages.ASSET_WP_BTN_INSTALLED);
					btnAsset.setEnabled(false);
				} else if (bInstalledNotAppl) {
					btnAsset.setText(Messages.ASSET_WP_BTN_UNINSTALL_PENDING);
					btnAsset.setEnabled(false);
				} else if (bInstalled) {
					if (!bSelected) {
						btnAsset.setText(Messages.ASSET_WP_BTN_REMOVAL_PENDING);
					} else {
						btnAsset
								.setText(Messages.ASSET_WP_BTN_ROLLBACK_PENDING);
						btnAsset.setEnabled(!bRequiredByOther);
					}
				} else {
					if (!bSelected) {
						btnAsset.setText(Messages.ASSET_WP_BTN_INSTALL);
					} else {
						btnAsset
								.setText(Messages.ASSET_WP_BTN_INSTALL_PENDING);
						btnAsset.setEnabled(!bRequiredByOther);
					}
				}
			}

			// add size
			Label sizeLabel = new Label(assetComp, SWT.NONE);
			sizeLabel.setBackground(c);
			sizeLabel.setText(Utils.getReadableFeatureSize(a.getSize()));
		}

		// The content is attached only after all rows exist, so the scrolled composite measures
		// the full list.
		scrollComp.setContent(assetComp);
	}

	/**
	 * Throws away the current row composite and builds a new one from the provider's current
	 * state. The order is type filter, then "show selected only", then search. With bSearch true
	 * and no keyword, every applicable asset matches, so installed not-applicable assets drop out.
	 * In any case the result is sorted and laid out as rows with the same rules as
	 * addAssetComposite.
	 */
	private void updateTable(boolean bSearch) {
		Control content = scrollComp.getContent();
		if (content != null) {
			// The previous composite and all its rows are disposed, so widget references held from
			// before this call become unusable.
			content.dispose();
		}

		// The placeholder counts as no keyword.
		String keywords = txtSearch.getText().equals(
				Messages.ASSET_WP_TXT_TYPE_KEYWORD) ? "" : txtSearch
				.getText();

		assetComp = new Composite(scrollComp, SWT.NONE);
		assetComp.setBackground(scrollComp.getBackground());

		assetComp.setLayout(new AddOnLayout());
		assetComp.addPaintListener(new PaintListener() {
			@Override
			public void paintControl(PaintEvent event) {
				Control[] c = assetComp.getChildren();
				for (int i = 3; i < c.length; i += 5) {
					Asset a = (Asset) c[i].getData();
					if (a.getState().equals(Asset.STATE.SELECTED)) {
						Rectangle r = ((AddOnLayout) assetComp.getLayout())
								.getSelection(c[i - 3]);
						if (r == null)
							return;
						int height = r.height > 80 ? r.height : 80;
						event.gc.setBackground(selFillColor);
						event.gc.fillRoundRectangle(r.x, r.y, r.width, height,
								7, 7);
						event.gc.setForeground(selEdgeColor);
						event.gc.drawRoundRectangle(r.x, r.y, r.width, height,
								7, 7);
					}
				}
			}
		});

		List<Asset> searched = new ArrayList<Asset>();
		if (bSearch) {
			// The keyword is trimmed before the provider searches, so whitespace alone counts as
			// no keyword.
			if (keywords != null && !keywords.trim().isEmpty()) {
				searched = data.getApplicableAssets(job, keywords.trim(),
						Asset.TYPE.ALL);
			} else {
				searched = data.getApplicableAssets(job, Asset.TYPE.ALL);
			}
		}

		applAssets = data.getApplicableAssets(job, Asset.TYPE.ALL);
		
		List<Asset> installedUsr = data.getInstalledApplicableAssets(job, Asset.INSTALLEDTO.USR, Asset.TYPE.ALL);

		List<Asset> selected = data.getApplicableAssets(job,
				Asset.STATE.SELECTED, Asset.TYPE.ALL);
		List<Asset> notApplAssets = data.getInstalledNotApplicableAssets(job, Asset.TYPE.ALL);
		List<Asset> allAssets = new ArrayList<Asset>(applAssets);
		if (Utils.isUpdateRollback(job)) {
			// show also not applicable assets
			allAssets.addAll(notApplAssets);
		}
		
		// The check boxes are read now, so a rebuild always reflects their current state.
		boolean bAddOn = btnAddon.getSelection();
		boolean bFeature = btnFeature.getSelection();
		boolean bShowSelectedOnly = btnShowSelected.getSelection();

		dispAssets = new ArrayList<Asset>();
		for (Asset a : allAssets) {
			Asset.TYPE type = a.getType();
			// An asset passes only if its type's box is checked; types other than ADDON and
			// FEATURE never pass.
			if ((bAddOn && type.equals(Asset.TYPE.ADDON))
					|| (bFeature && type.equals(Asset.TYPE.FEATURE))) {
				if (bShowSelectedOnly) {
					if (a.getState().equals(Asset.STATE.SELECTED)) {
						if (bSearch) {
							if (searched.contains(a)) {
								dispAssets.add(a);
							}
						} else {
							dispAssets.add(a);
						}
					}
				} else {
					if (bSearch) {
						if (searched.contains(a)) {
							dispAssets.add(a);
						}
					} else {
						dispAssets.add(a);
					}
				}
			}
		}
		sortAssets(dispAssets);

		for (Asset a : dispAssets) {
			Color c = null;

			if (selected.contains(a)) {
				c = selFillColor;
			} else {
				c = assetComp.getBackground();
			}

			// add icon
			Label imgLabel = new Label(assetComp, SWT.NONE);
			imgLabel.setBackground(c);
			Asset.TYPE type = a.getType();
			String imgFileName = "";
			
			switch (type) {
			case ADDON:
				imgFileName = "images/product_addons.png";//$NON-NLS-1$
				break;
			default:
				imgFileName = "images/features.png";//$NON-NLS-1$
				break;
			}
			Image iconImage = JFaceResources.getResources().createImage(
					ImageDescriptor.createFromFile(AssetSelectionSummaryPanel.class, imgFileName));

			imgLabel.setImage(iconImage);
			imgLabel.setData(a);

			// add name
			Label nameLabel = new Label(assetComp, SWT.WRAP);
			nameLabel.setFont(boldFont);
			nameLabel.setBackground(c);
			String name = a.getDisplayName();
			nameLabel.setText(name);

			// add description
			Label descLabel = new Label(assetComp, SWT.WRAP);
			String desc = a.getDescription() == null ? "" : a.getDescription();
			descLabel.setText(desc);
			descLabel.setBackground(c);

			// add action button
			final Button btnAsset = new Button(assetComp, SWT.PUSH | SWT.WRAP | SWT.FLAT);
			btnAsset.setData(a);
			// Unlike the first build, a rebuild keeps the search mode it was created with when a
			// row is clicked.
			btnAsset.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					Asset a = (Asset) btnAsset.getData();
					handleAssetSelection(a, btnAsset, true, true);
					updateTable(bSearch);
					setTotalNumberSize();
					assetComp.redraw();
					getWizard().getContainer().updateButtons();
					// scroll to current position
					scrollComp.setOrigin(0, scrollPosition);
				}
			});
			btnAsset.setBackground(c);

			boolean bSelected = a.getState().equals(Asset.STATE.SELECTED);
			boolean bInstalled = a.isInstalled();
			boolean bInstalledUsr = (installedUsr != null) && !installedUsr
					.isEmpty() ? installedUsr.contains(a) : false;
			boolean bInstalledNotApp = (notApplAssets != null) && !notApplAssets
					.isEmpty() ? notApplAssets.contains(a) : false;
			boolean bSupercedes = Utils.isSupercedes(job);
					
			if (Utils.isStandardInstall(job)) {
				if (bSelected) {
					btnAsset.setText(Messages.ASSET_WP_BTN_INSTALL_PENDING);
					btnAsset.setEnabled(!isReqByOtherSelectedAsset(a));
				} else {
					btnAsset.setText(Messages.ASSET_WP_BTN_INSTALL);
				}
			} else if (job.isUpdate() || bSupercedes) {
				if (bInstalledUsr) {
					btnAsset.setText(Messages.ASSET_WP_BTN_INSTALLED);
					btnAsset.setEnabled(false);
				} else if (bInstalledNotApp) {
					btnAsset.setText(Messages.ASSET_WP_BTN_UNINSTALL_PENDING);
					btnAsset.setEnabled(false);
				} else if (bInstalled) {
					if (!bSelected) {
						btnAsset.setText(Messages.ASSET_WP_BTN_REMOVAL_PENDING);
					} else {
						btnAsset
								.setText(Messages.ASSET_WP_BTN_UPDATE_PENDING);
						btnAsset.setEnabled(!isReqByOtherSelectedAsset(a));
					}
				} else {
					if (!bSelected) {
						btnAsset.setText(Messages.ASSET_WP_BTN_INSTALL);
					} else {
						btnAsset
								.setText(Messages.ASSET_WP_BTN_INSTALL_PENDING);
						btnAsset.setEnabled(!isReqByOtherSelectedAsset(a));
					}
				}
			} else if (job.isRollback()) {
				if (bInstalledUsr) {
					btnAsset.setText(Messages.ASSET_WP_BTN_INSTALLED);
					btnAsset.setEnabled(false);
				} else if (bInstalledNotApp) {
					btnAsset.setText(Messages.ASSET_WP_BTN_UNINSTALL_PENDING);
					btnAsset.setEnabled(false);
				} else if (bInstalled) {
					if (!bSelected) {
						btnAsset.setText(Messages.ASSET_WP_BTN_REMOVAL_PENDING);
					} else {
						btnAsset
								.setText(Messages.ASSET_WP_BTN_ROLLBACK_PENDING);
						btnAsset.setEnabled(!isReqByOtherSelectedAsset(a));
					}
				} else {
					if (!bSelected) {
						btnAsset.setText(Messages.ASSET_WP_BTN_INSTALL);
					} else {
						btnAsset
								.setText(Messages.ASSET_WP_BTN_INSTALL_PENDING);
						btnAsset.setEnabled(!isReqByOtherSelectedAsset(a));
					}
				}
			}

			// add size
			Label sizeLabel = new Label(assetComp, SWT.NONE);
			sizeLabel.setBackground(c);
			sizeLabel.setText(Utils.getReadableFeatureSize(a.getSize()));
		}

		// set the area to display all components
		Rectangle r = scrollComp.getClientArea();
		r.height = assetComp.computeSize(r.width, SWT.DEFAULT).y;
		assetComp.setBounds(r);
		scrollComp.setContent(assetComp);
	}

	/**
	 * Lays out children strictly in groups of five: icon, name, description, button and size. Text
	 * sits to the right of the icon, and the button with the size label below it forms a fixed
	 * right column. Each laid-out row's outline is recorded for the selection painter.
	 */
	static class AddOnLayout extends Layout {
		private static final int BORDER = 5;
		private static final int IMG = 48;
		private static final int GAP = 5;
		private static final int V_SPACE = 5;
		
		/**
		 * -1 means not yet measured; each AddOnLayout measures once, and every table rebuild
		 * creates a new instance.
		 */
		protected int colWidth = -1;
		protected int btnHeight = -1;

		/**
		 * Row outline keyed by the row's icon label; it is cleared and refilled on every applied
		 * layout.
		 */
		protected Map<Control, Rectangle> map = new HashMap<Control, Rectangle>();

		/**
		 * The width is the current client width and the height comes from a dry run of layoutImpl
		 * that places nothing.
		 */
		protected Point computeSize(Composite composite, int wHint, int hHint,
				boolean flushCache) {
			int wid = composite.getClientArea().width;
			return new Point(wid, layoutImpl(composite, wHint, flushCache,
					false));
		}

		@Override
		protected void layout(Composite composite, boolean flushCache) {
			layoutImpl(composite, 0, flushCache, true);
		}

		protected Rectangle getSelection(Control c) {
			return map.get(c);
		}

		/**
		 * Walks the rows, computing each position, and sets bounds and records outlines only when
		 * apply is true. It returns the total height used.
		 */
		protected int layoutImpl(Composite composite, int wHint,
				boolean flushCache, boolean apply) {
			Rectangle r = composite.getClientArea();
			// The usable width is the client width minus 10, or the parent's width minus its
			// borders when both client width and hint are 0. It is never less than 100. For
			// example, a client width of 610 gives w 600.
			int areaW = (r.width > 0) ? r.width : wHint;
			int w = 0;
			if (areaW == 0) {
				w = composite.getParent().getBounds().width - composite.getParent().getBorderWidth()*2;
			} else {
				w = areaW - 10;
			}
			
			w = Math.max(100, w);
			
			if (apply) {
				map.clear();
			}
			Control[] children = composite.getChildren();

			// measure the button column width and height once
			if (children.length > 4 && colWidth < 0) {
				Button b = (Button) children[3];
				String s = b.getText();
				// Nineteen spaces fix the column width independently of the current label; the
				// "Install" text sets the button height.
				b.setText("                   ");
				colWidth = b.computeSize(SWT.DEFAULT, SWT.DEFAULT, flushCache).x +8;
				b.setText("Install");
				btnHeight = b.computeSize(SWT.DEFAULT, SWT.DEFAULT, flushCache).y;
				b.setText(s);
			}
			// The right column is at least 50 pixels wide even if measuring yielded less or has
			// not happened.
			int colWid = Math.max(50, colWidth);

			int x = r.x + BORDER;
			int y = r.y + BORDER;
			// Needs a multiple of five children; the loop reads up to children[i + 4] for each
			// group.
			for (int i = 0; i < children.length; i += 5) {
				if (i > 0) {
					y += V_SPACE;
				}
				int curY = y;
				
				Rectangle boundRec = new Rectangle(x, y, w, V_SPACE);

				int iconX = x;
				int iconY = y;
				if (apply) {
					children[i].setBounds(iconX, iconY, IMG, IMG);
				}

				int nameX = iconX + IMG + GAP;
				int nameY = iconY;
				// Text width is w minus icon, two gaps and the button column. For example, w 600
				// and colWid 120 give 600 - 48 - 10 - 120 = 422.
				Point pName = children[i + 1].computeSize(w - IMG - 2 * GAP
						- colWid, -1, flushCache);
				if (apply) {
					children[i + 1].setBounds(nameX, nameY, pName.x, pName.y);
				}

				int descX = nameX;
				int descY = nameY + pName.y + V_SPACE;
				Point pDesc = children[i + 2].computeSize(w - IMG - 2 * GAP
						- colWid, -1, flushCache);
				if (apply) {
					children[i + 2].setBounds(descX, descY, pDesc.x, pDesc.y+GAP*2);
				}

				// The button is right-aligned within w and top-aligned with the name.
				int btnX = x + w - colWid;
				int btnY = nameY;
				Point pBtn = children[i + 3].computeSize(colWid, btnHeight, flushCache);
				if (apply) {
					children[i + 3].setBounds(btnX, btnY, pBtn.x, pBtn.y + 20);
				}

				int sizeX = btnX + GAP;
				// The size label sits under the button, which is drawn 20 pixels taller than its
				// measured height.
				int sizeY = btnY + pBtn.y + 20 + GAP;
				Point pSize = children[i + 4].computeSize(colWid, 20, flushCache);
				if (apply) {
					children[i + 4].setBounds(sizeX, sizeY, pSize.x, pSize.y);
				}

				// The row height is the taller of the text column (name + 15 + description) and
				// the right column (button + 10 + size).
				int y2 = y;
				y += pName.y + 3*GAP + pDesc.y;
				y2 += pBtn.y + 2*GAP + pSize.y;
				y = Math.max(y, y2);
				
				// The outline extends 3 pixels past the row on each side and ends at the row's
				// content bottom, before the spacing below.
				if (apply) {
					boundRec.x -= 3;
					boundRec.y -= 3;
					boundRec.width += 6;
					boundRec.height = y - boundRec.y; 
					map.put(children[i], boundRec);
				}

				y += V_SPACE;
				int itemH = y - curY;
				// Rows are padded to at least 80 pixels. For example, name 16 and description 30
				// give 61, plus 5 spacing is 66, so 14 more are added.
				if (itemH < 80) {
					y += 80 - itemH;
				}
			}
			// The height is measured from the client area's top, so the caller can use it directly
			// as a preferred height.
			return y - r.y;
		}
	}

	/**
	 * Sets the asset's state, either flipping it (bToggle) or forcing bSelect, then updates its
	 * row colors and button text and cascades to its required assets. The result is read back from
	 * the asset, so labels follow the state the asset actually holds. It only changes widgets in
	 * place; callers rebuild or redraw afterwards.
	 */
	private void handleAssetSelection(Asset a, final Button btnAsset,
			boolean bToggle, boolean bSelect) {
		boolean bCurSelected = a.getState().equals(Asset.STATE.SELECTED);
		boolean bInstalled = a.isInstalled();

		if (bToggle) {
			a.setSelection(!bCurSelected);
		}
		else {
			a.setSelection(bSelect);			
		}
		boolean bSetSelect = a.getState().equals(Asset.STATE.SELECTED);
		Collection<String> depAssets = a.getRequiredAsset();
		boolean bDepAsset = (depAssets != null && !depAssets.isEmpty());
		boolean bSupercedes = Utils.isSupercedes(job);
		
		// In update and rollback, installed assets switch between update or rollback pending and
		// removal pending; the others between install pending and install.
		if (Utils.isStandardInstall(job)) {
			setBackGoundColor(a, bSetSelect);
			if (bSetSelect) {
				btnAsset.setText(Messages.ASSET_WP_BTN_INSTALL_PENDING);
				// A newly selected asset stays locked if another selected asset already needs it.
				btnAsset.setEnabled(!isReqByOtherSelectedAsset(a));
				// handle dependency
				if (bDepAsset) {
					handleDependencyOnAssetSelection(depAssets);
				}
			} else {
				btnAsset.setText(Messages.ASSET_WP_BTN_INSTALL);
				// handle dependency
				if (bDepAsset) {
					handleDependencyOnAssetDeSelection(depAssets);
				}
			}
		} else if (job.isUpdate() || bSupercedes) {
			setBackGoundColor(a, bSetSelect);
			if (!bInstalled) {
				if (bSetSelect) {
					btnAsset.setText(Messages.ASSET_WP_BTN_INSTALL_PENDING);
					btnAsset.setEnabled(!isReqByOtherSelectedAsset(a));
					// handle dependency
					if (bDepAsset) {
						handleDependencyOnAssetSelection(depAssets);
					}
				} else {
					btnAsset.setText(Messages.ASSET_WP_BTN_INSTALL);
					// handle dependency
					if (bDepAsset) {
						handleDependencyOnAssetDeSelection(depAssets);
					}
				}
			} else {
				if (bSetSelect) {
					btnAsset.setText(Messages.ASSET_WP_BTN_UPDATE_PENDING);
					btnAsset.setEnabled(!isReqByOtherSelectedAsset(a));
					// handle dependency
					if (bDepAsset) {
						handleDependencyOnAssetSelection(depAssets);
					}
				} else {
					btnAsset.setText(Messages.ASSET_WP_BTN_REMOVAL_PENDING);
					// handle dependency
					if (bDepAsset) {
						handleDependencyOnAssetDeSelection(depAssets);
					}
				}
			}
		} else if (job.isRollback()) {
			setBackGoundColor(a, bSetSelect);
			if (!bInstalled) {
				if (bSetSelect) {
					btnAsset.setText(Messages.ASSET_WP_BTN_INSTALL_PENDING);
					btnAsset.setEnabled(!isReqByOtherSelectedAsset(a));
					// handle dependency
					if (bDepAsset) {
						handleDependencyOnAssetSelection(depAssets);
					}
				} else {
					btnAsset.setText(Messages.ASSET_WP_BTN_INSTALL);
					// handle dependency
					if (bDepAsset) {
						handleDependencyOnAssetDeSelection(depAssets);
					}
				}
			} else {
				if (bSetSelect) {
					btnAsset.setText(Messages.ASSET_WP_BTN_ROLLBACK_PENDING);
					btnAsset.setEnabled(!isReqByOtherSelectedAsset(a));
					// handle dependency
					if (bDepAsset) {
						handleDependencyOnAssetSelection(depAssets);
					}
				} else {
					btnAsset.setText(Messages.ASSET_WP_BTN_REMOVAL_PENDING);
					// handle dependency
					if (bDepAsset) {
						handleDependencyOnAssetDeSelection(depAssets);
					}
				}
			}
		}
		else {
			Constants.logger.debug(AssetWizardPage.class.getName() + " - Has reached not supported job");
		}
	}

	/**
	 * Selects every required asset that is still unselected and recurses into that asset's own
	 * requirements. Recursion happens only on assets it newly selects, so a dependency cycle ends
	 * once every member is selected. Each required asset's button is disabled, whether it was just
	 * selected or already was, since a selected asset depends on it.
	 */
	private void handleDependencyOnAssetSelection(Collection<String> depAssets) {
		boolean bSupercedes = Utils.isSupercedes(job);

		if (Utils.isStandardInstall(job)) {
			for (String dAsset : depAssets) {
				Asset a = findAsset(dAsset);
				
				// Ids not found among the applicable assets are skipped.
				if (a != null) {
					Button btnAsset = findAssetButton(a);
			
					if (a.getState().equals(Asset.STATE.UNSELECTED)) {
						a.setSelection(true);
						// An asset without a visible row still changes state; only its widgets are
						// skipped.
						if (btnAsset != null) {
							setBackGoundColor(a, true);
							btnAsset.setText(Messages.ASSET_WP_BTN_INSTALL_PENDING);
						}
	
						Collection<String> depAssets1 = a.getRequiredAsset();
						if (depAssets1 != null && !depAssets1.isEmpty()) {
							handleDependencyOnAssetSelection(depAssets1);
						}
					}
					if (btnAsset != null) {
						btnAsset.setEnabled(false);
					}
				}
	
			}
		} else if (job.isUpdate() || bSupercedes) {
			for (String dAsset : depAssets) {
				Asset a = findAsset(dAsset);
				
				if (a != null) {
					Button btnAsset = findAssetButton(a);
			
					if (a.getState().equals(Asset.STATE.UNSELECTED)) {
						a.setSelection(true);
						if (btnAsset != null) {
							setBackGoundColor(a, true);
							if (a.isInstalled()) {
								btnAsset.setText(Messages.ASSET_WP_BTN_UPDATE_PENDING);
							} else {
								btnAsset.setText(Messages.ASSET_WP_BTN_INSTALL_PENDING);
							}
						}
	
						Collection<String> depAssets1 = a.getRequiredAsset();
						if (depAssets1 != null && !depAssets1.isEmpty()) {
							handleDependencyOnAssetSelection(depAssets1);
						}
					}
					if (btnAsset != null) {
						btnAsset.setEnabled(false);
					}
				}
	
			}
		} else if (job.isRollback()) {
			for (String dAsset : depAssets) {
				Asset a = findAsset(dAsset);
				
				if (a != null) {
					Button btnAsset = findAssetButton(a);
			
					if (a.getState().equals(Asset.STATE.UNSELECTED)) {
						a.setSelection(true);
						if (btnAsset != null) {
							setBackGoundColor(a, true);
							if (a.isInstalled()) {
								btnAsset.setText(Messages.ASSET_WP_BTN_UPDATE_PENDING);
							} else {
								btnAsset.setText(Messages.ASSET_WP_BTN_INSTALL_PENDING);
							}
						}
	
						Collection<String> depAssets1 = a.getRequiredAsset();
						if (depAssets1 != null && !depAssets1.isEmpty()) {
							handleDependencyOnAssetSelection(depAssets1);
						}
					}
					if (btnAsset != null) {
						btnAsset.setEnabled(false);
					}
				}
			}
		}
	}

	/**
	 * Releases required assets that no other selected asset still needs, recursing into their
	 * requirements. An asset still required stays selected with its button disabled; a released
	 * one becomes unselected and its button is enabled again.
	 */
	private void handleDependencyOnAssetDeSelection(Collection<String> depAssets) {
		for (String dAsset : depAssets) {
			Asset a = findAsset(dAsset);

			if (a != null) {
				Button btnAsset = findAssetButton(a);
				
				// Checked against the current selection, which already excludes the asset that
				// triggered this call.
				boolean bRequired = isReqByOtherSelectedAsset(a);
	
				if (a.getState().equals(Asset.STATE.SELECTED) && !bRequired) {
					a.setSelection(false);
					if (btnAsset != null) {
						setBackGoundColor(a, false);
						// Install jobs always show "install"; update and rollback show removal
						// pending for installed assets.
						if (job.isInstall()) {
							btnAsset.setText(Messages.ASSET_WP_BTN_INSTALL);
						} else if (job.isUpdate() || job.isRollback()) {
							if (a.isInstalled()) {
								btnAsset.setText(Messages.ASSET_WP_BTN_REMOVAL_PENDING);
							} else {
								btnAsset.setText(Messages.ASSET_WP_BTN_INSTALL);
							}
						}
						btnAsset.setEnabled(true);
					}
				} else if (btnAsset != null) {
					btnAsset.setEnabled(!bRequired);
				}
					
				// de-selection can be recursive
				if (!bRequired) {
					Collection<String> depAssets1 = a.getRequiredAsset();
					if (depAssets1 != null && !depAssets1.isEmpty()) {
						handleDependencyOnAssetDeSelection(depAssets1);
					}
				}
			}
		}
	}

	private Asset findAsset(String id) {
		// Matches the provided feature id ignoring case and returns the first hit, or null when
		// the id is not applicable.
		for (Asset a : applAssets) {
			if (a.getProvidedFeature().equalsIgnoreCase(id)) {
				return a;
			}
		}
		return null;
	}

	// return the asset button, null if not found
	private Button findAssetButton(Asset a) {
		// Returns the button of the asset's visible row, or null when the asset is filtered out.
		// For example, with three rows there are 15 children and the buttons sit at 3, 8 and 13.
		Button btnAsset = null;
		Control[] c = assetComp.getChildren();
		for (int i = 3; i < c.length; i += 5) {
			Asset a1 = (Asset) c[i].getData();
			if (a1 != null && a1.equals(a)) {
				btnAsset = (Button) c[i];
				break;
			}
		}
		return btnAsset;
	}

	/**
	 * Repaints all five widgets of the asset's row with the fill or plain background; nothing
	 * changes if the asset has no visible row.
	 */
	private void setBackGoundColor(Asset a, boolean bSelect) {
		Label imgLabel = null;
		Label nameLabel = null;
		Label descLabel = null;
		Button btnAsset = null;
		Label sizeLabel = null;

		Control[] c = assetComp.getChildren();
		for (int i = 3; i < c.length; i += 5) {
			Asset a1 = (Asset) c[i].getData();
			if (a1 != null && a1.equals(a)) {
				imgLabel = (Label) c[i - 3];
				nameLabel = (Label) c[i - 2];
				descLabel = (Label) c[i - 1];
				btnAsset = (Button) c[i];
				// The size label follows the button, at index i + 1.
				sizeLabel = (Label) c[i + 1];
				break;
			}
		}

		Color clr = bSelect ? selFillColor : assetComp.getBackground();
		if (imgLabel != null) {
			imgLabel.setBackground(clr);
		}
		if (nameLabel != null) {
			nameLabel.setBackground(clr);
		}
		if (descLabel != null) {
			descLabel.setBackground(clr);
		}
		if (btnAsset != null) {
			btnAsset.setBackground(clr);
		}
		if (sizeLabel != null) {
			sizeLabel.setBackground(clr);
		}
	}

	/**
	 * Switches to the factory provider, connects every repository for the job and loads all
	 * assets. It then advances the progress bar from its current value to 100 in 30 ms steps; from
	 * 60 that is 40 steps, about 1.2 seconds. It returns false when the job is null, a connection
	 * fails or loading fails.
	 */
	private boolean loadData(Display display, ProgressBar progressBar,
			boolean bLibertyConnected) {
		Constants.logger.debug(AssetWizard.class.getName() + " - loadData() begins");

		if (job == null) {
			Constants.logger.debug(AssetWizard.class.getName() + " - loadData() job is null");
			return false;
		}

		data = DataProviderFactory.getInstance();

		// Without connections nothing is loaded and the progress bar is left where it was.
		if (!data.connectAll(job)) {
			Constants.logger.debug(AssetWizard.class.getName()
					+ " - loadData() repository is not connected ");
			return false;
		}

		boolean bSuccess = data.loadAssets(job, Asset.TYPE.ALL);

		// The bar is filled even when loading failed; the result is only logged and returned.
		int covered = progressBar.getSelection();
		while (covered < 100) {
			covered++;
			display.syncExec(new Runnable() {
				@Override
				public void run() {
					progressBar.setSelection(progressBar.getSelection() + 1);
				}
			});
			try {
				Thread.sleep(30);
			} catch (InterruptedException e1) {
				Constants.logger.debug(AssetLoader.class.getName()
						+ " - run() - InterruptedException");
				Constants.logger.error(e1);
			}
		}

		if (!bSuccess) {
			Constants.logger.debug(AssetWizard.class.getName()
					+ " - initData() data.initializeAssets is failed");
		}
		return bSuccess;
	}

	/**
	 * Background thread that paces the repository checks with a progress bar. All widget and
	 * provider work runs inside display.syncExec, so it happens on the UI thread while this thread
	 * waits. The bar moves through 0-20, 21-40 and 41-60 between steps, and loadData fills the
	 * rest.
	 */
	class AssetLoader extends Thread {
		private Display display;
		private Label status;
		private ProgressBar progressBar;
		Composite parent;

		public AssetLoader(Display display, Label txtStatus,
				ProgressBar progressBar, Composite parent) {
			this.display = display;
			this.status = txtStatus;
			this.parent = parent;
			this.progressBar = progressBar;
		}

		@Override
		public void run() {
			// Stops if the status widgets are already gone. Otherwise it resets the bar and
			// disposes the current list, so stale rows vanish during the reload.
			display.syncExec(new Runnable() {
				@Override
				public void run() {
		            if (status.isDisposed() || progressBar.isDisposed()) {
		            	return;
		            }
					progressBar.setSelection(0);
					Control content = scrollComp.getContent();
					if (content != null) {
						content.dispose();
					}
				}
			});
			
			int covered = 0;
			// Each band advances the bar one step per 30 ms, so 20 steps take about 0.6 seconds.
			int level = 20; // 0 - 20
			
			while (covered < level) {
				covered++;
				display.syncExec(new Runnable() {
					@Override
					public void run() {
						progressBar.setSelection(progressBar.getSelection() + 1);
					}
				});
				try {
					Thread.sleep(30);
				} catch (InterruptedException e1) {
					Constants.logger.debug(AssetLoader.class.getName() + " - run() - InterruptedException");
					Constants.logger.error(e1);
					// An interrupt ends the thread at once, leaving the bar and status as they
					// are.
					return;
				}
			}

			display.syncExec(new Runnable() {
				@Override
				public void run() {
					// The status names the on-premise repositories only when that connection
					// succeeds.
					if (data.connectOnPremiseRepository(job)) {
						Collection<String> connectedOnPremiseRepositories = data
								.getOnPremiseRepository(job, Utils.getRepositories());
						String repo = Utils.getString(connectedOnPremiseRepositories, ",");
						txtStatus.setText(Messages.bind(Messages.ASSET_WP_TXT_STATUS_CHECKING_REPOSITORY, repo));
					}
				}
			});
			
			display.syncExec(new Runnable() {
				@Override
				public void run() {
			        // Repositories that were skipped are reported in a warning dialog before the
			        // default repository is tried.
			        Collection<String> skippedOnPremiseRepositories = data.getSkippedOnPremiseRepositories(job);
			        if (skippedOnPremiseRepositories != null && skippedOnPremiseRepositories.size() > 0) {
			        	displayOnPremisePopUpDialog(skippedOnPremiseRepositories);
			        }
				}
			});
			
			// proceed to check default repository
			level = 40; // 21 - 40
			
			while (covered < level) {
				covered++;
				display.syncExec(new Runnable() {
					@Override
					public void run() {
						progressBar.setSelection(progressBar.getSelection() + 1);
					}
				});
				try {
					Thread.sleep(30);
				} catch (InterruptedException e1) {
					Constants.logger.debug(AssetLoader.class.getName() + " - run() - InterruptedException");
					Constants.logger.error(e1);
					return;
				}
			}
			
			display.syncExec(new Runnable() {
				@Override
				public void run() {
					// The status shows the offering's repository location when the default
					// connection succeeds.
					if (data.connectDefault(job)) {
						String repo = Utils.getOfferingRepositoryLocation(job.getOffering(), 
								job.getOffering().getRepository());
						txtStatus.setText(Messages.bind(Messages.ASSET_WP_TXT_STATUS_CHECKING_REPOSITORY, repo));
					}
				}
			});
			
			// proceed to check Liberty repository
			level = 60; // 41 - 60
			
			while (covered < level) {
				covered++;
				display.syncExec(new Runnable() {
					@Override
					public void run() {
						progressBar.setSelection(progressBar.getSelection() + 1);
					}
				});
				try {
					Thread.sleep(30);
				} catch (InterruptedException e1) {
					Constants.logger.debug(AssetLoader.class.getName() + " - run() - InterruptedException");
					Constants.logger.error(e1);
					return;
				}
			}

			display.syncExec(new Runnable() {
				@Override
				public void run() {
					// The preference is read from the profile; a missing value counts as true, and
					// any text other than "true" (any case) counts as false.
					String useLibertyRepo = ProfileData.getUserData(
							job,
							"user.useLibertyRepository");
					boolean bUseLibertyRepo = (useLibertyRepo == null || useLibertyRepo
							.equalsIgnoreCase(Boolean.TRUE.toString()));

					final Set<DataProvider.CONNECTIONTYPE> connectionType = data.getConnectionTypes(job);
					boolean bLibertyConnected = false;
					if (bUseLibertyRepo) {
						txtStatus.setText(Messages.bind(Messages.ASSET_WP_TXT_STATUS_CHECKING_REPOSITORY, "IBM WebSphere Liberty Repository"));
						bLibertyConnected = data.connectLibertyRepository(job);
					} else if (connectionType.contains(DataProvider.CONNECTIONTYPE.NO_CONNECTION)) { 
						progressBar.setSelection(100);
						return;
					}

					// Keeps offering the retry dialog until the connection succeeds or the user
					// picks skip.
					if (bUseLibertyRepo && !bLibertyConnected) {
						boolean bTryAgain = true;
						while (bTryAgain && !bLibertyConnected) {
							bTryAgain = displayPopUpDialog();
							if (bTryAgain) {
	       						bLibertyConnected = data.connectLibertyRepository(job);
							}
						}
					}
					
					// Stores the outcome, so a later run skips the repository if this connection
					// failed or was skipped.
					ProfileData.setUserData(job, "user.useLibertyRepository", Boolean.toString(bLibertyConnected));
					data.setSkipUseLibertyRepository(job, !bLibertyConnected);
					
					txtStatus.setText(Messages.ASSET_WP_TXT_STATUS_FETCHING);

					// fetching assets
					loadData(display, progressBar, bLibertyConnected);

					// update table
					assetComp.dispose();
					
					// Shared store of earlier selections, keyed by profile id and then by provided
					// feature.
					AssetSelection as = AssetSelection.getInstance();
					
					// retrieve previous selection if it exists
					Map<String, AssetSelection.SelectionInfo> selectionInfo = as.getSelectionInfoMap(job.getAssociatedProfile().getProfileId());
					
					// update asset state
					List<Asset> assets = data.getApplicableAssets(job, Asset.TYPE.ALL);
					
					// Update and rollback preselect unselected assets that are installed or needed
					// by a selected asset. Install instead restores each asset's saved state from
					// an earlier visit, when one exists.
					for (Asset a : assets) {
						if (Utils.isUpdateRollback(job)) {
							boolean bNotSelected = (isReqByOtherSelectedAsset(a) || a.isInstalled()) && a.getState().equals(Asset.STATE.UNSELECTED);
							if (bNotSelected) {
								// non selected assets that are installed or required by other assets get selected by default
								a.setSelection(bNotSelected);
							}
						}
						else {
							if (selectionInfo.containsKey(a.getProvidedFeature())) {
								AssetSelection.SelectionInfo si = selectionInfo.get(a.getProvidedFeature());
								a.setState(si.selectionState);
							}
						}
					}

					// For update and rollback the full applicable list is stored first; after the
					// rebuild only the selected assets are stored.
					if (Utils.isUpdateRollback(job)) {
						as.setSelectionInfo(
							job
								.getAssociatedProfile()
								.getProfileId(), assets);
					}

					updateTable(false);
					
					as.setSelectionInfo(job.getAssociatedProfile().getProfileId(),
							data.getApplicableAssets(job, Asset.STATE.SELECTED, Asset.TYPE.ALL));
					
					progressBar.setSelection(100);
					
			        // Brings any shell titled like the selection summary panel to the front,
			        // deferred through asyncExec so it runs after this step ends.
			        Shell[] shells = display.getShells();
			        for (final Shell s : shells) {
			        	if (s.getDisplay() != null && s.getText() != null && 
			        			s.getText().equals(Messages.LBL_ASSET_SELECTION_SUMMARY_PANEL_NAME)) {
					        s.getDisplay().asyncExec(new Runnable() {
					          @Override
								public void run() {
					        	  s.forceActive();
					        	  s.setActive();
					          }
					        });
			        	}
			        }

					setTotalNumberSize();
					
					txtStatus.setText("");
					progressBar.setVisible(false);

					// Re-lays out the status area now that the bar is hidden, then re-enables it
					// and refreshes the wizard buttons.
					parent.layout();
					parent.setEnabled(true);
					getWizard().getContainer().updateButtons();
				}
			});
		}
	}

	/**
	 * Returns true only for button index 0, "try again"; any other result, including "skip",
	 * returns false.
	 */
	private boolean displayPopUpDialog() {
	    PopUpDialog popupDialog = new PopUpDialog(getShell());
	    int result = popupDialog.open();
	    Constants.logger.debug(AssetWizard.class.getName() + " - displayPopUpDialog() result is = " + Integer.toString(result));
	    return (result == 0);
	}
	
	/**
	 * Repository-unavailable message with "try again" (index 0, the default) and "skip" buttons,
	 * and no close button on the window.
	 */
	public static class PopUpDialog extends MessageDialog  {
		public PopUpDialog(Shell parentShell) {
			super(parentShell, Messages.ASSET_WP_TITLE_REPOSITORY_UNAVAILABLE, null, 
		       Messages.bind(Messages.ASSET_WP_ERROR_NO_LIBERTY_REPO_ACCESS, "IBM WebSphere Liberty Repository"),
		       MessageDialog.INFORMATION, new String[] {Messages.ASSET_WP_BTN_TRY_AGAIN, Messages.ASSET_WP_BTN_SKIP }, 0);
			// Removing the close style makes the user answer through the dialog's buttons.
			setShellStyle(getShellStyle() & ~SWT.CLOSE);
	    }

	    @Override
		protected Point getInitialSize() {
			return new Point(550, 200);
		}
	}

	private void displayOnPremisePopUpDialog(Collection<String> repositories) {
		OnPremisePopUpDialog popupDialog = new OnPremisePopUpDialog(getShell(), repositories);
		popupDialog.open();
	}
	
	/**
	 * Warning dialog listing the skipped on-premise repositories, one detail line per entry.
	 */
	public static class OnPremisePopUpDialog extends ErrorDialog  {
		public OnPremisePopUpDialog(Shell parentShell, Collection<String> repositories) {
			super(parentShell, Messages.ASSET_WP_TITLE_REPOSITORY_UNAVAILABLE, null,
					getStatus(repositories), IStatus.WARNING);
		}

		/**
		 * Builds a "-repo" line per repository and inserts them into the details message. Each
		 * resulting line becomes a trimmed WARNING child of a MultiStatus. For example,
		 * repositories r1 and r2 give "-r1\n-r2\n" before binding.
		 */
		private static IStatus getStatus(Collection<String> repositories) {
			StringBuilder stringBuilder = new StringBuilder();
			for (String repo : repositories) {
				stringBuilder.append("-").append(repo).append("\n");
			}
			String repositoriesString = stringBuilder.toString();
			String detailsMessage = Messages.bind(
					Messages.ASSET_WP_ERROR_ON_PREMISE_PROXY_SOCKS_USED_DETAILS,
					repositoriesString);

			String[] lines = detailsMessage.split("\n");
			IStatus[] children = new IStatus[lines.length];
			for (int i = 0; i < lines.length; i++) {
				children[i] = new Status(IStatus.WARNING, "com.ibm.was.liberty.asset.selection", 0, lines[i].trim(), null);
			}

			return new MultiStatus("com.ibm.was.liberty.asset.selection", 0, children,
					Messages.ASSET_WP_ERROR_ON_PREMISE_PROXY_SOCKS_USED, null);
		}
	}

	/**
	 * Sorts in place by type first, in reverse enum order of Asset.TYPE, then by size or
	 * case-insensitive display name. A sortDirection of 1 reverses only the order within each
	 * type, so the type grouping stays fixed.
	 */
	private void sortAssets(List<Asset> assets) {
		Collections.sort(assets, new Comparator<Asset>() {
			@Override
			public int compare(Asset a1, Asset a2) {
				int rc = 0;
				
				switch (sortBy) {
				case 1:	// sort by size
					if (a1.getType() != a2.getType()) {
						rc = a2.getType().compareTo(a1.getType());
					}
					else {
						// Sizes are compared explicitly instead of by subtraction, so large values
						// cannot overflow an int result.
						rc = a1.getSize() > a2.getSize() 
							? 1 : (a1.getSize() < a2.getSize() ? -1 : 0);
						if (sortDirection == 1) {
							rc = -rc;
						}
					}
					break;
				default:	// sort by name
					if (a1.getType() != a2.getType()) {
						rc = a2.getType().compareTo(a1.getType());
					}
					else {
						rc = a1.getDisplayName().compareToIgnoreCase(a2.getDisplayName());
						if (sortDirection == 1) {
							rc = -rc;
						}
					}
					break;
				}
				return rc;
			}
		});
	}

	/**
	 * True when any currently selected applicable asset lists this asset's provided feature among
	 * its required ids. The match is exact and case-sensitive, unlike findAsset. It returns false
	 * when nothing is selected or the asset has no provided feature.
	 */
	private boolean isReqByOtherSelectedAsset(Asset a) {
		boolean bRequiredByOther = false;
		List<Asset> selected = data.getApplicableAssets(job,
				Asset.STATE.SELECTED, Asset.TYPE.ALL);
		if (selected != null && selected.size() > 0
				&& a.getProvidedFeature() != null) {
			for (Asset s : selected) {
				Collection<String> req = s.getRequiredAsset();
				if (req != null && !req.isEmpty()) {
					if (req.contains(a.getProvidedFeature())) {
						bRequiredByOther = true;
						break;
					}
				}
			}
		}
		return bRequiredByOther;
	}
	
	/**
	 * Recomputes the count and size shown in the totals bar and stores the size in totalSize.
	 * Standard install counts selected assets that are not installed. Update and rollback count
	 * every selected asset except those already installed to the user directory.
	 */
	private void setTotalNumberSize() {
		int totalNumber = 0;
		totalSize = 0;
		List<Asset> selectedAppAssets = data.getApplicableAssets(job, Asset.STATE.SELECTED, Asset.TYPE.ALL);
		if (Utils.isStandardInstall(job)) {
			totalNumber = (selectedAppAssets == null || selectedAppAssets.isEmpty()) ? 0 : selectedAppAssets.size();
			totalSize = data.getTotalSize(job, Asset.STATE.SELECTED, Asset.INSTALLEDTO.NOTINSTALLED);
		}
		else if (Utils.isUpdateRollback(job)) {
			List<Asset> installedUsr = data.getInstalledApplicableAssets(job, Asset.INSTALLEDTO.USR,
					Asset.TYPE.ALL);

			// An empty selection resets both totals to 0 instead of asking the provider for a
			// size.
			if (data.getApplicableAssets(job, Asset.STATE.SELECTED, Asset.TYPE.ALL).isEmpty()) {
				totalNumber = 0;
				totalSize = 0;
			}
			else {
				totalNumber = selectedAppAssets.size();

				totalSize = data.getTotalSize(job, Asset.STATE.SELECTED);
				// for update/rollback, do not count already installed assets into total
				if (installedUsr != null && !installedUsr.isEmpty()) {
					// Removes each selected asset already installed to the user directory. For
					// example, 5 selected with 2 of them installed there leaves 3, and their sizes
					// are subtracted too.
					for (Asset a : installedUsr) {
						if (selectedAppAssets.contains(a)) {
							totalNumber--;
							totalSize -= a.getSize();
						}
					}
				}
			}
		}
		// Padded to 19 characters, like the initial placeholders, so the values stay
		// right-aligned.
		txtTotalNumber.setText(String.format("%1$19s", Integer.toString(totalNumber)) + " ");		
		txtTotalSize.setText(String.format("%1$19s", Utils.getReadableFeatureSize(totalSize)) + " ");
	}
	
	
	/**
	 * Blocks Next with an error dialog when Utils.checkAvailableSpace returns a message for the
	 * current totalSize.
	 */
	protected boolean nextPressed() {
		Constants.logger.debug(AssetWizardPage.class.getName() + " - nextPressed()");
		
		String errorMessage = Utils.checkAvailableSpace(job, totalSize); 
			
		if (errorMessage != null) {
			displayInsufficientSpaceDialog(errorMessage);
			return false;
		}
		return true;
	}
	
	/**
	 * Same space check as nextPressed, applied when finishing from this page.
	 */
	protected boolean finishPressed() {
		Constants.logger.debug(AssetWizardPage.class.getName() + " - finishPressed()");

		String errorMessage = Utils.checkAvailableSpace(job, totalSize);
			
		if (errorMessage != null) {
			displayInsufficientSpaceDialog(errorMessage);
			return false;
		}
		return true;
	}

	private void displayInsufficientSpaceDialog(String errorMessage) {
		Constants.logger.debug(AssetWizardPage.class.getName() + " - displayInsufficientSpaceDialog(String message)");
	    MessageDialog.openError(getShell(),
	    		Messages.ASSET_WP_TITLE_INSUFFICIENT_SPACE,
	    		errorMessage);
	}

	/**
	 * Frees the font and colors this page created; the system colors it only borrowed are left
	 * alone.
	 */
	public void dispose() {
		super.dispose();
		if (boldFont != null) {
			boldFont.dispose();
			selEdgeColor.dispose();
			selFillColor.dispose();
		}
	}
}
