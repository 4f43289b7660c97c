/* Stand-in for IBM Installation Manager's offering feature. */
package com.ibm.cic.common.core.model;

public interface IFeature {
	IIdentity getIdentity();
}
