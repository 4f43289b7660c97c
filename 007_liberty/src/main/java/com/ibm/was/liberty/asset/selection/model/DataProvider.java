/*
 * Declares the operations of the asset selection data model, each taking the agent job so that one
 * implementation can keep separate state per profile and offering. The methods fall into groups.
 * Some connect to repositories by connection type, and others load or unload assets of given
 * types. Some query applicable, not-applicable and installed assets by type, state, search text or
 * install location. Others write the selection into the profile's user properties. Overloads that
 * take one TYPE mirror those that take a Set of them.
 */
package com.ibm.was.liberty.asset.selection.model;

import com.ibm.cic.agent.core.api.IAgentJob;
import com.ibm.was.liberty.asset.selection.model.asset.Asset;
import com.ibm.was.liberty.asset.selection.model.asset.Asset.INSTALLEDTO;
import com.ibm.was.liberty.asset.selection.model.asset.Asset.STATE;
import com.ibm.was.liberty.asset.selection.model.asset.Asset.TYPE;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The data model of the asset selection: the repositories connected for a job, the assets they offer
 * for the job's offering, and the user's selection of them.
 */
public interface DataProvider {
	/**
	 * The ways a job can reach assets; getConnectionTypes reports a set of them for a job, and
	 * connect takes such a set.
	 */
	public enum CONNECTIONTYPE {ONPREMISE, LIBERTY, IMEMBEDDED, NO_CONNECTION}

	Set<DataProvider.CONNECTIONTYPE> getConnectionTypes(IAgentJob job);
	boolean connect(IAgentJob job, Set<DataProvider.CONNECTIONTYPE> types);
	boolean connectAll(IAgentJob job);
	boolean connectDefault(IAgentJob job);
	boolean connectLibertyRepository(IAgentJob job);
	boolean connectOnPremiseRepository(IAgentJob job);
	boolean loadAssets(IAgentJob job, TYPE type);
	boolean loadAssets(IAgentJob job, Set<TYPE> types);
	void setLicenseAcceptance(IAgentJob job, boolean agree);
	boolean getLicenseAcceptance(IAgentJob job);
	void unloadAssets(IAgentJob job);
	List<Asset> getApplicableAssets(IAgentJob job, TYPE type);
	List<Asset> getApplicableAssets(IAgentJob job, Set<TYPE> types);
	/**
	 * Not-applicable assets come back as a map of strings, not as Asset objects, unlike the
	 * applicable ones.
	 */
	Map<String, String> getNotApplicableAssets(IAgentJob job, TYPE type);
	Map<String, String> getNotApplicableAssets(IAgentJob job, Set<TYPE> types);
	void disconnect(IAgentJob job);
	List<Asset> getApplicableAssets(IAgentJob job, String searchString, Set<TYPE> types);
	List<Asset> getApplicableAssets(IAgentJob job, String searchString, TYPE type);
	List<Asset> getApplicableAssets(IAgentJob job, STATE state, TYPE type);
	List<Asset> getInstalledApplicableAssets(IAgentJob job, INSTALLEDTO installedTo, TYPE type);
	List<Asset> getInstalledNotApplicableAssets(IAgentJob job, TYPE type);
	List<Asset> getApplicableAssets(IAgentJob job, STATE state, Set<TYPE> types);
	/**
	 * The choice of the Liberty repository is passed in here, separate from the skip flag that
	 * setSkipUseLibertyRepository stores for the job.
	 */
	void resetUserProperties(IAgentJob job, boolean bUseLibertyRepository);
	List<Asset> getInstalledAssets(IAgentJob job);
	Map<String, String> getInstalledFeatures(IAgentJob job);
	Map<String, String> getInstalledFeatureCollections(IAgentJob job);
	boolean setUserProperties(IAgentJob job, TYPE type, String value);
	boolean setUserProperties(IAgentJob job);
	void setSkipUseLibertyRepository(IAgentJob job, boolean skip);
	boolean skipUseLibertyRepository(IAgentJob job);
	/**
	 * Sizes are longs, the type that Asset.getSize returns; one overload also filters by install
	 * location.
	 */
	long getTotalSize(IAgentJob job, STATE state, INSTALLEDTO installedTo);
	long getTotalSize(IAgentJob job, STATE state);
	/**
	 * One listener per job; fireEventListener notifies the listener set for that job.
	 */
	void setEventListener(IAgentJob job, EventListener ev);
	void fireEventListener(IAgentJob job);
	Collection<String> getOnPremiseRepository(IAgentJob job, Collection<String> repositories);
	Collection<String> getSkippedOnPremiseRepositories(IAgentJob job);
	String getConnectedOfferingRepositoryLocation(IAgentJob job);
	/**
	 * ProfileData holds the per-job state behind these calls: profile, target offering,
	 * repositories, listener and skip flags.
	 */
	ProfileData getProfileData(IAgentJob job);

	/** The selected assets, by the names the resolver takes: those of user.feature and user.addon, then the selected ones. */
	List<String> getSelectedAssets(IAgentJob job);
}
