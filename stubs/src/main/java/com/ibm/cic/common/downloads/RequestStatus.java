/* Stand-in for IBM Installation Manager's outcome of a credential request (com.ibm.cic.common.downloads.RequestStatus). */
package com.ibm.cic.common.downloads;

public enum RequestStatus {
	SUCCEEDED, EXCEPTION, ASK_CREDENTIAL_CANCELED
}
