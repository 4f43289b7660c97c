package com.ibm.was.liberty.asset.selection.silent;

import static com.ibm.was.liberty.asset.selection.Constants.logger;

import com.ibm.cic.agent.core.api.IAgent;
import com.ibm.cic.agent.core.api.IAgentJob;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.ISelectionExpression;
import com.ibm.was.liberty.asset.selection.Messages;
import com.ibm.was.liberty.asset.selection.Utils;
import com.ibm.was.liberty.asset.selection.UtilsSetInvokeLIBPaths;
import com.ibm.was.liberty.asset.selection.model.ProfileData;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class AssetSelectionValidator implements ISelectionExpression {
    private String className = AssetSelectionValidator.class.getName();
    private String feature = null;
    private String addon = null;
    private String license = null;
    private String libertyRepository = null;
    private boolean isValidating = false;
    /**
     * Validates the user.feature and user.addon properties. Sets 'user.accept.license' and
     * 'user.useLibertyRepository' to true if not set.
     * Validation is skipped when not IMCL, not in silent mode or in console mode.
     */
    @SuppressWarnings("rawtypes")
    public IStatus evaluate(EvaluationContext context) {
        logger.debug(className + " - " + "evaluate()");
        
        // The flag blocks re-entry: if this same instance's evaluate is called again while
        // validateUserData is running, the nested call returns OK rather than starting a second
        // validation.
        if (isValidating) {
            logger.debug(className + " - evaluate() : " +
                         "Validation is already occuring. Skipping to avoid running another validation loop.");
            return Status.OK_STATUS;
        }
        // Library paths are set before skipAssetSelection is consulted. Every path except the
        // re-entry return goes through this call.
        UtilsSetInvokeLIBPaths.setInvokeLIBPaths();
        if (Utils.skipAssetSelection()) {
            logger.debug(className + " - shouldSkip() : Skip asset selection.");
            return Status.OK_STATUS;
        }
        
        // The context is cast without a check. A context that is not an IAdaptable throws
        // ClassCastException here.
        IAdaptable adaptable = (IAdaptable) context;
        IAgent agent = adaptable.getAdapter(IAgent.class);
        IAgentJob job = adaptable.getAdapter(IAgentJob.class);
                
        if (!shouldRun(job)) {
            logger.debug(className + " - shouldRun() :Should not run."); 
            return Status.OK_STATUS;
        }
        
        Utils.setAgent(agent);
          
        //Get the user data
        feature = ProfileData.getUserData(job, "user.feature");
        addon = ProfileData.getUserData(job, "user.addon");
        libertyRepository = ProfileData.getUserData(job, "user.useLibertyRepository");
        
        // Only the job's user data gets the default. The libertyRepository field stays null, so
        // validateUserData logs "user.useLibertyRepository=null" while the job holds "true".
        if (null == libertyRepository) {
            ProfileData.setUserData(job, "user.useLibertyRepository", Boolean.TRUE.toString());
        }
        
        //if  'user.accept.license'=true is not provided, then set it to true
        license = ProfileData.getUserData(job, "user.accept.license");
        // Both defaults are written before the skip checks, so jobs that skip validation (GUI,
        // uninstall, empty lists) still end up with user.accept.license and
        // user.useLibertyRepository set to "true". A missing license therefore counts as accepted.
        if (null == license) {
            license = Boolean.TRUE.toString();
            ProfileData.setUserData(job, "user.accept.license", license);
        }
        
        if (shouldSkipValidation(job)) {
            logger.debug(className + " - " + "evaluate() : Skip - shouldSkipValidation(job) returns true");
            return Status.OK_STATUS;
        }
        // The flag is cleared only when validateUserData returns normally.
        isValidating = true;
        IStatus result = validateUserData(job);
        isValidating = false;
        return result;
    }

    /**
     * This determines if the job is one that should be validated.
     * @param job
     * @return
     */
    protected boolean shouldRun(IAgentJob job) {
        // This always returns true, so every job type reaches the skip checks in
        // shouldSkipValidation.
        logger.debug(className + " - " + "shouldRun(IAgentJob job) : true");
        //Run for all jobs update, rollback, install, uninstall, modify
        return true;
    }
    
    /**
     * Skip the validation of user.feature and user.addon if there are case that it does not need to be validated.
     * If it is not IMCL, not silent or console mode, validation will be skipped.
     * If the job or its profile is null, validation will be skipped.
     * If it is modify action and user.feature or user.addon property is provided, validation will be done.
     * If it is modify action but user.feature and user.addon property is not provided, validation will be skipped.
     * If it is uninstallation action, validation will be skipped.
     * If it is installation and both feature and addon properties are not provided or empty, validation will be skipped
     * unless an upgrade is detected.
     * If feature and addon properties are set to empty, skip the validation.
     * 
     * @param job
     * @return true if the feature and addon should not be validated.
     */
    private boolean shouldSkipValidation(IAgentJob job) {
        logger.debug(className + " - " + "shouldSkipValidation(IAgentJob job)");
        
        // Validation runs only when IMCL is in silent mode and not in console mode.
        if (!Utils.isIMCL() || !Utils.isSilent() || Utils.isConsole()) {
            logger.debug(className + " - " + "shouldSkipValidation() : Using GUI. Skipping validation.");
            return true;
        }
        
        if (job == null || job.getAssociatedProfile() == null) {
            logger.debug(className + " - " + "shouldSkipValidation() : Job is null or profile is null. Skipping validation.");
            return true;
        }
        
        if (job.isUninstall()) {
            logger.debug(className + " shouldSkipValidation() - It is Uninstall mode. Skipping validation.");
            return true;
        }
        
        // This is an install with both lists unset or empty. It still counts as an upgrade when
        // any installed offering id lacks the IBMJAVA prefix. A profile holding only that Java
        // offering skips validation; one with any other offering goes on to validate.
        if (job.isInstall() && (feature == null || feature.isEmpty()) && (addon == null || addon.isEmpty())) {
            logger.debug(className + " shouldSkipValidation() - It is install mode with no feature list. Skipping validation.");
            // if upgrade is available, do not skip validation
            boolean isUpgrade = false;
            IOffering[] installedOfferings = job.getAssociatedProfile().getInstalledOfferings();
            for (IOffering offering : installedOfferings) {
                if (!offering.getIdentity().getId().startsWith("com.ibm.websphere.liberty.IBMJAVA")) {
                    logger.debug(className + " shouldSkipValidation() - It is upgrade.");
                    isUpgrade = true;
                }
            }
            if (!isUpgrade) {
                return true;
            }
        }

        // Only explicitly empty values count here. An empty feature with a null addon does not
        // skip.
        if (feature != null && feature.isEmpty() && addon != null && addon.isEmpty()) {
            logger.debug(className + " shouldSkipValidation(IAgentJob job) - " +
                         "Specified not to install feature and addon. Skipping validation.");
            return true;
        }

        // A modify with either property set, even to "", goes on and is rejected in
        // validateUserData. For example, feature="" with addon unset passes this check and the one
        // above, and then fails as a modify error.
        if (job.isModify() && feature == null && addon == null) {
            logger.debug(className + " - shouldSkipValidation() : Modify mode, skip when user.feature and user.addon property is not specified.");
            return true;
        }
      
        return false;
    }
    
    /**
     * Validate the user specified assets.
     * This is called from evaluate.
     * @param job
     * @return
     */
    private IStatus validateUserData(IAgentJob job) {
        logger.debug(className + " validateUserData(IAgentJob job)");
        
        logger.info("user.accept.license" + "=" + license);
        logger.info("user.useLibertyRepository" + "=" + libertyRepository);
        logger.info("user.addon" + "="+ addon);
        logger.info("user.feature" + "="+feature);
      
        //if user.accept.license is not true and user.feature or user.addon property is specified, show license error and exit
        // cannot just not check null, we need to make sure that it was explicitly set to false
        if (((feature != null && (!feature.isEmpty())) || (addon != null && (!addon.isEmpty()))) && !Boolean.valueOf(license)) {
            return new Status(IStatus.ERROR, "com.ibm.was.liberty.asset.selection", Messages.MSG_LICENSE_NOT_ACCEPTED_LONG);
        }
       
        //if we are trying to modify and user.feature/user.addon is set, then throw an error
        //modify installation does not take user properties
        if (job.isModify() && (feature != null || addon != null)) {
            logger.debug(className + " - validate(IAgentJob job) : " +
                                    "Modify mode, user.feature or user.addon property is not null.");
            //Return error msg if Modify installation has feature and addon list properties passed into it.
            return new Status(IStatus.ERROR, "com.ibm.was.liberty.asset.selection", Messages.MSG_ERROR_MODIFY_FEATURE_PASSED);
        }
        
        // This only logs a message and does not change the result.
        if (Utils.isUpdateAllCmd() && Utils.checkCommandLineArg(new String[] { "user.feature", "user.addon" })) {
            logger.info(Messages.MSG_INFO_UPDATE_ALL); 
        }
        
        AssetValidator assetValidator = new AssetValidator(feature, addon, license);
        logger.debug(className + " validateUserData(IAgentJob job) : Verifying user.feature="+feature +" and user.addon="+addon);
        return assetValidator.validate(job);
    }
}
