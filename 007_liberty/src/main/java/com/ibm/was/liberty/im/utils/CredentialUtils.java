package com.ibm.was.liberty.im.utils;

import com.ibm.cic.agent.core.api.ILogger;
import com.ibm.cic.agent.core.api.IMLogger;
import com.ibm.cic.common.downloads.ProxyInfo;
import com.ibm.ws.massive.LoginInfo;
import com.ibm.ws.massive.LoginInfoEntry;
import com.ibm.ws.massive.LoginInfoProxy;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collection;

/**
 * The connections to Liberty repositories, with the proxy settings IM uses.
 */
public class CredentialUtils {
	private static final ILogger logger = IMLogger.getLogger("WASInstallLogger");
	private static String className = CredentialUtils.class.getName();

	/**
	 * The login info of the repositories: one connection per repository location, through IM's HTTP proxy if
	 * there is one.
	 */
	public static LoginInfo getLoginInfo(Collection<String> repositories) {
		logger.debug(className + " - getLoginInfo(Collection<String> repositories) : " + repositories);
		ProxyLoginInfo proxy = getProxyLoginInfo();
		LoginInfo loginInfo = new LoginInfo();
		// An empty collection gives an empty LoginInfo; a null one throws.
		for (String repository : repositories) {
			// Each entry gets the location alone; the first three arguments are left null.
			LoginInfoEntry entry = new LoginInfoEntry(null, null, null, repository);
			if (proxy != null)
				entry.setProxy(new LoginInfoProxy(proxy.getProxyUrl()));
			loginInfo.add(entry);
		}
		return loginInfo;
	}

	/**
	 * The Liberty repository client reaches repositories directly or through an HTTP proxy only.
	 * 
	 * @return false when IM uses a SOCKS proxy
	 */
	public static boolean checkSupportedProxy() {
		// Only a SOCKS proxy decides this; an HTTP proxy alone stays supported.
		boolean supported = ProxyInfo.getSocksProxy() == null;
		logger.debug(className + " - checkSupportedProxy() : " + supported);
		return supported;
	}

	/**
	 * The HTTP proxy IM uses, with the credentials IM holds for it.
	 * 
	 * @return null when IM uses no HTTP proxy
	 */
	public static ProxyLoginInfo getProxyLoginInfo() {
		ProxyInfo proxy = ProxyInfo.getHttpProxy();
		if (proxy == null)
			return null;
		try {
			URL url = new URL("http", proxy.getHost(), proxy.getPort(), "");
			logger.debug(className + " - getProxyLoginInfo() : " + url);
			return new ProxyLoginInfo(url, proxy.getUserId(), proxy.getPassword(), proxy);
		} catch (MalformedURLException e) {
			logger.debug(className + " - getProxyLoginInfo() : " + e);
			return null;
		}
	}
}
