package com.ibm.was.liberty.asset.selection.model.asset;

import com.ibm.ws.massive.resources.SampleResource;

/**
 * An open source sample offered by a repository.
 */
public class OpenSourceSampleAsset extends SampleAsset {
	public OpenSourceSampleAsset(SampleResource sample, INSTALLEDTO installedTo) {
		// Differs from a product sample only in its type, OPENSOURCE.
		super(sample, TYPE.OPENSOURCE, installedTo);
	}
}
