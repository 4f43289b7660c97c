/* Stand-in for IBM Installation Manager's fix (iFix). */
package com.ibm.cic.common.core.model;

import com.ibm.cic.common.core.model.internal.FixApplicableOffering;

import java.util.List;

public interface IFix {
	IIdentity getIdentity();

	/** The offerings the fix applies to. */
	List<FixApplicableOffering> getApplicableOfferings();
}
