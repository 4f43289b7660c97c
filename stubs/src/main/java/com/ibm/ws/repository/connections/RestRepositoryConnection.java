/*
 * Stand-in for Liberty's repository client connection (com.ibm.ws.repository.connections.RestRepositoryConnection):
 * a connection to the repository at a location (see RepositoryConnection for the locations it reads).
 */
package com.ibm.ws.repository.connections;

public class RestRepositoryConnection extends RepositoryConnection {
	private final String userId;
	private final String password;

	/**
	 * The apiKey is dropped here; Liberty's class keeps it (getApiKey).
	 */
	public RestRepositoryConnection(String userId, String password, String apiKey, String repositoryUrl) {
		super(repositoryUrl);
		this.userId = userId;
		this.password = password;
	}

	public String getUserId() {
		return userId;
	}

	public String getPassword() {
		return password;
	}
}
