/*
 * Stand-in for Liberty's older repository client resource (com.ibm.ws.massive.resources.MassiveResource): an asset
 * of the repositories of a LoginInfo. The repositories hold ESA files only (see RepositoryConnection), so the
 * queries find features and add-ons (EsaResource) and no samples.
 */
package com.ibm.ws.massive.resources;

import com.ibm.ws.install.internal.Esa;
import com.ibm.ws.massive.LoginInfo;
import com.ibm.ws.massive.RepositoryBackendException;
import com.ibm.ws.massive.RepositoryBackendIOException;
import com.ibm.ws.repository.connections.RepositoryConnection;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class MassiveResource {
	public enum Type {
		FEATURE, ADDON, PRODUCTSAMPLE, OPENSOURCE
	}

	/** An ESA's visibility (the visibility:= directive of its Subsystem-SymbolicName). */
	public enum Visibility {
		PUBLIC, PRIVATE, PROTECTED, INSTALL
	}

	/** The assets of each type that apply to one of the products and have the visibility. */
	public static Map<Type, Collection<? extends MassiveResource>> getResources(Collection<? extends ProductDefinition> products, Collection<Type> types,
			Visibility visibility, LoginInfo loginInfo) throws RepositoryBackendException {
		Map<Type, Collection<? extends MassiveResource>> out = new HashMap<Type, Collection<? extends MassiveResource>>();
		for (Type type : types) {
			List<EsaResource> found = new ArrayList<EsaResource>();
			if (type == Type.FEATURE || type == Type.ADDON) {
				for (ProductDefinition product : products) {
					for (EsaResource esa : EsaResource.getMatchingEsas(loginInfo, product, type == Type.ADDON ? Visibility.INSTALL : visibility)) {
						if (!found.stream().anyMatch(e -> e.getProvideFeature().equals(esa.getProvideFeature()))) {
							found.add(esa);
						}
					}
				}
			}
			out.put(type, found);
		}
		return out;
	}

	/** The features of the available repositories, the first of each symbolic name. */
	static Collection<Esa> readAll(LoginInfo loginInfo) throws RepositoryBackendException {
		Map<String, Esa> esas = new LinkedHashMap<String, Esa>();
		for (RepositoryConnection c : loginInfo) {
			if (!c.isRepositoryAvailable()) {
				throw new RepositoryBackendIOException("The repository " + c + " is not available.", null);
			}
			try {
				for (Esa esa : c.readEsas()) {
					esas.putIfAbsent(esa.symbolicName, esa);
				}
			} catch (IOException e) {
				throw new RepositoryBackendIOException("The repository " + c + " cannot be read: " + e.getMessage(), e);
			}
		}
		return esas.values();
	}

	public abstract String getName();

	public abstract String getShortDescription();

	public abstract String getDescription();

	/** The size of the asset's file, in bytes. */
	public abstract long getMainAttachmentSize();
}
