/*
 * Decides, as an installer selection expression, whether a silent install or update may go ahead
 * when the target install already holds a Liberty feature. evaluate returns OK unless the launcher
 * command line marks a silent run and the disable property is not true. It then needs the agent
 * job, uses isUpgradeOrUpdate to find the installed offering that the job's offering updates or
 * upgrades, and reads that offering's installed features. A Liberty feature without core.feature
 * yields an ERROR status, both features together yield a WARNING, and every other case yields OK,
 * with message text taken from Messages and LibertyProfileDetectionInSilentConstants.
 */
package com.ibm.was.liberty.detection;

import com.ibm.cic.agent.core.api.IAgent;
import com.ibm.cic.agent.core.api.IAgentJob;
import com.ibm.cic.agent.core.api.IMLogger;
import com.ibm.cic.agent.core.api.IProfile;
import com.ibm.cic.common.core.model.IFeature;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.ISelectionExpression;

import java.io.File;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * The class LibertyProfileDetectionInSilent blocks the silent installation if
 * Liberty is already installed.
 *
 */
public class LibertyProfileDetectionInSilent implements ISelectionExpression {
    /**
     * Prefix for every debug line this class writes, so log entries can be traced back to it.
     */
    private final String className = this.getClass().getName();

    /**
     * Launcher tokens that mark a silent run; isSilent matches them case-insensitively against
     * trimmed tokens.
     */
    private static final String[] S_SILENT_ARGs = { "-silent", "-s" };
    /**
     * Console tokens are checked before the silent ones, so a command line holding both counts as
     * not silent.
     */
    private static final String[] S_CONSILE_ARGs = { "-consoleMode", "-c" };
	/**
	 * System property read by isSilent; its value is split into whitespace-separated launcher
	 * arguments.
	 */
	private static final String S_ECLIPSE_COMMANDS = "eclipse.commands";
    /**
     * When this property is "true" in any letter case, skipChecking turns the whole check off.
     */
    private static final String S_DISABLE_LIBERTY_DETECTION = "was.install.disable.liberty.detection";
    /**
     * Plug-in id stored in every non-OK Status this class returns.
     */
    private static final String S_PLUGIN_ID = "com.ibm.was.liberty.detection";
    /**
     * Feature ids are compared with case-sensitive equals in isFeatureInstalled.
     */
    private static final String S_FEATURE_ID_LIBERTY = "liberty";
    private static final String S_FEATURE_ID_TWAS = "core.feature";

    @Override
    public IStatus evaluate(EvaluationContext context) {

        IMLogger.getGlobalLogger().debug(className + " - evaluate()");

        // The context must implement IAdaptable or this cast throws; the agent fetched here is
        // only used later to read installed features.
        IAdaptable context_adaptable = (IAdaptable) context;
        IAgent agent = context_adaptable.getAdapter(IAgent.class);

        // Mode is checked first, so GUI and console runs return OK before the property, the job or
        // the profile is touched.
        if (!isSilent()) {
            IMLogger.getGlobalLogger().debug(className + " - " + "evaluate() : In GUI or Console mode.  Return ok.");
            return Status.OK_STATUS;
        }

        if (skipChecking()) {
            IMLogger.getGlobalLogger().debug(
                    className + " - " + "RemoveLibertyOrBlockLibertyUpdate() : Disable checking.");
            return Status.OK_STATUS;
        }

        // The job supplies both the offering being installed and the profile it targets.
        IAgentJob agent_job = context_adaptable.getAdapter(IAgentJob.class);
        // Without a job there is nothing to check against
        if (agent_job == null) {
            IMLogger.getGlobalLogger().debug(className + " - evaluate(): Job is null.");
            // An ERROR with no message text, so a silent run stops when no job can be adapted.
            return new Status(IStatus.ERROR, S_PLUGIN_ID, -1, null, null);
        }

        IMLogger.getGlobalLogger().debug(
                className + " - Installing offering id : " + agent_job.getOffering().getIdentity().getId());

        // Check if this is an update/upgrade scenario.
        // If isUpgradeOrUpdate is null, this is a non update/upgrade scenario
        // do nothing.

        IOffering associatedOffering = isUpgradeOrUpdate(agent_job.getAssociatedProfile(), agent_job.getOffering());
        // A null result means no installed offering has the same id or belongs to an upgradeable
        // family, so this is a fresh install.
        if (associatedOffering == null) {
            IMLogger.getGlobalLogger().debug(className + " - " + "Skip checking for non update/upgrade scenario.");
            return Status.OK_STATUS;
        }

        IMLogger.getGlobalLogger().debug(
                className + " - Installed offering id : " + associatedOffering.getIdentity().getId());
        // Features are read for the installed offering found above, not for the offering being
        // installed.
        IFeature[] features = agent.getInstalledFeatures(agent_job.getAssociatedProfile(), associatedOffering);

        // If the associated offering doesn't have any installed features, return ok
        if (features != null && features.length > 0) {
            // If Liberty is installed but TWAS is not installed, block update
            if (isLibertyInstalled(features) && !isTWASInstalled(features)) {
                IMLogger.getGlobalLogger().debug(className + " - " + "Liberty only.");
                // All three arguments come from the offering being installed: its display name and
                // its Liberty offering id from the lookup tables, and the info link; an id missing
                // from the tables gives null for the first two.
                String msg = Messages.bind(Messages.update_liberty_blockupdateLibertyFeatureIn855,
                        new String[] {
                                LibertyProfileDetectionInSilentConstants.getLibertyOfferingName(agent_job.getOffering()
                                        .getIdentity().getId()),
                                LibertyProfileDetectionInSilentConstants.getLibertyOfferingID(agent_job.getOffering()
                                        .getIdentity().getId()),
                                LibertyProfileDetectionInSilentConstants.S_STANDALONE_LIBERTY_INSTALL_MORE_INFO_URL });
                // ERROR status carries the bound message so the silent run reports why it was
                // blocked.
                return new Status(IStatus.ERROR, S_PLUGIN_ID, -1, msg, null);
            }

            // If both Liberty and TWAS are installed, show warning to remove
            // Liberty
            if (isLibertyInstalled(features) && isTWASInstalled(features)) {
                // This branch is reached only when Liberty is present, because the Liberty-only
                // case already returned.
                IMLogger.getGlobalLogger().debug(className + " - " + "Liberty and TWAS.");

                String msg = Messages.bind(Messages.update_liberty_removeLibertyFeatureIn855,
                        new String[] {
                                LibertyProfileDetectionInSilentConstants.getLibertyOfferingName(agent_job.getOffering()
                                        .getIdentity().getId()),
                                LibertyProfileDetectionInSilentConstants.getLibertyOfferingID(agent_job.getOffering()
                                        .getIdentity().getId()),
                                LibertyProfileDetectionInSilentConstants.S_STANDALONE_LIBERTY_INSTALL_MORE_INFO_URL });
                // Same arguments as the blocking case, but a WARNING with code 1 instead of an
                // ERROR.
                return new Status(IStatus.WARNING, S_PLUGIN_ID, 1, msg, null);
            }
        }

        // Liberty is not installed in the associated offering.
        IMLogger.getGlobalLogger().debug(
                className + " - " + "Liberty is not installed. Return OK");
        // Reached when the feature array is null or empty, or it lacks the Liberty feature.
        return Status.OK_STATUS;

    }

    /**
     * Example: "-c -s" returns false because the console loop runs first and matches "-c"; "-S"
     * alone returns true; a command line with neither returns false.
     */
    private boolean isSilent()
    {
        String eclipseCommands = System.getProperties().getProperty(S_ECLIPSE_COMMANDS);

        // Splits on each single whitespace character, so two spaces in a row give an empty token
        // that matches no argument.
        String[] eclipseCmds = eclipseCommands.split("[ \t\n\r]");


        IMLogger.getGlobalLogger().debug(
                className + " m_sEclipseCmd < " + eclipseCommands + " >.");
        
        for ( String EclipseCmd: eclipseCmds)
        {
            for  ( String sAry: S_CONSILE_ARGs)
            {
                if (sAry.equalsIgnoreCase(EclipseCmd.trim()))
                {
                    return false;
                }
            }
        }

        for ( String EclipseCmd: eclipseCmds)
        {
            for  ( String sAry: S_SILENT_ARGs)
            {
                if (sAry.equalsIgnoreCase(EclipseCmd.trim()))
                {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns true at the first feature whose id equals featureId exactly; an empty array returns
     * false.
     */
    private boolean isFeatureInstalled(IFeature[] installedFeatures, String featureId) {
        for (IFeature feature : installedFeatures) {
            if (feature.getIdentity().getId().equals(featureId)) {
                IMLogger.getGlobalLogger().debug(className + " - " + "Liberty is installed.");
                return true;
            }
        }
        return false;
    }

    /**
     * Looks only for the exact id "liberty".
     */
    private boolean isLibertyInstalled(IFeature[] installedFeatures) {
        if (isFeatureInstalled(installedFeatures, S_FEATURE_ID_LIBERTY)) {
            return true;
        }
        return false;
    }

    /**
     * Looks only for the exact id "core.feature".
     */
    private boolean isTWASInstalled(IFeature[] installedFeatures) {
        if (isFeatureInstalled(installedFeatures, S_FEATURE_ID_TWAS)) {
            return true;
        }
        return false;
    }

    /*
     * Offering1 upgrades 2. Does not check if offering versions are the same.
     */
    private static final String[][] SUPERCEDE_OFFERING_MATCH = {
            { "com.ibm.websphere.BASE.", "com.ibm.websphere.BASETRIAL.", "com.ibm.websphere.EXPRESS." },
            { "com.ibm.websphere.EXPRESS.", "com.ibm.websphere.EXPRESSTRIAL." },
            { "com.ibm.websphere.ND.", "com.ibm.websphere.NDTRIAL." }
    };

    /**
     * Checks the list of familied offerings that may supercede offerings. Each
     * family of offerings is represented by a separate array. Within the array,
     * the first pattern represents an offering which may supercede (upgrade)
     * any of the subsequent patterns. The check between offerings in a family
     * is case sensitive.
     */
    private boolean isOfferingTypeUpgradeable(IOffering offering, IOffering installedOffering) {
        // Answers whether the offering being installed may supersede the installed one, using
        // prefix tests against SUPERCEDE_OFFERING_MATCH.
        IMLogger.getGlobalLogger().debug(className + " - " + "isOfferingTypeUpgradeable()");
        String offeringName = offering.getIdentity().getId();
        String installOfferingName = installedOffering.getIdentity().getId();
        IMLogger.getGlobalLogger().debug(
                className + " - " + "isOfferingTypeUpgradeable() : Offering name is: " + offeringName + " - "
                        + installOfferingName);
        boolean isUpgrade = false;
        // Example: installing "com.ibm.websphere.BASE.v85" over "com.ibm.websphere.EXPRESS.v85"
        // matches family 0 at pattern 2 and returns true; the reverse returns false because
        // EXPRESS is only the first entry of family 1, which holds EXPRESSTRIAL.
        for (int familiesIndex = 0; familiesIndex < SUPERCEDE_OFFERING_MATCH.length; ++familiesIndex) {
            // Index 0 is the superseding prefix, so only entries from 1 on are tried against the
            // installed id.
            for (int patternIndex = 1; patternIndex < SUPERCEDE_OFFERING_MATCH[familiesIndex].length; ++patternIndex) {
                // The trailing dot in each prefix keeps "com.ibm.websphere.BASE." from matching
                // "com.ibm.websphere.BASETRIAL.".
                if (offeringName.startsWith(SUPERCEDE_OFFERING_MATCH[familiesIndex][0])
                        && installOfferingName.startsWith(SUPERCEDE_OFFERING_MATCH[familiesIndex][patternIndex])) {
                    isUpgrade = true;
                    IMLogger.getGlobalLogger().debug(
                            className + " - " + "isOfferingTypeUpgradeable() : isUpgrade = " + "TRUE");

                    return isUpgrade;
                }
            }
        }

        IMLogger.getGlobalLogger().debug(
                className + " - " + "isOfferingTypeUpgradeable() : isUpgrade = " + "FALSE");
        return isUpgrade;
    }

    /**
     * Returns the found offering in installed offerings if the input
     * offering is an update or an upgrade, or null otherwise.
     * @param agent_profile the profile whose install location is checked
     *
     * @return installedOffering if isupdate/isUpgrade or null if not
     */
    public IOffering isUpgradeOrUpdate(IProfile agent_profile, IOffering offering) {
        // Returns null for a null install location, and for a location that is missing, is not a
        // directory or is empty, before any installed offering is examined.
        IMLogger.getGlobalLogger().debug(className + " - " + "isUpgradeOrUpdate()");
        if (agent_profile.getInstallLocation() == null) {
            return null;
        }
        File profile = new File(agent_profile.getInstallLocation());
        if (!profile.exists() || !profile.isDirectory() || profile.listFiles() == null
                || profile.listFiles().length == 0) {
            return null;
        }
        IMLogger.getGlobalLogger().debug(className + " - " + "isUpgradeOrUpdate() might be update");
        // Installed offerings are scanned in array order, and the first one that matches is
        // returned.
        IOffering[] installedOfferings = agent_profile.getInstalledOfferings();
        if (installedOfferings != null) {
            for (int i = 0; i < installedOfferings.length; i++) {
                IMLogger.getGlobalLogger().debug(
                        "Installed offering: " + installedOfferings[i].getIdentity().getId() + ", version: "
                                + installedOfferings[i].getVersion());
                // For each installed offering, an id match (update) is tried before the family
                // test (upgrade).
                if (doOfferingsHaveSameOfferingId(offering, installedOfferings[i])) {
                    IMLogger.getGlobalLogger().debug(
                            className + " - " + "isUpgradeOrUpdate() : IsUpdate = true.");
                    return installedOfferings[i];
                } else {
                    if (isOfferingTypeUpgradeable(offering, installedOfferings[i])) {
                        IMLogger.getGlobalLogger().debug(
                                className + " - " + "isUpgradeOrUpdate() : IsUpgrade = true.");
                        return installedOfferings[i];
                    }
                }
            }
        } else {
            return null;
        }

        return null;
    }

    /**
     * Checks whether the offerings match by comparing offering name.
     * Comparision is case insensitive
     */
    private boolean doOfferingsHaveSameOfferingId(IOffering offering, IOffering installedOffering) {
        IMLogger.getGlobalLogger().debug(className + " - " + "doOfferingsHaveSameOfferingId()");
        // Compares the full ids ignoring case, so "com.ibm.websphere.nd.v85" matches
        // "com.ibm.websphere.ND.v85".
        String offeringName = offering.getIdentity().getId();
        String installOfferingName = installedOffering.getIdentity().getId();
        IMLogger.getGlobalLogger().debug(
                className + " - " + "doOfferingsHaveSameOfferingId() : Offering name is: " + offeringName + " - "
                        + installOfferingName);

        if (offeringName.equalsIgnoreCase(installOfferingName)) {
            IMLogger.getGlobalLogger().debug(
                    className + " - " + "doOfferingsHaveSameOfferingId() : Offerings have the same offering id.");
            return true;
        } 
        return false;
    }

    /**
     * Skip checking if the disable system property is set to true.
     */
    private boolean skipChecking() {
        IMLogger.getGlobalLogger().debug(className + " - " + "skipChecking()");
        String disableChecking = System.getProperty(S_DISABLE_LIBERTY_DETECTION);
        // Boolean.valueOf gives true only for "true" in any case; a missing property (null) or any
        // other text gives false, so checking stays on.
        boolean doNotCheck = Boolean.valueOf(disableChecking);

        IMLogger.getGlobalLogger().debug(
                "System.getProperty(\"was.install.disable.liberty.detection\"): " + disableChecking);
        IMLogger.getGlobalLogger().debug(
                "Boolean.valueOf(property).booleanValue(): " + (doNotCheck));

        return doNotCheck;
    }

}
