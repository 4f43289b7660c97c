/* Stand-in for Liberty's repository client (com.ibm.ws.repository.connections.RepositoryConnectionList): the repositories a query or an install reads. */
package com.ibm.ws.repository.connections;

import java.util.ArrayList;
import java.util.Collection;

public class RepositoryConnectionList extends ArrayList<RepositoryConnection> {
	private static final long serialVersionUID = 1L;

	public RepositoryConnectionList() {
	}

	public RepositoryConnectionList(RepositoryConnection connection) {
		add(connection);
	}

	public RepositoryConnectionList(Collection<? extends RepositoryConnection> connections) {
		super(connections);
	}
}
