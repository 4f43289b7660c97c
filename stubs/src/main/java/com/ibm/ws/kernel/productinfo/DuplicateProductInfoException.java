/* Stand-in for Liberty's product info exception (com.ibm.ws.kernel.productinfo.DuplicateProductInfoException). */
package com.ibm.ws.kernel.productinfo;

public class DuplicateProductInfoException extends Exception {
	private static final long serialVersionUID = 1L;

	public DuplicateProductInfoException(String message) {
		super(message);
	}
}
