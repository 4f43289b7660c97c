/* Stand-in for IBM Installation Manager's fix (iFix). */
package com.ibm.cic.common.core.model;

public interface IFix {
	IIdentity getIdentity();
}
