/* Stand-in for Liberty's repository client product definition (com.ibm.ws.repository.connections.ProductDefinition): the product an asset must apply to (IBM-AppliesTo). */
package com.ibm.ws.repository.connections;

public interface ProductDefinition {
	String getId();

	String getVersion();

	String getInstallType();

	String getLicenseType();

	String getEdition();
}
