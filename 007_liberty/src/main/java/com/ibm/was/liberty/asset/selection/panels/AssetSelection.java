package com.ibm.was.liberty.asset.selection.panels;

import com.ibm.was.liberty.asset.selection.model.asset.Asset;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The selection the user made in the asset wizard, remembered per profile so that the wizard shows it
 * again when it is opened anew.
 */
public class AssetSelection {
	/**
	 * Created on first use; getInstance is synchronized, but the selection maps are not.
	 */
	private static AssetSelection instance = null;
	private final Map<String, Map<String, SelectionInfo>> selections = new HashMap<String, Map<String, SelectionInfo>>();

	public static class SelectionInfo {
		public Asset.STATE selectionState;

		public SelectionInfo(Asset.STATE selectionState) {
			this.selectionState = selectionState;
		}
	}

	public static synchronized AssetSelection getInstance() {
		if (instance == null)
			instance = new AssetSelection();
		return instance;
	}

	/** The remembered selection of the profile: provided feature to its selection (empty at first). */
	public Map<String, SelectionInfo> getSelectionInfoMap(String profileId) {
		// An empty map is stored on first access, so edits the caller makes to it are remembered.
		Map<String, SelectionInfo> selection = selections.get(profileId);
		if (selection == null)
			selections.put(profileId, selection = new HashMap<String, SelectionInfo>());
		return selection;
	}

	/** Remembers the state of the given assets as the profile's selection. */
	public void setSelectionInfo(String profileId, List<Asset> assets) {
		Map<String, SelectionInfo> selection = getSelectionInfoMap(profileId);
		// Replaces, never merges: assets missing from the list are forgotten, and a null list
		// clears the profile's selection.
		selection.clear();
		if (assets != null)
			for (Asset asset : assets)
				selection.put(asset.getProvidedFeature(), new SelectionInfo(asset.getState()));
	}
}
