/* Stand-in for Liberty's repository client exception (com.ibm.ws.repository.exceptions.RepositoryBackendException). */
package com.ibm.ws.repository.exceptions;

public class RepositoryBackendException extends RepositoryException {
	private static final long serialVersionUID = 1L;

	public RepositoryBackendException() {
	}

	public RepositoryBackendException(String message, Throwable cause) {
		super(message, cause);
	}
}
