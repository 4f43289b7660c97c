/*
 * Adapts a repository sample resource to the Asset model, typed as a product sample unless a
 * subclass passes another type through the protected constructor. The sample's short name serves
 * both as its provided feature and as the fallback display name.
 */
package com.ibm.was.liberty.asset.selection.model.asset;

import com.ibm.ws.massive.resources.SampleResource;

import java.util.List;

/**
 * A product sample offered by a repository.
 */
public class SampleAsset extends Asset {
	private final SampleResource sample;

	public SampleAsset(SampleResource sample, INSTALLEDTO installedTo) {
		this(sample, TYPE.PRODUCTSAMPLE, installedTo);
	}

	protected SampleAsset(SampleResource sample, TYPE type, INSTALLEDTO installedTo) {
		super(type, installedTo);
		this.sample = sample;
	}

	@Override
	public String getProvidedFeature() {
		return sample.getShortName();
	}

	@Override
	public String getShortName() {
		return sample.getShortName();
	}

	@Override
	public String getDisplayName() {
		return sample.getName() != null ? sample.getName() : sample.getShortName();
	}

	@Override
	public String getDescription() {
		return sample.getShortDescription();
	}

	@Override
	public long getSize() {
		return sample.getMainAttachmentSize();
	}

	@Override
	public List<String> getRequiredAsset() {
		// A sample requires no other asset: null, as EsaAsset returns for a feature without
		// requirements.
		return null;
	}
}
