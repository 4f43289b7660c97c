/* Stand-in for Liberty's older repository client exception (com.ibm.ws.massive.RepositoryBackendException), an alias of the newer client's. */
package com.ibm.ws.massive;

public class RepositoryBackendException extends RepositoryException {
	private static final long serialVersionUID = 1L;

	public RepositoryBackendException() {
	}

	public RepositoryBackendException(String message, Throwable cause) {
		super(message, cause);
	}
}
