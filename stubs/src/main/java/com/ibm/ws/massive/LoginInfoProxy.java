/* Stand-in for Liberty's older repository client proxy setting (com.ibm.ws.massive.LoginInfoProxy), an alias of RestRepositoryConnectionProxy. */
package com.ibm.ws.massive;

import com.ibm.ws.repository.connections.RestRepositoryConnectionProxy;

import java.net.URL;

public class LoginInfoProxy extends RestRepositoryConnectionProxy {
	public LoginInfoProxy(URL proxyURL) {
		super(proxyURL);
	}
}
