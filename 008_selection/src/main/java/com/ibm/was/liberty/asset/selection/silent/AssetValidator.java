package com.ibm.was.liberty.asset.selection.silent;

import static com.ibm.was.liberty.asset.selection.Constants.logger;

import com.ibm.cic.agent.core.api.IAgentJob;
import com.ibm.was.liberty.asset.selection.Messages;
import com.ibm.was.liberty.asset.selection.Utils;
import com.ibm.was.liberty.asset.selection.UtilsSetInvokeLIBPaths;
import com.ibm.was.liberty.asset.selection.model.DataProvider;
import com.ibm.was.liberty.asset.selection.model.DataProvider.CONNECTIONTYPE;
import com.ibm.was.liberty.asset.selection.model.DataProviderFactory;
import com.ibm.was.liberty.asset.selection.model.ProfileData;
import com.ibm.was.liberty.asset.selection.model.asset.Asset;
import com.ibm.was.liberty.asset.selection.model.asset.Asset.INSTALLEDTO;
import com.ibm.was.liberty.asset.selection.model.asset.Asset.TYPE;
import com.ibm.was.liberty.im.utils.CredentialUtils;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class AssetValidator {
    private String className = AssetValidator.class.getName();
    private DataProvider data;
    private String featureList;
    private String addonList;
    private String license;
    private Set<CONNECTIONTYPE> connectionType;
    
    public AssetValidator(String featureList, String addonList, String license) {
        // Set path to IM libraries
        UtilsSetInvokeLIBPaths.setInvokeLIBPaths();
        this.data = DataProviderFactory.getInstance();
        this.featureList = featureList;
        this.addonList = addonList;
        this.license = license;
        this.connectionType = new HashSet<CONNECTIONTYPE>();
    }
    
    public IStatus validate(IAgentJob job) {
        logger.debug(className + " - " + "validate(IAgentJob job)");
        IStatus status = Status.OK_STATUS;
        
        String message = null;
        
        data.connectAll(job);
        connectionType = data.getConnectionTypes(job);
        String useLibertyRepo = ProfileData.getUserData(job, "user.useLibertyRepository");
        boolean bUseLibertyRepo = Boolean.parseBoolean(useLibertyRepo);
        // bSock is true when checkSupportedProxy returns false. The SOCKS warning is kept as the
        // status and returned only if no later check fails; any later error replaces it. While it
        // applies, the local-only and no-connection branches are not tested.
        boolean bSock = !CredentialUtils.checkSupportedProxy();
        //warn when the Liberty repository is used with an unsupported (SOCKS) proxy
        if (bUseLibertyRepo && bSock) {
            status = new Status(IStatus.WARNING, "com.ibm.was.liberty.asset.selection", Messages.MSG_PROXY_SOCKS_USED);
        } else if (connectionType.contains(CONNECTIONTYPE.IMEMBEDDED) 
                        && !connectionType.contains(CONNECTIONTYPE.ONPREMISE) 
                        && !connectionType.contains(CONNECTIONTYPE.LIBERTY)) {
            logger.info(Messages.MSG_INFO_CONNECTED_TO_LOCAL_ONLY);
        } else if (connectionType.contains(CONNECTIONTYPE.NO_CONNECTION) 
                        && ((featureList != null && !featureList.isEmpty()) 
                            || (addonList != null && !addonList.isEmpty()))) {
            return new Status(IStatus.ERROR, "com.ibm.was.liberty.asset.selection", Messages.MSG_NO_FEATURE_REPO_CONNECTION_SILENT);
        }
  
        //cache all the assets, first
        data.loadAssets(job, TYPE.ALL);
        
        //check if the asset specified by user.feature/user.addon exists and applicable
        message = validateAssets(job, TYPE.FEATURE, featureList, license);
              
        // Addons are checked only if the features passed. The first message returned becomes the
        // error.
        if (message == null) {
            message = validateAssets(job, TYPE.ADDON, addonList, license);
        }
        
        if (message != null) {
            return new Status(IStatus.ERROR, "com.ibm.was.liberty.asset.selection", -1, message, null);
        }
        
        /*
         * When addons are specified without a feature list, remove from user.feature the features
         * required by installed addons that are not selected.
         */
        if (addonList != null && featureList == null) {
            removeNotApplicableAddOnRequiredFeature(job);
        }
        
        /*
         * Also assets that are specified by user.feature/user.addon might depend on other features
         * So, validate if all the assets fit into the available space
         */
        Set<Asset> assetsToInstall = new HashSet<Asset>();
        List<Asset> applicableAssets = data.getApplicableAssets(job, TYPE.ALL);
        // The value is read again from the job, not from the fields, because validateAssets and
        // removeNotApplicableAddOnRequiredFeature may have rewritten it. An unset property gives
        // null and contributes nothing.
        Set<String> specifiedFeatures = getAssetSet(ProfileData.getUserData(job, "user.feature"));
        
        if (specifiedFeatures != null) {
            assetsToInstall.addAll(getAssetsToInstall(specifiedFeatures, applicableAssets));
        }
        
        Set<String> specifiedAddons = getAssetSet(ProfileData.getUserData(job, "user.addon"));
        
        if (specifiedAddons != null) {
            assetsToInstall.addAll(getAssetsToInstall(specifiedAddons, applicableAssets));
        }
        
        //Get the list of all dependent assets
        Set<Asset> dependentAssets = new HashSet<Asset>();
        // Only the direct requirements of the specified assets are added; the requirements of
        // those dependencies are not expanded.
        for (Asset assetToInstall : assetsToInstall) {
            Collection<String> dependencies = assetToInstall.getRequiredAsset();
            dependentAssets.addAll(getAssetsToInstall(dependencies, applicableAssets));
        }
        
        assetsToInstall.addAll(dependentAssets);
        long totalSize = getTotalAssetsSize(assetsToInstall);
        logger.debug(className + " - validate(IAgentJob job) : total assets size = " + totalSize);
        
        // subtract the size of assets that are already installed,
        // then check the remaining size against the available space
        message = Utils.checkAvailableSpace(job, totalSize - Utils.getExistingAssetsSize(data, job));
        if (message != null) {
            return new Status(IStatus.ERROR, "com.ibm.was.liberty.asset.selection", message);
        }
        
        //make sure that all dependencies of the selected assets are installed too.
        //if not, return an error.
        List<String> result_assets = Utils.checkAssetDependency(job, data);
        // A missing dependency is reported only when the list has exactly two non-null entries.
        // Any other result passes.
        if (result_assets != null && result_assets.size() == 2 && result_assets.get(0) != null && result_assets.get(1) != null) {
            String warningMsg = Messages.bind(Messages.ASSET_WP_WARNING_MISSING_DEPENDENCY, result_assets.get(0) , result_assets.get(1));
            return new Status(IStatus.ERROR, "com.ibm.was.liberty.asset.selection", warningMsg);
        }
        return status;
    }
    
    /**
     * Get the set of assets that are specified by user.feature or user.addon, but also for dependent assets for those specified by user
     * @param assets
     * @param applicableAssets
     * @return
     */
    private Set<Asset> getAssetsToInstall(Collection<String> assets, List<Asset> applicableAssets) {
        // Each name is matched to the first applicable asset whose short name or provided feature
        // equals it. Names with no match are dropped silently here, because validateAssets has
        // already rejected them. getProvidedFeature is dereferenced without a null check.
        Set<Asset> assetsToInstall = new HashSet<Asset>();
        if (assets != null && applicableAssets != null) {
            for (String asset : assets) {
                logger.debug(className + " - getAssetsToInstall() : For asset : " + asset);
                for (Asset applicableAsset : applicableAssets) {
                    logger.debug(className + " - getAssetsToInstall() : Comparing with applicableAsset : " + applicableAsset.getProvidedFeature());
                    if (applicableAsset.getShortName() != null &&
                        applicableAsset.getShortName().equals(asset) ||
                        applicableAsset.getProvidedFeature().equals(asset)) {
                        logger.debug(className + " - getAssetsToInstall() : adding asset : " +  applicableAsset.getProvidedFeature());
                        assetsToInstall.add(applicableAsset);
                        break;
                    }
                }
            }
        }
        return assetsToInstall;
    }
    
    /**
     * Get the total size of assets' size
     * @param assets set of assets
     * @return the sum of all assets' size
     */
    private long getTotalAssetsSize(Set<Asset> assets) {
        long totalSize = 0L;
        for (Asset asset : assets) {
            logger.debug(className + " - getTotalAssetsSize() : For asset : " + asset.getProvidedFeature() + ", adding size = " + asset.getSize());
            totalSize += asset.getSize();
        }
        return totalSize;
    }
    
    /**
     * Convert the user.feature or user.addon property to set
     * @param asset the value of user.feature or user.addon property
     * @return the set of assets specified by the property
     */
    private Set<String> getAssetSet(String asset) {
        logger.debug(className + " - getAssetSet(String asset) : asset = " + asset);
        Set<String> assets = null;
        
        // An unset property returns null and "" returns an empty set. Otherwise the value is split
        // on commas without trimming: "a, b" gives "a" and " b", "a,,b" keeps an empty entry, and
        // a trailing comma adds nothing.
        if (asset != null) {
            assets = new HashSet<String>();
            
            if (asset.isEmpty()) {
                return assets;
            }
            assets.addAll(Arrays.asList(asset.split(",")));
        }
        
        return assets;
    }
    
    /*
     * Removes from user.feature the features required by installed addons
     * that are not listed in user.addon.
     */
    private void removeNotApplicableAddOnRequiredFeature(IAgentJob job) {
        logger.debug(className + " - removeNotApplicableAddOnRequiredFeature()");
         
        Set<String> features = getAssetSet(ProfileData.getUserData(job, "user.feature"));
        Set<String> addons = getAssetSet(ProfileData.getUserData(job, "user.addon"));

        // This returns early when user.feature is unset or empty, or user.addon is unset. An empty
        // addon set means every installed addon that has requirements contributes.
        if (features == null || features.isEmpty() || addons == null) {
            logger.debug(className + " - removeNotApplicableAddOnRequiredFeature() : " +
                                        "user.feature" + " is null or empty.");
            return;
        }
        
        Set<String> requiredAssets = new HashSet<String>();
        
        List<Asset> addonsInstalledToCore = data.getInstalledApplicableAssets(job, INSTALLEDTO.CORE, TYPE.ADDON);
        
        for (Asset asset : addonsInstalledToCore) {
            if (asset.getRequiredAsset() == null) {
                continue;
            }
            
            /* if the addon is missing from the addon list by short name and by symbolic name, remove its required features */    
            if ((asset.getShortName() == null || !addons.contains(asset.getShortName()))
                    && !addons.contains(asset.getProvidedFeature())) {
                requiredAssets.addAll(asset.getRequiredAsset());
            }
        }
        
        for (String required : requiredAssets) {
            if (features.contains(required)) {
                logger.debug(className + " - removeNotApplicableAddOnRequiredFeature() : " +
                                           "asset to be removed from " + "user.feature" + " = " + required);
                features.remove(required);
            }
        }
        
        // The property is rewritten even when nothing was removed, and the names follow set order,
        // not the user's order. If every feature was removed, this writes "", which elsewhere
        // means "install no features".
        ProfileData.setUserData(job, "user.feature", getSymbolicName(features));
    }
    
    /**
     * Check if the given symbolicname or shortname of asset exists.
     * If ok, return null
     * If failed, return an error
     * 
     * If the user property is not set, not applicable assets are reported, and the installed
     * applicable assets are set as the user property when the license is accepted.
     * If the user property is empty, installed assets are only reported as a warning.
     * Otherwise each specified asset must be a core runtime feature of the offering
     * or an applicable asset.
     */
    private String validateAssets(IAgentJob job, TYPE type, String userPropertyAsset, String userPropertyLicense) {
        logger.debug(className + " - validate(IAgentJob job, TYPE type)");
        
        String userProp = null;
        List<Asset> installedApplicableAssets = null;
        List<Asset> applicableAssets = null;
        Map<String, String> unapplicableAssets = null;
        // Only FEATURE and ADDON are handled. Any other type leaves applicableAssets null, which
        // fails in the loop below.
        if (type.equals(TYPE.FEATURE)) {
            installedApplicableAssets = data.getInstalledApplicableAssets(job, INSTALLEDTO.CORE, TYPE.FEATURE);
            applicableAssets = data.getApplicableAssets(job, TYPE.FEATURE);
            unapplicableAssets = data.getNotApplicableAssets(job, TYPE.FEATURE);
            userProp = "user.feature";
        } else if (type.equals(TYPE.ADDON)) {
            installedApplicableAssets = data.getInstalledApplicableAssets(job, INSTALLEDTO.CORE, TYPE.ADDON);
            applicableAssets = data.getApplicableAssets(job, TYPE.ADDON);
            unapplicableAssets = data.getNotApplicableAssets(job, TYPE.ADDON);
            userProp = "user.addon";
        }
        
        // ======  user.feature or user.addon is not specified
        if (userPropertyAsset == null) {
            logger.debug(className + " - validate(IAgentJob job, TYPE type) : User property is not set.");
            
            //Case 1:
            //if LibertyRepository is not accessed and there are not applicable assets
            if(!connectionType.contains(CONNECTIONTYPE.LIBERTY) &&
                (unapplicableAssets != null && !unapplicableAssets.isEmpty())) {
                logger.debug(className + " - validate(IAgentJob job) : " +
                                        "Detected not applicable assets but not connected to Liberty repo.");
                //if there are any installed applicable asset, then need further action.
                if (installedApplicableAssets != null && !installedApplicableAssets.isEmpty()) {
                    return Messages.bind(Messages.MSG_ERROR_NO_LIBERTY_REPO_ACCESS_AND_NOT_AVAILABLE_FEATURES, 
                                         new Object[] {getSymbolicName(unapplicableAssets.keySet()),
                                         userProp,
                                         Asset.getAssetShortNames(installedApplicableAssets)});
                }
                
                return Messages.bind(Messages.MSG_ERROR_NO_LIBERTY_REPO_ACCESS_AND_NOT_AVAILABLE_FEATURES2,
                                     new Object[] {getSymbolicName(unapplicableAssets.keySet()),
                                     userProp}
                                     );

            }
            
            //Case 2 :
            if (unapplicableAssets != null && !unapplicableAssets.isEmpty()) {
                // Outside a rollback, this warning text is returned and stops the job as an error.
                // On rollback it is only logged, and Case 3 still runs.
                if (!job.isRollback()) {
                    return Messages.bind(Messages.MSG_WARNING_NOT_APPLICABLE_ASSET, getSymbolicName(unapplicableAssets.keySet()));
                } else {
                    // on rollback only log the warning so the flow is not broken with an error.
                    logger.warning(Messages.bind(Messages.MSG_WARNING_NOT_APPLICABLE_ASSET, getSymbolicName(unapplicableAssets.keySet())));
                }
            }
            
            //Case 3:
            if (installedApplicableAssets != null && !installedApplicableAssets.isEmpty()) {
                // The license was defaulted to "true" by AssetSelectionValidator when missing, so
                // this fails only for an explicit non-"true" value.
                if (!Boolean.valueOf(userPropertyLicense)) {
                    logger.debug(className + " - validate(IAgentJob job) : " +
                        "user.license.accept" + " is not specified for updating the existing features.");
                  
                    return Messages.MSG_LICENSE_NOT_ACCEPTED_LONG;
                } else {
                   logger.debug(className + " - validate(IAgentJob job, TYPE type) : Set user property if it is not specified : "
                                          + Asset.convertToAssetUserProperty(installedApplicableAssets));
                    // Writing the installed assets into the job makes the later size and
                    // dependency checks treat them as selected.
                    if (type.equals(TYPE.FEATURE)) {
                        //if there is no user.feature property set set the user features property from the installed features
                        ProfileData.setUserData(job, "user.feature", Asset.convertToAssetUserProperty(installedApplicableAssets));
                    } else if (type.equals(TYPE.ADDON)) {
                        //if there is no user.addon property set set the user addon property from the installed addons.
                        ProfileData.setUserData(job, "user.addon", Asset.convertToAssetUserProperty(installedApplicableAssets));
                    }
                }
            }
            
            return null;
        } 
       
        // ====== user.feature or user.addon is specified

        if (userPropertyAsset.isEmpty()) {
            logger.debug(className + " - validate(IAgentJob job, TYPE type) : user property is set to empty.");
            Map<String, String> allInstalledAssets = null;
            if (type.equals(TYPE.FEATURE)) {
                allInstalledAssets = data.getInstalledFeatures(job); //get installed features
            } else if (type.equals(TYPE.ADDON)) {
                allInstalledAssets = data.getInstalledFeatureCollections(job); //get installed addons
            }
                        
            //warn about the installed assets
            if (allInstalledAssets != null && !allInstalledAssets.isEmpty()) {
                logger.warning(Messages.bind(Messages.MSG_WARNING_NOT_APPLICABLE_ASSET, getSymbolicName(allInstalledAssets.keySet())));
            }
            
            return null;
        }
          
        logger.debug(className + " - validate(IAgentJob job, TYPE type) : user property is specified.");
        String[] assets = userPropertyAsset.split(",");
        
        //check if the specified asset exists
        String offeringCoreFeature = job.getOffering().getProperty("offering.runtime.features");
        // If the offering has no runtime features property, every name must match an applicable
        // asset.
        String[] coreFeatures = (offeringCoreFeature != null && !offeringCoreFeature.isEmpty()) ? 
                                 offeringCoreFeature.split(","):null;
        
        for (String asset : assets) {
            // This skips the empty entries that "a,,b" or a leading comma produce. The names are
            // not trimmed.
            if (asset == null || asset.isEmpty()) {
                continue;
            }
            logger.debug(className + " - validate(IAgentJob job, TYPE type) : Verifying asset : "  + asset); 
            
            boolean applicable = false;
            
            if (coreFeatures != null && Utils.isOfferingRuntimeFeature(coreFeatures, asset)) {
                //If the feature in user.feature is a core runtime feature, then skip validation.
                logger.debug(className + " - validate(IAgentJob job, TYPE type) : " +" Skip validation of core runtime feature - "+asset);
                applicable = true;
            } else {
                for (Asset applicableAsset : applicableAssets) {
                    logger.debug(className + " - validate(IAgentJob job, TYPE type) : " +
                                 "Comparing with applicableAsset : " + applicableAsset.getProvidedFeature());
                    if ((applicableAsset.getShortName() != null &&
                        applicableAsset.getShortName().equals(asset)) ||
                        applicableAsset.getProvidedFeature().equals(asset)) {
                        applicable = true;
                        // The repository is shown as "" when the asset has none.
                        String repo = applicableAsset.getRepository() == null ? "" : applicableAsset.getRepository();
                        //Log selected asset info at info level
                        logger.info(Messages.bind(Messages.MSG_ASSET_SELECTED, applicableAsset.getShortName(), repo));
                        break;
                    }
                }
                
                if (!applicable) {
                    // The first unknown name stops validation, and it is named in the message.
                    return Messages.bind(Messages.MSG_ERROR_FAILED_INSTALL_NOT_AVAILABLE_FEATURES, asset, userProp);
                }
            } 
        }
            
        return null;
        
    }
    
    /**
     * Returns a string containing a comma separated list of symbolic names from the given set.
     * @param assets
     */
    private String getSymbolicName(Set<String> assets) {
        logger.debug(className + " - getSymbolicName(Set<String> assets) ");
        // For example, {"a","b"} gives "a,b" in set iteration order, and an empty set gives "".
        String assetList = "";
        for (String asset : assets) {
            assetList += asset+",";
        }
        if (assetList.endsWith(",")) {
            assetList = assetList.substring(0, assetList.length()-1);
        }
        return assetList;
    }
}
