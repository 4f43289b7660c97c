/* Stand-in for Liberty's install kernel constants (com.ibm.ws.install.InstallConstants). */
package com.ibm.ws.install;

public class InstallConstants {
	/** What an install does with a feature that is already installed. */
	public enum ExistsAction {
		fail, ignore, replace
	}
}
