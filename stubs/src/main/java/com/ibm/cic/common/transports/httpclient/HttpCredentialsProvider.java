/* Stand-in for IBM Installation Manager's HTTP credentials provider (com.ibm.cic.common.transports.httpclient.HttpCredentialsProvider). */
package com.ibm.cic.common.transports.httpclient;

import com.ibm.cic.common.downloads.handlerImpl.AbstractAuthenticator;

public class HttpCredentialsProvider {
	public static final HttpCredentialsProvider INSTANCE = new HttpCredentialsProvider();

	private final AbstractAuthenticator authenticator = new AbstractAuthenticator() {
	};

	public AbstractAuthenticator getAuthenticator() {
		return authenticator;
	}
}
