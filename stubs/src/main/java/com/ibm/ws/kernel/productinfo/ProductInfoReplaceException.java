/* Stand-in for Liberty's product info exception (com.ibm.ws.kernel.productinfo.ProductInfoReplaceException). */
package com.ibm.ws.kernel.productinfo;

public class ProductInfoReplaceException extends Exception {
	private static final long serialVersionUID = 1L;

	public ProductInfoReplaceException(String message) {
		super(message);
	}
}
