/* Stand-in for IBM Installation Manager's validator of user data (silent installs and response files). */
package com.ibm.cic.common.core.model;

import java.util.Map;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IStatus;

public abstract class UserDataValidator {
	private IAdaptable adaptable;

	public IAdaptable getAdaptable() {
		return adaptable;
	}

	/** Called by the host before validating; adapts to IAgent and IAgentJob[]. */
	public void setAdaptable(IAdaptable adaptable) {
		this.adaptable = adaptable;
	}

	public boolean shouldSkipValidation(Map map) {
		return false;
	}

	public abstract IStatus validateUserData(Map map);
}
