/* Stand-in for IBM Installation Manager's composite repository (com.ibm.cic.common.core.repository.CompositeRepository): the repositories it groups. */
package com.ibm.cic.common.core.repository;

public class CompositeRepository {
	private final IRepositoryGroup group;

	public CompositeRepository(IRepositoryGroup group) {
		this.group = group;
	}

	public IRepositoryGroup getGroup() {
		return group;
	}
}
