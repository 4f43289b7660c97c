/* Stand-in for Liberty's older repository client exception (com.ibm.ws.massive.RepositoryBackendIOException), an alias of the newer client's. */
package com.ibm.ws.massive;

public class RepositoryBackendIOException extends RepositoryBackendException {
	private static final long serialVersionUID = 1L;

	public RepositoryBackendIOException() {
	}

	public RepositoryBackendIOException(String message, Throwable cause) {
		super(message, cause);
	}
}
