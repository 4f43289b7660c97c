/* Stand-in for IBM Installation Manager's request for credentials (com.ibm.cic.common.downloads.CredentialRequested): the scheme, host, port and realm asking. */
package com.ibm.cic.common.downloads;

public class CredentialRequested {
	private final String scheme;
	private final String host;
	private final int port;
	private final String realm;

	public CredentialRequested(String scheme, String host, int port, String realm, Object detail) {
		this.scheme = scheme;
		this.host = host;
		this.port = port;
		this.realm = realm;
	}

	public String getHost() {
		return host;
	}

	public int getPort() {
		return port;
	}

	public String toString() {
		return scheme + "://" + host + ":" + port + (realm == null ? "" : " (" + realm + ")");
	}
}
