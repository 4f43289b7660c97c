/*
 * Stand-in for IBM Installation Manager's proxy settings: the HTTP proxy (system property im.http.proxy=host:port) and
 * the SOCKS proxy (im.socks.proxy=host:port) IM uses, with the credentials it holds for them (im.proxy.user,
 * im.proxy.password).
 */
package com.ibm.cic.common.downloads;

public class ProxyInfo {
	private final String host;
	private final int port;

	private ProxyInfo(String hostPort) {
		int colon = hostPort.lastIndexOf(':');
		host = colon < 0 ? hostPort : hostPort.substring(0, colon);
		port = colon < 0 ? 80 : Integer.parseInt(hostPort.substring(colon + 1));
	}

	private static ProxyInfo get(String property) {
		String value = System.getProperty(property);
		return value == null || value.trim().isEmpty() ? null : new ProxyInfo(value.trim());
	}

	/** The HTTP proxy IM uses, or null. */
	public static ProxyInfo getHttpProxy() {
		return get("im.http.proxy");
	}

	/** The SOCKS proxy IM uses, or null. */
	public static ProxyInfo getSocksProxy() {
		return get("im.socks.proxy");
	}

	public String getHost() {
		return host;
	}

	public int getPort() {
		return port;
	}

	public String getUserId() {
		return System.getProperty("im.proxy.user");
	}

	public String getPassword() {
		return System.getProperty("im.proxy.password");
	}

	public String toString() {
		return host + ":" + port;
	}
}
