/* Stand-in for Liberty's installed feature collection (com.ibm.ws.install.InstalledFeatureCollection): an installed feature whose manifest says IBM-Feature-Collection: true. */
package com.ibm.ws.install;

import com.ibm.ws.install.internal.Esa;

public class InstalledFeatureCollection extends InstalledFeature {
	InstalledFeatureCollection(Esa esa, String extension) {
		super(esa, extension);
	}
}
