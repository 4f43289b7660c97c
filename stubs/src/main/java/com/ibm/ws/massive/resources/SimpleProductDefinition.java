/* Stand-in for Liberty's older repository client product definition (com.ibm.ws.massive.resources.SimpleProductDefinition), an alias of the newer client's. */
package com.ibm.ws.massive.resources;

public class SimpleProductDefinition extends com.ibm.ws.repository.connections.SimpleProductDefinition implements ProductDefinition {
	public SimpleProductDefinition(String id, String version, String installType, String licenseType, String edition) {
		super(id, version, installType, licenseType, edition);
	}
}
