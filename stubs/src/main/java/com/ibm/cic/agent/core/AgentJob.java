/* Stand-in for IBM Installation Manager's job: an offering (with its selected features) or an iFix, and what is done to it. */
package com.ibm.cic.agent.core;

import com.ibm.cic.agent.core.api.IAgentJob;
import com.ibm.cic.agent.core.api.IProfile;
import com.ibm.cic.common.core.model.IFeature;
import com.ibm.cic.common.core.model.IFix;
import com.ibm.cic.common.core.model.IOffering;

public class AgentJob implements IAgentJob {
	public enum Type {
		INSTALL, UPDATE, ROLLBACK, MODIFY, UNINSTALL
	}

	private final Type type;

	private final IProfile profile;

	private final IOffering offering;

	private final IFeature[] features;

	private final IFix fix;

	public AgentJob(Type type, IProfile profile, IOffering offering, IFeature[] features, IFix fix) {
		this.type = type;
		this.profile = profile;
		this.offering = offering;
		this.features = features;
		this.fix = fix;
	}

	public IOffering getOffering() {
		return offering;
	}

	/** The iFix of an iFix job (its offering is null). */
	public IFix getFix() {
		return fix;
	}

	public IProfile getAssociatedProfile() {
		return profile;
	}

	public IFeature[] getFeaturesArray() {
		return features;
	}

	public boolean isInstall() {
		return type == Type.INSTALL;
	}

	public boolean isUpdate() {
		return type == Type.UPDATE;
	}

	public boolean isRollback() {
		return type == Type.ROLLBACK;
	}

	public boolean isModify() {
		return type == Type.MODIFY;
	}

	public boolean isUninstall() {
		return type == Type.UNINSTALL;
	}
}
