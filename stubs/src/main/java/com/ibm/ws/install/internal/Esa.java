/*
 * Stand-in for Liberty's reading of feature manifests: one Liberty feature, read from the OSGI-INF/SUBSYSTEM.MF of
 * an ESA file in a repository, or from a feature manifest installed under the Liberty directory.
 */
package com.ibm.ws.install.internal;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.jar.Attributes;
import java.util.jar.Manifest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public final class Esa {
	public static final String MANIFEST = "OSGI-INF/SUBSYSTEM.MF";
	public static final String PRODUCT_ID = "IBM-ProductID";

	public final Manifest manifest;
	public final String symbolicName;
	public final String shortName;
	public final String name;
	public final String description;
	public final String visibility;
	/** the symbolic names of the features it requires (Subsystem-Content, type="osgi.subsystem.feature") */
	public final List<String> requires = new ArrayList<String>();
	/** a feature collection (bundle): IBM-Feature-Collection: true */
	public final boolean collection;
	/** where it comes from (ESA file, or entry of a zip repository) or, once installed, its manifest file */
	public final String location;
	public final long size;

	private Esa(Manifest manifest, String location, long size) throws IOException {
		this.manifest = manifest;
		this.location = location;
		this.size = size;
		String sn = get("Subsystem-SymbolicName");
		if (sn == null) {
			throw new IOException("No Subsystem-SymbolicName in the feature manifest of " + location);
		}
		List<String> parts = split(sn, ';');
		symbolicName = parts.get(0).trim();
		String vis = "private";
		for (String p : parts) {
			if (p.trim().startsWith("visibility:=")) {
				vis = unquote(p.trim().substring("visibility:=".length()));
			}
		}
		visibility = vis;
		shortName = get("IBM-ShortName");
		name = get("Subsystem-Name");
		description = get("Subsystem-Description");
		collection = "true".equalsIgnoreCase(get("IBM-Feature-Collection"));
		String content = get("Subsystem-Content");
		if (content != null) {
			for (String clause : split(content, ',')) {
				List<String> attrs = split(clause, ';');
				for (String a : attrs) {
					if (a.replace(" ", "").equals("type=\"osgi.subsystem.feature\"")) {
						requires.add(attrs.get(0).trim());
					}
				}
			}
		}
	}

	/** A manifest header's value, or null. */
	public String get(String header) {
		String v = manifest.getMainAttributes().getValue(header);
		return v == null ? null : v.trim();
	}

	/** The name a feature is known by: its short name, or its symbolic name when it has none. */
	public String getName() {
		return shortName != null ? shortName : symbolicName;
	}

	public boolean provides(String feature) {
		return feature.trim().equals(symbolicName) || feature.trim().equalsIgnoreCase(shortName);
	}

	/**
	 * Whether IBM-AppliesTo (clauses "productId; productVersion=8.5.5.9+; productEdition="BASE,ND"", comma-separated)
	 * names the product; no header applies to every product, a null argument matches any value.
	 */
	public boolean appliesTo(String productId, String version, String edition) {
		String appliesTo = get("IBM-AppliesTo");
		if (appliesTo == null || productId == null) {
			return true;
		}
		for (String clause : split(appliesTo, ',')) {
			List<String> attrs = split(clause, ';');
			if (!attrs.get(0).trim().equals(productId)) {
				continue;
			}
			boolean match = true;
			for (String a : attrs.subList(1, attrs.size())) {
				int eq = a.indexOf('=');
				String key = eq < 0 ? a.trim() : a.substring(0, eq).trim();
				String value = eq < 0 ? "" : unquote(a.substring(eq + 1).trim());
				if (key.equals("productVersion") && version != null) {
					match &= value.endsWith("+") ? compareVersions(version, value.substring(0, value.length() - 1)) >= 0
							: version.equals(value) || version.startsWith(value + ".");
				} else if (key.equals("productEdition") && edition != null) {
					match &= split(value, ',').stream().anyMatch(e -> e.trim().equalsIgnoreCase(edition));
				}
			}
			if (match) {
				return true;
			}
		}
		return false;
	}

	/** The manifest's bytes, with the product the feature is installed for. */
	public byte[] manifestFor(String productId) throws IOException {
		Manifest copy = new Manifest(manifest);
		if (copy.getMainAttributes().getValue(PRODUCT_ID) == null && productId != null) {
			copy.getMainAttributes().putValue(PRODUCT_ID, productId);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		copy.write(out);
		return out.toByteArray();
	}

	/** Reads an installed feature manifest. */
	public static Esa readManifest(File file) throws IOException {
		return new Esa(manifest(Files.readAllBytes(file.toPath())), file.getPath(), file.length());
	}

	/** Reads an ESA file given as a stream of its zip bytes. */
	public static Esa readEsa(InputStream in, String location) throws IOException {
		byte[] bytes = in.readAllBytes();
		try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(bytes))) {
			for (ZipEntry e; (e = zip.getNextEntry()) != null;) {
				if (e.getName().equals(MANIFEST)) {
					return new Esa(manifest(zip.readAllBytes()), location, bytes.length);
				}
			}
		}
		throw new IOException("No " + MANIFEST + " in " + location);
	}

	private static Manifest manifest(byte[] bytes) throws IOException {
		// a manifest must end with a line break
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		b.write(bytes);
		b.write('\n');
		Manifest m = new Manifest(new ByteArrayInputStream(b.toByteArray()));
		if (m.getMainAttributes().getValue(Attributes.Name.MANIFEST_VERSION) == null) {
			m.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
		}
		return m;
	}

	/** Splits at the separator, but not inside double quotes. */
	static List<String> split(String s, char sep) {
		List<String> out = new ArrayList<String>();
		boolean quoted = false;
		int start = 0;
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '"') {
				quoted = !quoted;
			} else if (c == sep && !quoted) {
				out.add(s.substring(start, i));
				start = i + 1;
			}
		}
		out.add(s.substring(start));
		return out;
	}

	private static String unquote(String s) {
		return s.startsWith("\"") && s.endsWith("\"") && s.length() > 1 ? s.substring(1, s.length() - 1) : s;
	}

	/** Compares dotted versions part by part, numerically where both parts are numbers. */
	public static int compareVersions(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			String p = i < x.length ? x[i] : "0", q = i < y.length ? y[i] : "0";
			int c = p.matches("\\d+") && q.matches("\\d+") ? Long.compare(Long.parseLong(p), Long.parseLong(q)) : p.compareTo(q);
			if (c != 0) {
				return c;
			}
		}
		return 0;
	}

	@Override
	public String toString() {
		return getName();
	}
}
