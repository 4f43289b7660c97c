package com.ibm.was.liberty.asset.selection.silent;

import com.ibm.cic.agent.core.api.IAgent;
import com.ibm.cic.agent.core.api.IAgentJob;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.ISelectionExpression;
import com.ibm.was.liberty.asset.selection.Constants;
import com.ibm.was.liberty.asset.selection.Messages;
import com.ibm.was.liberty.asset.selection.Utils;
import com.ibm.was.liberty.asset.selection.model.ProfileData;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Selection expression evaluated by the installation agent: it fills in defaults for
 * user.useLibertyRepository and user.accept.license in the job's user data, then validates
 * user.feature and user.addon for silent imcl runs.
 */
public class AssetSelectionValidator implements ISelectionExpression {
	private String className = AssetSelectionValidator.class.getName();
	private String feature = null;
	private String addon = null;
	private String license = null;
    private String libertyRepository = null;
	private boolean isValidating = false;

	@Override
	public IStatus evaluate(EvaluationContext context) {
		Constants.logger.debug(className + " - " + "evaluate()");
		if (isValidating) {
			// isValidating is true while validateUserData(job) is running
			Constants.logger.debug(className + " - evaluate() : Validation is already occuring. Skipping to avoid running another validation loop.");
			return Status.OK_STATUS;
		}
		Utils.setInvokeLIBPaths();
		if (Utils.skipAssetSelection()) {
			Constants.logger.debug(className + " - shouldSkip() : Skip asset selection.");
			return Status.OK_STATUS;
		}

		IAdaptable adaptable = (IAdaptable) context;
		IAgent agent = adaptable.getAdapter(IAgent.class);
		IAgentJob job = adaptable.getAdapter(IAgentJob.class);
		if (!shouldRun(job)) {
			Constants.logger.debug(className + " - shouldRun() :Should not run.");
			return Status.OK_STATUS;
		}
		
		Utils.setAgent(agent);
		
		// Null means the property was not given at all, while an empty string means the user asked
		// for none; the checks below treat these two cases differently.
		feature = ProfileData.getUserData(job, "user.feature");
		addon = ProfileData.getUserData(job, "user.addon");
        
        libertyRepository = ProfileData.getUserData(job, "user.useLibertyRepository");
        // The default is written only to the profile user data; the libertyRepository field stays
        // null, and AssetValidator reads the value back from the profile.
        if (libertyRepository == null) {
        	//If property is not specified then specify set it to true
        	ProfileData.setUserData(job, "user.useLibertyRepository", Boolean.TRUE.toString());
        }
        
		// The license default is stored both in the field and in the profile, so the checks below
		// and AssetValidator see "true" when the property was not given.
		license = ProfileData.getUserData(job, "user.accept.license");
		if (license == null) {
			// if user does not specify any license property, set to true by default
			license = Boolean.TRUE.toString();
			ProfileData.setUserData(job, "user.accept.license", license);
		}

		if (shouldSkipValidation(job)) {
			Constants.logger.debug(className + " - " + "evaluate() : Skip - shouldSkipValidation(job) returns true");
			return Status.OK_STATUS;
		} else {
			// Set before and cleared after validateUserData so that any evaluate() reached while
			// it runs returns OK at once instead of starting another validation.
			isValidating = true;
			IStatus result = validateUserData(job);
			isValidating = false;
			return result;
		}
	}

	/**
	 * Always true here; overriding it is the way to turn evaluation off before any user data is
	 * touched.
	 */
	protected boolean shouldRun(IAgentJob job) {
		Constants.logger.debug(className + " - " + "shouldRun(IAgentJob job) : true");
		return true;
	}

	/*
	 * Validation only runs for silent imcl (not console) with a job and profile,
	 * and is skipped for uninstall, plain installs without features/addons,
	 * empty feature and addon, and modify without feature/addon.
	 */
	private boolean shouldSkipValidation(IAgentJob job) {
		Constants.logger.debug(className + " - " + "shouldSkipValidation(IAgentJob job)");
		if (!Utils.isIMCL() || !Utils.isSilent() || (Utils.isSilent() && Utils.isConsole())) {
			// Skip when these combinations... GUI, CLI
			Constants.logger.debug(className + " - shouldSkipValidation() : Using GUI. Skipping validation.");
			return true;
		}
		
		// Skip validation if job is null or job.getAssociatedProfile() is null
		if (job != null && job.getAssociatedProfile() != null) {
			if (job.isUninstall()) {
				Constants.logger.debug(className + " shouldSkipValidation() - It is Uninstall mode. Skipping validation.");
				return true;
			}
			// Install with neither list given is skipped unless the profile already holds an
			// offering whose id does not start with the IBMJAVA prefix, which is treated as an
			// upgrade.
			if (job.isInstall() && (feature == null || feature.isEmpty()) && (addon == null || addon.isEmpty())) {
				Constants.logger.debug(className + " shouldSkipValidation() - It is install mode with no feature list. Skipping validation.");
				// Install mode but no feature list is specified
				// check whether it is an upgrade
				IOffering[] installedOfferings = job.getAssociatedProfile().getInstalledOfferings();
				boolean isUpgrade = false;
				for (IOffering offering : installedOfferings) {
					if (!offering.getIdentity().getId().startsWith("com.ibm.websphere.liberty.IBMJAVA")) {
						// an installed offering other than IBMJAVA means this is an upgrade
						Constants.logger.debug(className + " shouldSkipValidation() - It is upgrade.");
						isUpgrade = true;
					}
				}
				if (isUpgrade == false) {
					// not an upgrade, nothing to validate
					return true;
				}
			}
			
			// no feature and no addon, do not validate user property
			if ((feature != null && feature.isEmpty()) && (addon != null && addon.isEmpty())) {
				Constants.logger.debug(className + " shouldSkipValidation(IAgentJob job) - Specified not to install feature and addon. Skipping validation.");
				return true;
			}
			
			// in modify mode, no feature or addon
			if (job.isModify() && feature ==null && addon == null) {
				Constants.logger.debug(className + " - shouldSkipValidation() : Modify mode, skip when user.feature and user.addon property is not specified.");
				return true;
			}
		} else {
			Constants.logger.debug(className + " - shouldSkipValidation() : Job is null or profile is null. Skipping validation.");
			return true;
		}
		return false;
	}

	private IStatus validateUserData(IAgentJob job) {
		Constants.logger.debug(className + " validateUserData(IAgentJob job)");
		/* Check user property feature or addon is not null and license is not accepted
		 * We need to check it here before doing further validation
		 */
		if ( ((feature != null && !feature.isEmpty() ) || (addon != null && !addon.isEmpty())) && !Boolean.valueOf(license)) {
			return new Status(IStatus.ERROR, "com.ibm.was.liberty.asset.selection", Messages.MSG_LICENSE_NOT_ACCEPTED_LONG);
		}			
		/* do not allow user to set user property feature or addon if modify mode*/
		if (job.isModify() && (feature != null || addon != null)) {
			Constants.logger.debug(className + " - validate(IAgentJob job) : Modify mode, user.feature or user.addon property is not null.");
			return new Status(IStatus.ERROR, "com.ibm.was.liberty.asset.selection", Messages.MSG_ERROR_MODIFY_FEATURE_PASSED);
		}

		/* don't allow update all with user property feature / addon */
        if (Utils.isUpdateAllCmd() && Utils.checkCommandLineArg(new String[] {"user.feature", "user.addon"})) {
            Constants.logger.debug(className + " - validate(IAgentJob job) : updateAll mode, user.feature or user.addon property is not null.");
            return new Status(IStatus.ERROR, "com.ibm.was.liberty.asset.selection", Messages.MSG_ERROR_UPDATE_ALL);
        }

		AssetValidator assetValidator = new AssetValidator(feature, addon, license);
		Constants.logger.debug(className + " validateUserData(IAgentJob job) : Verifying user.feature=" + feature + " and user.addon=" + addon);
		return assetValidator.validate(job);
	}
}
