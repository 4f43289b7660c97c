/* Stand-in for Liberty's older repository client (com.ibm.ws.massive.LoginInfo), an alias of RepositoryConnectionList. */
package com.ibm.ws.massive;

import com.ibm.ws.repository.connections.RepositoryConnectionList;

public class LoginInfo extends RepositoryConnectionList {
	private static final long serialVersionUID = 1L;
	private String userAgent;

	public LoginInfo() {
	}

	public LoginInfo(LoginInfoEntry entry) {
		super(entry);
	}

	public void setUserAgent(String userAgent) {
		this.userAgent = userAgent;
	}

	public String getUserAgent() {
		return userAgent;
	}
}
