/*
 * Stand-in for the Liberty install directory as the install kernel sees it (<wlp>):
 *  - installed features: manifests lib/features/<symbolicName>.mf (core) and usr/extension/lib/features/<symbolicName>.mf
 *    (usr), each with IBM-ProductID, the product it was installed for;
 *  - iFixes: records lib/fixes/<fixId>.xml (and other files named <fixId>.* or <fixId>_*);
 *  - the product: lib/versions/*.properties (com.ibm.websphere.productId, productVersion, productEdition);
 *  - the repositories an install reads: etc/repositories.properties (<name>.url=<location>, and
 *    useDefaultRepository=false to leave out the online repository).
 */
package com.ibm.ws.install.internal;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.TreeMap;

public class LibertyDirectory {
	public static final String CORE = "core";
	public static final String USR = "usr";

	public final File home;

	public LibertyDirectory(File home) {
		this.home = home;
	}

	public File featuresDir(String extension) {
		return new File(home, CORE.equals(extension) ? "lib/features" : "usr/extension/lib/features");
	}

	/** The extension (core or usr) an installed feature's manifest is in. */
	public String extensionOf(Esa installed) {
		return new File(installed.location).getParentFile().equals(featuresDir(CORE)) ? CORE : USR;
	}

	/** The installed features, read from their manifests. */
	public List<Esa> installed() throws IOException {
		List<Esa> esas = new ArrayList<Esa>();
		for (String extension : new String[] { CORE, USR }) {
			File[] files = featuresDir(extension).listFiles((d, n) -> n.endsWith(".mf"));
			if (files != null) {
				Arrays.sort(files);
				for (File f : files) {
					esas.add(Esa.readManifest(f));
				}
			}
		}
		return esas;
	}

	/** Writes a feature's manifest; returns the file written. */
	public File install(Esa esa, String extension, String productId) throws IOException {
		File dir = featuresDir(extension);
		Files.createDirectories(dir.toPath());
		File mf = new File(dir, esa.symbolicName + ".mf");
		Files.write(mf.toPath(), esa.manifestFor(productId));
		return mf;
	}

	/** The product's properties: com.ibm.websphere.productId, productVersion, productEdition (empty when none). */
	public Properties product() throws IOException {
		Properties p = new Properties();
		File[] files = new File(home, "lib/versions").listFiles((d, n) -> n.endsWith(".properties"));
		if (files != null) {
			Arrays.sort(files);
			for (File f : files) {
				Properties q = load(f);
				if (q.getProperty("com.ibm.websphere.productId") != null) {
					return q;
				}
			}
		}
		return p;
	}

	/** The files of an iFix. */
	public List<File> fixFiles(String fixId) {
		List<File> out = new ArrayList<File>();
		File[] files = new File(home, "lib/fixes").listFiles((d, n) -> n.startsWith(fixId + ".") || n.startsWith(fixId + "_"));
		if (files != null) {
			out.addAll(Arrays.asList(files));
		}
		return out;
	}

	/** The repository locations of etc/repositories.properties, by name. */
	public TreeMap<String, String> repositories() throws IOException {
		TreeMap<String, String> out = new TreeMap<String, String>();
		File f = new File(home, "etc/repositories.properties");
		if (f.isFile()) {
			Properties p = load(f);
			for (String key : p.stringPropertyNames()) {
				if (key.endsWith(".url")) {
					out.put(key.substring(0, key.length() - 4), p.getProperty(key).trim());
				}
			}
		}
		return out;
	}

	public boolean useDefaultRepository() throws IOException {
		File f = new File(home, "etc/repositories.properties");
		return !f.isFile() || !"false".equalsIgnoreCase(load(f).getProperty("useDefaultRepository", "true").trim());
	}

	private static Properties load(File f) throws IOException {
		Properties p = new Properties();
		try (InputStream in = new FileInputStream(f)) {
			p.load(in);
		}
		return p;
	}
}
