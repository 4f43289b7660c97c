/*
 * Applies an add and remove request for Liberty assets to the installation of an Installation
 * Manager profile. run builds ModifyAssetInputs from the arguments, attaches a handler to the
 * shared install kernel logger, and calls perform. perform uninstalls the removal list, installs
 * the addition list into the usr extension through installAsset, and then rewrites the server.xml
 * template from the feature collections and features the kernel reports as installed. perform's
 * finally block detaches the handler and strips this run's user data from the profile, whether the
 * work succeeded or failed. Failures come back as an error Status, which run rethrows as a
 * CoreException.
 */
package com.ibm.was.liberty.dynamic.feature.install;

import com.ibm.cic.agent.core.Agent;
import com.ibm.cic.agent.core.Profile;
import com.ibm.cic.agent.core.api.IInvokeContext;
import com.ibm.cic.agent.core.api.IProfile;
import com.ibm.was.liberty.im.utils.CredentialUtils;
import com.ibm.was.liberty.im.utils.ProxyLoginInfo;
import com.ibm.ws.install.InstallException;
import com.ibm.ws.install.InstallKernel;
import com.ibm.ws.install.InstallKernelFactory;
import com.ibm.ws.install.InstalledFeature;
import com.ibm.ws.install.InstalledFeatureCollection;
import com.ibm.ws.repository.connections.RepositoryConnectionList;
import com.ibm.ws.repository.connections.RestRepositoryConnection;
import com.ibm.ws.repository.connections.RestRepositoryConnectionProxy;
import com.ibm.ws.repository.connections.liberty.MainRepository;
import com.ibm.ws.repository.exceptions.RepositoryBackendIOException;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class ModifyAsset {

	/**
	 * Static, so every instance shares the one kernel logger; each run adds its own handler in
	 * initialize, and perform removes it again in its finally block.
	 */
	public static final Logger installKernelLogger = Logger.getLogger("com.ibm.ws.install");
	/**
	 * Set at the start of run and read by every later step; it is null until then.
	 */
	protected ModifyAssetInputs  inputs  =  null;
	// forwards the install kernel log messages during a run
	private Handler ikHandler = null;


	/**
	 * Returns quietly, without touching logging or the profile, when both the add and remove
	 * arguments are the literal #NULL. ModifyAssetInputs accepts an empty array, so the length
	 * check below is what rejects one.
	 */
	public void run(IInvokeContext invokeContext, String[] args) throws CoreException {

		inputs = new ModifyAssetInputs(invokeContext, args);

    	if("#NULL".equals(inputs.getAddAssets()) && "#NULL".equals(inputs.getRemoveAssets()))
    		return;


		AssetInstallConstants.logger.debug(getClass().getName() + " - run() args.length : " + args.length);		
		if (args.length < 1) {
			throw new CoreException(new Status(IStatus.ERROR, "com.ibm.was.liberty.dynamic.feature.install", 0, Messages.MSG_MISSING_REQUIRED_PARAMS, null));
		}	
		initialize(invokeContext, args);
		IProfile profile = invokeContext.getProfile();
		IStatus status = perform(profile);
		
		// An identity comparison is enough here because perform returns the Status.OK_STATUS
		// constant itself on success and a new Status otherwise.
		if (status != Status.OK_STATUS) {
			throw new CoreException(status);
		}
	}


	private void initialize(IInvokeContext invokeContext, String[] args) throws CoreException {

		initializeInstallKernelLogging();
	}
	
	/**
	 * Forwards Install Kernel log records to the asset install logger.
	 */
	private void initializeInstallKernelLogging() {
		// Relays each kernel record's message, and its throwable if there is one, to the asset
		// install debug log. close and flush have nothing to release because the handler buffers
		// nothing.
		ikHandler = new Handler() {
			@Override
			public void publish(LogRecord record) {
				AssetInstallConstants.logger.debug(getClass().getName() + " - CIK InstallKernel: " + record.getMessage());
				Throwable t = record.getThrown();
				if (t != null) 
					AssetInstallConstants.logger.debug(t);						
			}

			@Override
			public void close() {

			}

			@Override
			public void flush() {

			}
		};

		// The kernel logger is opened to ALL, so the handler's level, taken from the asset install
		// logger, is the only filter.
		ikHandler.setLevel(AssetInstallConstants.getLoggerLevel());
		installKernelLogger.setLevel(Level.ALL);
		installKernelLogger.addHandler(ikHandler);
	}

	private IStatus perform(IProfile profile){
		String serverXMLContent = null;

		AssetInstallConstants.logger.debug(getClass().getName() + " - perform()");

		try {
			String items = "";
			String removeAssets ="";
			String additionalAssetsToInstall="";

			// Null or blank inputs become the empty string, so the checks below only have to
			// reject empty and the #NULL marker.
			additionalAssetsToInstall = (inputs.getAddAssets()!=null && !inputs.getAddAssets().trim().isEmpty())?inputs.getAddAssets():"";
			removeAssets = (inputs.getRemoveAssets()!=null && !inputs.getRemoveAssets().trim().isEmpty())?inputs.getRemoveAssets():"";
			
			//Uninstall the requested assets
			if(!removeAssets.isEmpty()&&!removeAssets.equals("#NULL")){
				AssetInstallConstants.logger.debug(getClass().getName() + " - removeAssets: " + removeAssets);

				String [] assetsToBeRemoved = removeAssets.split(",");
				InstallKernel installKernel = InstallKernelFactory.getInstance(new File(inputs.getInstallLocation()));
				// Prerequisite checking runs first, so if it throws, nothing has been uninstalled
				// yet; either exception lands in the catch below.
				installKernel.uninstallFeaturePrereqChecking(Arrays.asList(assetsToBeRemoved));
				installKernel.uninstallFeature(Arrays.asList(assetsToBeRemoved));
			}

			if(!additionalAssetsToInstall.isEmpty()&&!additionalAssetsToInstall.equals("#NULL")){
				// items is still empty at this point, so it simply takes the addition list; for
				// example, "a,b" becomes items "a,b" and later the array [a, b].
				items = items.isEmpty()?additionalAssetsToInstall:items+","+ additionalAssetsToInstall;
				AssetInstallConstants.logger.debug(getClass().getName() + " - items list is " + items);
			}
			
			AssetInstallConstants.logger.debug(getClass().getName() + " - items list is " + items);

			if (!items.trim().isEmpty()) {				
				String [] assets = items.split(",");
				// Additions are installed after removals, and only when the list has non-blank
				// content.
				installAsset(profile, assets, "usr");
			}
			// This runs even when nothing was added or removed, so the template follows the
			// kernel's current installed set whenever content is returned.
			serverXMLContent = determineServerXMLContent(profile);
			
			//replace with the server.xml content	
			if (serverXMLContent != null)
				Utils.overwriteServerXMLTemplate(serverXMLContent, profile.getInstallLocation());
		
			return Status.OK_STATUS;
		} catch (Exception e) {
			// Any failure becomes an error Status that carries only the message, including the
			// CoreException that installAsset raises for an InstallException; run turns it back
			// into a CoreException.
			return new Status(IStatus.ERROR, "com.ibm.was.liberty.dynamic.feature.install", 0, e.getMessage(), null);			
		} finally {
			// Runs on success and on failure alike. The handler must leave the static logger, and
			// the profile must lose this run's user data, except what cleanUserData keeps for
			// recovery.
			installKernelLogger.removeHandler(ikHandler);
			cleanUserData(profile);
		}
	}

	/**
	 * determineServerXMLContent - lists out the installed feature collections and features
	 * 
	 * @param profile IProfile
	 * @return String
	 */
	
	private String determineServerXMLContent(IProfile profile) {
		StringBuffer items = new StringBuffer();

		InstallKernel installKernel = InstallKernelFactory.getInstance(new File(inputs.getInstallLocation()));
		
		Map<String, InstalledFeatureCollection> installedBundles = installKernel.getInstalledFeatureCollections();
		
		// Collection names come first, then feature names, all joined by commas with no leading
		// comma; for example, collection X and features f1 and f2 give "X,f1,f2".
		for (String bundleName: installedBundles.keySet()) {
			if (items.length() != 0 )
				items.append(",");
			items.append(bundleName);
		}
		
		Map<String, InstalledFeature> installedFeatures = installKernel.getInstalledFeatures();
		for (String featureName: installedFeatures.keySet()) {
			if (items.length() != 0 )
				items.append(",");
			items.append(featureName);
		}
		
		AssetInstallConstants.logger.debug(getClass().getName() + " - items list is " + items);
		
		// The first argument is passed empty; the third says whether the profile has the V85
		// offering.
		return Utils.determineServerXMLContent("", items.toString(), Utils.hasOfferingV85(profile));
	}	


	/**
	 * cleanUserData - Removes the user data set for the installation from the profile.
	 * 
	 * @param profile 
	 */
	private void cleanUserData(IProfile profile){
		

		AssetInstallConstants.logger.debug(getClass().getName() + " - InstallAsset.cleanUserData() : clean up user data");

		// Each of these keys is dropped when present. That includes featuresToRecover, whose value
		// installAsset has by then already copied into user.feature when recovery is needed.
		final String[] S_USER_DATA = { "user.dfp.connect",
				"user.dfp.feature",
				"user.dfp.init.table",
				"user.dfp.offeringid",
				"user.dfp.prev.version",
				"user.dfp.sizelist",
				"user.dfp.totalinstallsize",
				"user.dfp.version",
				"user.dfp.installfeature", 
				"user.dfp.featurelist",
				"user.dfp.featurenamelist",
				"user.accept.license",
				"user.internal.use.only.wlp.install.all.assets",
				"user.internal.use.only.wlp.assets.installed",
				"user.addAssets",
		        "user.removeAssets",
		        "user.internal.use.only.wlp.featuresToRecover"};
				

		for (int i = 0; i < S_USER_DATA.length; i++) {
			if (profile.getUserData(S_USER_DATA[i]) != null)			
				profile.removeUserData(S_USER_DATA[i]);		}
			

		// Check whether running in feature recovery mode
		String recoveryMode = profile.getUserData("user.internal.use.only.wlp.featureRecoveryMode");

		// user.addon and user.feature are dropped only when they hold the #NULL marker, so a real
		// feature list survives, such as one set for recovery.
		if (profile.getUserData("user.addon") != null && profile.getUserData("user.addon").equals("#NULL"))
			profile.removeUserData("user.addon");
		if (profile.getUserData("user.feature") != null && profile.getUserData("user.feature").equals("#NULL"))
			profile.removeUserData("user.feature");
		
		// The repository settings are kept only while recovery mode is "true" in any case, which
		// installAsset sets after a failed install that has features to recover; otherwise they
		// are removed.
		if (recoveryMode == null || (!recoveryMode.equalsIgnoreCase(Boolean.TRUE.toString()))) {
			profile.removeUserData("user.internal.use.only.wlp.repository");
			profile.removeUserData("user.internal.use.only.wlp.imembed.zip.repository");
			profile.removeUserData("user.internal.use.only.wlp.imembed.noncore.zip.repository");
			profile.removeUserData("user.useLibertyRepository");		
		}		
	}

		
	/** Install assets using Install Kernel
	 * @param profile
	 * @param assets
	 * @param toExtension
	 */	
	private void installAsset(IProfile profile, String[] assets, String toExtension)throws Exception{

		try {
			//identify the caller as Installation Manager
			System.setProperty("user.agent", "InstallationManager");

			InstallKernel installKernel = InstallKernelFactory.getInstance(new File(inputs.getInstallLocation()));
			
			//set Liberty repository 
            List<String> repositories = new ArrayList<String>();			
			// The repository input is a comma-separated list, and each entry is added as given,
			// without trimming.
			String stRepositories =  inputs.getRepository();			
			
            //Deal with On prem Liberty Repository
			if (stRepositories != null && !stRepositories.isEmpty()){
				repositories.addAll(Arrays.asList(stRepositories.split(",")));
			} else  AssetInstallConstants.logger.debug(getClass().getName()  + " - installAsset : On-premise repository is not specified or unavailable." );
						
			//Add Local IM repositories
			Agent agent = Agent.getInstance();
			Profile pf = agent.getProfile(profile.getProfileId());
			// Embedded zip repositories sit under the files folder of the profile's IM cache; for
			// example, the name z.zip resolves to that folder plus separator plus z.zip.
			File cacheLocation = new File(pf.getCacheLocation() + System.getProperty("file.separator") + "files");
			
			String imEmbedZipRepo =  inputs.getIMEmbedZipRepository();
			if (imEmbedZipRepo != null && !imEmbedZipRepo.isEmpty()){
				repositories.add(cacheLocation.getPath() + File.separator +  imEmbedZipRepo);
			}			
			String imEmbedNoncoreZipRepo =  inputs.getIMEmbedNoncoreZipRepository();
			if (imEmbedNoncoreZipRepo != null && !imEmbedNoncoreZipRepo.isEmpty()){
				repositories.add(cacheLocation.getPath() + File.separator +  imEmbedNoncoreZipRepo);
			}
									
			// Set proxy info
			ProxyLoginInfo proxyLogInfo = CredentialUtils.getProxyLoginInfo();
			// The proxy values stay empty strings when there is no proxy login info; the port is
			// taken from the proxy URL and is -1 when the URL names none.
			String proxyHost = "";
			String proxyPort = "";
			String proxyUser = "";
			String proxyPwd = "";

			if (proxyLogInfo!=null){
				if (proxyLogInfo.getProxyUrl()!=null){
					proxyHost= proxyLogInfo.getProxyUrl().getHost();
					proxyPort = Integer.toString(proxyLogInfo.getProxyUrl().getPort());
				}
				proxyUser = proxyLogInfo.getUserId();
				proxyPwd = proxyLogInfo.getPassword();
			}

			// Set user login info for all asset repositories
			RepositoryConnectionList loginInfo = CredentialUtils.getLoginInfo(repositories);
			
			//Add Liberty connector to RepositoryConnectionList
			if(Boolean.TRUE.toString().equalsIgnoreCase(inputs.getUseLibertyRepository())){
				// Entered only when useLibertyRepository equals true, ignoring case. Without proxy
				// info the connection gets a null proxy. If the main repository connection cannot
				// be created, that is logged and the install goes on with the other repositories
				// only.
				try{
					RestRepositoryConnectionProxy repoConnectionProxy = null;
					if (proxyLogInfo != null) {
						repoConnectionProxy = new RestRepositoryConnectionProxy(
								proxyLogInfo.getProxyUrl());
					}
					
					RestRepositoryConnection mainRepoConnection = MainRepository.createConnection();
					mainRepoConnection.setProxy(repoConnectionProxy);
					loginInfo.add(mainRepoConnection);
				} catch (RepositoryBackendIOException rbe){
					AssetInstallConstants.logger.info(Messages.MSG_REPOSITORY_NOT_CONNECTED); 
					AssetInstallConstants.logger.debug(rbe);
				}
			}			
			
			// The kernel receives all assets in one call, together with the IM cache location, the
			// collected repository connections and the proxy settings.
			installKernel.installAsset(Arrays.asList(assets), cacheLocation, loginInfo, proxyHost, proxyPort, proxyUser, proxyPwd);

			AssetInstallConstants.logger.debug(getClass().getName()  + " - installAsset installed assets successfully");

		} catch (InstallException e) {
			//try to recover previously installed assets so as to leave system in a stable state
			AssetInstallConstants.logger.debug(getClass().getName()  + " - installAsset failed");
			AssetInstallConstants.logger.debug(e);
			
			// On an InstallException, when the profile lists features to recover, they are copied
			// into user.feature and recovery mode is set to true, so cleanUserData keeps the
			// repository settings. Other exceptions skip this step and go straight to perform's
			// catch.
			if (profile.getUserData("user.internal.use.only.wlp.featuresToRecover") != null) {
				AssetInstallConstants.logger.debug(getClass().getName()  + " - Recovering previously installed features : " + profile.getUserData("user.internal.use.only.wlp.featuresToRecover"));
				profile.setUserData("user.feature", profile.getUserData("user.internal.use.only.wlp.featuresToRecover"));
				profile.setUserData("user.internal.use.only.wlp.featureRecoveryMode", Boolean.TRUE.toString());
			}			
			throw new CoreException(new Status(IStatus.ERROR, "com.ibm.was.liberty.dynamic.feature.install", 0, e.getMessage(), null));
		}

	}
	
}
