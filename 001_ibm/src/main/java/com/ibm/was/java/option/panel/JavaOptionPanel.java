/*
 * Builds an installer wizard page that settles which Java level, "java6" or "java8", the product
 * uses, and records that choice in the profile's user data. createControl lays out a two-column
 * grid and hands it to createPanelControls, which picks one of two flows from the profile job. On
 * a fresh install, Java 8 support and the OS check decide between an optional and a required Java
 * 6 checkbox. On an update or rollback, the earlier choice and the installed Java version decide
 * whether messages are shown. Both flows set the shared wasJava field and call verifyComplete,
 * which writes it to the profile and decides whether the page may finish, while shouldSkip repeats
 * the update/rollback reasoning to hide the page entirely.
 */
package com.ibm.was.java.option.panel;

import com.ibm.cic.agent.core.api.IAgent;
import com.ibm.cic.agent.core.api.IAgentJob;
import com.ibm.cic.agent.ui.api.IAgentUI;
import com.ibm.cic.agent.ui.extensions.CustomPanel;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.was.java.option.panel.internal.Messages;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * Panel state lives in fields so that the checkbox listeners, verifyComplete and shouldSkip all
 * see the same job and the same choice.
 */
public class JavaOptionPanel extends CustomPanel
{
	/**
	 * Profile job for this offering, filled lazily by getJobInstance and shared by
	 * createPanelControls, verifyComplete and shouldSkip; it stays null when no matching job is
	 * found.
	 */
	private IAgentJob job = null;
	private Label lbl_text_1 = null;
	private Label lbl_text_2 = null;
	private Label lbl_text_3 = null;
	private Label lbl_text_4 = null;
	private Label lbl_text_5 = null;
	private Label lbl_text_6 = null;
	private Label lbl_text_7 = null;
	private Button btnChkInstallJavaOption = null;
	/**
	 * Current choice: "java6", "java8" or null; verifyComplete writes only the first two to the
	 * profile.
	 */
	private String wasJava = null;
	
	public JavaOptionPanel()
	{
		super(Messages.PANEL_NAME);
	}

	/**
	 * The agent is fetched through the adapter on the initialization data on each call rather than
	 * being kept in a field.
	 */
	@Override
	protected IAgent getAgent()
	{
		return getInitializationData().getAdapter(IAgent.class);
	}

	/**
	 * Widgets are created with the installer UI's own form toolkit so the page matches the other
	 * wizard pages.
	 */
	@Override
	protected FormToolkit getFormToolkit()
	{
		return getInitializationData().getAdapter(IAgentUI.class).getFormToolkit();
	}
	
	/**
	 * Looks the job up from the profile jobs only when none is cached; a null result is not
	 * cached, so later calls retry the lookup.
	 */
	private IAgentJob getJobInstance() {
		if (job == null)
			job = Utils.getOfferingJob(getCustomPanelData().getProfileJobs());
		return job;
	}
	
	/**
	 * Adds nothing and leaves wasJava null when there is no job, when the job is neither a
	 * standard install nor an update/rollback, or when the installed offering cannot be found.
	 */
	private void createPanelControls(Composite composite, FormToolkit toolkit)
	{
		Constants.logger.debug(JavaOptionPanel.class.getName() + " - createPanelControls() begins");
		
		// Check if we need to ask user to make a decision on java selection
		job = getJobInstance();
		if (job != null) {
			GridData gData1 = new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1);
			// Wrapping labels span both grid columns and wrap at this width instead of stretching
			// the page.
			gData1.widthHint = 480;
			
			// The OS check result is used here for the branch choice and the log message;
			// verifyComplete runs the same check again on its own.
			IStatus status = Utils.checkOSPrereqForJava(job); 
			
			// 1. [Standard install]
			if (Utils.isStandardInstall(job)) {
				Constants.logger.debug(JavaOptionPanel.class.getName() + " - createPanelControls() : Standard install");
				// With Java 8 supported and the OS check passing, Java 8 is preselected and the
				// checkbox is optional, so verifyComplete lets the page finish whether or not it
				// is ticked.
				if (Utils.isSupportJava8(job) && status.isOK()) {
					Constants.logger.debug(JavaOptionPanel.class.getName() + " - createPanelControls() check OS prereq passed.");
					
					wasJava = "java8"; // <- default to Java 8
					lbl_text_1 = toolkit.createLabel(composite, Messages.LBL_INSTALL_JAVA_EOS_HEADER, SWT.WRAP);
					lbl_text_1.setLayoutData(gData1);
					Constants.logger.info(JavaOptionPanel.class.getName() + " - createPanelControls() - JAVA 6 EOS PANEL: " + Messages.LBL_INSTALL_JAVA_EOS_HEADER);
					
					// Empty label with a space to create a blank line in the GUI
					toolkit.createLabel(composite, "");
	
					GridData gData2 = new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1);
					gData2.widthHint = 480;
					lbl_text_2 = toolkit.createLabel(composite, Messages.LBL_INSTALL_JAVA_EOS_DESCRIPTION, SWT.WRAP);
					lbl_text_2.setLayoutData(gData2);
					
					// empty row for spacing
					toolkit.createLabel(composite, "");
					
	
					// The checkbox starts unticked, so wasJava keeps its preset value until the
					// user clicks it.
					if (btnChkInstallJavaOption == null) {
						GridData gridData1 = new GridData(SWT.FILL, SWT.TOP, true, false, 2, 1);
						gridData1.horizontalIndent = 10;
						gridData1.widthHint = 480;
						
						btnChkInstallJavaOption = toolkit.createButton(composite, Messages.CHK_LBL_USE_JDK6, SWT.CHECK);
						btnChkInstallJavaOption.setLayoutData(gridData1);
						btnChkInstallJavaOption.setSelection(false);
						btnChkInstallJavaOption.setEnabled(true);
						btnChkInstallJavaOption.pack();
					}
					
					btnChkInstallJavaOption.addSelectionListener(new SelectionAdapter()
					{
						@Override
						public void widgetSelected(SelectionEvent event)
						{
							// Ticking picks Java 6 and unticking goes back to Java 8, and
							// verifyComplete then stores the new value at once.
							wasJava = btnChkInstallJavaOption.getSelection() ? "java6" : "java8";
							Constants.logger.info(JavaOptionPanel.class.getName() + " - createPanelControls() : checkBox status changed : " + wasJava);
							verifyComplete();
						}
					});
					
					// empty row for spacing
					toolkit.createLabel(composite, "");

				}
				else { // Java 8 not supported or OS check failed.
					Constants.logger
							.debug(JavaOptionPanel.class.getName() + " - createPanelControls() status is not OK or installing on Solaris 32 bit.");
					
					if (!status.isOK()) {
						Constants.logger.debug(JavaOptionPanel.class.getName() + " - createPanelControls() status is not OK : " + status.getMessage());
					}

					// Java 6 is the only choice here, so it is set up front; the page stays
					// incomplete until the checkbox is ticked, because verifyComplete then follows
					// the checkbox state.
					wasJava = "java6";
					lbl_text_1 = toolkit.createLabel(composite, Messages.LBL_INSTALL_JAVA_EOS_HEADER, SWT.WRAP);
					lbl_text_1.setLayoutData(gData1);
					Constants.logger.info(JavaOptionPanel.class.getName() + " - createPanelControls() - JAVA 6 EOS PANEL: " + Messages.LBL_INSTALL_JAVA_EOS_HEADER);
					
					// A blank label fills one cell of the two-column grid, and the next two-column
					// label starts a new row, which leaves a blank line.
					toolkit.createLabel(composite, "");
	
					GridData gData2 = new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1);
					gData2.widthHint = 480;
					lbl_text_2 = toolkit.createLabel(composite, Messages.LBL_INSTALL_JAVA_NOT_SUPPORTED_1 + " " + "http://support.example/docview?uid=doc0001", SWT.WRAP);
					lbl_text_2.setLayoutData(gData2);
					Constants.logger.info(JavaOptionPanel.class.getName() + " - createPanelControls() - JAVA 6 EOS PANEL: " + Messages.LBL_INSTALL_JAVA_NOT_SUPPORTED_1 +
							" " + "http://support.example/docview?uid=doc0001");
					
					toolkit.createLabel(composite, "");
	
					GridData gData3 = new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1);
					gData3.widthHint = 480;
					lbl_text_3 = toolkit.createLabel(composite, Messages.LBL_INSTALL_JAVA_NOT_SUPPORTED_2, SWT.WRAP);
					lbl_text_3.setLayoutData(gData3);
					
					toolkit.createLabel(composite, "");
					
					GridData gData4 = new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1);
					gData4.widthHint = 480;
					lbl_text_4 = toolkit.createLabel(composite, Messages.LBL_INSTALL_JAVA_NOT_SUPPORTED_3, SWT.WRAP);
					lbl_text_4.setLayoutData(gData4);
					
					// Two blank labels fill a whole row, giving a wider gap before the checkbox.
					toolkit.createLabel(composite, "");
					toolkit.createLabel(composite, "");

					if (btnChkInstallJavaOption == null) {
						// set up checkbox for user to choose to use Java 6
						GridData gridData1 = new GridData(SWT.FILL, SWT.TOP, true, false, 2, 1);
						gridData1.horizontalIndent = 10;
						gridData1.widthHint = 480;
						
						btnChkInstallJavaOption = toolkit.createButton(composite, Messages.CHK_LBL_USE_JDK6, SWT.CHECK);
						btnChkInstallJavaOption.setLayoutData(gridData1);
						btnChkInstallJavaOption.setSelection(false);
						btnChkInstallJavaOption.setEnabled(true);
						btnChkInstallJavaOption.pack();
						
					}
					
					// Unticking leaves wasJava at "java6", but verifyComplete then marks the page
					// incomplete again.
					btnChkInstallJavaOption.addSelectionListener(new SelectionAdapter()
					{
						@Override
						public void widgetSelected(SelectionEvent event)
						{
							wasJava = "java6"; // Java 8 cannot be used here; the page completes once Java 6 is ticked
							Constants.logger.info(JavaOptionPanel.class.getName() + " - createPanelControls() : checkBox status changed  : " + wasJava);
							verifyComplete();
						}
					});
					
				}
			}
			else if (Utils.isUpdateRollback(job)) {
				// 2. Java option was previously selected, asked again when doing rollback or update [Maintenance]
	
				// a. if 'java 8' was previously selected during an update or
				// install, don't prompt for java option in any subsequent
				// update/rollback in the future
				// b. if 'java 6' was previously selected during an update or
				// install, show the EOS information in a subsequent update or
				// rollback
				String prefWasJava = getCustomPanelData().getProfile().getUserData("user.internal.use.only.prev.wasjava");
				String installedJavaVersion = Utils.getInstalledJavaVersion(getCustomPanelData().getProfile().getInstallLocation());
				
				// Sync the internal wasjava property with the installed java version.
				if ((prefWasJava != null) &&  !installedJavaVersion.isEmpty() && !installedJavaVersion.equals(prefWasJava)) {
					Constants.logger.debug(JavaOptionPanel.class.getName()
							+ " - createPanelControls() : interal user.wasjava does not match with installed java version."
							+ "Overwrite internal user.wasjava=" + installedJavaVersion);
					prefWasJava = installedJavaVersion;
				}
	
				Constants.logger.debug(JavaOptionPanel.class.getName() + " - createPanelControls() : internal wasjava property=" + prefWasJava);
	
				// Without an installed offering, nothing is shown and wasJava stays null.
				IOffering installedOffering = Utils.getInstalledOffering(job);
				if (installedOffering != null) {
	
					// Installed versions up to 8.5.5.10, or no recorded choice, are treated as Java 6
					if ((Utils.compareVersion(installedOffering, "8.5.5.10") <= 0) || (prefWasJava == null)) {
						prefWasJava = "java6";
					}
	
					// A value that is neither "java6" nor "java8" matches no branch, so wasJava
					// stays null and verifyComplete writes nothing to the profile.
					if (prefWasJava.equalsIgnoreCase("java6")) {
	
						// Java 6 was selected (or) was default previously; show the EOS information
						wasJava = "java6";
	
						lbl_text_1 = toolkit.createLabel(composite, Messages.LBL_JAVA_EOS_MSG, SWT.WRAP);
						lbl_text_1.setLayoutData(gData1);
						Constants.logger.info(JavaOptionPanel.class.getName() + " - createPanelControls() - JAVA 6 EOS PANEL: " + Messages.LBL_JAVA_EOS_MSG);
						
						toolkit.createLabel(composite, "");
	
						GridData gData2 = new GridData(SWT.FILL, SWT.TOP, true, false, 2, 1);
						gData2.widthHint = 480;
						lbl_text_2 = toolkit.createLabel(composite, Messages.LBL_UPDATE_JAVA_EOS_DESCRIPTION_1, SWT.WRAP);
						lbl_text_2.setLayoutData(gData2);
	
						toolkit.createLabel(composite, "");
	
						GridData gData3 = new GridData(SWT.FILL, SWT.TOP, true, false, 2, 1);
						gData3.widthHint = 480;
						lbl_text_3 = toolkit.createLabel(composite, Messages.LBL_UPDATE_JAVA_EOS_DESCRIPTION_2, SWT.WRAP);
						lbl_text_3.setLayoutData(gData3);
	
						GridData gData4 = new GridData(SWT.FILL, SWT.TOP, true, false, 2, 1);
						gData4.widthHint = 480;
						gData4.horizontalIndent = 10;
						// Bulleted lines are indented so that they read as a list under the
						// description above them.
						lbl_text_4 = toolkit.createLabel(composite, "- " + Messages.LBL_UPDATE_JAVA_EOS_DESCRIPTION_2_1, SWT.WRAP);
						lbl_text_4.setLayoutData(gData4);
	
						// not for supplemental offerings
						if (!Utils.isSupplementalOffering(job)) {
							// This second bullet and the closing paragraph further down are left
							// out for supplemental offerings, which see only the first and third
							// bullets.
							Constants.logger.debug(JavaOptionPanel.class.getName() + " - createPanelControls() - Not a supplemental offering");
							GridData gData5 = new GridData(SWT.FILL, SWT.TOP, true, false, 2, 1);
							gData5.widthHint = 480;
							gData5.horizontalIndent = 10;
							lbl_text_5 = toolkit.createLabel(composite, "- " + Messages.LBL_UPDATE_JAVA_EOS_DESCRIPTION_2_2, SWT.WRAP);
							lbl_text_5.setLayoutData(gData5);
						}
	
						GridData gData6 = new GridData(SWT.FILL, SWT.TOP, true, false, 2, 1);
						gData6.widthHint = 480;
						gData6.horizontalIndent = 10;
						lbl_text_6 = toolkit.createLabel(composite, "- " + Messages.LBL_UPDATE_JAVA_EOS_DESCRIPTION_2_3, SWT.WRAP);
						lbl_text_6.setLayoutData(gData6);
						
						// not for supplemental offerings
						if (!Utils.isSupplementalOffering(job)) {
							toolkit.createLabel(composite, "");
							GridData gData7 = new GridData(SWT.FILL, SWT.TOP, true, false, 2, 1);
							gData7.widthHint = 480;
							lbl_text_7 = toolkit.createLabel(composite, Messages.LBL_UPDATE_JAVA_EOS_DESCRIPTION_3, SWT.WRAP);
							lbl_text_7.setLayoutData(gData7);
						}
	
					}
					else if (prefWasJava.equalsIgnoreCase("java8")) {
						// User previously opted for Java 8; that option will be
						// used. Hence, do not prompt Java option for this
						// update/rollback.
						wasJava = "java8";
					}
				}
			}
			// Runs for both flows so that the preset or derived choice is saved even if the user
			// never touches the checkbox.
			verifyComplete();
		}
		
		Constants.logger.debug(JavaOptionPanel.class.getName() + " - createPanelControls() ends");
	}

	@Override
	public void setInitialData()
	{
		// Repeats the completion check when the wizard supplies initial data, refreshing the page
		// state and the stored choice.
		verifyComplete();
	}

	private void verifyComplete()
	{
		// Both keys get the same value: "user.wasjava" for the current action, and the internal
		// key that the update/rollback flow and shouldSkip read back later.
		if ((wasJava != null)
				&& (wasJava.equalsIgnoreCase("java6") || wasJava.equalsIgnoreCase("java8"))) {
			getCustomPanelData().getProfile().setUserData("user.wasjava", wasJava);
			getCustomPanelData().getProfile().setUserData("user.internal.use.only.prev.wasjava", wasJava);
			Constants.logger.debug(JavaOptionPanel.class.getName() + " - verifyComplete() : set 'user.wasjava' : " + wasJava);
		}

		// Completion order: supported Java 8 with a passing OS check always completes; otherwise a
		// page without the checkbox, as in the update/rollback flow, completes; otherwise the page
		// waits for the Java 6 checkbox to be ticked.
		if (Utils.isSupportJava8(job) && Utils.checkOSPrereqForJava(job).isOK()) {
			setPageComplete(true);
		}
		else if (btnChkInstallJavaOption == null) {
			setPageComplete(true);
		}
		else {
			setPageComplete(btnChkInstallJavaOption.getSelection());
		}
	}

	@Override
	public IStatus performFinish(IProgressMonitor monitor)
	{
		// Nothing remains to do at finish, because verifyComplete has already written the choice
		// to the profile.
		return Status.OK_STATUS;
	}

	@Override
	public void createControl(Composite parent)
	{
		FormToolkit toolkit = getFormToolkit();
		Composite panelControl = toolkit.createComposite(parent);
		// Two columns match the horizontal span of 2 used by every label and the checkbox in
		// createPanelControls.
		panelControl.setLayout(new GridLayout(2, false));
		panelControl.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		createPanelControls(panelControl, toolkit);

		// The composite is registered as the page control only after createPanelControls has
		// filled it.
		setControl(panelControl);
	}
	
	@Override
	public boolean shouldSkip()
	{
		Constants.logger.debug(JavaOptionPanel.class.getName() + " - shouldSkip() begins");
				
		// skip as per user request
		if (Utils.skipJavaOption()) {
			// An explicit skip request ends the check before the job or the profile is read.
			Constants.logger.debug(JavaOptionPanel.class.getName() + " - shouldSkip() : Skip Java 6 EOS Panel.");
			return true;
		}
		
		// A profile accepted by this second Utils check also skips the page, without looking at
		// the job.
		if (Utils.isIBM_i(getCustomPanelData().getProfile()))
			return true;

		// skip this panel on update/rollback if 'java8' was the user's
		// choice of java option in a previous install action
		job = getJobInstance();
		// Mirrors the update/rollback logic in createPanelControls: the same sync with the
		// installed Java version, then a skip only in the case where createPanelControls would
		// show nothing.
		if ((job != null) && Utils.isUpdateRollback(job)) 
		{
			String prefWasJava = getCustomPanelData().getProfile().getUserData("user.internal.use.only.prev.wasjava");
			String installedJavaVersion = Utils.getInstalledJavaVersion(getCustomPanelData().getProfile().getInstallLocation());
			
			// Sync the internal wasjava property with the installed java version.
			if (prefWasJava!=null &&  !installedJavaVersion.isEmpty() && !installedJavaVersion.equals(prefWasJava)) {
				Constants.logger.debug(JavaOptionPanel.class.getName()
						+ " - shouldSkip() : interal user.wasjava does not match with installed java version."
						+ "Overwrite internal user.wasjava=" + installedJavaVersion);
				prefWasJava = installedJavaVersion;
			}
			
			Constants.logger.debug(JavaOptionPanel.class.getName() + " - shouldSkip() : internal wasjava property=" + prefWasJava);
			
			IOffering installedOffering = Utils.getInstalledOffering(job);
			if (installedOffering != null) {
				if ((Utils.compareVersion(installedOffering, "8.5.5.10") > 0)
						&& (prefWasJava != null) && prefWasJava.equalsIgnoreCase("java8")) {
					Constants.logger
							.debug(JavaOptionPanel.class.getName() + " - shouldSkip() : Skip panel as Java 8 was previously opted in already.");
					return true; // Skip this panel
				}
			}
			
		}  
		
		Constants.logger.debug(JavaOptionPanel.class.getName() + " - shouldSkip() ends");
		
		// Fresh installs, and every case not matched above, show the page.
		return false;
	}
}
