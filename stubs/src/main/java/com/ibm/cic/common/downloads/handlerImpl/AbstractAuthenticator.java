/*
 * Stand-in for IBM Installation Manager's authenticator (com.ibm.cic.common.downloads.handlerImpl.AbstractAuthenticator):
 * hands out the credentials IM holds for a host it was told about; with none held it cannot ask anyone here, so the
 * request is canceled. It keeps the outcome of each request.
 */
package com.ibm.cic.common.downloads.handlerImpl;

import com.ibm.cic.common.downloads.CredentialInfo;
import com.ibm.cic.common.downloads.CredentialRequested;
import com.ibm.cic.common.downloads.ProxyInfo;
import com.ibm.cic.common.downloads.RequestStatus;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public abstract class AbstractAuthenticator {
	private final List<ProxyInfo> hosts = new ArrayList<ProxyInfo>();
	private final Map<String, RequestStatus> results = new LinkedHashMap<String, RequestStatus>();

	public static class CredentialResult {
		private final IStatus status;
		private final CredentialInfo credentialInfo;

		public CredentialResult(IStatus status, CredentialInfo credentialInfo) {
			this.status = status;
			this.credentialInfo = credentialInfo;
		}

		public IStatus getStatus() {
			return status;
		}

		public CredentialInfo getCredentialInfo() {
			return credentialInfo;
		}
	}

	public void addHostInfo(ProxyInfo host) {
		hosts.add(host);
	}

	public void removeHostInfo(ProxyInfo host) {
		hosts.remove(host);
	}

	public CredentialResult getCredentials(CredentialRequested requested, boolean proxy) {
		for (ProxyInfo host : hosts)
			if (host.getHost().equals(requested.getHost()) && host.getPort() == requested.getPort() && host.getUserId() != null)
				return new CredentialResult(Status.OK_STATUS, new CredentialInfo(host.getUserId(), host.getPassword()));
		return new CredentialResult(Status.CANCEL_STATUS, null);
	}

	public void setResult(ProxyInfo host, RequestStatus status) {
		results.put(String.valueOf(host), status);
	}

	public void setNotAuthorized(CredentialRequested requested) {
		results.put(requested.toString(), RequestStatus.EXCEPTION);
	}

	/** The outcome of the requests about the host. */
	public RequestStatus getResult(Object host) {
		return results.get(String.valueOf(host));
	}
}
