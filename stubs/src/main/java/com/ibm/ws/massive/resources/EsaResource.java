/* Stand-in for Liberty's older repository client feature resource (com.ibm.ws.massive.resources.EsaResource): an ESA file of a repository. */
package com.ibm.ws.massive.resources;

import com.ibm.ws.install.internal.Esa;
import com.ibm.ws.massive.LoginInfo;
import com.ibm.ws.massive.RepositoryBackendException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class EsaResource extends MassiveResource {
	private final Esa esa;

	EsaResource(Esa esa) {
		this.esa = esa;
	}

	/** The features of the repositories that apply to the product and have the visibility. */
	public static Collection<EsaResource> getMatchingEsas(LoginInfo loginInfo, ProductDefinition product, Visibility visibility) throws RepositoryBackendException {
		List<EsaResource> out = new ArrayList<EsaResource>();
		for (Esa esa : readAll(loginInfo)) {
			if (esa.visibility.equalsIgnoreCase(visibility.name()) && esa.appliesTo(product.getId(), product.getVersion(), product.getEdition())) {
				out.add(new EsaResource(esa));
			}
		}
		return out;
	}

	public String getProvideFeature() {
		return esa.symbolicName;
	}

	public String getShortName() {
		return esa.shortName;
	}

	public Visibility getVisibility() {
		return Visibility.valueOf(esa.visibility.toUpperCase());
	}

	/** The symbolic names of the features it requires. */
	public Collection<String> getRequireFeature() {
		return esa.requires;
	}

	/** The Subsystem-License header (the licence's id), or null. */
	public String getLicenseId() {
		return esa.get("Subsystem-License");
	}

	@Override
	public String getName() {
		return esa.name;
	}

	@Override
	public String getShortDescription() {
		return esa.description;
	}

	@Override
	public String getDescription() {
		return esa.description;
	}

	@Override
	public long getMainAttachmentSize() {
		return esa.size;
	}
}
