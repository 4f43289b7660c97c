/* Stand-in for Liberty's repository client proxy setting (com.ibm.ws.repository.connections.RestRepositoryConnectionProxy). */
package com.ibm.ws.repository.connections;

import java.net.URL;

public class RestRepositoryConnectionProxy {
	private final URL proxyURL;

	public RestRepositoryConnectionProxy(URL proxyURL) {
		this.proxyURL = proxyURL;
	}

	public URL getProxyURL() {
		return proxyURL;
	}
}
