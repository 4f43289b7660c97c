/*
 * Stand-in for Liberty's product info (com.ibm.ws.kernel.productinfo.ProductInfo): the lib/versions/*.properties files
 * of the Liberty directory the system property wlp.install.dir names.
 */
package com.ibm.ws.kernel.productinfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

/**
 * Serves one lib/versions properties file per product through its getters; getAllProductInfo in
 * this stub reads no product-replacement entry and never throws ProductInfoReplaceException,
 * unlike Liberty's, which throws it for a replacement it cannot apply.
 */
public class ProductInfo {
	private final Properties properties;

	private ProductInfo(Properties properties) {
		this.properties = properties;
	}

	/** The products of the Liberty directory, by product id. */
	public static Map<String, ProductInfo> getAllProductInfo() throws ProductInfoParseException, DuplicateProductInfoException, ProductInfoReplaceException {
		Map<String, ProductInfo> out = new TreeMap<String, ProductInfo>();
		String home = System.getProperty("wlp.install.dir");
		File[] files = home == null ? null : new File(home, "lib/versions").listFiles((d, n) -> n.endsWith(".properties"));
		if (files == null) {
			return out;
		}
		Arrays.sort(files);
		for (File f : files) {
			Properties p = new Properties();
			try (InputStream in = new FileInputStream(f)) {
				p.load(in);
			} catch (IOException | IllegalArgumentException e) {
				throw new ProductInfoParseException(f + ": " + e.getMessage());
			}
			String id = p.getProperty("com.ibm.websphere.productId");
			if (id == null) {
				throw new ProductInfoParseException(f + " has no com.ibm.websphere.productId");
			}
			if (out.put(id, new ProductInfo(p)) != null) {
				throw new DuplicateProductInfoException("The product " + id + " is described twice in " + f.getParent());
			}
		}
		return out;
	}

	public String getId() {
		return properties.getProperty("com.ibm.websphere.productId");
	}

	public String getVersion() {
		return properties.getProperty("com.ibm.websphere.productVersion");
	}

	public String getEdition() {
		return properties.getProperty("com.ibm.websphere.productEdition");
	}

	public String getInstallType() {
		return properties.getProperty("com.ibm.websphere.productInstallType");
	}

	public String getLicenseType() {
		return properties.getProperty("com.ibm.websphere.productLicenseType");
	}
}
