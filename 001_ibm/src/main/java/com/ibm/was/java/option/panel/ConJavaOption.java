/*
 * Drives the console-mode panel that sets the user.wasjava choice (java6 or java8) for the
 * offering job being installed, updated or rolled back. shouldSkip resolves and caches the job
 * through getJobInstance. With a job found, it hides the panel for offerings Utils.isZOSOffering
 * rejects, for modify or uninstall, and for an update or rollback whose earlier choice was java8.
 * perform calls promptForJavaOption, which picks a message and default from the install kind and
 * the OS prerequisite status. It prompts until getUserDataCheckMessage accepts the entry, then
 * writes the result through Utils.setUserData. The cached job field is the only state the calls
 * share.
 */
package com.ibm.was.java.option.panel;

import com.ibm.cic.agent.core.api.IAgent;
import com.ibm.cic.agent.core.api.IAgentJob;
import com.ibm.cic.agent.core.api.ICustomPanelData;
import com.ibm.cic.agent.core.api.IProfile;
import com.ibm.cic.agent.core.api.TextCustomPanel;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.imcc.panel.utils.TextCustomPanelUtils;
import com.ibm.was.java.option.panel.internal.Messages;

import org.eclipse.core.runtime.IStatus;

/**
 * Text panel whose visibility and prompting depend on the same cached offering job.
 */
public class ConJavaOption extends TextCustomPanel {

    /**
     * Offering job cached by getJobInstance; it stays null while no matching job is found, so
     * every caller checks it for null.
     */
    private IAgentJob   job;

    public ConJavaOption() {
        super(Messages.PANEL_NAME);
    }
    
    /**
     * Message strings are built once at class load; each pair of LINE_SEPARATORs puts an empty
     * line between the header, the description and the prompt that follows.
     */
    private static final String MSG_INSTALL =   Messages.LBL_INSTALL_JAVA_EOS_HEADER
            + Constants.LINE_SEPARATOR
            + Constants.LINE_SEPARATOR
            + Messages.LBL_INSTALL_JAVA_EOS_DESCRIPTION
            + Constants.LINE_SEPARATOR
            + Constants.LINE_SEPARATOR;
    
    /**
     * Shown when Java 8 cannot be offered: the header, the first note followed by a space and the
     * info link, then two more notes, each set apart by an empty line.
     */
    private static final String MSG_NOT_SUPPORTED = Messages.LBL_INSTALL_JAVA_EOS_HEADER
            + Constants.LINE_SEPARATOR
            + Constants.LINE_SEPARATOR
            + Messages.LBL_INSTALL_JAVA_NOT_SUPPORTED_1
            + " "
            + Constants.INSTALL_JAVA_KC_URL
            + Constants.LINE_SEPARATOR
            + Constants.LINE_SEPARATOR
            + Messages.LBL_INSTALL_JAVA_NOT_SUPPORTED_2
            + Constants.LINE_SEPARATOR              
            + Constants.LINE_SEPARATOR
            + Messages.LBL_INSTALL_JAVA_NOT_SUPPORTED_3;
    
    /**
     * Update text for offerings that are not supplemental: three dash-led points (2_1, 2_2, 2_3)
     * after the second description, then a closing line.
     */
    private static final String MSG_UPDATE_NON_SUPPL =  Messages.LBL_JAVA_EOS_MSG
            + Constants.LINE_SEPARATOR
            + Constants.LINE_SEPARATOR
            + Messages.LBL_UPDATE_JAVA_EOS_DESCRIPTION_1
            + Constants.LINE_SEPARATOR
            + Constants.LINE_SEPARATOR
            + Messages.LBL_UPDATE_JAVA_EOS_DESCRIPTION_2+ " " + "-"
            + " " + Messages.LBL_UPDATE_JAVA_EOS_DESCRIPTION_2_1
            + Constants.LINE_SEPARATOR
            + Constants.LINE_SEPARATOR
            + " " + "-" +" "
            + Messages.LBL_UPDATE_JAVA_EOS_DESCRIPTION_2_2
            + Constants.LINE_SEPARATOR
            + Constants.LINE_SEPARATOR
            + " " + "-" +" "
            + Messages.LBL_UPDATE_JAVA_EOS_DESCRIPTION_2_3
            + Constants.LINE_SEPARATOR
            + Constants.LINE_SEPARATOR
            + Messages.LBL_UPDATE_JAVA_EOS_DESCRIPTION_3;
    
    private static final String MSG_UPDATE_SUPPL =  Messages.LBL_JAVA_EOS_MSG
            + Constants.LINE_SEPARATOR
            + Constants.LINE_SEPARATOR
            + Messages.LBL_UPDATE_JAVA_EOS_DESCRIPTION_1
            + Constants.LINE_SEPARATOR
            + Constants.LINE_SEPARATOR
            + Messages.LBL_UPDATE_JAVA_EOS_DESCRIPTION_2+ " " + "-"
            + " " + Messages.LBL_UPDATE_JAVA_EOS_DESCRIPTION_2_1
            + Constants.LINE_SEPARATOR
            + Constants.LINE_SEPARATOR
            + " " + "-" +" "
            + Messages.LBL_UPDATE_JAVA_EOS_DESCRIPTION_2_3;

    
    /**
     * Resolves the job only while the field is null, so a failed lookup is retried on the next
     * call and a found job is reused. Utils.setAgent is called before Utils.getOfferingJob on each
     * attempt.
     */
    private IAgentJob getJobInstance() {
        
        if(job == null) {
            IAgentJob[] profileJobs = getCustomPanelData().getProfileJobs();
            Utils.setAgent(getCustomPanelData().getAgent());
            job = Utils.getOfferingJob(profileJobs);
        }
        return job;
    }

    /**
     * Reads the agent and profile from the panel data on each call and hands them to the prompt
     * logic.
     */
    public void perform() {
        ICustomPanelData cpData = getCustomPanelData();
        promptForJavaOption(cpData.getAgent(), cpData.getProfile());
    }

    /**
     * Returns true to hide the panel. The console-mode and skip-property checks run before the job
     * lookup, so outside console mode no job is resolved here.
     */
    public boolean shouldSkip() {
        if(!Utils.isConsole())
            return true;
        if(Utils.skipJavaOption()) {
            Constants.logger.debug(ConJavaOption.class.getName() + " - shouldSkip() : Skip JAVA 6 EOS CONSOLE.");
            return true;
        }

        // When no job is found, none of the job checks below apply and the panel is shown;
        // promptForJavaOption then returns without prompting.
        job = getJobInstance();

        if(job != null) {
        
            // WAS+Z offering is only taken care of for now
            if (!Utils.isZOSOffering(job.getOffering())) {
                return true;
            }
            
            // Modify and Uninstall
            if (job.isModify() || job.isUninstall()) {
                return true;
            }
            
            // Update rollback
            if (Utils.isUpdateRollback(job)) {
                IProfile profile = job.getAssociatedProfile();
                if (profile != null) {
                    
                    final String S_INTERNAL_USER_DATA_JAVA = profile.getUserData(Constants.USER_DATA_PREV_WAS_JAVA);
                    final String S_INSTALLED_JAVA_VERSION =
                            Utils.getInstalledJavaVersion(getCustomPanelData().getProfile().getInstallLocation());
                    // Worked case: recorded "java6" and installed "java8" give an initial value of
                    // "java8", and the panel is skipped. When nothing was recorded, the installed
                    // version is not consulted and the value stays null.
                    String S_INITIAL_JAVA_VERSION = S_INTERNAL_USER_DATA_JAVA;
                    
                    // The installed java version wins over a differing recorded one.
                    if (S_INTERNAL_USER_DATA_JAVA != null
                            && !S_INSTALLED_JAVA_VERSION.isEmpty() 
                            && !S_INSTALLED_JAVA_VERSION.equals(S_INTERNAL_USER_DATA_JAVA)){
                        Constants.logger.debug(ConJavaOption.class.getName()+ " - shouldSkip()"
                                + " : interal user.wasjava does not match with installed java version."
                                + "Overwrite internal user.wasjava=" + S_INSTALLED_JAVA_VERSION);
                        S_INITIAL_JAVA_VERSION = S_INSTALLED_JAVA_VERSION;
                    }
                    Constants.logger.debug(ConJavaOption.class.getName()
                            + " - shouldSkip() : internal wasjava property=" + S_INITIAL_JAVA_VERSION);
                    // A null initial value means no earlier choice is known, so the panel is
                    // shown.
                    if(S_INITIAL_JAVA_VERSION != null) {
                        // No prompt when Java 8 was chosen before.
                        if(S_INITIAL_JAVA_VERSION.equalsIgnoreCase(Constants.JAVA8)) {
                            Constants.logger.debug(ConJavaOption.class.getName() + " - shouldSkip() : Skip panel as Java 8 was previously opted in already.");
                            return true;
                        }
                    }
                }
            }
        }
        
        Constants.logger.debug(ConJavaOption.class.getName() + " - shouldSkip() ends");
        
        return false;
    }
    

    /**
     * Sets user.wasjava for the job. A standard install prompts in a loop, while update or
     * rollback derives the value from earlier data and prompts at most once.
     */
    private void promptForJavaOption(IAgent agent, IProfile profile) {
        
        // Value of user.wasjava
        String wasJavaValue = null;
        // Validation message of the entered value, null when valid
        String errorMessage = null;
        
        // Same cached job that shouldSkip used; with no job nothing is prompted, though the final
        // user.wasjava log line is also skipped.
        IAgentJob cicJob = getJobInstance();
        if(cicJob == null)
            return;

        // Check whether Java 8 is allowed on this OS
        IStatus status = Utils.checkOSPrereqForJava(cicJob);

        // Standard installation
        if (Utils.isStandardInstall(cicJob)) {
            
            if(Utils.isSupportJava8(cicJob) && status.isOK()) {
                // Presets the job value to java8 before prompting, so the job already holds that
                // default if the entry is then rejected or replaced.
                Utils.setUserData(cicJob, Constants.JAVA8);
                
                Constants.logger.info(ConJavaOption.class.getName() + " - promptForJavaOption() - " + Messages.LBL_INSTALL_JAVA_EOS_HEADER);
                // The first pass shows the plain message; each later pass appends the
                // invalid-value text. The loop exits only on exactly "java6" or "java8", so
                // "Java8" is rejected because equals is case-sensitive.
                do {
                    if (errorMessage == null) {
                        TextCustomPanelUtils.promptForCommonDataText(agent, profile,
                                Constants.USER_DATA_WAS_JAVA, MSG_INSTALL,
                                Constants.JAVA8, null);
                    }else {
                        TextCustomPanelUtils.promptForCommonDataText(agent, profile,
                                Constants.USER_DATA_WAS_JAVA, MSG_INSTALL + Messages.MSG_ERROR_INVALID_VALUE_1,
                                Constants.JAVA8, null);
                    }
                    wasJavaValue = profile.getUserData(Constants.USER_DATA_WAS_JAVA);
                    errorMessage = getUserDataCheckMessage(wasJavaValue);
                }while(errorMessage!=null);
                
                // Only a value that passed the check reaches the job.
                Utils.setUserData(cicJob, wasJavaValue);
                
            }else {
                // set Java6
                if(!status.isOK()) {
                    Constants.logger.debug(ConJavaOption.class.getName() + " - promptForJavaOption()"
                                + " status is not OK : "+status.getMessage());
                }
                
                // Java 6 path: the job is preset to java6 and the loop below accepts nothing but
                // the exact string "java6".
                Utils.setUserData(cicJob, Constants.JAVA6);
                Constants.logger.info(ConJavaOption.class.getName() + " - "+
                        "promptForJavaOption() - "+
                        Messages.LBL_INSTALL_JAVA_EOS_HEADER +
                        Constants.LINE_SEPARATOR +
                        Constants.LINE_SEPARATOR + 
                        Messages.LBL_INSTALL_JAVA_NOT_SUPPORTED_1 + " " +
                        Constants.INSTALL_JAVA_KC_URL);
                
                do {
                    if (errorMessage == null) {
                        TextCustomPanelUtils.promptForCommonDataText(agent, profile,
                                Constants.USER_DATA_WAS_JAVA, MSG_NOT_SUPPORTED, Constants.JAVA6, null);
                    }else {
                        TextCustomPanelUtils.promptForCommonDataText(agent, profile,
                                Constants.USER_DATA_WAS_JAVA,
                                MSG_NOT_SUPPORTED + Messages.MSG_ERROR_INVALID_VALUE_1,
                                Constants.JAVA6, null);
                    }
                    wasJavaValue = profile.getUserData(Constants.USER_DATA_WAS_JAVA);
                    // The two-argument check compares with the expected value, so entering "java8"
                    // here repeats the prompt.
                    errorMessage = getUserDataCheckMessage(wasJavaValue, Constants.JAVA6);
                }while(errorMessage!=null);
                
                Utils.setUserData(cicJob, wasJavaValue);
            }
            
        } else if (Utils.isUpdateRollback(cicJob)) {
            
            // First look for previously set internal user data for this job.
            final String S_INTERNAL_USER_DATA_JAVA = profile.getUserData(Constants.USER_DATA_PREV_WAS_JAVA);
            // Same reconciliation as in shouldSkip: a differing installed version replaces the
            // recorded one only when a recorded value exists.
            final String S_INSTALLED_JAVA_VERSION =
                    Utils.getInstalledJavaVersion(getCustomPanelData().getProfile().getInstallLocation());
            if (S_INTERNAL_USER_DATA_JAVA != null
                    && !S_INSTALLED_JAVA_VERSION.isEmpty() 
                    && !S_INSTALLED_JAVA_VERSION.equals(S_INTERNAL_USER_DATA_JAVA)){
                Constants.logger.debug(ConJavaOption.class.getName()+ " - promptForJavaOption()"
                        + " : interal user.wasjava does not match with installed java version."
                        + "Overwrite internal user.wasjava=" + S_INSTALLED_JAVA_VERSION);
                wasJavaValue = S_INSTALLED_JAVA_VERSION;
            } else {
                wasJavaValue = S_INTERNAL_USER_DATA_JAVA;
            }
            Constants.logger.debug(ConJavaOption.class.getName()+ " - promptForJavaOption() : internal wasjava property=" + wasJavaValue);
            
            // With no installed offering found, no prompt is shown and the job value is left as it
            // was.
            IOffering installedOffering = Utils.getInstalledOffering(cicJob);
            if(installedOffering != null) {
                // If the installed WAS version is 8.5.5.10 or lower, or there is no previous java version data,
                // default the java version to Java 6.
                if(Utils.compareVersion(installedOffering, Constants.OFFERING_VERSION_85510) <= 0
                            || wasJavaValue == null) {
                    wasJavaValue = Constants.JAVA6;
                }
                
                // The java option of the original installation is kept on update or rollback.
                if(wasJavaValue.equalsIgnoreCase(Constants.JAVA6)) {
                    Constants.logger.info(ConJavaOption.class.getName() + " - promptForJavaOption() - "
                                                + Messages.LBL_INSTALL_JAVA_EOS_HEADER);
                    
                    Utils.setUserData(cicJob, Constants.JAVA6);
                    
                    // Single prompt with default java6; the message depends on whether the job is
                    // a supplemental offering.
                    TextCustomPanelUtils.promptForCommonDataText(agent, profile,
                            Constants.USER_DATA_WAS_JAVA, 
                            (Utils.isSupplementalOffering(cicJob) ? MSG_UPDATE_SUPPL : MSG_UPDATE_NON_SUPPL),
                            Constants.JAVA6, null);
                    // Any entry other than exactly "java6" is logged as ignored and reset, so an
                    // update or rollback cannot switch from Java 6 here.
                    if (!profile.getUserData(Constants.USER_DATA_WAS_JAVA).equals(Constants.JAVA6)) {
                        Constants.logger.info(ConJavaOption.class.getName() + " - "+ Messages.MSG_INFO_IGNORED_WASJAVA + " " + Constants.JAVA8);
                        Utils.setUserData(cicJob, Constants.JAVA6);
                    }
                }else if(wasJavaValue.equalsIgnoreCase(Constants.JAVA8)) {
                    // A previous java8 choice is carried over without prompting.
                    Utils.setUserData(cicJob, Constants.JAVA8);
                }
            }
        }
        // Logs the profile's final value through getData, not getUserData.
        Constants.logger.info(ConJavaOption.class.getName() + " - promptForJavaOption() : user.wasjava="
                + profile.getData(Constants.USER_DATA_WAS_JAVA));
    }
    
    /**
     * Checks if the userData is ok
     * @param java The user.wasjava to check. This should equal
     * the expected value.
     * @param expected Expected value of java
     */
    private String getUserDataCheckMessage(String java,String expected){
        String toRet = null;
        
        if(java==null || !java.equals(expected)){
            
            if(expected.equals(Constants.JAVA6))
                toRet = Messages.MSG_ERROR_INVALID_VALUE_1 + Constants.LINE_SEPARATOR + 
                Constants.LINE_SEPARATOR + Messages.MSG_ERROR_INVALID_VALUE_2;
            else if(expected.equals(Constants.JAVA8)) {
                toRet = Messages.MSG_ERROR_INVALID_VALUE_1 + Constants.LINE_SEPARATOR + 
                Constants.LINE_SEPARATOR + Messages.MSG_WARNING_SILENT_INSTALL_2;
            }
        }

        return toRet;
    }
    
    /**
     * Checks if the userData is ok
     * @param java The user.wasjava to check. This should equal
     * to either java6 or java8
     */
    private String getUserDataCheckMessage(String java){
        String toRet = null;
        
        if( java==null) {
            toRet = Messages.MSG_ERROR_INVALID_VALUE_1 + Constants.LINE_SEPARATOR + 
            Constants.LINE_SEPARATOR + Messages.MSG_WARNING_SILENT_INSTALL_2 + Constants.LINE_SEPARATOR + 
            Constants.LINE_SEPARATOR + Messages.MSG_ERROR_INVALID_VALUE_2;
        }else {

            if(!java.equals(Constants.JAVA6) && !java.equals(Constants.JAVA8)){
                toRet = Messages.MSG_ERROR_INVALID_VALUE_1 + Constants.LINE_SEPARATOR + 
                Constants.LINE_SEPARATOR + Messages.MSG_WARNING_SILENT_INSTALL_2 + Constants.LINE_SEPARATOR + 
                Constants.LINE_SEPARATOR + Messages.MSG_ERROR_INVALID_VALUE_2;
            }
        }
        return toRet;
    }
    
}
