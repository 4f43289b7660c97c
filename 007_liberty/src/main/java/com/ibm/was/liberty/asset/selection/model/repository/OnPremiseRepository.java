package com.ibm.was.liberty.asset.selection.model.repository;

import com.ibm.was.liberty.asset.selection.Constants;
import com.ibm.was.liberty.asset.selection.model.DataProvider;
import com.ibm.was.liberty.im.utils.CredentialUtils;
import com.ibm.was.liberty.im.utils.ProxyLoginInfo;

/**
 * The OnPremiseRepository class has functions for retrieving assets from the WebSphere Liberty repository.
 * The WebSphere Liberty repository in this case would be a repository that is hosted in the customer's network.
 *
 */
public class OnPremiseRepository extends LibertyRepository {
    
	/**
	 * The superclass field is private, so inherited methods still log LibertyRepository's name.
	 * Only this class's own messages use this one.
	 */
	private String className = OnPremiseRepository.class.getName();

	public OnPremiseRepository(String repo) {
		super(repo, DataProvider.CONNECTIONTYPE.ONPREMISE);
	}
	
    /**
     * 
     * Method for connecting to the WebSphere Liberty repository.
     * 
     * @return always true
     */
	@Override
    public boolean connect() {
        Constants.logger.debug(className + " - connect()");

        // There is no test.
        Constants.logger.debug(className + " - connect() : Connected to on-premise repository.");

        // Need to set the authenticator if a proxy has been set.
        ProxyLoginInfo proxy = CredentialUtils.getProxyLoginInfo();
        // No availability check is made and no result is reported to IM. The authenticator is
        // installed only so later repository requests can pass the proxy.
        setAuthenticator(proxy);
        
        return true;
    }	
	
}
