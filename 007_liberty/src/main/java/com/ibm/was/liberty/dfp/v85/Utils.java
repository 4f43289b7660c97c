/*
 * Static helpers that tie Installation Manager jobs to the Liberty feature repository. They pick
 * the Liberty offering out of agent jobs, map its id to a product edition and check whether the
 * repository can be reached. getESAResources filters the repository's features by display policy
 * and install type, resolves each against a product definition built from the profile, and caches
 * the result per profile id. The license methods build on that cache and group license text by
 * license id. Static caches hold features, per-feature licenses, and the last feature selection
 * with its combined license text.
 */
package com.ibm.was.liberty.dfp.v85;

import com.ibm.cic.agent.core.api.IAgent;
import com.ibm.cic.agent.core.api.IAgentJob;
import com.ibm.cic.agent.core.api.IProfile;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.ws.massive.LoginInfo;
import com.ibm.ws.massive.RepositoryBackendException;
import com.ibm.ws.massive.RepositoryException;
import com.ibm.ws.massive.resolver.MassiveResolver;
import com.ibm.ws.massive.resolver.RepositoryResolutionException;
import com.ibm.ws.massive.resolver.SimpleProductDefinition;
import com.ibm.ws.massive.resources.EsaResource;
import com.ibm.ws.massive.resources.MassiveResource;
import com.ibm.ws.massive.resources.RepositoryResourceException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.osgi.framework.Version;

public class Utils {

	/**
	 * Last trimmed feature selection seen by isFeatureSelectionChanged; a single value shared
	 * across all profiles.
	 */
	private static String FEATURE_LIST = ""; //$NON-NLS-1$

	/**
	 * Combined license text from the last rebuild in getLicense(IProfile), returned again while
	 * the selection stays the same.
	 */
	private static String LICENSE_TEXT = ""; //$NON-NLS-1$

	/**
	 * Profile id to the sorted, resolved feature list built by getESAResources; entries are
	 * replaced but never removed here.
	 */
	private static HashMap<String, Collection<EsaResource>> resources = new HashMap<String, Collection<EsaResource>>();

	/**
	 * Profile id to a map of feature name to license text, filled by getLicense(IProfile,
	 * EsaResource).
	 */
	private static HashMap<String, HashMap<String, String>> license = new HashMap<String, HashMap<String, String>>();

	private Utils() {
	}

	/**
	 * Prefers the offering.efdVersion property and falls back to the offering information version
	 * when it is missing or blank; a null offering yields an empty string.
	 */
	public static String getOfferingVersion(IOffering offering) {

		Constants.logger.debug(Utils.class.getName() + " : getOfferingVersion()"); //$NON-NLS-1$

		if (offering != null) {
			// get efd version
			String version = offering.getProperty("offering.efdVersion"); //$NON-NLS-1$

			if (version == null || version.trim().isEmpty()) {
				// fall back to the offering information version
				version = offering.getInformation().getVersion();
			}
			Constants.logger.debug(Utils.class.getName() + " : getOfferingVersion() : version = " + version); //$NON-NLS-1$

			return version;
		}

		return ""; //$NON-NLS-1$
	}

	/**
	 * Returns the first install or update job whose offering id matches case-insensitively, or
	 * null. Other job kinds are skipped even when their id matches.
	 */
	public static IOffering findInstallOffering(IAgentJob[] jobs, String id) {
		for (IAgentJob job : jobs) {

			if (job.isInstall() || job.isUpdate()) {
				IOffering offering = job.getOffering();

				if (offering.getIdentity().getId().equalsIgnoreCase(id))
					return offering;
			}
		}
		return null;
	}

	/**
	 * Uses base 1024 and picks the unit from the integer part of log1024. For example, 1536 gives
	 * exp 1 and prefix 'K', and 1536/1024 formats as " 1.5 KB". Only the scaled branch has a
	 * leading space; 512 returns "512B". The decimal separator follows the default locale.
	 */
	public static String getReadableFeatureSize(long bytes) {

		int unit = 1024;

		if (bytes < unit) {
			return bytes + "B"; //$NON-NLS-1$
		}
		int exp = (int) (Math.log(bytes) / Math.log(unit));
		char pre = ("KMGTPE").charAt(exp - 1); //$NON-NLS-1$
		return String.format(" %.1f %cB", bytes / Math.pow(unit, exp), pre);//$NON-NLS-1$
	}

	/**
	 * Returns CONNECTION_NOT_CHECKED when the panels are disabled, and also when the fetch returns
	 * null. A fetch that returns features gives CONNECTED. A backend failure gives
	 * FAILED_AUTHENTICATION when its cause text names RequestFailureException, and NOT_ACCESSIBLE
	 * otherwise.
	 */
	public static Constants.CONN_STATUS isRepositoryConnected(IProfile profile, IAgent agent) {

		// if property was.install.disable.wlp.repository.panels is set true or IM under 1.6.2, return ok
		if (isDisable(agent))
			return Constants.CONN_STATUS.CONNECTION_NOT_CHECKED;

		Constants.CONN_STATUS isConnected = Constants.CONN_STATUS.CONNECTION_NOT_CHECKED;

		try {
			// A full feature query is used as the connectivity probe, so the check costs as much
			// as a real fetch.
			Collection<EsaResource> allFeatures = EsaResource.getAllFeatures(getLoginInfo());

			if (allFeatures != null) {
				Constants.logger.debug(Utils.class.getName() + " : isRepositoryConnected - It is connected."); //$NON-NLS-1$
				isConnected = Constants.CONN_STATUS.CONNECTED;
			}
		} catch (RepositoryBackendException e) {
			if (e.getCause().toString().contains("RequestFailureException")) { //$NON-NLS-1$
				Constants.logger.debug(Utils.class.getName() + " - RequestFailureException"); //$NON-NLS-1$
				Constants.logger.debug(e);
				isConnected = Constants.CONN_STATUS.FAILED_AUTHENTICATION;

			} else {
				Constants.logger.debug(Utils.class.getName() + " - NoRouteToHostException"); //$NON-NLS-1$
				Constants.logger.debug(e);
				isConnected = Constants.CONN_STATUS.NOT_ACCESSIBLE;
			}
		}

		return isConnected;
	}

	/**
	 * Returns the first job offering whose id starts with com.ibm.websphere.liberty., does not
	 * start with com.ibm.websphere.liberty.IBMJAVA, and ends with v85; returns null if none
	 * matches.
	 */
	public static IOffering getLibertyOffering(IAgentJob[] jobs) {

		Constants.logger.debug(Utils.class.getName() + " - getLibertyOffering()"); //$NON-NLS-1$

		for (IAgentJob job : jobs) {

			if (job.getOffering() == null)
				continue;

			// for each offering check if it starts with com.ibm.websphere.liberty
			// And does not start with com.ibm.websphere.liberty.IBMJAVA
			// And ends with v85
			String offeringId = job.getOffering().getIdentity().getId();

			Constants.logger.debug(Utils.class.getName() + " - getLibertyOffering() : offering id = " + offeringId); //$NON-NLS-1$

			if (!offeringId.startsWith("com.ibm.websphere.liberty.IBMJAVA") //$NON-NLS-1$
					&& offeringId.startsWith("com.ibm.websphere.liberty.") //$NON-NLS-1$
					&& offeringId.endsWith("v85")) { //$NON-NLS-1$

				Constants.logger.debug(Utils.class.getName() + " - getLibertyOffering() : found liberty offering."); //$NON-NLS-1$
				return job.getOffering();
			}
		}
		return null;
	}

	/**
	 * Expects an id that contains v85 after the 26-character Liberty prefix. For
	 * com.ibm.websphere.liberty.NDTRIAL.v85, the substring runs from index 26 up to the dot before
	 * v85, giving "NDTRIAL", and this returns "ND". A plain "TRIAL", or an id starting
	 * com.ibm.websphere.liberty.v, maps to LIBERTY_CORE.
	 */
	public static String getOfferingShortId(String offeringId) {

		if (offeringId.startsWith("com.ibm.websphere.liberty.v")) { //$NON-NLS-1$
			return "LIBERTY_CORE"; //$NON-NLS-1$
		}

		// Get ND, BASE etc., Offering ID
		String shortId = offeringId.substring("com.ibm.websphere.liberty.".length(), offeringId.lastIndexOf("v85") - 1); //$NON-NLS-1$ //$NON-NLS-2$

		if (shortId.equals("TRIAL")) { //$NON-NLS-1$
			return "LIBERTY_CORE"; //$NON-NLS-1$
		} else {
			return shortId.replace("TRIAL", ""); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	/**
	 * Returns null when nothing is cached for the profile.
	 */
	private static Collection<EsaResource> getResources(String profileId) {

		return resources.get(profileId);
	}

	public static Collection<EsaResource> getESAResources(IProfile profile) throws RepositoryBackendException {

		// the resources are cached per profile id to avoid connecting to the repository every time
		if (getResources(profile.getProfileId()) != null &&
				getResources(profile.getProfileId()).size() > 0) {
			Constants.logger.debug(Utils.class.getName() + " - getESAResources : Reconnect is false and the resources exist."); //$NON-NLS-1$
			return getResources(profile.getProfileId());
		}

		// Reached when the cache is missing or empty. Backend errors from the fetch propagate to
		// the caller, and nothing is cached in that case.
		Collection<EsaResource> allFeatures = EsaResource.getAllFeatures(getLoginInfo());

		List<EsaResource> visibleFeatures = new ArrayList<EsaResource>();

		// select visible features
		for (EsaResource esar : allFeatures) {
			MassiveResource.DisplayPolicy displaypolicy = esar.getDisplayPolicy();
			String appliesTo = esar.getAppliesTo();

			// Keeps only VISIBLE features whose appliesTo either has no productInstallType or
			// names InstallationManager.
			if (displaypolicy.equals(MassiveResource.DisplayPolicy.VISIBLE) && isValidInstallType(appliesTo)) {
				visibleFeatures.add(esar);
			}

		}

		List<EsaResource> esaResources = new ArrayList<EsaResource>();

		// resolve visible features to validate them
		MassiveResolver resolver = getMassiveResolver(profile);

		for (EsaResource esar : visibleFeatures) {

			try {
				// A non-empty resolution keeps the feature; an empty one drops it silently.
				Collection<?> resolutionResult = resolver.resolve(esar.getProvideFeature());

				if (!resolutionResult.isEmpty()) {
					// resolution success
					esaResources.add(esar);
				}
			} catch (RepositoryResolutionException e) {

				// get all requirements not found
				Collection<?> allRequirementsNotFound = e.getAllRequirementsNotFound();
				// The string form of the missing requirements is what the install-type and marker
				// checks below search.
				String allRequirementsNotFoundStr = allRequirementsNotFound.toString();

				Constants.logger.debug(Utils.class.getName() + " - all requirements not found: " //$NON-NLS-1$
						+ allRequirementsNotFoundStr);
				Constants.logger.debug(Utils.class.getName() + " - top level features not resolved: " //$NON-NLS-1$
						+ e.getTopLevelFeaturesNotResolved().toString());

				// keep the feature when the missing requirements do not have a valid install type
				if (!isValidInstallType(allRequirementsNotFoundStr)) {
					esaResources.add(esar);
				} else {
					// keep the feature unless the feature itself is missing
					// or a product requirement (install type, edition, version) is missing.
					if (allRequirementsNotFound.contains(esar.getProvideFeature())
							|| allRequirementsNotFoundStr.contains(";") //$NON-NLS-1$
							|| allRequirementsNotFoundStr.contains("productInstallType") //$NON-NLS-1$
							|| allRequirementsNotFoundStr.contains("productEdition") //$NON-NLS-1$
							|| allRequirementsNotFoundStr.contains("productVersion")) { //$NON-NLS-1$
						Constants.logger.debug(Utils.class.getName() + " - RepositoryResolutionException"); //$NON-NLS-1$
						Constants.logger.debug(e);
					} else {
						esaResources.add(esar);
					}
				}

			} catch (RepositoryException e) {
				// Any other repository error drops this feature but lets the remaining features go
				// on resolving.
				Constants.logger.debug(Utils.class.getName() + " - RepositoryException"); //$NON-NLS-1$
				Constants.logger.debug(e);
			}

		}

		// Sorts by display name so callers and the cache see a stable order.
		Collections.sort(esaResources, new Comparator<EsaResource>() {
			@Override
			public int compare(EsaResource e1, EsaResource e2) {
				return e1.getName().compareTo(e2.getName());
			}
		});

		// An empty result is stored too, but the check at the top ignores empty lists, so the next
		// call queries the repository again.
		resources.put(profile.getProfileId(), esaResources);

		return esaResources;
	}

	/**
	 * Builds a new LoginInfo on every call; callers must handle the declared backend exception.
	 */
	public static LoginInfo getLoginInfo() throws RepositoryBackendException {

		return new LoginInfo();
	}

	/**
	 * Searches the cached or freshly built list for a case-insensitive provide-feature match and
	 * skips resources with a blank provide feature. It returns null both on a backend failure and
	 * when nothing matches.
	 */
	public static EsaResource findEsaByProvideFeature(IProfile profile, String provideFeatureName) {

		Collection<EsaResource> allFeatures = null;
		try {
			allFeatures = getESAResources(profile);
		} catch (RepositoryBackendException e) {
			Constants.logger.debug(Utils.class.getName() + e);
			return null;
		}

		for (EsaResource esar : allFeatures) {
			String provideFeature = esar.getProvideFeature();

			if (provideFeature == null || provideFeature.trim().isEmpty()) {
				continue;
			}

			if (provideFeature.equalsIgnoreCase(provideFeatureName)) {
				// Found.
				return esar;
			}

		}

		// Not found.
		return null;
	}

	/**
	 * Null when either the profile or the feature name has no entry.
	 */
	private static String getLicense(String profileId, String esaResourceName) {

		HashMap<String, String> esaLicenses = (HashMap<String, String>) license.get(profileId);

		if (esaLicenses != null)
			return (String) esaLicenses.get(esaResourceName);
		else
			return null;
	}

	/**
	 * Creates the inner map on first use for a profile; putting it back is needed only in that
	 * case.
	 */
	private static void setLicense(String profileId, String esaResourceName, String licenseTxt) {

		HashMap<String, String> esaLicenses = (HashMap<String, String>) license.get(profileId);

		if (esaLicenses == null) {
			esaLicenses = new HashMap<String, String>();
		}

		esaLicenses.put(esaResourceName, licenseTxt);
		license.put(profileId, esaLicenses);
	}

	/**
	 * Served from the per-profile cache when present. Otherwise it joins agreement and information
	 * with LINE_SEPARATOR, or uses only the information when the agreement is blank. An empty
	 * result is non-null, so it is cached and returned as is on later calls.
	 */
	public static String getLicense(IProfile profile, EsaResource esar) {

		Constants.logger.debug(Utils.class.getName() + " - getLicense(EsaResource esa)"); //$NON-NLS-1$

		String licenseTxt = getLicense(profile.getProfileId(), esar.getName());

		if (licenseTxt != null) {
			return licenseTxt;
		}

		// when the license text is not cached, try to get the license agreement first
		String licenseInformationTxt = getLicenseText(esar, false);

		// if the agreement is empty, use the license information only
		if (licenseInformationTxt.trim().isEmpty())
			licenseTxt = getLicenseText(esar, true);
		else
			licenseTxt = licenseInformationTxt + Constants.LINE_SEPARATOR + getLicenseText(esar, true);

		// set the license
		setLicense(profile.getProfileId(), esar.getName(), licenseTxt);

		return licenseTxt;
	}

	/**
	 * Splits the comma-separated selection and emits one section per distinct license id, in the
	 * order each id first appears. For example, with selection a,b,c where a and c share L1 and b
	 * has L2, there are two sections: "A, C, L1 text" and then "B, L2 text", with a dashed rule
	 * between them. The selection check updates FEATURE_LIST, so it must run exactly once per
	 * rebuild.
	 */
	public static String getLicense(IProfile profile) {

		Constants.logger.debug(Utils.class.getName() + " - getLicense(IProfile profile)"); //$NON-NLS-1$

		// when there is no change from previous selection, just pass the license string.
		if (!isFeatureSelectionChanged(InstallInfo.getFeaturelist(profile).trim())) {
			Constants.logger.debug(Utils.class.getName() + " - getLicense : License is not changed."); //$NON-NLS-1$
			return LICENSE_TEXT;

		}

		String licenseTxt = ""; //$NON-NLS-1$

		if (resources != null && !InstallInfo.getFeaturelist(profile).trim().isEmpty()) {

			// Entries are not trimmed here; findEsaByProvideFeature compares them as given.
			String[] featureList = InstallInfo.getFeaturelist(profile).trim().split(","); //$NON-NLS-1$
			List<String> licenseIdList = new ArrayList<String>();

			for (String provideFeature : featureList) {
				String licenseAgreementTxt = ""; //$NON-NLS-1$
				String featureListTxt = ""; //$NON-NLS-1$

				// Get ESAResource from access intent's provide feature
				EsaResource esar = findEsaByProvideFeature(profile, provideFeature);

				// if the feature is found
				if (esar != null) {
					String licenseId = esar.getLicenseId();

					// if it is a new one, add it
					if (licenseId != null && !licenseId.trim().isEmpty() && !isLicenseAdded(licenseIdList, licenseId)) {

						licenseIdList.add(licenseId);

						// find the features that have the same agreement ID with this feature.
						featureListTxt = getSameLicenseFeature(licenseId, featureList, profile);

						// get license type
						MassiveResource.LicenseType licenseType = esar.getLicenseType();

						if (licenseType != null) {
							licenseAgreementTxt = getLicenseText(esar, false);

							// UNSPECIFIED license types show only the agreement; any other type
							// appends the information after it, even when the agreement is blank.
							if (!licenseType.equals(MassiveResource.LicenseType.UNSPECIFIED)) {
								licenseAgreementTxt = licenseAgreementTxt + Constants.LINE_SEPARATOR + getLicenseText(esar, true);
							}

						} else {

							// without a license type, combine the license agreement and the license information

							// try to get the license agreement first
							String licenseInformationTxt = getLicenseText(esar, false);

							// if the agreement is empty, use the license information only
							if (licenseInformationTxt.trim().isEmpty())
								licenseAgreementTxt = getLicenseText(esar, true);
							else
								licenseAgreementTxt = licenseInformationTxt + Constants.LINE_SEPARATOR + getLicenseText(esar, true);
						}

					}

				}

				// Features that are not found, have no license id, or share an id already listed
				// leave this empty and add nothing.
				if (!licenseAgreementTxt.trim().isEmpty()) {
					if (!licenseTxt.trim().isEmpty())
						licenseTxt += Constants.LINE_SEPARATOR +
								"--------------------------------------------------------------------------------------------------------------" + //$NON-NLS-1$
								Constants.LINE_SEPARATOR + Constants.LINE_SEPARATOR + featureListTxt +
								Constants.LINE_SEPARATOR + Constants.LINE_SEPARATOR + licenseAgreementTxt;
					else
						licenseTxt = featureListTxt + Constants.LINE_SEPARATOR + Constants.LINE_SEPARATOR +
								licenseAgreementTxt;
				}

			}

			// Only a non-empty selection updates the stored text; an empty selection returns an
			// empty string and keeps the previous value.
			LICENSE_TEXT = licenseTxt;
			return licenseTxt;
		}
		return licenseTxt;
	}

	/**
	 * Selected entries are trimmed before a case-insensitive compare; provideFeature itself is not
	 * trimmed.
	 */
	public static boolean isFeatureSelected(String provideFeature, String[] selectedFeatureList) {

		for (String selectedFeature : selectedFeatureList) {
			if (selectedFeature.trim().equalsIgnoreCase(provideFeature)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Returns the license information (true) or the license agreement (false),
	 * trying the default locale, its language and English in turn.
	 */
	public static String getLicenseText(EsaResource esar, boolean isLicenseInformation) {

		InputStream licenseInputStream = null;
		String licenseText = ""; //$NON-NLS-1$
		Locale locale = Locale.getDefault();

		try {

			MassiveResource.AttachmentResource license = null;

			if (isLicenseInformation) {
				license = esar.getLicenseInformation(locale);
			} else {
				license = esar.getLicenseAgreement(locale);

			}

			if (license == null) {
				// Falls back from a full locale to its language alone (fr_CA to fr), then to
				// English. It returns an empty string when none exists or a repository error is
				// logged.
				Locale newLocale = new Locale(locale.getLanguage());
				if (isLicenseInformation) {
					license = esar.getLicenseInformation(newLocale);
				} else {
					license = esar.getLicenseAgreement(newLocale);
				}

				if (license == null) {
					// get the resource with English
					newLocale = new Locale(Locale.ENGLISH.getLanguage());
					if (isLicenseInformation) {
						license = esar.getLicenseInformation(newLocale);
					} else {
						license = esar.getLicenseAgreement(newLocale);
					}
				}

			}

			if (license != null) {
				// The stream is closed through the reader in getStringFromInputStream.
				licenseInputStream = license.getInputStream();

				// get the license text.
				licenseText = getStringFromInputStream(licenseInputStream);
			}

		} catch (RepositoryBackendException e) {
			Constants.logger.debug(Utils.class.getName() + " - RepositoryBackendException"); //$NON-NLS-1$
			Constants.logger.debug(e);
		} catch (RepositoryResourceException e1) {
			Constants.logger.debug(Utils.class.getName() + " - RepositoryResourceException"); //$NON-NLS-1$
			Constants.logger.debug(e1);
		}

		return licenseText;
	}

	/**
	 * Reads the stream as UTF-16 text, ending each line with the system line separator.
	 */
	public static String getStringFromInputStream(InputStream is) {

		BufferedReader br = null;
		StringBuilder sb = new StringBuilder();

		try {

			// The Java UTF-16 decoder honours a byte-order mark and otherwise reads big-endian. A
			// separator follows every line, including the last one.
			br = new BufferedReader(new InputStreamReader(is, "UTF-16")); //$NON-NLS-1$
			String line = null;
			while ((line = br.readLine()) != null) {
				sb.append(line);
				sb.append(System.getProperty("line.separator")); //$NON-NLS-1$
			}

		} catch (IOException e) {
			Constants.logger.debug(Utils.class.getName() + " - IOException"); //$NON-NLS-1$
			Constants.logger.debug(e);
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					Constants.logger.debug(Utils.class.getName() + " - IOException"); //$NON-NLS-1$
					Constants.logger.debug(e);
				}
			}
		}

		return sb.toString();

	}

	/**
	 * Compares trimmed ids case-insensitively and skips blank entries; licenseId must be non-null
	 * because it is trimmed.
	 */
	public static boolean isLicenseAdded(List<String> licenseIdList, String licenseId) {

		if (licenseIdList == null || licenseIdList.size() == 0)
			return false;

		for (String id : licenseIdList) {
			if (id != null && !id.trim().isEmpty()
					&& id.trim().equalsIgnoreCase(licenseId.trim()))
				return true;
		}

		return false;
	}

	/**
	 * Has a side effect: a differing list replaces FEATURE_LIST. The compare ignores case but not
	 * order, so "a,b" after "A,B" is unchanged while "b,a" is a change.
	 */
	public static boolean isFeatureSelectionChanged(String featureList) {

		boolean isChanged = false;

		if (!featureList.equalsIgnoreCase(FEATURE_LIST)) {
			FEATURE_LIST = featureList.trim();
			isChanged = true;
		}

		return isChanged;
	}

	/*
	 * Check whether the repository URL and the API key are set.
	 * If both are set return true.
	 * Otherwise return false
	 */
	public static boolean isSetAssetServiceURL() {

		LoginInfo loginInfo = null;
		try {
			loginInfo = getLoginInfo();

			String url = loginInfo.getRepositoryUrl();
			String apiKey = loginInfo.getApiKey();

			if (url != null && !url.trim().isEmpty() && apiKey != null && !apiKey.trim().isEmpty())
				return true;
			else
				return false;

		} catch (RepositoryBackendException e) {
			Constants.logger.debug(Utils.class.getName() + " - RepositoryBackendException"); //$NON-NLS-1$
			Constants.logger.debug(e);
		}

		// Reached only when building the login info fails.
		return false;

	}

	/**
	 * Lists the names of selected features whose trimmed license id matches, in selection order,
	 * joined by LINE_SEPARATOR. The list includes the feature being processed, and a feature
	 * selected twice is listed twice.
	 */
	public static String getSameLicenseFeature(String licenseId, String[] featureList, IProfile profile) {

		String featureListTxt = ""; //$NON-NLS-1$

		// loop the selected feature list
		for (String feature : featureList) {
			EsaResource esar = findEsaByProvideFeature(profile, feature);

			if (esar != null) {
				String id = esar.getLicenseId();

				// id matches
				if (id != null && id.trim().equalsIgnoreCase(licenseId)) {
					String featureName = esar.getName().trim();
					if (featureListTxt.trim().isEmpty())
						featureListTxt = featureName;
					else
						featureListTxt = featureListTxt + Constants.LINE_SEPARATOR + featureName;
				}
			}

		}

		return featureListTxt;
	}

	public static MassiveResolver getMassiveResolver(IProfile profile) throws RepositoryBackendException {

		MassiveResolver resolver = null;

		try {

			// Get the product offering from the selected profile.
			SimpleProductDefinition productDefinition = null;

			Constants.logger.debug(Utils.class.getName() + " - getMassiveResolver()"); //$NON-NLS-1$
			Constants.logger.debug(Utils.class.getName()
					+ " - getMassiveResolver() : params :" + "com.ibm.websphere.appserver" + ", " //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					+ InstallInfo.getVersion(profile).trim() + ", " + "InstallationManager" + ", " //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					+ getOfferingShortId(InstallInfo.getOfferingId(profile)));
			// The product is described by a fixed id, the profile's trimmed version, install type
			// InstallationManager, a null fourth field, and the edition from getOfferingShortId.
			productDefinition = new SimpleProductDefinition(
					"com.ibm.websphere.appserver", //$NON-NLS-1$
					InstallInfo.getVersion(profile).trim(),
					"InstallationManager", //$NON-NLS-1$
					null,
					getOfferingShortId(InstallInfo.getOfferingId(profile)));

			// create resolver instance
			resolver = new MassiveResolver(Collections.singleton(productDefinition), Collections.emptySet(),
					Collections.emptySet(), getLoginInfo());

		} catch (RepositoryBackendException e) {
			Constants.logger.debug(Utils.class.getName() + " - RepositoryBackendException"); //$NON-NLS-1$
			Constants.logger.debug(e);
			throw e;
		} catch (RepositoryException e) {
			Constants.logger.debug(Utils.class.getName() + " - RepositoryException"); //$NON-NLS-1$
			Constants.logger.debug(e);
			// Other repository errors are wrapped so callers handle a single backend exception
			// type.
			throw new RepositoryBackendException(e.getMessage(), e);
		}
		return resolver;

	}

	/**
	 * True for Installation Manager builds below 1.6.2, or when the system property parses as true
	 * (case-insensitive); an unset property gives false.
	 */
	public static boolean isDisable(IAgent agent) {

		Constants.logger.debug(Utils.class.getName() + " - isDisable(IAgent agent)"); //$NON-NLS-1$

		// IM versions under 1.6.2 are not supported
		if (isIMUnder162(agent))
			return true;

		String systemProperty = System.getProperty("was.install.disable.wlp.repository.panels"); //$NON-NLS-1$
		boolean isSwitchOn = Boolean.valueOf(systemProperty).booleanValue();

		Constants.logger.debug("System.getProperty(\"was.install.disable.wlp.repository.panels\"): " + systemProperty); //$NON-NLS-1$
		Constants.logger.debug("Boolean.valueOf(property).booleanValue(): " + isSwitchOn); //$NON-NLS-1$

		return isSwitchOn;
	}

	public static boolean isIMUnder162(IAgent agent) {

		boolean isIMUnder162 = false;

		// The micro part is compared against 2000, so 1.6.1000 counts as under 1.6.2 while
		// 1.6.2000 does not. Any 1.5 or 0.x version is under, and 1.7 or 2.x is not. A null
		// version gives false.
		Version currentRunningIMVersion = agent.getInternalVersion();

		Constants.logger
				.debug("com.ibm.was.liberty.dfp.v85 - isIMUnder162() - currentRunningIMVersion " + currentRunningIMVersion); //$NON-NLS-1$

		if (currentRunningIMVersion != null &&
				currentRunningIMVersion.getMajor() <= 1 &&
				(currentRunningIMVersion.getMinor() < 6 || ((currentRunningIMVersion.getMinor() == 6) && (currentRunningIMVersion
						.getMicro() < 2000)))) {

			isIMUnder162 = true;

			Constants.logger
					.debug("com.ibm.was.liberty.dfp.v85isIMUnder162 : "
							+ "the bundle is not compatible to IM of the version under 1.6.2. See defect RTC125913. "
							+ "The IM level is under 1.6.2000.20130301_2248 " + "skip wlp.repository.panels, "
							+ "return OK status");

		}

		return isIMUnder162;
	}

	/**
	 * Null or blank input is treated as valid. Otherwise the first ;-separated element containing
	 * productInstallType decides: its text after the first "=" must equal InstallationManager
	 * ignoring case. For example, "productId=x; productInstallType=Archive" is false, and input
	 * without productInstallType stays true.
	 */
	public static boolean isValidInstallType(String installTypeStr) {

		boolean isValidInstallType = true;

		if (installTypeStr != null && !installTypeStr.trim().isEmpty()) {

			// parse appliesto and check either productInstallType=InstallationManager
			String[] headerElements = installTypeStr.split(";"); //$NON-NLS-1$

			if (headerElements != null && headerElements.length != 0
					&& !(headerElements.length == 1 && headerElements[0].trim().isEmpty())) {

				for (String headerElement : headerElements) {
					if (headerElement.contains("productInstallType")) { //$NON-NLS-1$
						String installTypeValue = headerElement.substring(headerElement.indexOf("=") + 1); //$NON-NLS-1$
						isValidInstallType = installTypeValue.trim().equalsIgnoreCase("InstallationManager"); //$NON-NLS-1$
						break;
					}
				}

			}
		}

		return isValidInstallType;
	}

}
