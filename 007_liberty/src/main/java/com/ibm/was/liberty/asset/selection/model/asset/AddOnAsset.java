package com.ibm.was.liberty.asset.selection.model.asset;

import com.ibm.ws.massive.resources.EsaResource;

/**
 * A Liberty add-on: an ESA of visibility "install" (a collection of features) offered by a repository.
 */
public class AddOnAsset extends EsaAsset {
	/**
	 * The type is always ADDON, and a null location becomes NOTINSTALLED in Asset.
	 */
	public AddOnAsset(EsaResource esa, INSTALLEDTO installedTo) {
		super(esa, TYPE.ADDON, installedTo);
	}
}
