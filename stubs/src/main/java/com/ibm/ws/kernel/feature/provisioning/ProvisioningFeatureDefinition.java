/* Stand-in for Liberty's feature definition (com.ibm.ws.kernel.feature.provisioning.ProvisioningFeatureDefinition): an installed feature's manifest. */
package com.ibm.ws.kernel.feature.provisioning;

import com.ibm.ws.kernel.feature.Visibility;

public interface ProvisioningFeatureDefinition {
	String getSymbolicName();

	String getIbmShortName();

	Visibility getVisibility();
}
