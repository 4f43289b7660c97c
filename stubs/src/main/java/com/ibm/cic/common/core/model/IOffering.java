/* Stand-in for IBM Installation Manager's offering. */
package com.ibm.cic.common.core.model;

import org.osgi.framework.Version;

public interface IOffering {
	IIdentity getIdentity();

	/** IM's internal version, e.g. 8.5.5011.20170301_1234. */
	Version getVersion();

	IInformation getInformation();

	String getProperty(String key);
}
