package com.ibm.was.liberty.asset.selection.model.asset;

import java.util.ArrayList;
import java.util.List;

/**
 * An asset the user can add to the Liberty installation: a feature, an add-on or a sample,
 * as a repository offers it. Two assets are equal when they provide the same thing.
 */
public abstract class Asset {
	public enum TYPE {FEATURE, ADDON, PRODUCTSAMPLE, OPENSOURCE, ALL}

	public enum STATE {SELECTED, UNSELECTED}

	public enum INSTALLEDTO {CORE, USR, NOTINSTALLED}

	private final TYPE type;
	private final INSTALLEDTO installedTo;
	/**
	 * Every asset starts out unselected.
	 */
	private STATE state = STATE.UNSELECTED;
	private boolean acceptedLicense;
	private String repository;

	protected Asset(TYPE type, INSTALLEDTO installedTo) {
		this.type = type;
		// A null location becomes NOTINSTALLED, so isInstalled never sees null.
		this.installedTo = installedTo == null ? INSTALLEDTO.NOTINSTALLED : installedTo;
	}

	/** The symbolic name of what the asset provides (the name the install kernel takes). */
	public abstract String getProvidedFeature();

	public abstract String getShortName();

	public abstract String getDisplayName();

	public abstract String getDescription();

	public abstract long getSize();

	/** The provided features of the assets it requires. */
	public abstract List<String> getRequiredAsset();

	public TYPE getType() {
		return type;
	}

	public INSTALLEDTO getInstalledTo() {
		return installedTo;
	}

	public boolean isInstalled() {
		return !installedTo.equals(INSTALLEDTO.NOTINSTALLED);
	}

	public STATE getState() {
		return state;
	}

	public void setState(STATE state) {
		this.state = state;
	}

	public void setSelection(boolean selected) {
		state = selected ? STATE.SELECTED : STATE.UNSELECTED;
	}

	public boolean isAcceptedLicense() {
		return acceptedLicense;
	}

	public void setAcceptedLicense(boolean acceptedLicense) {
		this.acceptedLicense = acceptedLicense;
	}

	/** The repository the asset comes from, as shown to the user. */
	public String getRepository() {
		return repository;
	}

	public void setRepository(String repository) {
		this.repository = repository;
	}

	/** The assets as the value of user.feature or user.addon: their provided features, comma-separated. */
	public static String convertToAssetUserProperty(List<Asset> assets) {
		// E.g. assets providing a and b give "a,b"; no assets give an empty string.
		StringBuilder sb = new StringBuilder();
		for (Asset asset : assets) {
			if (sb.length() > 0)
				sb.append(",");
			sb.append(asset.getProvidedFeature());
		}
		return sb.toString();
	}

	/** The short names of the assets (the provided feature where there is none), comma-separated. */
	public static String getAssetShortNames(List<Asset> assets) {
		List<String> names = new ArrayList<String>();
		for (Asset asset : assets)
			names.add(asset.getShortName() != null ? asset.getShortName() : asset.getProvidedFeature());
		return String.join(",", names);
	}

	@Override
	public boolean equals(Object o) {
		// Only the provided feature counts, so an installed asset equals a repository asset of the
		// same feature. An asset whose provided feature is null equals nothing, not even itself.
		return o instanceof Asset && getProvidedFeature() != null && getProvidedFeature().equals(((Asset) o).getProvidedFeature());
	}

	@Override
	public int hashCode() {
		// Kept in step with equals; a null provided feature hashes to 0.
		return getProvidedFeature() == null ? 0 : getProvidedFeature().hashCode();
	}
}
