/* Stand-in for IBM Installation Manager's file location (com.ibm.cic.common.core.repository.CicFileLocation): a path or URL, equal to another of the same text. */
package com.ibm.cic.common.core.repository;

public class CicFileLocation implements ICicLocation {
	private final String location;

	public CicFileLocation(String location) {
		this.location = location;
	}

	public String toString() {
		return location;
	}

	public boolean equals(Object o) {
		return o instanceof CicFileLocation && location.equals(((CicFileLocation) o).location);
	}

	public int hashCode() {
		return location.hashCode();
	}
}
