/* Stand-in for IBM Installation Manager's identity of an offering, feature or fix. */
package com.ibm.cic.common.core.model;

public interface IIdentity {
	String getId();
}
