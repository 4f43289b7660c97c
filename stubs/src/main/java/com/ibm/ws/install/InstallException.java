/* Stand-in for Liberty's install kernel exception (com.ibm.ws.install.InstallException). */
package com.ibm.ws.install;

public class InstallException extends Exception {
	private static final long serialVersionUID = 1L;

	public InstallException(String message) {
		super(message);
	}

	public InstallException(String message, Throwable cause) {
		super(message, cause);
	}
}
