/*
 * Stand-in for the WebSphere install registry's factory of installed products. A product is the file
 * <install>/properties/version/<product id>.product (keys name, version, offering); its iFixes are the files
 * <maintenance name>.ifix beside it whose key product names it (see the README).
 */
package com.ibm.ws.sync.core.api;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

public class SyncFactory {
	private static final SyncFactory INSTANCE = new SyncFactory();

	public static SyncFactory getInstance() {
		return INSTANCE;
	}

	/** The installed product; null when the install location has no such product. */
	public IInstalledProduct createInstalledProduct(String installLocation, String productId) {
		File registry = new File(installLocation, "properties/version");
		return new File(registry, productId + ".product").isFile() ? new InstalledProduct(registry, productId) : null;
	}

	private static Properties load(File file) {
		Properties properties = new Properties();
		try (InputStream in = new FileInputStream(file)) {
			properties.load(in);
		} catch (IOException e) {
			// an unreadable entry holds nothing
		}
		return properties;
	}

	private static class InstalledProduct implements IInstalledProduct {
		private final File registry;

		private final String productId;

		private Properties product = new Properties();

		InstalledProduct(File registry, String productId) {
			this.registry = registry;
			this.productId = productId;
		}

		public void init() {
			product = load(new File(registry, productId + ".product"));
		}

		public String getProductName() {
			return product.getProperty("name");
		}

		public String getCurrentlyInstalledVersion() {
			return product.getProperty("version");
		}

		public String getOfferingIdFromIMPropertyFile() {
			return product.getProperty("offering");
		}

		public String[] getInstalledIfixes() {
			String[] names = registry.list();
			Arrays.sort(names);
			List<String> ifixes = new ArrayList<String>();
			for (String name : names)
				if (name.endsWith(".ifix") && productId.equals(load(new File(registry, name)).getProperty("product")))
					ifixes.add(name.substring(0, name.length() - ".ifix".length()));
			return ifixes.toArray(new String[0]);
		}
	}
}
