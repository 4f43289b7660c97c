/* Stand-in for Liberty's repository client exception (com.ibm.ws.repository.exceptions.RepositoryBackendIOException): a repository could not be read. */
package com.ibm.ws.repository.exceptions;

public class RepositoryBackendIOException extends RepositoryBackendException {
	private static final long serialVersionUID = 1L;

	public RepositoryBackendIOException() {
	}

	public RepositoryBackendIOException(String message, Throwable cause) {
		super(message, cause);
	}
}
