/* Stand-in for Liberty's older repository client connection (com.ibm.ws.massive.LoginInfoEntry), an alias of RestRepositoryConnection. */
package com.ibm.ws.massive;

import com.ibm.ws.repository.connections.RestRepositoryConnection;
import com.ibm.ws.repository.connections.liberty.MainRepository;

public class LoginInfoEntry extends RestRepositoryConnection {
	/** A connection to the online Liberty repository (see MainRepository), through the proxy (null for none). */
	public LoginInfoEntry(LoginInfoProxy proxy) throws RepositoryBackendException {
		super(null, null, null, mainLocation());
		setProxy(proxy);
	}

	public LoginInfoEntry(String userId, String password, String apiKey, String repositoryUrl) {
		super(userId, password, apiKey, repositoryUrl);
	}

	private static String mainLocation() throws RepositoryBackendException {
		try {
			return MainRepository.createConnection().getRepositoryLocation();
		} catch (com.ibm.ws.repository.exceptions.RepositoryBackendIOException e) {
			throw new RepositoryBackendIOException(e.getMessage(), e);
		}
	}
}
