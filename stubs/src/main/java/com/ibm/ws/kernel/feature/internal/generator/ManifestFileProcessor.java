/*
 * Stand-in for Liberty's feature manifest reader (com.ibm.ws.kernel.feature.internal.generator.ManifestFileProcessor):
 * reads the installed features of the Liberty directory the system property wlp.install.dir names.
 */
package com.ibm.ws.kernel.feature.internal.generator;

import com.ibm.ws.install.internal.Esa;
import com.ibm.ws.install.internal.LibertyDirectory;
import com.ibm.ws.kernel.feature.Visibility;
import com.ibm.ws.kernel.feature.provisioning.ProvisioningFeatureDefinition;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Logger;

public class ManifestFileProcessor {
	/** The features installed in the product extension ("core" or "usr"), by symbolic name. */
	public Map<String, ProvisioningFeatureDefinition> getFeatureDefinitions(String productName) {
		Map<String, ProvisioningFeatureDefinition> out = new TreeMap<String, ProvisioningFeatureDefinition>();
		String home = System.getProperty("wlp.install.dir");
		if (home == null) {
			return out;
		}
		LibertyDirectory wlp = new LibertyDirectory(new File(home));
		try {
			for (Esa esa : wlp.installed()) {
				if (wlp.extensionOf(esa).equals(productName)) {
					out.put(esa.symbolicName, new ProvisioningFeatureDefinition() {
						public String getSymbolicName() {
							return esa.symbolicName;
						}

						public String getIbmShortName() {
							return esa.shortName;
						}

						public Visibility getVisibility() {
							return Visibility.valueOf(esa.visibility.toUpperCase());
						}
					});
				}
			}
		} catch (IOException e) {
			Logger.getLogger("com.ibm.ws.install").fine(e.toString());
		}
		return out;
	}
}
