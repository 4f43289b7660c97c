/* Stand-in for Liberty's repository client product definition of an installed product (com.ibm.ws.repository.connections.liberty.ProductInfoProductDefinition). */
package com.ibm.ws.repository.connections.liberty;

import com.ibm.ws.kernel.productinfo.ProductInfo;
import com.ibm.ws.repository.connections.SimpleProductDefinition;

public class ProductInfoProductDefinition extends SimpleProductDefinition {
	public ProductInfoProductDefinition(ProductInfo info) {
		super(info.getId(), info.getVersion(), info.getInstallType(), info.getLicenseType(), info.getEdition());
	}
}
