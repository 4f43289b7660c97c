package com.ibm.was.liberty.im.utils;

import com.ibm.cic.common.downloads.ProxyInfo;

import java.net.URL;

/**
 * The HTTP proxy IM uses: its URL, the credentials IM holds for it (null when it holds none) and IM's own
 * description of it, which IM's authenticator takes.
 */
public class ProxyLoginInfo {
	/**
	 * All fields are final and set once; any of them may be null as passed in.
	 */
	private final URL proxyUrl;
	private final String userId;
	private final String password;
	private final ProxyInfo imProxyInfo;

	public ProxyLoginInfo(URL proxyUrl, String userId, String password, ProxyInfo imProxyInfo) {
		this.proxyUrl = proxyUrl;
		this.userId = userId;
		this.password = password;
		this.imProxyInfo = imProxyInfo;
	}

	public URL getProxyUrl() {
		return proxyUrl;
	}

	public String getUserId() {
		return userId;
	}

	public String getPassword() {
		return password;
	}

	public ProxyInfo getImProxyInfo() {
		return imProxyInfo;
	}
}
