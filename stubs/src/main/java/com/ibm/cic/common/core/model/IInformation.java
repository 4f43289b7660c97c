/* Stand-in for IBM Installation Manager's displayed information of an offering. */
package com.ibm.cic.common.core.model;

public interface IInformation {
	/** The displayed version, e.g. 8.5.5.11. */
	String getVersion();
}
