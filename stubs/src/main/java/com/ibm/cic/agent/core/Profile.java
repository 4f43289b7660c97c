/* Stand-in for IBM Installation Manager's profile: an install location, its installed offerings and fixes, its user data. */
package com.ibm.cic.agent.core;

import com.ibm.cic.agent.core.api.IProfile;
import com.ibm.cic.common.core.model.IFeature;
import com.ibm.cic.common.core.model.IFix;
import com.ibm.cic.common.core.model.IOffering;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Profile implements IProfile {
	private final String profileId;

	private final String installLocation;

	private final Map<IOffering, IFeature[]> installedOfferings = new LinkedHashMap<IOffering, IFeature[]>();

	private final Map<String, List<IFix>> installedFixes = new LinkedHashMap<String, List<IFix>>();

	private final Map<String, String> userData = new LinkedHashMap<String, String>();

	private String cacheLocation;

	private String os;

	public Profile(String profileId, String installLocation) {
		this.profileId = profileId;
		this.installLocation = installLocation;
		String name = System.getProperty("os.name").toLowerCase();
		os = name.startsWith("windows") ? "win32" : name.contains("aix") ? "aix" : name.contains("hp-ux") ? "hpux"
				: name.contains("os/400") ? "os400" : name.contains("z/os") ? "zos" : name.contains("mac") ? "macosx"
						: name.contains("sunos") ? "solaris" : "linux";
	}

	public String getProfileId() {
		return profileId;
	}

	public String getInstallLocation() {
		return installLocation;
	}

	public void addInstalledOffering(IOffering offering, IFeature[] features) {
		installedOfferings.put(offering, features);
	}

	public IOffering[] getInstalledOfferings() {
		return installedOfferings.keySet().toArray(new IOffering[0]);
	}

	public IFeature[] getInstalledFeatures(IOffering offering) {
		for (Map.Entry<IOffering, IFeature[]> e : installedOfferings.entrySet())
			if (e.getKey().getIdentity().getId().equals(offering.getIdentity().getId()))
				return e.getValue();
		return new IFeature[0];
	}

	public void addInstalledFix(String offeringId, IFix fix) {
		List<IFix> fixes = installedFixes.get(offeringId);
		if (fixes == null)
			installedFixes.put(offeringId, fixes = new ArrayList<IFix>());
		fixes.add(fix);
	}

	public IFix[] getInstalledFixes(IOffering offering) {
		List<IFix> fixes = installedFixes.get(offering.getIdentity().getId());
		return fixes == null ? new IFix[0] : fixes.toArray(new IFix[0]);
	}

	public String getUserData(String key) {
		return userData.get(key);
	}

	public void setUserData(String key, String value) {
		userData.put(key, value);
	}

	public void removeUserData(String key) {
		userData.remove(key);
	}

	public Map<String, String> getUserData() {
		return userData;
	}

	public String getData(String key) {
		return userData.get(key);
	}

	public String getOS() {
		return os;
	}

	public void setOS(String os) {
		this.os = os;
	}

	public String getCacheLocation() {
		return cacheLocation;
	}

	public void setCacheLocation(String cacheLocation) {
		this.cacheLocation = cacheLocation;
	}
}
