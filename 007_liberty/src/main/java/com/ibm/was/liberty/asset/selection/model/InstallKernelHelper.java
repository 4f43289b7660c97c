/*
 * Takes one snapshot of a Liberty install when it is built. If the location is an existing
 * directory, the install kernel for it lists the installed features and feature collections, which
 * are copied into two lists. Otherwise both lists stay empty and every lookup reports
 * NOTINSTALLED. Lookups scan those lists by provided feature, where an extension of usr means USR
 * and anything else means CORE. Samples count as installed when a usr/servers directory of their
 * short name exists. Features come back as name maps or InstalledAsset objects without the
 * offering's core runtime features, and add-ons come back in full. A new helper is needed to see
 * later changes.
 */
package com.ibm.was.liberty.asset.selection.model;

import com.ibm.was.liberty.asset.selection.Constants;
import com.ibm.was.liberty.asset.selection.Utils;
import com.ibm.was.liberty.asset.selection.model.asset.Asset;
import com.ibm.ws.install.InstallKernel;
import com.ibm.ws.install.InstallKernelFactory;
import com.ibm.ws.install.InstalledFeature;
import com.ibm.ws.massive.resources.SampleResource;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * What is installed in the Liberty directory of the profile, as the install kernel reads it: the features,
 * the add-ons (feature collections) and where each is installed (core or usr).
 */
public class InstallKernelHelper {
	private String className = InstallKernelHelper.class.getName();
	private final File installLocation;
	/**
	 * Filled only in the constructor, so every lookup sees the install as it was at construction.
	 */
	private final Collection<InstalledFeature> features = new ArrayList<InstalledFeature>();
	private final Collection<InstalledFeature> addons = new ArrayList<InstalledFeature>();

	public InstallKernelHelper(String installLocation) {
		// A null location stays null; the directory check then skips the kernel and leaves both
		// lists empty.
		this.installLocation = installLocation == null ? null : new File(installLocation);
		if (this.installLocation != null && this.installLocation.isDirectory()) {
			InstallKernel kernel = InstallKernelFactory.getInstance(this.installLocation);
			features.addAll(kernel.getInstalledFeatures().values());
			addons.addAll(kernel.getInstalledFeatureCollections().values());
		}
		// Logs the counts even when nothing was read, as 0 features and 0 add-ons for a missing
		// directory.
		Constants.logger.debug(className + " - " + installLocation + " : " + features.size() + " features, " + addons.size() + " add-ons installed");
	}

	/** Where the feature (or add-on) is installed. */
	public Asset.INSTALLEDTO getInstalledTo(String provideFeature) {
		// Features are searched before add-ons and the first match wins, so a provided feature
		// present in both is reported by its feature entry.
		for (Collection<InstalledFeature> installed : List.of(features, addons))
			for (InstalledFeature f : installed)
				if (f.getProvideFeature().equals(provideFeature))
					return installedTo(f);
		return Asset.INSTALLEDTO.NOTINSTALLED;
	}

	/** A sample is installed as a server of its short name under usr/servers. */
	public Asset.INSTALLEDTO getSampleInstalledTo(SampleResource sample) {
		// A null location or a null short name means NOTINSTALLED; a sample is never reported as
		// CORE.
		if (installLocation != null && sample.getShortName() != null
				&& new File(installLocation, "usr/servers/" + sample.getShortName()).isDirectory())
			return Asset.INSTALLEDTO.USR;
		return Asset.INSTALLEDTO.NOTINSTALLED;
	}

	/** The installed features other than the offering's core runtime ones: provided feature to short name. */
	public Map<String, String> getInstalledFeatures(String[] offeringCoreFeatures) {
		Map<String, String> installed = new HashMap<String, String>();
		// Installed features that appear among the offering core features are left out; if two
		// entries share a provided feature, the later put replaces the earlier one.
		for (InstalledFeature f : features)
			if (!Utils.isOfferingRuntimeFeature(offeringCoreFeatures, f.getProvideFeature()))
				installed.put(f.getProvideFeature(), name(f));
		return installed;
	}

	/** The installed add-ons: provided feature to name. */
	public Map<String, String> getInstalledAddonFeatures() {
		Map<String, String> installed = new HashMap<String, String>();
		for (InstalledFeature f : addons)
			installed.put(f.getProvideFeature(), name(f));
		return installed;
	}

	public List<Asset> getInstalledFeatureAssets(String[] offeringCoreFeatures) {
		List<Asset> assets = new ArrayList<Asset>();
		for (InstalledFeature f : features)
			if (!Utils.isOfferingRuntimeFeature(offeringCoreFeatures, f.getProvideFeature()))
				assets.add(new InstalledAsset(f, Asset.TYPE.FEATURE));
		return assets;
	}

	public List<Asset> getInstalledAddonAssets() {
		List<Asset> assets = new ArrayList<Asset>();
		for (InstalledFeature f : addons)
			assets.add(new InstalledAsset(f, Asset.TYPE.ADDON));
		return assets;
	}

	/**
	 * Falls back to the provided feature when the short name is null, so names are null only if
	 * both are.
	 */
	private static String name(InstalledFeature f) {
		return f.getShortName() != null ? f.getShortName() : f.getProvideFeature();
	}

	private static Asset.INSTALLEDTO installedTo(InstalledFeature f) {
		// Only the exact extension usr maps to USR; a null or any other extension counts as CORE.
		return "usr".equals(f.getExtension()) ? Asset.INSTALLEDTO.USR : Asset.INSTALLEDTO.CORE;
	}

	/** An installed feature or add-on, as an asset. */
	private static class InstalledAsset extends Asset {
		private final InstalledFeature feature;

		InstalledAsset(InstalledFeature feature, TYPE type) {
			// The install location is fixed at creation from the feature's extension, using the
			// same rule as the lookups.
			super(type, installedTo(feature));
			this.feature = feature;
		}

		public String getProvidedFeature() {
			return feature.getProvideFeature();
		}

		public String getShortName() {
			return feature.getShortName();
		}

		public String getDisplayName() {
			return feature.getName() != null ? feature.getName() : name(feature);
		}

		public String getDescription() {
			// Installed assets have a null description, a size of 0 and null (not empty) required
			// assets; code that sums sizes or reads requirements must allow for this.
			return null;
		}

		public long getSize() {
			return 0;
		}

		public List<String> getRequiredAsset() {
			return null;
		}
	}
}
