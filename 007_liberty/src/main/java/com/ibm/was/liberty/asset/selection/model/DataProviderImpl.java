/*
 * Keeps, for each installation profile, the repositories connected for an install job and the
 * assets loaded from them, and answers selection queries over those assets. A static map shared by
 * all instances ties each ProfileData to its loaded assets, which are grouped under string keys; a
 * null value marks a profile that is registered but not yet loaded. Callers connect first
 * (on-premise, Liberty and the offering's IM repository) and then call loadAssets. Only after that
 * do the filtering, size, license and user-property methods give real results; before it they
 * return empty results or false. Choices are written back to the job as user data under keys such
 * as user.feature, user.addon and user.accept.license. Installed-feature lookups go through the
 * install kernel helper of a ProfileData built from the job.
 */
package com.ibm.was.liberty.asset.selection.model;

import com.ibm.cic.agent.core.api.IAgentJob;
import com.ibm.was.liberty.asset.selection.Constants;
import com.ibm.was.liberty.asset.selection.Utils;
import com.ibm.was.liberty.asset.selection.model.asset.Asset;
import com.ibm.was.liberty.asset.selection.model.asset.Asset.INSTALLEDTO;
import com.ibm.was.liberty.asset.selection.model.asset.Asset.STATE;
import com.ibm.was.liberty.asset.selection.model.asset.Asset.TYPE;
import com.ibm.was.liberty.asset.selection.model.repository.IMEmbeddedRepository;
import com.ibm.was.liberty.asset.selection.model.repository.LibertyRepository;
import com.ibm.was.liberty.asset.selection.model.repository.OnPremiseRepository;
import com.ibm.was.liberty.asset.selection.model.repository.Repository;
import com.ibm.was.liberty.im.utils.CredentialUtils;
import com.ibm.ws.massive.RepositoryBackendIOException;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

/** 
 * Implementation of main data model to provide list of features or addons for customer 
 * selection.
 */
public class DataProviderImpl  implements DataProvider {
	private String className = DataProviderImpl.class.getName();
	/**
	 * Static, so it is shared by every instance: each known profile maps to its loaded assets,
	 * grouped by asset key. A null value means the profile was registered by a connect, listener
	 * or flag call but no load has stored assets for it yet; isLoaded relies on that difference.
	 * Entries are found through getProfileData's matching against the job, not by map lookup on
	 * the job itself.
	 */
	private static Map<ProfileData, Map<String, Collection<Asset>>> assets = null;
	
    /**
     * Creates the shared map only on first construction, so later instances see the profiles and
     * assets registered by earlier ones.
     */
    public DataProviderImpl() {
    	if (assets == null)
    		assets = new HashMap<ProfileData, Map<String, Collection<Asset>>>();
    }
    
    /**
     * Reports the repository kinds the job's profile is connected to by handing its repository
     * list to Repository.getConnectionTypes; an unknown profile is passed on as null rather than
     * as an empty list.
     */
    @Override
    public Set<DataProvider.CONNECTIONTYPE> getConnectionTypes(IAgentJob job) {
    	Constants.logger.debug(className + " - getConnectionTypes(IAgentJob job)");
    	ProfileData profileData = getProfileData(job);
    	
    	if (profileData == null) {
    		Constants.logger.debug(className + " - connectDefault(IAgentJob job) : No connections.");
    		return Repository.getConnectionTypes(null);
    	}
    	
    	return Repository.getConnectionTypes(profileData.getRepositories());
    }
    
    /**
     * Tries each requested kind in the fixed order on-premise, Liberty, IM embedded, and attempts
     * each requested kind even after another fails. Returns true when at least one of them
     * connected, so the result alone does not tell which kinds failed; getConnectionTypes reports
     * that.
     */
    @Override
    public boolean connect(IAgentJob job, Set<DataProvider.CONNECTIONTYPE> types) {
    	Constants.logger.debug(className + " - connect(IAgentJob job, Set<CONNECTIONTYPE> type)");
    	boolean connectedOnPremise = false;
    	boolean connectedLiberty   = false;
    	boolean connectedDefault   = false;
    	
    	if (types.contains(CONNECTIONTYPE.ONPREMISE)) {
    		connectedOnPremise = connectOnPremiseRepository(job);
    	}
    	if (types.contains(CONNECTIONTYPE.LIBERTY)) {
    	    connectedLiberty = connectLibertyRepository(job);
    	}
    	if (types.contains(CONNECTIONTYPE.IMEMBEDDED)) {
    	    connectedDefault = connectDefault(job);
    	}
    
    	return connectedDefault || connectedLiberty || connectedOnPremise;
    }
    
    /**
     * Always requests the on-premise and IM embedded repositories, and the Liberty repository only
     * as the job's user data allows.
     */
    @Override
    public boolean connectAll(IAgentJob job) {
    	Constants.logger.debug(className + " - connectAll(IAgentJob job)");	
        String useLibertyRepo = ProfileData.getUserData(job, "user.useLibertyRepository");	
    	Set<CONNECTIONTYPE> types = new HashSet<CONNECTIONTYPE>();
    	types.add(CONNECTIONTYPE.ONPREMISE);
    	types.add(CONNECTIONTYPE.IMEMBEDDED);
    	
    	// Liberty is included when the property is unset or parses as true; any other value, for
    	// example "false" or "no", leaves it out, because Boolean.parseBoolean accepts only "true"
    	// in any letter case.
    	if (useLibertyRepo == null  || Boolean.parseBoolean(useLibertyRepo)) 
        	types.add(CONNECTIONTYPE.LIBERTY);
    	
    	return connect(job, types);
    }
    
    /**
     * Connects the offering's own IM repository, registering the profile first if needed, and
     * returns true at once when an IM embedded repository is already in the list. The location
     * taken from the offering is tried first, and the one found among the listed repositories only
     * when that fails; either may be null, which connectToIMRepo reports as failure.
     */
    @Override
    public boolean connectDefault(IAgentJob job) {
    	Constants.logger.debug(className + " - connectDefault(IAgentJob job)");
    	ProfileData profileData = initProfileData(job);    	
    	
    	if (!isConnected(profileData, CONNECTIONTYPE.IMEMBEDDED)) {
    		// Connect to the default IM repository    		
    		String repo = Utils.getOfferingRepositoryLocation(job.getOffering());
        	Constants.logger.debug(className + " : connectToIMRepo(IAgentJob job) - IM repository :" + repo);
    		// On success connectToIMRepo adds the repository to the profile and records the
    		// location itself, so nothing more is stored here.
    		boolean result = connectToIMRepo(job, profileData, repo); 
        	if (!result) {
    			repo = Utils.getOfferingRepositoryLocationFromListedRepositories(job.getOffering());
        		Constants.logger.debug(className + " : connectToIMRepo(IAgentJob job) - IM repository from listed repositories :" + repo);
        		result = connectToIMRepo(job, profileData, repo);
        	}
    		
        	return result;
    	}
		
		return true;
    }
    
    /**
     * Adds the new Liberty repository to the profile's list only when connect succeeds, so a
     * failed attempt leaves the list unchanged and a later call tries again.
     */
    @Override
    public boolean connectLibertyRepository(IAgentJob job) {
    	Constants.logger.debug(className + " - connectLibertyRepository(IAgentJob job)");
    	ProfileData profileData = initProfileData(job);    	
    	
    	if (!isConnected(profileData, CONNECTIONTYPE.LIBERTY)) {
    		Repository libertyRepo = new LibertyRepository(null); 
        	if (libertyRepo.connect()) {
        		Constants.logger.debug(className + " : connectLibertyRepository() - Connected to the Liberty repository.");
    			profileData.getRepositories().add(libertyRepo);
    			return true;
        	}
        	else 
        		Constants.logger.debug(className + " : connectLibertyRepository() - Could not connect to the Liberty default repository.");
        	
        	return false;
    	}
    	else 
    		return true;
    }
    
    /**
     * Filters the configured repository locations down to on-premise ones, then connects a single
     * OnPremiseRepository covering them. Because of the short-circuit in the condition, connect is
     * not called at all when no location qualified.
     */
    @Override
    public boolean connectOnPremiseRepository(IAgentJob job) {
       	Constants.logger.debug(className + " - connectOnPremiseRepository(IAgentJob job)");
    	ProfileData profileData = initProfileData(job);    	
    	
    	if (!isConnected(profileData, CONNECTIONTYPE.ONPREMISE)) {
    		Collection<String> repositories = Utils.getRepositories();
    		Collection<String> connectedOnPremiseRepositories = getOnPremiseRepository(job, repositories); 
    		Repository onPremiseRepo = new OnPremiseRepository(null); 
    		
        	if (connectedOnPremiseRepositories.size() > 0 && onPremiseRepo.connect()) {
        		// Credentials are looked up only for the accepted locations, not for those skipped
        		// or rejected by getOnPremiseRepository.
        		onPremiseRepo.setLoginInfo(CredentialUtils.getLoginInfo(connectedOnPremiseRepositories));
    			profileData.getRepositories().add(onPremiseRepo);

    			// The accepted locations are joined with commas and kept on the job, for example
    			// ["/r1", "/r2"] becomes "/r1,/r2".
    			ProfileData.setUserData(job, "user.internal.use.only.wlp.repository", Utils.getString(connectedOnPremiseRepositories, ","));
    			
        		return true;       		
        	}
        	else 
        		Constants.logger.debug(className + " : connectOnPremiseRepository() - Could not connect to the on-premise repository.");
        	
        	return false;
    	}
    	else 
    		return true;
    }

    /**
     * Loads assets of one type from every connected repository into the shared map. Returns false
     * with nothing changed when no profile or no repository is known, or when the backend throws.
     * The early true needs both a stored entry and every repository reporting the type as loaded;
     * otherwise the profile's entry is replaced wholesale by what getRepositoryAssets returns.
     */
    @Override
	public boolean loadAssets(IAgentJob job, TYPE type) {
       	Constants.logger.debug(className + " - loadAssets(IAgentJob job, TYPE type)");
    	ProfileData profileData = getProfileData(job);

    	if (profileData == null || profileData.getRepositories().size() == 0) {
    		Constants.logger.debug(className + " : loadAssets(IAgentJob job, TYPE type) - No repository is connected.");
    		return false;
    	}
    	
    	if (isLoaded(job) && Repository.allRepositoriesLoaded(profileData.getRepositories(), type)) {
    		Constants.logger.debug(className + " : loadAssets(IAgentJob job, TYPE type) - It has been loaded.");
    		return true;
    	}
    	
    	try {
    	    Map<String, Collection<Asset>> repositoryAssets = Repository.getRepositoryAssets(profileData.getRepositories(), profileData, type);
   		    // The key is the ProfileData instance found above, so put replaces that profile's
   		    // earlier entry instead of adding a second one.
   		    assets.put(profileData, repositoryAssets);
    	}
    	catch (RepositoryBackendIOException e) {
    		Constants.logger.debug(className + " - loadAssets(IAgentJob job, TYPE type) : RepositoryBackendException");
    		Constants.logger.debug(Utils.getExceptionStackTrace(e));
    		return false;
    	}

    	return true;
	}
    
    /**
     * Attempts every type even after one fails and returns false if any failed; an empty set
     * returns true without loading anything.
     */
    @Override
    public boolean loadAssets(IAgentJob job, Set<TYPE> types) {
       	Constants.logger.debug(className + " - loadAssets(IAgentJob job, Set<TYPE> types)");
       	boolean success = true;
       	
       	for (TYPE type : types) {
       		if (!loadAssets(job, type)) {
       			Constants.logger.debug(className + " - loadAssets(IAgentJob job, Set<TYPE> types) : Failed to load assets for asset type " + type.toString());
       			success = false;
       		}      			
       	}
       	
       	return success;
    }
    
    /**
     * Sets the flag only on assets that are SELECTED at the time of the call; assets selected
     * later keep their own flag. Does nothing before assets are loaded.
     */
    @Override
	public void setLicenseAcceptance(IAgentJob job, boolean agree) {
       	Constants.logger.debug(className + " - setLicenseAcceptance(IAgentJob job, boolean agree)");

       	if (isLoaded(job)) {
	    	List<Asset> assets = getApplicableAssets(job, STATE.SELECTED, TYPE.ALL);

	    	for (Asset asset : assets) {
	    		Constants.logger.debug(className + " - setLicenseAcceptance(IAgentJob job, boolean agree) : asset = " + asset.getProvidedFeature() + " license acceptance = " + agree);
	    	    asset.setAcceptedLicense(agree);
	    	}
       	}
	}
    
    /**
     * True only when assets are loaded, at least one is selected and every selected asset has
     * accepted its license; an empty selection counts as not accepted. Example: with three
     * selected assets of which the second is unaccepted, the loop returns false at the second.
     */
    @Override
	public boolean getLicenseAcceptance(IAgentJob job) {
       	Constants.logger.debug(className + " - getLicenseAcceptance()");

       	if (isLoaded(job)) {
 	    	List<Asset> assets = getApplicableAssets(job, STATE.SELECTED, TYPE.ALL);

	    	if (assets == null || assets.isEmpty()) {
	    	   	Constants.logger.debug(className + " - getLicenseAcceptance() : No applicable assets.");
	    	   	return false;
	    	}
	    	
	    	for (Asset asset : assets) {
	    		Constants.logger.debug(className + " - getLicenseAcceptance(IAgentJob job) : asset = " + asset.getProvidedFeature() + " license acceptance = " + asset.isAcceptedLicense());
	    	    if (!asset.isAcceptedLicense())
	    	    	return false;
	    	}
	    	
	    	return true;
       	}
       	
       	return false;
	}
    
    /**
     * Removes the whole profile entry, not just its assets, so the repositories, listener, skip
     * flag and skipped-repository list held on that ProfileData are no longer found here. The next
     * connect call registers a fresh ProfileData with no repositories.
     */
    @Override
    public void unloadAssets(IAgentJob job) {
       	Constants.logger.debug(className + " - unloadAssets(IAgentJob)");

       	if (assets == null || assets.isEmpty()) {
       		return;
       	}

       	ProfileData data = getProfileData(job);
       	if (data == null) 
       		return;

       	assets.remove(data);
    }
    
    /**
     * Returns the assets stored under the profile's target asset key, filtered by type, or an
     * empty list when nothing is loaded. For TYPE.ALL the stored collection itself is returned
     * rather than a copy, so a caller that changes that list changes the cached assets.
     */
    @Override
	public List<Asset> getApplicableAssets(IAgentJob job, TYPE type) {  	
       	Constants.logger.debug(className + " - getApplicableAssets(IAgentJob job, TYPE type) : type = " + type.toString());
       	ArrayList<Asset> applicableAssets = new ArrayList<Asset>();	
       	
       	if (!isLoaded(job)) {
       		Constants.logger.debug(className + " - getApplicableAssets(IAgentJob job, TYPE type) : Assets are not loaded.");
       		return applicableAssets;
       	}
       	
       	// Each getProfileData call here and below rescans the map and may replace the profile's
       	// job.
       	Map<String, Collection<Asset>> profileDataAssets = assets.get(getProfileData(job));
       	if (profileDataAssets == null) {
       		Constants.logger.debug(className + " - getApplicableAssets(IAgentJob job, TYPE type) : Cannot locate the assets.");
       		return applicableAssets;
       	}
       	
       	if (type.equals(TYPE.ALL)) return (ArrayList<Asset>) profileDataAssets.get(getProfileData(job).getTargetAssetKey());

    	// The asset's type must equal the requested one exactly; ALL has been handled above and
    	// never reaches this comparison.
    	for (Asset asset : profileDataAssets.get(getProfileData(job).getTargetAssetKey())) {  		
    		if (asset.getType().equals(type)) {
    			Constants.logger.debug(className + " - getApplicableAssets(IAgentJob job, TYPE type) : Found applicable asset = " + asset.getProvidedFeature());
    			applicableAssets.add(asset);
    		}
    	}
    	
    	return applicableAssets;
    }
	
    /**
     * Concatenates the per-type lists in the set's iteration order; an asset matching two
     * requested types, for example ALL and FEATURE, appears twice.
     */
    @Override
	public List<Asset> getApplicableAssets(IAgentJob job, Set<TYPE> types) {  	
       	Constants.logger.debug(className + " - getApplicableAssets(IAgentJob job, Set<TYPE> types)");
       	ArrayList<Asset> applicableAssets = new ArrayList<Asset>();	
       	
       	for (TYPE type : types) {
       		applicableAssets.addAll(getApplicableAssets(job, type));
       	}

    	return applicableAssets;
    }
    
    /**
     * Lists installed features or feature collections that no loaded asset provides, keyed by
     * feature name as compared with getProvidedFeature. Example: installed {a, b, c} with
     * applicable assets providing a and c leaves {b}. A scratch install, where the profile has no
     * current version, and an unloaded profile both give an empty map.
     */
    @Override
    public Map<String, String> getNotApplicableAssets(IAgentJob job, TYPE type) {  	
       	Constants.logger.debug(className + " - getNotApplicableAssets(IAgentJob job, TYPE type) : type = " + type.toString());
       	Map<String, String> notApplicableAssets = new HashMap<String, String>();	
       	
       	if (!isLoaded(job)) {
       		Constants.logger.debug(className + " - getNotApplicableAssets(IAgentJob job, TYPE type) : Assets are not loaded.");
       		return notApplicableAssets;
       	}
       	
    	// isLoaded has just found a profile, so getProfileData does not return null here.
    	if (getProfileData(job).getCurrentVersion() == null) {
           	Constants.logger.debug(className + " - getNotApplicableAssets(IAgentJob job, TYPE type) : It is a scratch install and has no not applicabe assets.");
       		return notApplicableAssets;
    	}

       	
    	Collection<Asset> applicableAssets = getApplicableAssets(job, type);
	
    	// FEATURE draws on installed features, ADDON on installed feature collections and ALL on
    	// both; any other type starts from an empty map and so yields an empty result.
    	if (type.equals(TYPE.FEATURE)) {
    		notApplicableAssets.putAll(getInstalledFeatures(job));
    	}
    	else if (type.equals(TYPE.ADDON)) {
    		notApplicableAssets.putAll(getInstalledFeatureCollections(job));
    	}
    	else if (type.equals(TYPE.ALL)) {
    		notApplicableAssets.putAll(getInstalledFeatures(job));
    		notApplicableAssets.putAll(getInstalledFeatureCollections(job));
    	}
    	
    	// compare to find out not applicable assets
    	for (Asset applicableAsset : applicableAssets) {
    		if(notApplicableAssets.containsKey(applicableAsset.getProvidedFeature())) {
    			Constants.logger.debug(className + " - getNotApplicableAssets(IAgentJob job, TYPE type) : Found applicable asset = " + applicableAsset.getProvidedFeature());
    			notApplicableAssets.remove(applicableAsset.getProvidedFeature());
    		}
    	}

    	return notApplicableAssets;
    }
	
    /**
     * Merges the per-type maps; a name reported for several types keeps the value from the type
     * iterated last.
     */
    @Override
    public Map<String, String> getNotApplicableAssets(IAgentJob job, Set<TYPE> types) {  	
       	Constants.logger.debug(className + " - getNotApplicableAssets(IAgentJob job, Set<TYPE> types)");
       	Map<String, String> notApplicableAssets = new HashMap<String, String>();	
       	
       	for (TYPE type : types) {
       		notApplicableAssets.putAll(getNotApplicableAssets(job, type));
       	}

    	return notApplicableAssets;
    }
	
    /**
     * Clears the repository list but keeps the profile entry and its loaded assets, so isLoaded
     * stays true and the query methods still answer from the cached assets afterwards.
     */
    @Override
	public void disconnect(IAgentJob job) {
       	Constants.logger.debug(className + " - disconnect()");
       	ProfileData data = getProfileData(job);
       	if (data != null)
       	    data.getRepositories().clear();
	}

    /**
     * Searches each type separately and concatenates the results, so an asset can appear more than
     * once when the types overlap.
     */
    @Override
	public List<Asset> getApplicableAssets(IAgentJob job, String searchString, Set<TYPE> types) {
       	Constants.logger.debug(className + " - getApplicableAssets(IAgentJob job, String searchString, Set<TYPE> types) : search string = " + searchString);
    	List<Asset> matchedAssets = new ArrayList<Asset>();
	
    	for (TYPE type : types) {
        	matchedAssets.addAll(getApplicableAssets(job, searchString, type));
    	}
    	
    	return matchedAssets;
	}
    
    /**
     * Matches assets whose display name, description or short name contains any
     * whitespace-separated word of the search string, ignoring case. Each word is quoted so regex
     * characters in it are taken literally, and .* pads both sides because String.matches must
     * match the whole text. Example: "servlet JSP" becomes (?i).*( quoted servlet | quoted JSP
     * ).*, which matches a description containing "jsp".
     */
    @Override
	public List<Asset> getApplicableAssets(IAgentJob job, String searchString, TYPE type) {
       	Constants.logger.debug(className + " - getApplicableAssets(IAgentJob job, String searchString, TYPE type) : search string = " + searchString);    	
    	String[] searchWords = searchString.split("\\s+"); // split by space


		List<Asset> applicableAssets = getApplicableAssets(job, type);
		
    	List<Asset> matchedAssets = new ArrayList<Asset>();
    	String newSearchString = "(?i).*"; // ignore case
    	int nToken = searchWords.length;
    	
    	if (nToken > 1) {
        	newSearchString += "(";
    		StringBuffer buf = new StringBuffer();
    		for (int i=0; i < nToken; i++) {
    			buf.append(Pattern.quote(searchWords[i]));
    			if (i < nToken -1) 
    				buf.append("|");
    		}
    		newSearchString += buf.toString() + ").*";
    	}
    	else
    		newSearchString += Pattern.quote(searchString) + ".*";
    	
		// Null fields are skipped rather than matched, so an asset whose three fields are all null
		// never matches.
		for (Asset asset : applicableAssets) {
			if ((asset.getDisplayName() != null && asset.getDisplayName().matches(newSearchString)) 
				|| ((asset.getDescription() != null) && asset.getDescription().matches(newSearchString))
				|| ((asset.getShortName() != null) && asset.getShortName().matches(newSearchString))) {
				Constants.logger.debug(className + " - getApplicableAssets(IAgentJob job, String searchString, TYPE type) : Found matched asset = " + asset.getProvidedFeature());
				matchedAssets.add(asset);
			}		
		}
    	
    	return matchedAssets;
    }
    
    /**
     * Keeps the loaded assets of the given type whose state equals the requested one; an unloaded
     * profile gives an empty list.
     */
    @Override
	public List<Asset> getApplicableAssets(IAgentJob job, STATE state, TYPE type) {  	
 	   	Constants.logger.debug(className + " - getApplicableAssets(IAgentJob job, STATE state, TYPE type)");

    	List<Asset> applicableAssets = getApplicableAssets(job, type);
    	List<Asset> matchedAssets = new ArrayList<Asset>();
    	
    	
    	// The null check covers the TYPE.ALL path, which hands back the map's value for the target
    	// key directly.
    	if (applicableAssets != null) {
			for (Asset asset : applicableAssets) {
				if (asset.getState().equals(state)) {
					matchedAssets.add(asset);
				}
			}
    	}
    	
	    return matchedAssets;
    }
    
    /**
     * Keeps loaded assets of the type that are installed and whose install target equals
     * installedTo; an asset that is not installed is dropped before its target is read.
     */
    @Override
	public List<Asset> getInstalledApplicableAssets(IAgentJob job, INSTALLEDTO installedTo, TYPE type) {  	
 	   	Constants.logger.debug(className + " - getInstalledApplicableAssets(IAgentJob job, STATE state, INSTALLEDTO installedTo, TYPE type)");

 	   	List<Asset> applicableAssets = getApplicableAssets(job, type);
	   	List<Asset> matchedAssets = new ArrayList<Asset>();
    	
		for (Asset asset : applicableAssets) {
			if (asset.isInstalled() && asset.getInstalledTo().equals(installedTo)) {
				Constants.logger.debug(className + " - getInstalledApplicableAssets(IAgentJob job, STATE state, INSTALLEDTO installedTo, TYPE type) : Found matched asset = " + asset.getProvidedFeature());
				matchedAssets.add(asset);
			}
		}
    	
	    return matchedAssets;
    }

    /**
     * Unlike the applicable lookups, this starts from what the install kernel reports as installed
     * and keeps those assets whose provided feature is in the not-applicable map for the type. For
     * a scratch install or an unloaded profile that map is empty, so the result is empty too.
     */
    @Override
	public List<Asset> getInstalledNotApplicableAssets(IAgentJob job, TYPE type) {  	
 	   	Constants.logger.debug(className + " - getInstalledNotApplicableAssets(IAgentJob job, TYPE type)");

 	   	Map<String, String> notApplicableAssets = getNotApplicableAssets(job, type);
 	   	List<Asset> installedAssets = getInstalledAssets(job);
	   	List<Asset> installedNotApplicableAssets = new ArrayList<Asset>();
    	
		for (Asset asset : installedAssets) {
			if ((type.equals(TYPE.ALL) || asset.getType().equals(type)) && notApplicableAssets.containsKey(asset.getProvidedFeature())) {
				Constants.logger.debug(className + " - getInstalledNotApplicableAssets(IAgentJob job, TYPE type) : Found matched asset = " + asset.getProvidedFeature());
				installedNotApplicableAssets.add(asset);
			}
		}
    	
	    return installedNotApplicableAssets;
    }
    
    
    /**
     * Concatenates the per-type results in set order; overlapping types repeat assets.
     */
    @Override
	public List<Asset> getApplicableAssets(IAgentJob job, STATE state, Set<TYPE> types) {  	
 	   	Constants.logger.debug(className + " - getApplicableAssets(IAgentJob job, STATE state, Set<TYPE> types)");
    	List<Asset> matchedAssets = new ArrayList<Asset>();
    	
    	for (TYPE type : types) {
    		matchedAssets.addAll(getApplicableAssets(job, state, type));
    	}
    	
	   	return matchedAssets;
    }
 
    /**
     * Empties the feature, add-on and license choices on the job and records whether the Liberty
     * repository should be used; connectAll reads that last value back.
     */
    @Override
	public void resetUserProperties(IAgentJob job, boolean bUseLibertyRepository) {
    	Constants.logger.debug(className + " - resetUserProperties(IAgentJob job) for job = " + job.getAssociatedProfile().getProfileId());
    	
    	ProfileData.setUserData(job, "user.feature", "");
    	ProfileData.setUserData(job, "user.addon", "");
    	ProfileData.setUserData(job, "user.accept.license", "");
    	ProfileData.setUserData(job, "user.useLibertyRepository", Boolean.toString(bUseLibertyRepository));
    }
    
    /**
     * Builds a fresh ProfileData from the job on each call instead of using the registered one, so
     * it works before any connect. Installed features, limited by the offering's core features,
     * come first, and installed add-ons are appended to that same list.
     */
    @Override
    public List<Asset> getInstalledAssets(IAgentJob job) {
    	Constants.logger.debug(className + " - getInstalledAssets(IAgentJob job)");
    	ProfileData profileData = new ProfileData(job);
    	
        List<Asset> installedFeatures = profileData.getInstallKernelHelper().getInstalledFeatureAssets(profileData.getOfferingCoreFeatures());
        List<Asset> installedAddons = profileData.getInstallKernelHelper().getInstalledAddonAssets();
        installedFeatures.addAll(installedAddons);
        
        return installedFeatures;
    }
    
    /**
     * Asks the install kernel helper of a freshly built ProfileData for installed features,
     * passing the offering's core features; this map seeds getNotApplicableAssets for FEATURE.
     */
    @Override
    public Map<String, String> getInstalledFeatures(IAgentJob job) {
    	Constants.logger.debug(className + " - getInstalledFeatures(IAgentJob job)");
    	ProfileData profileData = new ProfileData(job);
    	
    	return profileData.getInstallKernelHelper().getInstalledFeatures(profileData.getOfferingCoreFeatures());
    }
 
    /**
     * Returns installed add-on feature collections the same way; this map seeds
     * getNotApplicableAssets for ADDON.
     */
    @Override
    public Map<String, String> getInstalledFeatureCollections(IAgentJob job) {
    	Constants.logger.debug(className + " - getInstalledFeatureCollections(IAgentJob job)");
    	ProfileData profileData = new ProfileData(job);
       
    	return profileData.getInstallKernelHelper().getInstalledAddonFeatures();
    }
    
    /**
     * Writes a raw value for one type into job user data, and only after assets are loaded.
     * FEATURE and ADDON each own one key; ALL gets false because it has no single key.
     */
    @Override
    public boolean setUserProperties(IAgentJob job, TYPE type, String value) {
        	Constants.logger.debug(className + " - setUserProperties(IAgentJob job, TYPE type, String value) for job = " + job.getAssociatedProfile().getProfileId());            
        	if (!isLoaded(job)) {
        		Constants.logger.debug(className + " - setUserProperties(IAgentJob job, TYPE type, String value) : Assets are not initialized.");        		
        		return false;
        	}
        	
        	switch(type) {
        	case FEATURE:
            	Constants.logger.debug(className + " - setUserProperties(IAgentJob job, TYPE type, String value): " + "user.feature" + "=" + value); 
	    		ProfileData.setUserData(job, "user.feature", value);
	    		return true;
	    	case ADDON:
            	Constants.logger.debug(className + " - setUserProperties(IAgentJob job, TYPE type, String value): " + "user.addon" + "=" + value);
	    		ProfileData.setUserData(job, "user.addon", value);
	    		return true;
	    	case ALL:
            	Constants.logger.debug(className + " - setUserProperties(IAgentJob job, TYPE type, String value) : Cannot set all.");
	    		return false;
	    	default:
            	Constants.logger.debug(className + " - setUserProperties(IAgentJob job, TYPE type, String value) : Invalid type :" + type.toString());  
	        	return false;
        	}
        	
    }
    
    /**
     * Writes the current selection back to the job: selected features except those already
     * installed to USR, every selected add-on, and whether every selected asset has accepted its
     * license. Returns false and writes nothing when assets are not loaded.
     */
    @Override
    public boolean setUserProperties(IAgentJob job) {
     	Constants.logger.debug(className + " - setUserProperties(IAgentJob job) for job = " + job.getAssociatedProfile().getProfileId());
     	
     	if (!isLoaded(job)) {
     		Constants.logger.debug(className + " - setUserProperties(IAgentJob job) : Assets are not initialized.");
     		return false;
     	}
    	
     	List<Asset> selectedFeatures = getApplicableAssets(job, STATE.SELECTED, TYPE.FEATURE);
     	List<Asset> selectedAddOn = getApplicableAssets(job, STATE.SELECTED, TYPE.ADDON);
	    List<Asset> filteredFeatures = new ArrayList<Asset> ();
    	
	    // Skip features that are already installed to USR
    	for (Asset asset : selectedFeatures) {
    		if (asset.isInstalled() && asset.getInstalledTo().equals(INSTALLEDTO.USR)) 
    				continue;
    		else {
            	Constants.logger.debug(className + " - setUserProperties(IAgentJob job) : Not installed and core asset = " + asset.getProvidedFeature());
            	filteredFeatures.add(asset);
    		}
    	}
 
     	Constants.logger.debug(className + " - setUserProperties(IAgentJob job) : " + "user.feature" + "=" + Asset.convertToAssetUserProperty(filteredFeatures));
     	Constants.logger.debug(className + " - setUserProperties(IAgentJob job) : " + "user.addon" + "=" + Asset.convertToAssetUserProperty(selectedAddOn));  
     	Constants.logger.debug(className + " - setUserProperties(IAgentJob job) : " + "user.accept.license" + "=" + Boolean.toString(getLicenseAcceptance(job))); 
	  
     	// getLicenseAcceptance looks at all selected assets, including USR-installed features left
     	// out of user.feature, so one of those with an unaccepted license still stores false.
     	ProfileData.setUserData(job, "user.feature", Asset.convertToAssetUserProperty(filteredFeatures));
     	ProfileData.setUserData(job, "user.addon", Asset.convertToAssetUserProperty(selectedAddOn));   	
     	ProfileData.setUserData(job, "user.accept.license", Boolean.toString(getLicenseAcceptance(job)));
    	
    	return true;
    }
    
    /**
     * Stores the flag on the profile, registering an unloaded profile entry first if none matches,
     * so the flag can be set before any connect.
     */
    @Override
    public void setSkipUseLibertyRepository(IAgentJob job, boolean skip) {
    	Constants.logger.debug(className + " - setSkipUseLibertyRepository(IAgentJob job, boolean skip) : skip = " + skip);
     	ProfileData data = getProfileData(job);
     	
     	if (data==null) {
     		data = new ProfileData(job);
     		assets.put(data, null);
     	}
     	
    	data.setSkipUseLibertyRepository(skip);
    }
    
    /**
     * False when no profile is registered, so an unknown job never skips the Liberty repository.
     */
    @Override
    public boolean skipUseLibertyRepository(IAgentJob job) {
    	Constants.logger.debug(className + " - shouldSkipLibertyRepository(IAgentJob job)");
     	ProfileData data = getProfileData(job);
     	
     	if (data!=null) {
         	Constants.logger.debug(className + " - skipUseLibertyRepository(IAgentJob job) : skip = " + data.skipUseLibertyRepository());
     		return data.skipUseLibertyRepository();
     	}
     	
    	return false;
    }
    
    /**
     * Sums the sizes of selected assets whose install target equals installedTo. Example: selected
     * sizes 10 and 20 for one target and 5 for another give 30 for the first.
     */
    @Override
	public long getTotalSize(IAgentJob job, STATE state, INSTALLEDTO installedTo) {
    	Constants.logger.debug(className + " - getTotalSize(IAgentJob job, STATE state, INSTALLEDTO installedTo) : installedTo = " + installedTo.toString());
		// Always sums the selected assets, whatever state is passed
		List<Asset> selectedAssets = getApplicableAssets(job, STATE.SELECTED, TYPE.ALL);
		
		long totalSize = 0;
		for (Asset asset : selectedAssets) {
			if (asset.getInstalledTo().equals(installedTo)) {
	        	Constants.logger.debug(className + " - getTotalSize(IAgentJob job, STATE state, INSTALLEDTO installedTo) : Asset = " + asset.getProvidedFeature() + " size = " + asset.getSize());

				totalSize += asset.getSize();
			}
		}
		
    	Constants.logger.debug(className + " - getTotalSize(IAgentJob job, STATE state, INSTALLEDTO installedTo) : Totoal size = " + totalSize);	
    			
		return totalSize;
	}
    
    /**
     * Sums sizes over every loaded asset in the given state; unlike the overload above, the state
     * argument is used and no install target filter applies. An unloaded profile gives 0.
     */
    @Override
    public long getTotalSize(IAgentJob job, STATE state) {
	   	Constants.logger.debug(className + " - getTotalSize(IAgentJob job, STATE state)");
		List<Asset> selectedAssets = getApplicableAssets(job, state, TYPE.ALL);
		
		long totalSize = 0;
		for (Asset asset : selectedAssets) {
        	Constants.logger.debug(className + " - getTotalSize(IAgentJob job, STATE state) : Asset = " + asset.getProvidedFeature() + " size = " + asset.getSize());
			totalSize += asset.getSize();
		}
		
    	Constants.logger.debug(className + " - getTotalSize(IAgentJob job, STATE state) : Total size = " + totalSize);	
    			
		return totalSize;
	}
    
    /**
     * A null job is ignored. Otherwise the listener is stored on the matching profile, created and
     * registered unloaded if needed, so a later fireEventListener for the same job reaches it.
     */
    @Override
    public void setEventListener(IAgentJob job, EventListener ev) {
    	Constants.logger.debug(className + " - setEventListner(IAgentJob job, EventListener ev)");
    	if (job == null) {
    		Constants.logger.debug(className + " - setEventListner(IAgentJob job, EventListener ev) : job = null.");
    		return;
    	}
    		
     	ProfileData data = getProfileData(job);
     	if (data==null) {
     		data = new ProfileData(job);
     		assets.put(data, null);
     	}
     	
    	data.setListener(ev);
    }
    
    /**
     * Calls the stored listener once; when the profile or listener is missing it only logs.
     */
    @Override
    public void fireEventListener(IAgentJob job) {
    	Constants.logger.debug(className + " - fireEventListner(IAgentJob job)");     	
    	ProfileData data = getProfileData(job);
    	if (data == null) {
      		Constants.logger.debug(className + " - fireEventListener(IAgentJob job) : Event is not initialized.");    		
    		return;
    	}
    	
    	if (data.getListener() != null) {
      		Constants.logger.debug(className + " - fireEventListner(IAgentJob job, EventListener ev) successful");
    	    data.getListener().fireEvent();
    	}
    	else 
      		Constants.logger.debug(className + " - fireEventListner(IAgentJob job, EventListener ev) fail");
    }

    
    /*
     * 
     * Private methods
     * 
     */
    @Override
    public ProfileData getProfileData(IAgentJob job) {
       	// Finds the registered profile by testing each key with ProfileData.matchProfileData and
       	// returns the first match, so the cost grows with the number of profiles. Returns null
       	// when none matches; some callers then stop and others register a new profile.
       	Constants.logger.debug(className + " - getProfileData(IAgentJob job)");
       	
       	for (ProfileData profile : assets.keySet()) {
       		if (ProfileData.matchProfileData(profile, job)) {    
            	Constants.logger.debug(className + " - getProfileData(IAgentJob job) : Found the profile data : " + profile.getProfileId());
            	
            	// update job if necessary
            	if (profile.getInstallLocation() == null && job.getAssociatedProfile().getInstallLocation() != null) {
                	Constants.logger.debug(className + " - getProfileData(IAgentJob job) : Set job which includes install location " + job.getAssociatedProfile().getInstallLocation());       		
            		// A profile registered before the install location was known takes the newer
            		// job, so later calls on it see that location.
            		profile.setJob(job);
            	}
            	return profile;
       		}
       	}
       	
    	Constants.logger.debug(className + " - getProfileData(IAgentJob job) : Cannot found the profile data.");
       	return null;
    }
    
    /**
     * Loaded means a profile is registered and its map value is non-null; a profile added only by
     * a connect, listener or flag call has a null value and so is not loaded.
     */
    private boolean isLoaded(IAgentJob job) {
       	Constants.logger.debug(className + " - isLoaded(IAgentJob job)");    	
    	if (getProfileData(job) == null || assets.get(getProfileData(job))== null) {
    		Constants.logger.debug(className + " : isLoaded(IAgentJob job) -It is not loaded.");
    		return false;
    	}
    	
    	return true;
    } 
    
    /**
     * Fetches the offering's manifest from repo into a temporary file, deleted when the JVM exits,
     * and connects an IM embedded repository over it. A zip repo has the manifest extracted from
     * the archive; any other location has it downloaded. A failed connect after a non-empty
     * manifest returns false, while an empty manifest falls back to treating repo as a local IM
     * repository. I/O errors are logged and give false.
     */
    private boolean connectToIMRepo(IAgentJob job, ProfileData profileData, String repo) {
       	Constants.logger.debug(className + " - connectToIMRepo(IAgentJob job, ProfileData profileData)");   	
       	if (repo != null) {
       		try {
	   			File manifest = File.createTempFile(job.getOffering().getIdentity().getId(), ".manifest");
	   			manifest.deleteOnExit();

	        	Constants.logger.debug(className + " : connectToIMRepo(IAgentJob job) - Download manifest to :" + manifest.getAbsolutePath());
	        	if (Utils.isZipFile(new File (repo))) {
	         		Utils.unzip(repo, Utils.getOfferingManifestFileName(job.getOffering().getIdentity().getId(), job.getOffering().getVersion().toString()), manifest);
	        	}
	        	else {
		      		Utils.download(Utils.getOfferingManifest(repo, profileData.getProfileId() , job.getOffering().getIdentity().getId(), job.getOffering().getVersion().toString()), manifest);
	        	}
		   		
	   			// A zero length means neither the extraction nor the download wrote anything into
	   			// the temporary file.
	   			if (manifest.length() > 0) {
	   				
		        	Constants.logger.debug(className + " : connectToIMRepo(IAgentJob job) - manifest is downloaded.");
	   				Repository imRepo = new IMEmbeddedRepository(manifest.getAbsolutePath()); 
	   				if (imRepo.connect()) {	   	        		
	   		        	Constants.logger.debug(className + " : connectToIMRepo(IAgentJob job) - Connected to the default IM zip repository = " + imRepo.getRepository());
	   					profileData.getRepositories().add(imRepo);
	   					// The location recorded is the repo string that produced the manifest;
	   					// getConnectedOfferingRepositoryLocation returns it later.
	   					profileData.setConnectedOfferingRepositoryLocation(repo);
	   					return true;
	   				}
	   			}
	   			else {
	   				// No manifest obtained; try the location as a local IM repository
	   				return connectToLocalIMRepo(job, profileData, repo);
	   			}
       		}
       		catch (IOException e) {
       			Constants.logger.warning(Utils.getExceptionStackTrace(e));
	        	return false;
       		}
       	}
       	
       	return false;
    }

    /**
     * Connected means the list already holds a repository of that kind, as found by
     * Repository.getRepository; the connect methods use this to avoid adding a second one.
     */
    private boolean isConnected(ProfileData profileData, CONNECTIONTYPE type) {
    	Constants.logger.debug(className + " - isConnected(ProfileData profileData, CONNECTIONTYPE type)");    	
		if (Repository.getRepository(type, profileData.getRepositories()) != null) {
           	Constants.logger.debug(className + " : isConnected(ProfileData profileData, CONNECTIONTYPE type) - already connected to : " + type.toString());
    		return true;
		}
		
    	return false; 
    }
   

    /**
     * Resolves imRepo to a local folder, from a file URL or as a plain path, and connects an IM
     * embedded repository there only when the folder holds ESA content. A URL that cannot be
     * converted leaves the folder null, and the method returns false.
     */
    private boolean connectToLocalIMRepo(IAgentJob job, ProfileData profileData, String imRepo) {
    	Constants.logger.debug(className + " - connectToLocalIMRepo(IAgentJob job, ProfileData profileData, String imRepo)");
		File targetIMRepoFile = null;

		if (imRepo != null) {
			// Check if it is a file url	
			if (Utils.isFileURL(imRepo)) {
				try {
        			targetIMRepoFile = new File(new URL(imRepo).toURI());
        		}
        		catch (Exception e) {
        			Constants.logger.debug(className + " : connectToLocalIMRepo(IAgentJob job, ProfileData profileData, String imRepo) - Exception.");
        			Constants.logger.debug(Utils.getExceptionStackTrace(e));
        		}
			}
			else {
	    		targetIMRepoFile = new File(imRepo);
			}

			if (targetIMRepoFile !=null && targetIMRepoFile.exists()) {
				// check if it is an IM installation folder
    			if (new File (targetIMRepoFile, "files").exists()) {
    				// An IM installation folder keeps its content under files, so the search moves
    				// into that subfolder when it exists.
    				targetIMRepoFile = new File(targetIMRepoFile, "files");
    			}
    			
    			// When the folder has no ESA content, the profile's IM shared files folder takes
    			// its place if that exists; if it also lacks ESA content, the check below fails.
    			if (!Utils.containESA(targetIMRepoFile)) {
    	      		File imShared = Utils.getIMSharedFiles(profileData.getProfileId());
    	      		if (imShared != null && imShared.exists()) {
    	    			Constants.logger.debug(className + " : connectToLocalIMRepo(IAgentJob job) - Set IM local embedded repository to IM shared.");
    	    			targetIMRepoFile = imShared;				
    	    		}
    			}

    			Repository imRepoForTarget = new IMEmbeddedRepository(targetIMRepoFile.getAbsolutePath());
				if (Utils.containESA(targetIMRepoFile) && imRepoForTarget.connect()) {
	    			Constants.logger.debug(className + " : connectToLocalIMRepo(IAgentJob job) - Connected to the local IM default repository = " + imRepoForTarget.getRepository());
					profileData.getRepositories().add(imRepoForTarget);
					// The original imRepo string is recorded, not the resolved folder, so a switch
					// to the shared folder still reports the location the caller gave.
					profileData.setConnectedOfferingRepositoryLocation(imRepo);
					return true;
				}
			}			
		}

		return false;
    }
    
    /**
     * Returns the matching profile or registers a new one with a null asset value, marking it as
     * known but unloaded; each connect method goes through here so that new repositories have a
     * profile to be stored on.
     */
    private ProfileData initProfileData(IAgentJob job) {
       	Constants.logger.debug(className + " - initProfileData(IAgentJob job)");    	
    	ProfileData profileData = getProfileData(job);
    	if (profileData==null) {
        	Constants.logger.debug(className + " - connectLibertyRepository(IAgentJob job) : Create new profile data.");
    		profileData = new ProfileData(job);
        	assets.put(profileData, null);
    	}
    	
    	return profileData;
    }
    
    /**
     * Filters configured repository locations to on-premise ones. A trailing repository.config is
     * dropped so the folder is compared, for example "/r/repository.config" becomes "/r/". The
     * offering's own IM repository is skipped, remote locations are set aside when the proxy setup
     * is unsupported, and the rest are kept only if their repository.config names a type other
     * than Installation Manager. A failure to read one config drops that location without stopping
     * the loop.
     */
    @Override
    public Collection<String> getOnPremiseRepository(IAgentJob job, Collection<String> repositories) {
    	Constants.logger.debug(className + " - getOnPremiseRepository(Collection<String> repositories)");	
    	Collection<String> connectedOnPremiseRepositories = new ArrayList<String> ();
    	Collection<String> skippedOnPremiseRepositories = new ArrayList<String> ();
    	
		for (String repo : repositories) {
			if (repo.endsWith("repository.config")) {
				repo = repo.replace("repository.config", "");
			}
			if (repo.equals(job.getOffering().getRepository().getLocationStr())) {
		       	Constants.logger.debug(className + " - getOnPremiseRepository(IAgentJob job, Collection<String> repositories) : Skip IM offering repository : " + repo);
		       	continue;
			}

			// Skip remote repositories when the proxy configuration is not supported
			if (!(new File (repo)).exists()) {
				// The proxy check is made once per remote location; those set aside are collected
				// and stored on the profile rather than lost.
				boolean supported = CredentialUtils.checkSupportedProxy();
				
				if (!supported) {
       	            Constants.logger.debug(className + " - getOnPremiseRepository(IAgentJob job, Collection<String> repositories) : Not supported proxy configuration is detected. On premise repository will be skipped : " + repo);
       	            skippedOnPremiseRepositories.add(repo);
       	            continue;
				}

			}
			
	       	try {
				String repoConfig = Utils.getRepositoryConfigFile(repo);
				// A null config, or one with no repository.type entry, is rejected just like one
				// naming Installation Manager.
				if (repoConfig != null && repoConfig.contains("repository.type") && !repoConfig.contains("repository.type=Installation Manager")) {
			       	Constants.logger.debug(className + " - getOnPremiseRepository(IAgentJob job, Collection<String> repositories) : Connected to : " + repo);		
					connectedOnPremiseRepositories.add(repo);
				} else {
			       	Constants.logger.debug(className + " - getOnPremiseRepository(IAgentJob job, Collection<String> repositories) : It is not an on-premise repository : " + repo);		
				}
	       	}
	       	catch (Exception e) {
		       	Constants.logger.debug(className + " - getOnPremiseRepository(IAgentJob job, Collection<String> repositories) : Failed to connect : " + repo);		
		       	Constants.logger.debug(className + " - getOnPremiseRepository(IAgentJob job, Collection<String> repositories) : IOException : Failed to get repository.config." );
		       	Constants.logger.debug(Utils.getExceptionStackTrace(e));
	       	}
		}
		
		// update skipped on premise repositories
		setSkippedOnPremiseRepositories(job, skippedOnPremiseRepositories);

       	return connectedOnPremiseRepositories;
    	
    }
    
    /**
     * Replaces the profile's skipped list with this call's result, registering the profile if
     * needed; an empty collection therefore clears earlier skips.
     */
    private void setSkippedOnPremiseRepositories(IAgentJob job, Collection<String> repositories) {
       	Constants.logger.debug(className + " - setSkippedOnPremiseRepositories(IAgentJob job, Collection<String> repositories)");
    	
     	ProfileData data = getProfileData(job);
     	if (data==null) {
     		data = new ProfileData(job);
     		assets.put(data, null);
     	}
    
     	data.setSkippedOnPremiseRepositories(repositories);
    }
    
    /**
     * Null, not an empty collection, when no profile is registered.
     */
    @Override
    public Collection<String> getSkippedOnPremiseRepositories(IAgentJob job) {
        ProfileData data = getProfileData(job);
        if (data!=null) {
            return data.getSkippedOnPremiseRepositories();
        } else 
        	return null;
    }
    
    /**
     * Builds an ordered list without duplicates: first the comma-separated entries of user.feature
     * and then of user.addon, trimmed, minus blanks and the offering's runtime features, then the
     * provided feature of each selected loaded asset. Example: user.feature " a, ,b" gives a and
     * b. An asset is skipped when its short name is already in the set; otherwise its provided
     * feature name is added, and the set drops exact repeats.
     */
    @Override
    public List<String> getSelectedAssets(IAgentJob job) {
        Set<String> selected = new LinkedHashSet<String>();
        // the offering's core runtime features come with the offering, not from the repositories
        ProfileData data = getProfileData(job);
        // With no registered profile the core feature list is empty, so that rule filters nothing
        // out of the user data.
        String[] coreFeatures = data == null ? new String[0] : data.getTargetOfferingCoreFeatures();
        for (String key : new String[] {"user.feature", "user.addon"}) {
            String value = ProfileData.getUserData(job, key);
            if (value != null)
                for (String name : value.split(","))
                    if (!name.trim().isEmpty() && !Utils.isOfferingRuntimeFeature(coreFeatures, name.trim()))
                        selected.add(name.trim());
        }
        for (Asset asset : getApplicableAssets(job, STATE.SELECTED, TYPE.ALL))
            if (!selected.contains(asset.getShortName()))
                selected.add(asset.getProvidedFeature());
        return new ArrayList<String>(selected);
    }

    /**
     * Returns the location recorded by a successful IM connect, or null when no profile is
     * registered.
     */
    @Override
    public String getConnectedOfferingRepositoryLocation(IAgentJob job) {
        ProfileData data = getProfileData(job);
        if (data!=null) {
            return data.getConnectedOfferingRepositoryLocation();
        } else 
        	return null;
    }
}
