/* Stand-in for Liberty's repository client product definition (com.ibm.ws.repository.connections.SimpleProductDefinition). */
package com.ibm.ws.repository.connections;

public class SimpleProductDefinition implements ProductDefinition {
	private final String id, version, installType, licenseType, edition;

	public SimpleProductDefinition(String id, String version, String installType, String licenseType, String edition) {
		this.id = id;
		this.version = version;
		this.installType = installType;
		this.licenseType = licenseType;
		this.edition = edition;
	}

	public String getId() {
		return id;
	}

	public String getVersion() {
		return version;
	}

	public String getInstallType() {
		return installType;
	}

	public String getLicenseType() {
		return licenseType;
	}

	public String getEdition() {
		return edition;
	}
}
