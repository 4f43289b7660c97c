/* Stand-in for IBM Installation Manager's agent: the profiles it knows, and how it was started. */
package com.ibm.cic.agent.core;

import com.ibm.cic.common.core.repository.IRepository;
import com.ibm.cic.common.core.repository.IRepositoryGroup;
import com.ibm.cic.agent.core.api.IAgent;
import com.ibm.cic.agent.core.api.IProfile;
import com.ibm.cic.common.core.model.IFeature;
import com.ibm.cic.common.core.model.IIdentity;
import com.ibm.cic.common.core.model.IOffering;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Agent implements IAgent {
	private static Agent instance = new Agent();

	private final Map<String, Profile> profiles = new LinkedHashMap<String, Profile>();

	private boolean checkingPrerequisites = true;

	private boolean skipInstall;

	public static Agent getInstance() {
		return instance;
	}

	/** Starts over with no profiles (the host calls it for each run). */
	public static Agent reset() {
		return instance = new Agent();
	}

	public void addProfile(Profile profile) {
		profiles.put(profile.getProfileId(), profile);
	}

	public Profile getProfile(String profileId) {
		return profiles.get(profileId);
	}

	public IFeature[] getInstalledFeatures(IProfile profile, IOffering offering) {
		return ((Profile) profile).getInstalledFeatures(offering);
	}

	public IOffering findInstalledOffering(IProfile profile, IIdentity identity) {
		for (IOffering offering : profile.getInstalledOfferings())
			if (offering.getIdentity().getId().equals(identity.getId()))
				return offering;
		return null;
	}

	private final List<IRepository> repositories = new ArrayList<IRepository>();

	public void addRepository(IRepository repository) {
		repositories.add(repository);
	}

	/** The repositories IM is set to use. */
	public IRepositoryGroup getRepositoryGroup() {
		return () -> repositories;
	}

	public boolean isCheckingPrerequisites() {
		return checkingPrerequisites;
	}

	public void setCheckingPrerequisites(boolean checkingPrerequisites) {
		this.checkingPrerequisites = checkingPrerequisites;
	}

	public boolean isSkipInstall() {
		return skipInstall;
	}

	public void setSkipInstall(boolean skipInstall) {
		this.skipInstall = skipInstall;
	}
}
