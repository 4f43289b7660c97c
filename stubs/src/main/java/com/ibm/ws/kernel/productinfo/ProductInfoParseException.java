/* Stand-in for Liberty's product info exception (com.ibm.ws.kernel.productinfo.ProductInfoParseException). */
package com.ibm.ws.kernel.productinfo;

public class ProductInfoParseException extends Exception {
	private static final long serialVersionUID = 1L;

	public ProductInfoParseException(String message) {
		super(message);
	}
}
