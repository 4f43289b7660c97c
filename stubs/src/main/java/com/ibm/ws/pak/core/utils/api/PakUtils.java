/*
 * Stand-in for the WebSphere install registry's utilities. Reads the plain registry layout under
 * <install>/properties/version/ that the README documents: <product id>.product, <maintenance name>.ifix
 * (key pak) and <package name>.imii (key fixIds).
 */
package com.ibm.ws.pak.core.utils.api;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

public class PakUtils implements IPakUtils {
	private static final String PRODUCT = ".product";

	public String[] getProductIds(String installLocation) {
		String[] names = new File(installLocation, "properties/version").list();
		if (names == null)
			return null;
		Arrays.sort(names);
		List<String> ids = new ArrayList<String>();
		for (String name : names)
			if (name.endsWith(PRODUCT))
				ids.add(name.substring(0, name.length() - PRODUCT.length()));
		return ids.toArray(new String[0]);
	}

	public String getInstalledPakNameForThisMaintenanceName(String installLocation, String maintenanceName) {
		return read(installLocation, maintenanceName + ".ifix", "pak");
	}

	public String getIMFixId(String installLocation, String pakName) {
		return pakName == null ? null : read(installLocation, pakName + ".imii", "fixIds");
	}

	/** A key of a properties file of the registry; null when the file or the key is missing. */
	private static String read(String installLocation, String fileName, String key) {
		File file = new File(new File(installLocation, "properties/version"), fileName);
		if (!file.isFile())
			return null;
		Properties properties = new Properties();
		try (InputStream in = new FileInputStream(file)) {
			properties.load(in);
		} catch (IOException e) {
			return null;
		}
		return properties.getProperty(key);
	}
}
