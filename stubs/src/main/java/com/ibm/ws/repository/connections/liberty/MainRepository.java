/*
 * Stand-in for Liberty's online repository (com.ibm.ws.repository.connections.liberty.MainRepository): it is the
 * location the system property liberty.repository.url names (see RepositoryConnection), else the public address,
 * which is unavailable without network.
 */
package com.ibm.ws.repository.connections.liberty;

import com.ibm.ws.repository.connections.RestRepositoryConnection;
import com.ibm.ws.repository.exceptions.RepositoryBackendIOException;

public class MainRepository {
	public static final String LOCATION_PROPERTY = "liberty.repository.url";
	public static final String DEFAULT_LOCATION = "https://asset-websphere.ibm.com/ma/v1";

	public static RestRepositoryConnection createConnection() throws RepositoryBackendIOException {
		String location = System.getProperty(LOCATION_PROPERTY, DEFAULT_LOCATION).trim();
		if (location.isEmpty()) {
			throw new RepositoryBackendIOException("The property " + LOCATION_PROPERTY + " names no repository.", null);
		}
		return new RestRepositoryConnection(null, null, null, location);
	}
}
