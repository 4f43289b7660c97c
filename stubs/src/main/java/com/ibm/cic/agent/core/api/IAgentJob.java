/* Stand-in for IBM Installation Manager's job: one install, update, rollback, modify or uninstall of an offering or fix. */
package com.ibm.cic.agent.core.api;

import com.ibm.cic.common.core.model.IFeature;
import com.ibm.cic.common.core.model.IOffering;

public interface IAgentJob {
	IOffering getOffering();

	IProfile getAssociatedProfile();

	IFeature[] getFeaturesArray();

	boolean isInstall();

	boolean isUpdate();

	boolean isRollback();

	boolean isModify();

	boolean isUninstall();
}
