/*
 * Stand-in for Liberty's repository resolver (com.ibm.ws.repository.resolver.RepositoryResolver), through the one
 * resolver of the install kernel: features (by short or symbolic name) and those they require, found among the
 * installed features or in the repositories' features that apply to one of the products.
 */
package com.ibm.ws.repository.resolver;

import com.ibm.ws.install.internal.Esa;
import com.ibm.ws.install.internal.Resolver;
import com.ibm.ws.kernel.feature.provisioning.ProvisioningFeatureDefinition;
import com.ibm.ws.repository.connections.ProductDefinition;
import com.ibm.ws.repository.connections.RepositoryConnection;
import com.ibm.ws.repository.connections.RepositoryConnectionList;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.logging.Logger;

public class RepositoryResolver {
	private final Collection<? extends ProductDefinition> products;
	private final Collection<ProvisioningFeatureDefinition> installed;
	private final RepositoryConnectionList repositories;

	/**
	 * The installed iFixes are ignored in this stub, unlike Liberty's resolver, which takes them
	 * into account.
	 */
	public RepositoryResolver(Collection<? extends ProductDefinition> products, Collection<ProvisioningFeatureDefinition> installedFeatures, Collection<?> installedIFixes,
			RepositoryConnectionList repositories) {
		this.products = products;
		this.installed = installedFeatures;
		this.repositories = repositories;
	}

	public List<String> resolve(String feature) throws RepositoryResolutionException {
		return resolve(List.of(feature));
	}

	/** The symbolic names of the features to install, those they require first; unreadable repositories are skipped. */
	public List<String> resolve(Collection<String> features) throws RepositoryResolutionException {
		List<Esa> available = new ArrayList<Esa>();
		for (RepositoryConnection c : repositories) {
			try {
				for (Esa esa : c.readEsas()) {
					if (products.stream().anyMatch(p -> esa.appliesTo(p.getId(), p.getVersion(), p.getEdition()))) {
						available.add(esa);
					}
				}
			} catch (IOException e) {
				Logger.getLogger("com.ibm.ws.install").fine("repository " + c + " skipped: " + e);
			}
		}
		Resolver resolver = new Resolver(available, f -> installed.stream().anyMatch(d -> f.equals(d.getSymbolicName()) || f.equalsIgnoreCase(d.getIbmShortName())))
				.resolve(features, false);
		if (!resolver.missing.isEmpty()) {
			List<RepositoryResolutionException.MissingRequirement> missing = new ArrayList<RepositoryResolutionException.MissingRequirement>();
			for (String[] m : resolver.missing) {
				missing.add(new RepositoryResolutionException.MissingRequirement(m[0], m[1]));
			}
			throw new RepositoryResolutionException("Not found: " + resolver.describeMissing(), missing);
		}
		List<String> out = new ArrayList<String>();
		for (Esa esa : resolver.result) {
			out.add(esa.symbolicName);
		}
		return out;
	}
}
