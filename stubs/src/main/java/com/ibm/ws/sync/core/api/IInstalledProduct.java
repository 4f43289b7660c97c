/* Stand-in for the WebSphere install registry's view of one installed product and its installed iFixes. */
package com.ibm.ws.sync.core.api;

public interface IInstalledProduct {
	/** Reads the product's registry entry. */
	void init();

	String getProductName();

	String getCurrentlyInstalledVersion();

	/** The IM offering id the product was installed from. */
	String getOfferingIdFromIMPropertyFile();

	/** The maintenance names of the iFixes installed on the product. */
	String[] getInstalledIfixes();
}
