/* Stand-in for IBM Installation Manager's credential (com.ibm.cic.common.downloads.CredentialInfo): a user id and password. */
package com.ibm.cic.common.downloads;

public class CredentialInfo {
	private final String uid;
	private final String pwd;

	public CredentialInfo(String uid, String pwd) {
		this.uid = uid;
		this.pwd = pwd;
	}

	public String getUid() {
		return uid;
	}

	public String getPwd() {
		return pwd;
	}
}
