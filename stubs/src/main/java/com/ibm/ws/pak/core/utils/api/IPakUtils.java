/* Stand-in for the WebSphere install registry's utilities: the products and maintenance packages of a WAS install. */
package com.ibm.ws.pak.core.utils.api;

public interface IPakUtils {
	/** The ids of the products installed in the install location. */
	String[] getProductIds(String installLocation);

	/** The maintenance package an installed maintenance (e.g. an iFix) came from; null when unknown. */
	String getInstalledPakNameForThisMaintenanceName(String installLocation, String maintenanceName);

	/** The IM fix ids (separated by ';') a maintenance package maps to; null when it names none. */
	String getIMFixId(String installLocation, String pakName);
}
