/* Stand-in for IBM Installation Manager's offering. */
package com.ibm.cic.common.core.model;

import com.ibm.cic.common.core.repository.IRepository;

import org.osgi.framework.Version;

public interface IOffering {
	IIdentity getIdentity();

	/** IM's internal version, e.g. 8.5.5011.20170301_1234. */
	Version getVersion();

	IInformation getInformation();

	String getProperty(String key);

	/** The repository IM took the offering from. */
	IRepository getRepository();
}
