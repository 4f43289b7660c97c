/* Stand-in for IBM Installation Manager's install registry (com.ibm.cic.agent.internal.core.InstallRegistry): where IM's shared resources (cache) are. */
package com.ibm.cic.agent.internal.core;

public class InstallRegistry {
	private static final InstallRegistry INSTANCE = new InstallRegistry();

	private String cacheLocation;

	public static InstallRegistry getInstance() {
		return INSTANCE;
	}

	/** IM's shared resources directory, or null when unset. */
	public String getCacheLocation() {
		return cacheLocation;
	}

	public void setCacheLocation(String cacheLocation) {
		this.cacheLocation = cacheLocation;
	}
}
