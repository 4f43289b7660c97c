/* Stand-in for IBM Installation Manager's location of a file or repository (com.ibm.cic.common.core.repository.ICicLocation). */
package com.ibm.cic.common.core.repository;

public interface ICicLocation {
	/** The location: a path or a URL. */
	String toString();
}
