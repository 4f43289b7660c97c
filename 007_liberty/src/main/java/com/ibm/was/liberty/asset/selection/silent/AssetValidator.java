package com.ibm.was.liberty.asset.selection.silent;

import com.ibm.cic.agent.core.api.IAgentJob;
import com.ibm.was.liberty.asset.selection.Constants;
import com.ibm.was.liberty.asset.selection.Messages;
import com.ibm.was.liberty.asset.selection.Utils;
import com.ibm.was.liberty.asset.selection.model.DataProvider;
import com.ibm.was.liberty.asset.selection.model.DataProviderFactory;
import com.ibm.was.liberty.asset.selection.model.ProfileData;
import com.ibm.was.liberty.asset.selection.model.asset.Asset;
import com.ibm.was.liberty.im.utils.CredentialUtils;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Validates the requested features and addons against the connected repositories, may rewrite
 * user.feature and user.addon in the profile, and checks that there is enough disk space for the
 * result.
 */
public class AssetValidator {
	private String className = AssetValidator.class.getName();
	private DataProvider data;
	private String featureList;
	private String addonList;
	private String license;
    private Set<DataProvider.CONNECTIONTYPE> connectionType;
	
	public AssetValidator(String featureList, String addonList, String license) {
		Utils.setInvokeLIBPaths();
		this.data = DataProviderFactory.getInstance();
		this.featureList = featureList;
		this.addonList = addonList;
		this.license = license;
        this.connectionType = new HashSet<DataProvider.CONNECTIONTYPE> ();
	}

	public IStatus validate(IAgentJob job) {
		Constants.logger.debug(className + " - " + "validate(IAgentJob job)");
        IStatus status = Status.OK_STATUS;
		/*  connect to the repositories */
		data.connectAll(job);
		
		/* get connection type */
		connectionType = data.getConnectionTypes(job);

		/* warn when the Liberty repository is used with an unsupported proxy */
		String useLibertyRepo = ProfileData.getUserData(job, "user.useLibertyRepository");
		// parseBoolean is true only for "true" in any case; AssetSelectionValidator writes "true"
		// when the property is absent.
		boolean bUseLibertyRepo = Boolean.parseBoolean(useLibertyRepo);
		boolean bSock = !CredentialUtils.checkSupportedProxy();
		// When this warning is chosen, the NO_CONNECTION and local-only checks are skipped; the
		// warning is returned only if every later check passes.
		if (bUseLibertyRepo && bSock) {
			status = new Status(IStatus.WARNING, "com.ibm.was.liberty.asset.selection", Messages.MSG_PROXY_SOCKS_USED);
		} else {
            //No repository connection available, fail when feature list or addon list is not empty
            if (connectionType.contains(DataProvider.CONNECTIONTYPE.NO_CONNECTION)) {
                if ((featureList != null && !featureList.isEmpty()) || (addonList != null && !addonList.isEmpty())) {
                    return new Status(IStatus.ERROR, "com.ibm.was.liberty.asset.selection", Messages.MSG_NO_FEATURE_REPO_CONNECTION_SILENT);
                }
            }
            if (connectionType.contains(DataProvider.CONNECTIONTYPE.IMEMBEDDED) && (!connectionType.contains(DataProvider.CONNECTIONTYPE.ONPREMISE) 
                            && !connectionType.contains(DataProvider.CONNECTIONTYPE.LIBERTY))) {
                //Only the local repository is connected
                Constants.logger.info(Messages.MSG_INFO_CONNECTED_TO_LOCAL_ONLY);
            }
        }
		
		/* load all assets to client side */
		data.loadAssets(job, Asset.TYPE.ALL);
		
		/* validate requested features, then addons */
		String message = validateAssets(job, Asset.TYPE.FEATURE, featureList, license);
		if (message == null) {
			message = validateAssets(job, Asset.TYPE.ADDON, addonList, license);
		}
		if (message != null) {
			return new Status(IStatus.ERROR, "com.ibm.was.liberty.asset.selection", -1, message, null);
		}
		
		// Runs only when user.addon was given and user.feature was not; in that case the feature
		// pass may have filled user.feature with the installed features, which this step then
		// trims.
		if (addonList != null && featureList == null) {
			// Addon is specified, feature list is not specified, might duplicate any feature thus need to remove that feature from the list to install
			removeNotApplicableAddOnRequiredFeature(job);
		}

		long totalSize = 0;

		// Read back from the profile rather than from featureList, because the steps above may
		// have rewritten user.feature.
		Set<String> featureSet = getAssetSet(ProfileData.getUserData(job, "user.feature"));
		if (featureSet != null) {
			totalSize = getTotalAssetsSize(featureSet, data.getApplicableAssets(job, Asset.TYPE.FEATURE));
		}

		Set<String> addonSet = getAssetSet(ProfileData.getUserData(job, "user.addon"));
		if (addonSet != null) {
			totalSize += getTotalAssetsSize(addonSet, data.getApplicableAssets(job, Asset.TYPE.ADDON));
		}
		
		message = Utils.checkAvailableSpace(job, totalSize);
		
		if (message != null) {
			return new Status(IStatus.ERROR, "com.ibm.was.liberty.asset.selection", message);
		}
		
		return status;
	}
	
	/**
	 * Each requested name adds the size of the first applicable asset whose short name or provided
	 * feature matches it, and unmatched names add 0. For example, {"a","b"} with sizes 10 and 5
	 * gives 15.
	 */
	private long getTotalAssetsSize(Set<String> assets, List<Asset> applicableAssets) {
		long totalSize = 0;
		if (assets == null || applicableAssets == null) {
			return totalSize;
		}
		for (String asset : assets) {
			Constants.logger.debug(className + " - getTotalAssetsSize() : For asset : " + asset);
			for (Asset applicableAsset : applicableAssets) {
				Constants.logger.debug(className + " - getTotalAssetsSize() : Comparing with applicableAsset : " + applicableAsset.getProvidedFeature());
				if ((applicableAsset.getShortName() != null && applicableAsset.getShortName().equals(asset)) || (applicableAsset.getProvidedFeature().equals(asset))) {
					// Matching feature or short name
					Constants.logger.debug(className + " - getTotalAssetsSize() : adding : " + applicableAsset.getSize());
					totalSize = totalSize + applicableAsset.getSize();
					break;
				}
			}
		}
		
		return totalSize;
	}

    /**
     * Null input gives null (property absent), "" gives an empty set, and "a,b,a" gives {"a","b"}.
     * Entries are split on commas as they are, without trimming.
     */
    private Set<String> getAssetSet(String asset) {
        Constants.logger.debug(className + " - getAssetSet(String asset) : asset = " + asset);
        Set<String> assets = null;
        if (asset!= null) {
            assets = new HashSet<String>();
            if (asset.isEmpty()) {
                // user sets as empty
                return assets;
            } else {
                String[] assetArray = asset.split(",");
                assets.addAll(Arrays.asList(assetArray));
            }
        }

        return assets;
    }
	
	/* remove from user.feature the features required by installed addons that are not in user.addon */
	private void removeNotApplicableAddOnRequiredFeature(IAgentJob job) {
		Constants.logger.debug(className + " - removeNotApplicableAddOnRequiredFeature()");
		Set<String> featureSet = getAssetSet(ProfileData.getUserData(job, "user.feature"));
		Set<String> addonSet = getAssetSet(ProfileData.getUserData(job, "user.addon"));
		// Nothing is changed when user.feature is absent or empty, or when user.addon is absent.
		if (featureSet == null || featureSet.isEmpty() || addonSet == null) {
			Constants.logger.debug(className + " - removeNotApplicableAddOnRequiredFeature() : user.feature is null or empty.");
			// no need to consider user property feature, because it is null or empty
			return;
		}
		
		Set<String> requiredAssets = new HashSet<String>();
		
		//get list of installed addon
		List<Asset> installedAddons = data.getInstalledApplicableAssets(job, Asset.INSTALLEDTO.CORE, Asset.TYPE.ADDON);
		for(Asset installedAddon : installedAddons) {
			List<String> requiredFeatureList = installedAddon.getRequiredAsset();
			if (requiredFeatureList != null) {
				//Collect required features of installed addons not listed in user.addon
				if( (installedAddon.getShortName() == null || !addonSet.contains(installedAddon.getShortName())) && (!addonSet.contains(installedAddon.getProvidedFeature()))) {
					requiredAssets.addAll(requiredFeatureList); 
				}
			}
		}
		
		//Once we have the list of required features, check if these are part of the features selected.
		for (String required : requiredAssets) {
			if (featureSet.contains(required)) {
				//addon requires asset that is specified
				Constants.logger.debug(className + " - removeNotApplicableAddOnRequiredFeature() : asset to be removed from user.feature = " + required);
				featureSet.remove(required);
			}
		}
		
		//Set featureSet to user property after removing required assets for addon to user property
		ProfileData.setUserData(job, "user.feature", getSymbolicName(featureSet));
	}

	/**
	 * Returns null when the assets are valid, otherwise the message to report. Types other than
	 * FEATURE and ADDON leave every list null.
	 */
	private String validateAssets(IAgentJob job, Asset.TYPE type, String userPropertyAsset, String userPropertyLicense) {
		Constants.logger.debug(className + " - validate(IAgentJob job, TYPE type)");
		String userProp = null;
		List<Asset> installedApplicableAssets = null;
		List<Asset> applicableAssets = null;
		Map<String, String> unapplicableAssets = null;
		if (type.equals(Asset.TYPE.FEATURE)) {
			installedApplicableAssets = data.getInstalledApplicableAssets(job, Asset.INSTALLEDTO.CORE , Asset.TYPE.FEATURE);
			applicableAssets = data.getApplicableAssets(job, Asset.TYPE.FEATURE);
			unapplicableAssets = data.getNotApplicableAssets(job, Asset.TYPE.FEATURE);
			userProp = "user.feature";
		} else if (type.equals(Asset.TYPE.ADDON)) {
			installedApplicableAssets = data.getInstalledApplicableAssets(job, Asset.INSTALLEDTO.CORE, Asset.TYPE.ADDON);
			applicableAssets = data.getApplicableAssets(job, Asset.TYPE.ADDON);
			unapplicableAssets = data.getNotApplicableAssets(job, Asset.TYPE.ADDON);
			userProp = "user.addon";
		}
		
		if (userPropertyAsset == null) {
			Constants.logger.debug(className + " - validate(IAgentJob job, TYPE type) : User property is not set.");
			/* user.property is not specified */
			if (!connectionType.contains(DataProvider.CONNECTIONTYPE.LIBERTY) && unapplicableAssets != null && (!unapplicableAssets.isEmpty())) {
				/* flow 1: not connected to the Liberty repo & user does not specify
				 *         some features but installed features are not
				 *         applicable to the edition the user trying to upgrade, give fail msg*/
				Constants.logger.debug(className + " - validate(IAgentJob job) : Detected not applicable assets but not connected to Liberty repo.");
				if (installedApplicableAssets !=null && !installedApplicableAssets.isEmpty()) {
					return Messages.bind(Messages.MSG_ERROR_NO_LIBERTY_REPO_ACCESS_AND_NOT_AVAILABLE_FEATURES, new Object[] {getSymbolicName(unapplicableAssets.keySet()), userProp, Asset.getAssetShortNames(installedApplicableAssets)});
				} else {
					return Messages.bind(Messages.MSG_ERROR_NO_LIBERTY_REPO_ACCESS_AND_NOT_AVAILABLE_FEATURES2, new Object[] {getSymbolicName(unapplicableAssets.keySet()), userProp});	
				}
			} else if (unapplicableAssets != null && (!unapplicableAssets.isEmpty())){
				/* flow 2: detect some installed assets are not applicable to the IW being installed
				 *         give warning that the asset is not applicable */
			    if (!job.isRollback()) {
			        return Messages.bind(Messages.MSG_WARNING_NOT_APPLICABLE_ASSET, getSymbolicName(unapplicableAssets.keySet()));
	            } else {
	                Constants.logger.warning(Messages.bind(Messages.MSG_WARNING_NOT_APPLICABLE_ASSET, getSymbolicName(unapplicableAssets.keySet())));
	            }
			    
			}
	
			// Reached only when neither flow above returned; the property is then filled with the
			// installed applicable assets so that they get updated.
			if (installedApplicableAssets !=null && !installedApplicableAssets.isEmpty()) {
				/* flow 3: updating, set user property to all assets installed for the type (feature / addon), also validate license is accepted */
				if (!Boolean.valueOf(userPropertyLicense)) {
					Constants.logger.debug(className + " - validate(IAgentJob job) : user.license.accept is not specified for updating the existing features.");
					return Messages.MSG_LICENSE_NOT_ACCEPTED_LONG;
				}
				Constants.logger.debug(className + " - validate(IAgentJob job, TYPE type) : Set user property if it is not specified : " + Asset.convertToAssetUserProperty(installedApplicableAssets));
				if (type.equals(Asset.TYPE.FEATURE)) {
					ProfileData.setUserData(job, "user.feature", Asset.convertToAssetUserProperty(installedApplicableAssets));
				} else if (type.equals(Asset.TYPE.ADDON)) {
					ProfileData.setUserData(job, "user.addon", Asset.convertToAssetUserProperty(installedApplicableAssets));
				}
			}
		} else if (userPropertyAsset.isEmpty()) {
			/* user property is set to empty. Warn about any installed assets */
			Constants.logger.debug(className + " - validate(IAgentJob job, TYPE type) : user property is set to empty.");
			Map<String, String> allInstalledAssets = null;
			if (type.equals(Asset.TYPE.FEATURE)) {
				allInstalledAssets = data.getInstalledFeatures(job);
			} else if (type.equals(Asset.TYPE.ADDON)) {
				allInstalledAssets = data.getInstalledFeatureCollections(job);
			}
			
			if (allInstalledAssets != null && !allInstalledAssets.isEmpty()) {
			    Constants.logger.warning(Messages.bind(Messages.MSG_WARNING_NOT_APPLICABLE_ASSET, getSymbolicName(allInstalledAssets.keySet())));
			}
		} else {
			Constants.logger.debug(className + " - validate(IAgentJob job, TYPE type) : user property is specified.");
			/* user property is specified, verify it */
			String [] assets = userPropertyAsset.split(",");
			
			for (String asset : assets) {
				// Skips empty entries such as the one between the commas in "a,,b".
				if (asset == null || asset.isEmpty()) continue;
				Constants.logger.debug(className + " - validate(IAgentJob job, TYPE type) : Verifying asset : " + asset);
				boolean applicable = false;
				for (Asset applicableAsset : applicableAssets) {
					Constants.logger.debug(className + " - validate(IAgentJob job, TYPE type) : Comparing with applicableAsset : " + applicableAsset.getProvidedFeature());
					if ((applicableAsset.getShortName() != null && applicableAsset.getShortName().equals(asset)) || (applicableAsset.getProvidedFeature().equals(asset))) {
						// Matching feature or short name
						applicable = true;
						// A missing repository is shown as empty text in the selection message.
						String repo = (applicableAsset.getRepository() == null) ? "" : applicableAsset.getRepository();
						Constants.logger.info(Messages.bind(Messages.MSG_ASSET_SELECTED, applicableAsset.getShortName(), repo));
						break;
					}
				}
				
				if (applicable == false) {
					//return the error if specified asset is not available in applicable assets
					return Messages.bind(Messages.MSG_ERROR_FAILED_INSTALL_NOT_AVAILABLE_FEATURES, asset, userProp);
				}
			}
		}
		
		return null;
	}


	/**
	 * Joins the names with commas: {"a","b"} gives "a,b" in set iteration order, and an empty set
	 * gives "".
	 */
	private String getSymbolicName(Set<String> assets) {
		Constants.logger.debug(className + " - getSymbolicName(Set<String> assets) ");
		String assetList = "";
		
		for (String asset : assets) {
			assetList += asset + ",";
		}
		
		//Remove last "," 
		if (assetList.endsWith(",")) {
			assetList = assetList.substring(0, assetList.length() - 1);
		}
		
		return assetList;
	}
}
