/* Stand-in for Liberty's installed feature (com.ibm.ws.install.InstalledFeature), read from its manifest under the Liberty directory. */
package com.ibm.ws.install;

import com.ibm.ws.install.internal.Esa;

public class InstalledFeature {
	private final Esa esa;
	private final String extension;

	InstalledFeature(Esa esa, String extension) {
		this.esa = esa;
		this.extension = extension;
	}

	public String getProvideFeature() {
		return esa.symbolicName;
	}

	public String getShortName() {
		return esa.shortName;
	}

	public String getName() {
		return esa.name;
	}

	public String getProductId() {
		return esa.get(Esa.PRODUCT_ID);
	}

	/** Where it is installed: "core" (lib/features) or "usr" (usr/extension/lib/features). */
	public String getExtension() {
		return extension;
	}
}
