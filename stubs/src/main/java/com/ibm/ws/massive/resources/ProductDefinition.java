/* Stand-in for Liberty's older repository client product definition (com.ibm.ws.massive.resources.ProductDefinition), an alias of the newer client's. */
package com.ibm.ws.massive.resources;

public interface ProductDefinition extends com.ibm.ws.repository.connections.ProductDefinition {
}
