/*
 * Stand-in for Liberty's feature resolver: the one resolver behind the install kernel and the repository resolver.
 * It finds each named feature (by short or symbolic name) and the features it requires, in the installed features
 * first, then in the repositories' features that apply to the product.
 */
package com.ibm.ws.install.internal;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

public class Resolver {
	private final Collection<Esa> available;
	private final Predicate<String> installed;

	/** Features to install, those they require first. */
	public final List<Esa> result = new ArrayList<Esa>();
	/** Requirements found nowhere: {feature, the feature that requires it or null when it was asked for}. */
	public final List<String[]> missing = new ArrayList<String[]>();
	private final Set<String> seen = new LinkedHashSet<String>();

	public Resolver(Collection<Esa> available, Collection<Esa> installed) {
		this(available, feature -> find(installed, feature) != null);
	}

	/** A resolver that asks whether a feature (by short or symbolic name) is installed. */
	public Resolver(Collection<Esa> available, Predicate<String> installed) {
		this.available = available;
		this.installed = installed;
	}

	/** Resolves the features; with reinstall, named features already installed are taken again from the repositories. */
	public Resolver resolve(Collection<String> features, boolean reinstall) {
		for (String f : features) {
			add(f.trim(), null, reinstall);
		}
		return this;
	}

	private void add(String feature, String requiredBy, boolean reinstall) {
		if (!seen.add(feature.toLowerCase())) {
			return;
		}
		if (!reinstall && installed.test(feature)) {
			return;
		}
		Esa esa = find(available, feature);
		if (esa == null) {
			missing.add(new String[] { feature, requiredBy });
			return;
		}
		for (String required : esa.requires) {
			add(required, esa.getName(), false);
		}
		if (!result.contains(esa)) {
			result.add(esa);
		}
	}

	public static Esa find(Collection<Esa> esas, String feature) {
		for (Esa esa : esas) {
			if (esa.provides(feature)) {
				return esa;
			}
		}
		return null;
	}

	/** The missing requirements, as a readable text. */
	public String describeMissing() {
		StringBuilder b = new StringBuilder();
		for (String[] m : missing) {
			b.append(b.length() > 0 ? ", " : "").append(m[0]);
			if (m[1] != null) {
				b.append(" (required by ").append(m[1]).append(')');
			}
		}
		return b.toString();
	}
}
