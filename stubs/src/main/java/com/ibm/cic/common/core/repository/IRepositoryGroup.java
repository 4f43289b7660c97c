/* Stand-in for IBM Installation Manager's group of repositories (com.ibm.cic.common.core.repository.IRepositoryGroup). */
package com.ibm.cic.common.core.repository;

import java.util.Collection;

public interface IRepositoryGroup {
	Collection<IRepository> getRepositories();
}
