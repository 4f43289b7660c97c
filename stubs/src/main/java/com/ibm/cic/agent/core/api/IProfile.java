/* Stand-in for IBM Installation Manager's profile (an install location with its offerings and user data). */
package com.ibm.cic.agent.core.api;

import com.ibm.cic.common.core.model.IFix;
import com.ibm.cic.common.core.model.IOffering;

public interface IProfile {
	String getProfileId();

	String getInstallLocation();

	IOffering[] getInstalledOfferings();

	IFix[] getInstalledFixes(IOffering offering);

	String getUserData(String key);

	void setUserData(String key, String value);

	void removeUserData(String key);

	String getData(String key);

	String getOS();
}
