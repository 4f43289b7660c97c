/* Stand-in for Liberty's older repository client exception (com.ibm.ws.massive.RepositoryException), an alias of the newer client's. */
package com.ibm.ws.massive;

public class RepositoryException extends com.ibm.ws.repository.exceptions.RepositoryException {
	private static final long serialVersionUID = 1L;

	public RepositoryException() {
	}

	public RepositoryException(String message, Throwable cause) {
		super(message, cause);
	}
}
