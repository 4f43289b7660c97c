/* Stand-in for IBM Installation Manager's agent: what is installed, and how IM was started. */
package com.ibm.cic.agent.core.api;

import com.ibm.cic.common.core.model.IFeature;
import com.ibm.cic.common.core.model.IIdentity;
import com.ibm.cic.common.core.model.IOffering;

public interface IAgent {
	IFeature[] getInstalledFeatures(IProfile profile, IOffering offering);

	IOffering findInstalledOffering(IProfile profile, IIdentity identity);

	boolean isCheckingPrerequisites();

	boolean isSkipInstall();
}
