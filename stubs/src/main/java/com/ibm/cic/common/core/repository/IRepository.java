/* Stand-in for IBM Installation Manager's repository (com.ibm.cic.common.core.repository.IRepository); see RepositoryStandIn. */
package com.ibm.cic.common.core.repository;

import com.ibm.cic.common.core.model.IIdentity;
import com.ibm.cic.common.core.model.IOffering;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.osgi.framework.Version;

public interface IRepository extends IAdaptable {
	/** "CompositeRepository" for a composite repository. */
	String getType();

	String getLocationStr();

	/** The offering of that id and version the repository holds, or null. */
	IOffering findOffering(IIdentity id, Version version, IProgressMonitor monitor);

	/** The update offering of that id and version the repository holds, or null. */
	IOffering findUpdate(IIdentity id, Version version, IProgressMonitor monitor);
}
