/* Stand-in for IBM Installation Manager's record of an offering that a fix applies to. */
package com.ibm.cic.common.core.model.internal;

import com.ibm.cic.common.core.model.IIdentity;

public class FixApplicableOffering {
	private final IIdentity identity;

	public FixApplicableOffering(IIdentity identity) {
		this.identity = identity;
	}

	public IIdentity getIdentity() {
		return identity;
	}
}
