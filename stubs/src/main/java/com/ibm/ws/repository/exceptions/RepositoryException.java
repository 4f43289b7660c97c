/* Stand-in for Liberty's repository client exception (com.ibm.ws.repository.exceptions.RepositoryException). */
package com.ibm.ws.repository.exceptions;

public class RepositoryException extends Exception {
	private static final long serialVersionUID = 1L;

	public RepositoryException() {
	}

	public RepositoryException(String message, Throwable cause) {
		super(message, cause);
	}
}
