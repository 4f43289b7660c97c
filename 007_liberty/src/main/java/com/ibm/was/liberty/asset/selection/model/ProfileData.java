package com.ibm.was.liberty.asset.selection.model;

import com.ibm.cic.agent.core.api.IAgentJob;
import com.ibm.cic.agent.core.api.IProfile;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.was.liberty.asset.selection.Constants;
import com.ibm.was.liberty.asset.selection.Utils;
import com.ibm.was.liberty.asset.selection.model.repository.Repository;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * What the data model keeps for one job: its profile, the offering it installs (short id, version and core
 * runtime features), the Liberty offering already installed, the connected repositories and the listener
 * told about selection changes. DataProviderImpl keys its assets by it (one per profile and offering).
 */
public class ProfileData {
	private String className = ProfileData.class.getName();
	private IAgentJob job;
	private final List<Repository> repositories = new ArrayList<Repository>();
	private boolean skipUseLibertyRepository = false;
	private EventListener listener;
	private Collection<String> skippedOnPremiseRepositories;
	private String connectedOfferingRepositoryLocation;

	/**
	 * The job can be swapped later with setJob, and every getter reads through whichever job is
	 * current.
	 */
	public ProfileData(IAgentJob job) {
		this.job = job;
	}

	public static String getUserData(IAgentJob job, String key) {
		return job.getAssociatedProfile().getUserData(key);
	}

	public static void setUserData(IAgentJob job, String key, String value) {
		// The value is logged at debug level together with the key.
		Constants.logger.debug(ProfileData.class.getName() + " - setUserData : " + key + "=" + value);
		job.getAssociatedProfile().setUserData(key, value);
	}

	/** Whether the data belongs to the job: the same profile and the same offering. */
	public static boolean matchProfileData(ProfileData data, IAgentJob job) {
		return data.getProfileId().equals(job.getAssociatedProfile().getProfileId())
				&& offeringId(data.job).equals(offeringId(job));
	}

	private static String offeringId(IAgentJob job) {
		return job.getOffering() == null ? "" : job.getOffering().getIdentity().getId();
	}

	public void setJob(IAgentJob job) {
		this.job = job;
	}

	public String getProfileId() {
		return job.getAssociatedProfile().getProfileId();
	}

	public String getInstallLocation() {
		return job.getAssociatedProfile().getInstallLocation();
	}

	public List<Repository> getRepositories() {
		return repositories;
	}

	/** The key of the assets applicable to the target offering. */
	public String getTargetAssetKey() {
		return getTargetOfferingShortId() + "_" + getTargetVersion();
	}

	/** The edition of the target offering as the repositories name it (ND, BASE, LIBERTY_CORE, ...). */
	public String getTargetOfferingShortId() {
		String offeringId = offeringId(job);
		// Ids like com.ibm.websphere.liberty.v85 are caught here first, since the substring below
		// would otherwise end before it starts.
		if (offeringId.startsWith("com.ibm.websphere.liberty.v"))
			return "LIBERTY_CORE";
		// Takes the part between the liberty prefix and the last "v85", minus the dot. E.g.
		// com.ibm.websphere.liberty.ND.v85 gives characters 26 to 28, "ND". An id without that
		// prefix or without "v85", or a job without an offering, throws here.
		String shortId = offeringId.substring("com.ibm.websphere.liberty.".length(), offeringId.lastIndexOf("v85") - 1);
		// TRIAL alone means the core edition. Otherwise TRIAL is dropped, so NDTRIAL gives ND.
		return shortId.equals("TRIAL") ? "LIBERTY_CORE" : shortId.replace("TRIAL", "");
	}

	/** The product version of the target offering, e.g. 8.5.5.11. */
	public String getTargetVersion() {
		return getVersion(job.getOffering());
	}

	public String[] getTargetOfferingCoreFeatures() {
		return getCoreFeatures(job.getOffering());
	}

	/** The core runtime features of the target offering and of the Liberty offering installed. */
	public String[] getOfferingCoreFeatures() {
		// A LinkedHashSet keeps the target's features first and drops any that the installed
		// offering repeats.
		Set<String> features = new LinkedHashSet<String>();
		for (String f : getTargetOfferingCoreFeatures())
			features.add(f);
		for (String f : getCoreFeatures(getInstalledOffering()))
			features.add(f);
		return features.toArray(new String[0]);
	}

	/** The version of the Liberty offering installed in the profile; null for a new installation. */
	public String getCurrentVersion() {
		IOffering installed = getInstalledOffering();
		return installed == null ? null : getVersion(installed);
	}

	private IOffering getInstalledOffering() {
		IProfile profile = job.getAssociatedProfile();
		// The first Liberty offering found is used.
		for (IOffering offering : profile.getInstalledOfferings())
			if (Utils.isLibertyOffering(offering))
				return offering;
		return null;
	}

	private static String getVersion(IOffering offering) {
		// The efdVersion property wins. A blank one counts as absent, and the offering's own
		// version is used instead.
		String version = offering.getProperty("offering.efdVersion");
		if (version == null || version.trim().isEmpty())
			version = offering.getInformation().getVersion();
		return version;
	}

	private static String[] getCoreFeatures(IOffering offering) {
		// A missing offering or a blank property gives no features.
		String features = offering == null ? null : offering.getProperty("offering.runtime.features");
		if (features == null || features.trim().isEmpty())
			return new String[0];
		// Splits on commas with any spaces around them: " a , b,c " gives a, b and c.
		return features.trim().split("\\s*,\\s*");
	}

	public InstallKernelHelper getInstallKernelHelper() {
		// A new helper is made on each call, so the install directory is read afresh every time.
		return new InstallKernelHelper(getInstallLocation());
	}

	/** Whether the IM feature of the Extended Programming Models (8.5.5.3) is installed. */
	public boolean isIMEPMFeatureInstalled() {
		boolean installed = Utils.is8553EPMInstalled(job.getAssociatedProfile(), getInstalledOffering());
		Constants.logger.debug(className + " - isIMEPMFeatureInstalled() : " + installed);
		return installed;
	}

	public boolean skipUseLibertyRepository() {
		return skipUseLibertyRepository;
	}

	public void setSkipUseLibertyRepository(boolean skip) {
		skipUseLibertyRepository = skip;
	}

	public EventListener getListener() {
		return listener;
	}

	public void setListener(EventListener listener) {
		this.listener = listener;
	}

	public Collection<String> getSkippedOnPremiseRepositories() {
		return skippedOnPremiseRepositories;
	}

	public void setSkippedOnPremiseRepositories(Collection<String> repositories) {
		skippedOnPremiseRepositories = repositories;
	}

	public String getConnectedOfferingRepositoryLocation() {
		return connectedOfferingRepositoryLocation;
	}

	public void setConnectedOfferingRepositoryLocation(String location) {
		connectedOfferingRepositoryLocation = location;
	}
}
