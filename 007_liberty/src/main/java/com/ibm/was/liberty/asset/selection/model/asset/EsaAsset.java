/*
 * Adapts a repository ESA resource to the Asset model by reading each value from the wrapped
 * resource. The public constructor types it as a feature, and subclasses pass other types through
 * the protected one. When the resource has no name, the display name falls back to the provided
 * feature.
 */
package com.ibm.was.liberty.asset.selection.model.asset;

import com.ibm.ws.massive.resources.EsaResource;

import java.util.ArrayList;
import java.util.List;

/**
 * A Liberty feature (an ESA of public visibility) offered by a repository.
 */
public class EsaAsset extends Asset {
	private final EsaResource esa;

	public EsaAsset(EsaResource esa, INSTALLEDTO installedTo) {
		this(esa, TYPE.FEATURE, installedTo);
	}

	protected EsaAsset(EsaResource esa, TYPE type, INSTALLEDTO installedTo) {
		super(type, installedTo);
		this.esa = esa;
	}

	@Override
	public String getProvidedFeature() {
		return esa.getProvideFeature();
	}

	@Override
	public String getShortName() {
		return esa.getShortName();
	}

	@Override
	public String getDisplayName() {
		return esa.getName() != null ? esa.getName() : getProvidedFeature();
	}

	@Override
	public String getDescription() {
		return esa.getShortDescription();
	}

	@Override
	public long getSize() {
		return esa.getMainAttachmentSize();
	}

	@Override
	public List<String> getRequiredAsset() {
		// The required features are copied into a new list, so callers can change it without
		// touching the resource; a null list stays null.
		return esa.getRequireFeature() == null ? null : new ArrayList<String>(esa.getRequireFeature());
	}
}
