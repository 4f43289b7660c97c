/*
 * Connects to a Liberty asset repository, possibly through a proxy, and turns its resources into
 * assets keyed by the profile's target asset key. connect() reads the proxy settings, installs a
 * JVM-wide java.net.Authenticator at most once (a static flag records this), probes the repository
 * with a LoginInfoEntry that is stored through setLoginInfo, and in a finally block reports
 * success or failure to the Installation Manager authenticator. getAssets passes the requested
 * asset type to helpers that set a user agent on the given LoginInfo, query the repository for
 * resources matching the product definition, and wrap each resource in an asset that records where
 * it is installed.
 */
package com.ibm.was.liberty.asset.selection.model.repository;

import com.ibm.cic.common.downloads.CredentialInfo;
import com.ibm.cic.common.downloads.CredentialRequested;
import com.ibm.cic.common.downloads.RequestStatus;
import com.ibm.cic.common.downloads.handlerImpl.AbstractAuthenticator;
import com.ibm.cic.common.transports.httpclient.HttpCredentialsProvider;
import com.ibm.was.liberty.asset.selection.Constants;
import com.ibm.was.liberty.asset.selection.Utils;
import com.ibm.was.liberty.asset.selection.model.DataProvider;
import com.ibm.was.liberty.asset.selection.model.InstallKernelHelper;
import com.ibm.was.liberty.asset.selection.model.ProfileData;
import com.ibm.was.liberty.asset.selection.model.asset.AddOnAsset;
import com.ibm.was.liberty.asset.selection.model.asset.Asset;
import com.ibm.was.liberty.asset.selection.model.asset.EsaAsset;
import com.ibm.was.liberty.asset.selection.model.asset.OpenSourceSampleAsset;
import com.ibm.was.liberty.asset.selection.model.asset.SampleAsset;
import com.ibm.was.liberty.im.utils.CredentialUtils;
import com.ibm.was.liberty.im.utils.ProxyLoginInfo;
import com.ibm.ws.massive.LoginInfo;
import com.ibm.ws.massive.LoginInfoEntry;
import com.ibm.ws.massive.LoginInfoProxy;
import com.ibm.ws.massive.RepositoryBackendException;
import com.ibm.ws.massive.RepositoryBackendIOException;
import com.ibm.ws.massive.RepositoryException;
import com.ibm.ws.massive.resources.EsaResource;
import com.ibm.ws.massive.resources.MassiveResource;
import com.ibm.ws.massive.resources.ProductDefinition;
import com.ibm.ws.massive.resources.SampleResource;
import com.ibm.ws.massive.resources.SimpleProductDefinition;

import java.net.Authenticator;
import java.net.InetAddress;
import java.net.PasswordAuthentication;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IStatus;

/**
 * This LibertyRepository class has functions for connecting to the WebSphere Liberty repository.
 *
 */
public class LibertyRepository extends Repository {

    /**
     * Holds the fully qualified class name, which every log message here uses as its prefix.
     */
    private String className = LibertyRepository.class.getName();
    /**
     * Static, so it is shared by every instance and subclass in the JVM. Authenticator.setDefault
     * replaces the process-wide default, so this flag keeps later connect() calls from installing
     * another one.
     */
    private static boolean isAuthenticatorCreated = false;

    /**
     * Uses the LIBERTY connection type by default.
     */
    public LibertyRepository(String repo) {
        super(repo, DataProvider.CONNECTIONTYPE.LIBERTY);
    }

    /**
     * Lets subclasses pass their own connection type to Repository.
     */
    public LibertyRepository(String repo, DataProvider.CONNECTIONTYPE type) {
        super(repo, type);
    }

    /**
     * 
     * Method to check if Authenticator is already created
     * 
     * @return true if the Authenticator is already created
     */
    public static boolean isAuthenticatorCreated() {
        return isAuthenticatorCreated;
    }

    /**
     * 
     * Method to set Authenticator is already created
     * 
     */
    public static void setAuthenticatorCreated(boolean isSetAuthenticator) {
        // Passing false lets the next setAuthenticator call with a proxy install a new default
        // authenticator.
        isAuthenticatorCreated = isSetAuthenticator;
    }

    /**
     * 
     * Method to call the IM setAuthenticator method to retrieve the proxy credentials
     * 
     */
    protected void setAuthenticator(final ProxyLoginInfo proxy) {
        Constants.logger.debug(className + " - setAuthenticator(ProxyLoginInfo proxy)");

        // A null proxy means none is configured: nothing is installed and the created flag is left
        // as it was.
        if (proxy != null) {
            // Only set this if a proxy has been defined by IM
            if (!CredentialUtils.checkSupportedProxy()) {
                Constants.logger.debug(className + " - setAuthenticator(final ProxyLoginInfo proxy): " + "Proxy setting is not supported by IBM WebSphere Liberty Repository.");
                return;
            }
            
            // Check if we already set the Authenticator
            // Authenticator can only be called once
            if (isAuthenticatorCreated()) {
                Constants.logger.debug(className + " - setAuthenticator(final ProxyLoginInfo proxy): Authenticator is already created.");
                return;
            }

            // The anonymous authenticator captures this proxy object. Later calls with different
            // proxy settings keep using its host, port and saved credentials until the created
            // flag is reset.
            Constants.logger.debug(className + " - setAuthenticator(ProxyLoginInfo proxy) : Authenticator.setDefault()");

            // Use the Authenticator that comes from IM
            Authenticator.setDefault(new Authenticator() {
                @Override
                public PasswordAuthentication getPasswordAuthentication() {

                    Constants.logger.debug(className + " - setAuthenticator(ProxyLoginInfo proxy) : Authenticator - getPasswordAuthentication()");

                    // Answers only proxy challenges whose host and port equal those of the
                    // configured proxy URL. For example, a challenge from the proxy host on port
                    // 8080 matches only when the proxy URL names that host and port 8080. Server
                    // challenges and other hosts fall through to return null, so no credentials
                    // are sent.
                    if ((this.getRequestorType() == Authenticator.RequestorType.PROXY) && (this.getRequestingHost().equals(proxy.getProxyUrl().getHost())) && (this.getRequestingPort() == proxy.getProxyUrl().getPort())) {

                        Constants.logger.debug(className + " setAuthenticator(ProxyLoginInfo proxy) : Authenticator - getPasswordAuthentication() : host and port matches");

                        // Saved credentials from the proxy settings are used directly.
                        // Installation Manager is asked only when no user id was saved.
                        String userId = proxy.getUserId();
                        String password = proxy.getPassword();

                        // check if there is no credential previously saved,
                        // then make a call back to IM.
                        if (userId == null) {

                            // Get host
                            String host = this.getRequestingHost();
                            // Without a host name the requesting site's address is used instead.
                            // If neither is available there is nothing to ask about, so the method
                            // returns null.
                            if (host == null) {
                                // use the site if host is null
                                InetAddress site = this.getRequestingSite();
                                if (site == null) {
                                    Constants.logger.debug(className + " - setAuthenticator(ProxyLoginInfo proxy) : Authenticator - getPasswordAuthentication() : site null, return null");
                                    return null;
                                }
                                host = site.getHostAddress();
                            }

                            // Construct the credential requested
                            String schemeName = this.getRequestingScheme();
                            String realm = this.getRequestingPrompt();
                            int port = this.getRequestingPort();

                            // Builds the request from the challenge itself: its scheme, host,
                            // port, and the prompt used as the realm.
                            CredentialRequested requested = new CredentialRequested(schemeName, host, port, realm, null);
                            AbstractAuthenticator auth = HttpCredentialsProvider.INSTANCE.getAuthenticator();

                            Constants.logger.debug(className + " - setAuthenticator(ProxyLoginInfo proxy) : Authenticator - getPasswordAuthentication() : add host info");
                            // The proxy host info is registered only for the duration of this
                            // request. It is removed again before any credential is returned,
                            // whether the request was cancelled, failed or succeeded.
                            auth.addHostInfo(proxy.getImProxyInfo());

                            // A null result is treated as a failure and the request is marked not
                            // authorized. In both the cancel case and the failure case the user id
                            // stays null, so the method ends up returning null.
                            AbstractAuthenticator.CredentialResult credResult = auth.getCredentials(requested, true);
                            if (credResult != null) {
                                if (credResult.getStatus().matches(IStatus.CANCEL)) {
                                    Constants.logger.debug(className + " - setAuthenticator(ProxyLoginInfo proxy) : Authenticator - getPasswordAuthentication() : cancel");
                                    // Records the cancellation against the proxy so Installation
                                    // Manager knows the user declined to give credentials.
                                    auth.setResult(proxy.getImProxyInfo(), RequestStatus.ASK_CREDENTIAL_CANCELED);
                                } else {
                                    // take the credential returned by IM
                                    Constants.logger.debug(className + " - setAuthenticator(ProxyLoginInfo proxy) : Authenticator - getPasswordAuthentication() : save");
                                    // On success the credentials returned by Installation Manager
                                    // replace the missing saved ones for this challenge only;
                                    // nothing is written back to the proxy object.
                                    CredentialInfo credInfo = credResult.getCredentialInfo();
                                    userId = credInfo.getUid();
                                    password = credInfo.getPwd();
                                }
                            } else {
                                Constants.logger.debug(className + " - setAuthenticator(ProxyLoginInfo proxy) : Authenticator - getPasswordAuthentication() - fail");
                                auth.setNotAuthorized(requested);
                            }

                            Constants.logger.debug(className + " - setAuthenticator(ProxyLoginInfo proxy) : Authenticator - getPasswordAuthentication() - remove host info");
                            auth.removeHostInfo(proxy.getImProxyInfo());

                        }

                        // provide the credential to pass through the proxy
                        if (userId != null) {
                            Constants.logger.debug(className + " setAuthenticator(ProxyLoginInfo proxy) : Authenticator - getPasswordAuthentication() : return not null");
                            // A password must be present whenever a user id is set, because
                            // toCharArray is called on it.
                            return new PasswordAuthentication(userId, password.toCharArray());
                        }
                    }

                    Constants.logger.debug(className + " - setAuthenticator(ProxyLoginInfo proxy) : Authenticator - getPasswordAuthentication() : return null");
                    return null;
                }
            });

            // Set only after a default was actually installed. The early returns for an
            // unsupported proxy or an existing authenticator leave the flag unchanged.
            setAuthenticatorCreated(true);
        }

    }

    /**
     * 
     * Method to call the IM setResult method.
     * 
     */
    protected void setAuthenticatorResult(final ProxyLoginInfo proxy, boolean succeeded) {
        Constants.logger.debug(className + " - setAuthenticatorResult(ProxyLoginInfo proxy, boolean succeeded)");
        // Results are reported only when the proxy had no saved user id, because only then can the
        // installed authenticator have asked Installation Manager. The report is still sent when
        // no challenge happened during the probe.
        if (proxy != null) {
            // User did not specify userId so we must have asked for credentials
            if (proxy.getUserId() == null) {
                Constants.logger.debug(className + " - setAuthenticatorResult(ProxyLoginInfo proxy, boolean succeeded) : succeeded = " + succeeded);
                AbstractAuthenticator auth = HttpCredentialsProvider.INSTANCE.getAuthenticator();
                if (succeeded) {
                    // A successful probe is reported as SUCCEEDED for the proxy info.
                    auth.setResult(proxy.getImProxyInfo(), RequestStatus.SUCCEEDED);
                } else {
                    // Any unsuccessful connect, whether it ended in an unavailable repository or
                    // an exception, is reported as EXCEPTION.
                    auth.setResult(proxy.getImProxyInfo(), RequestStatus.EXCEPTION);
                }
            }
        }
    }

    /**
     * 
     * Method for connecting to the WebSphere Liberty repository.
     * 
     * @return true if the repository is available
     */
    @Override
    public boolean connect() {
        Constants.logger.debug(className + " - connect()");

        // Proxy settings are read again on each connect, though the authenticator keeps the first
        // proxy it captured.
        ProxyLoginInfo proxy = CredentialUtils.getProxyLoginInfo();

        // Must run before the probe so that a proxy challenge raised during the availability check
        // can be answered.
        setAuthenticator(proxy);

        boolean isRepositoryAvailable = false;

        try {
            // A null LoginInfoProxy means the repository is reached without a proxy.
            LoginInfoProxy loginInfoProxy = null;
            if (proxy != null) {
                Constants.logger.debug(className + " - connect : LoginInfoProxy.init()");
                loginInfoProxy = new LoginInfoProxy(proxy.getProxyUrl());
            }

            // Check the connection to the repository.
            LoginInfoEntry entry = new LoginInfoEntry(loginInfoProxy);
            // The login info is stored before availability is checked, so it is kept even when the
            // repository turns out to be unavailable.
            setLoginInfo(new LoginInfo(entry));

            // The probe result is kept in the outer variable so the finally block can report it.
            isRepositoryAvailable = entry.isRepositoryAvailable();
            Constants.logger.debug(className + " - connect : return " + isRepositoryAvailable);
            return isRepositoryAvailable;

        } catch (RepositoryException e) {
            // On an exception the variable stays false, so the finally block reports EXCEPTION and
            // connect returns false.
            Constants.logger.debug(className + " - connect : RepositoryException");
            Constants.logger.debug(Utils.getExceptionStackTrace(e));

            // Return not connected.
            return false;

        } finally {

            // Runs after both the normal return and the exception return. For example, if the
            // probe returns false and the proxy has no saved user id, EXCEPTION is reported.
            setAuthenticatorResult(proxy, isRepositoryAvailable);

        }

    }

    @Override
    public Map<String, Collection<Asset>> getAssets(ProfileData profileData, Asset.TYPE type, LoginInfo loginInfo) {
        Constants.logger.debug(className + " - getAssets(ProfileData profileData, TYPE type)");

        // Holds at most one entry, whose key is the profile's target asset key.
        Map<String, Collection<Asset>> assets = new HashMap<String, Collection<Asset>>();
        
        try {
            Constants.logger.debug(className + " - getAssets(ProfileData profileData, TYPE type) : Retrieve assets for the target version.");
            assets.put(profileData.getTargetAssetKey(), getMassiveAssets(profileData.getTargetOfferingShortId(),
                    profileData.getTargetVersion(),
                    profileData.getTargetOfferingCoreFeatures(),
                    profileData.getInstallKernelHelper(),
                    type,
                    loginInfo,
                    profileData.isIMEPMFeatureInstalled()));            
            // Asset state is set and the type is marked loaded only when the query succeeded.
            setAssetState(profileData, assets);
            setLoaded(type, true);

        } catch (RepositoryBackendException e) {
            // On a backend error the map stays empty and the type is not marked loaded. Other
            // exceptions propagate to the caller.
            Constants.logger.debug(className + " - getAssets : RepositoryBackendException");
            Constants.logger.debug(Utils.getExceptionStackTrace(e));            
        }

        return assets;
    }

    /**
     * 
     * Method for assembling the assets from WebSphere Liberty repository.
     * 
     * @param offeringId
     * @param version
     * @param offeringRuntimeFeatures
     * @param installKernelHelper
     * @param type
     * @param loginInfo
     * @param isIMEPMInstalled
     * 
     * @return installable features or samples for the specified offering id and version
     * 
     * @throws RepositoryBackendException
     */
    private Collection<Asset> getMassiveAssets(String offeringId, String version, String[] offeringRuntimeFeatures, InstallKernelHelper installKernelHelper, Asset.TYPE type, LoginInfo loginInfo,
            boolean isIMEPMInstalled) throws RepositoryBackendException {
        Constants.logger.debug(className + " - getAssets(String offeringId, String version, String[] offeringRuntimeFeatures, File installLocation, TYPE type)");

        // Each branch queries the repository separately for the same offering id and version.
        switch (type) {

            case FEATURE:
                return getMassiveEsaAssets(offeringId, version, offeringRuntimeFeatures, installKernelHelper, loginInfo);

            case ADDON:
                return getAddOnAssets(offeringId, version, installKernelHelper, loginInfo, isIMEPMInstalled);

            case PRODUCTSAMPLE:
                return getSampleAssets(offeringId, version, installKernelHelper, loginInfo, MassiveResource.Type.PRODUCTSAMPLE);

            case OPENSOURCE:
                return getSampleAssets(offeringId, version, installKernelHelper, loginInfo, MassiveResource.Type.OPENSOURCE);

            case ALL:
                // The ESA helper returns a new ArrayList, so the other results are appended to it
                // in order: features, add-ons, product samples, then open-source samples. An
                // exception from any of the four queries aborts the whole ALL request.
                Collection<Asset> allAssets = getMassiveEsaAssets(offeringId, version, offeringRuntimeFeatures, installKernelHelper, loginInfo);
                allAssets.addAll(getAddOnAssets(offeringId, version, installKernelHelper, loginInfo, isIMEPMInstalled));
                allAssets.addAll(getSampleAssets(offeringId, version, installKernelHelper, loginInfo, MassiveResource.Type.PRODUCTSAMPLE));
                allAssets.addAll(getSampleAssets(offeringId, version, installKernelHelper, loginInfo, MassiveResource.Type.OPENSOURCE));
                return allAssets;

            default:
                Constants.logger.debug(className + " - getAssets : Invalid type :" + type.toString());
                // Any type without its own branch gets an empty list rather than an error.
                return new ArrayList<Asset>();
        }
    }

    /**
     * 
     * Method for assembling the assets.
     * 
     * @param offeringId
     * @param version
     * @param offeringRuntimeFeatures
     * @param installKernelHelper
     * @param loginInfo
     * @throws RepositoryBackendException
     */
    private Collection<Asset> getMassiveEsaAssets(String offeringId, String version, String[] offeringRuntimeFeatures, InstallKernelHelper installKernelHelper, LoginInfo loginInfo)
            throws RepositoryBackendException {
        Constants.logger
                .debug(className
                        + " - getMassiveEsaAssets(String offeringId, String version, String[] offeringRuntimeFeatures, File installLocation)");

        // With version V and offering id O, the agent string is "com.ibm.websphere.appserver/V (O;
        // InstallationManager)". The same format is built in the add-on and sample helpers.
        String userAgent = String.format("%s/%s (%s; %s)", "com.ibm.websphere.appserver", version, offeringId, "InstallationManager");
        // This changes the caller's LoginInfo, so it keeps whichever user agent was set last.
        loginInfo.setUserAgent(userAgent);

        // Get a collection of EsaResource instances based on the product
        // definition
        Collection<EsaResource> esaResources = EsaResource.getMatchingEsas(loginInfo,
                new SimpleProductDefinition("com.ibm.websphere.appserver", version, "InstallationManager", null, offeringId), MassiveResource.Visibility.PUBLIC);

        // list of assets
        Collection<Asset> assets = new ArrayList<Asset>();

        // Go through each matching esa resource, create new asset and add to
        // list of assets
        if ((esaResources != null) && (!esaResources.isEmpty())) {

            for (EsaResource esa : esaResources) {
                // Features already listed among the offering's core runtime features are left out
                // of the selectable assets.
                if (!Utils.isOfferingRuntimeFeature(offeringRuntimeFeatures, esa.getProvideFeature())) {
                    Constants.logger.debug(className + " - getMassiveEsaAssets(LoginInfo loginInfo, String offeringId, String version, String[] offeringRuntimeFeatures) : Locate massive esa asset : " + esa.getProvideFeature());
                    // The install kernel helper decides where each feature is already installed.
                    assets.add(new EsaAsset(esa, installKernelHelper.getInstalledTo(esa.getProvideFeature())));
                }
            }
        }

        return assets;
    }

    /**
     * 
     * Get addOn assets for the selected product version. An addOn is an esa of visibility of "install".
     * 
     * @param offeringId
     * @param version
     * @param installKernelHelper
     * @param loginInfo
     * @param isIMEPMinstalled
     * @return the addOn assets
     * @throws RepositoryBackendException
     */
    private Collection<Asset> getAddOnAssets(String offeringId, String version, InstallKernelHelper installKernelHelper,LoginInfo loginInfo, boolean isIMEPMinstalled)
            throws RepositoryBackendIOException, RepositoryBackendException {

        Constants.logger.debug(className + " - getAddOnAssets(String offeringId, String version, InstallKernelHelper installKernelHelper)");

        String userAgent = String.format("%s/%s (%s; %s)", "com.ibm.websphere.appserver", version, offeringId, "InstallationManager");
        loginInfo.setUserAgent(userAgent);

        // Get a collection of EsaResource instances based on the product
        // definition and visibility of "install"
        Collection<EsaResource> esaResources = EsaResource.getMatchingEsas(loginInfo,
                new SimpleProductDefinition("com.ibm.websphere.appserver", version, "InstallationManager", null, offeringId), MassiveResource.Visibility.INSTALL);

        // list of assets
        Collection<Asset> assets = new ArrayList<Asset>();

        // Go through each matching esa resource, create new asset and add to
        // list of assets
        if ((esaResources != null) && (!esaResources.isEmpty())) {

            for (EsaResource esa : esaResources) {
                Constants.logger.debug(className + " - getAddOnAssets(String offeringId, String version, InstallKernelHelper installKernelHelper) : Locate massive addon asset : " + esa.getProvideFeature());
                
                // This initial value is always overwritten by one of the two branches below.
                Asset.INSTALLEDTO installedTo = Asset.INSTALLEDTO.NOTINSTALLED;
                
                // When the IM EPM flag is set, the extended-package feature is reported as
                // installed to core without asking the helper. When the flag is clear it goes
                // through the helper like every other add-on.
                if (esa.getProvideFeature().equals("com.ibm.websphere.appserver.extendedPackage-1.0") && isIMEPMinstalled) {
                    Constants.logger.debug(className + " - getAddOnAssets(String offeringId, String version, InstallKernelHelper installKernelHelper) : Locate IM EPM feature.");
                    // The IM EPM feature is reported as installed to core
                    installedTo = Asset.INSTALLEDTO.CORE;
                } else {
                    installedTo = installKernelHelper.getInstalledTo(esa.getProvideFeature());
                }
                
                assets.add(new AddOnAsset(esa, installedTo));     
            }
        }

        return assets;
    }

    /**
     * Get samples for the selected product version.
     * 
     * @param offeringId
     * @param version
     * @param installKernelHelper
     * @param loginInfo
     * @param type
     * @return the sample assets
     * @throws RepositoryBackendException
     */
    private Collection<Asset> getSampleAssets(String offeringId, String version, InstallKernelHelper installKernelHelper, LoginInfo loginInfo, MassiveResource.Type type)
            throws RepositoryBackendIOException, RepositoryBackendException {

        Constants.logger.debug(className + " - getSampleAssets(String offeringId, String version, InstallKernelHelper installKernelHelper) : Type = " + type.toString());

        String userAgent = String.format("%s/%s (%s; %s)", "com.ibm.websphere.appserver", version, offeringId, "InstallationManager");
        loginInfo.setUserAgent(userAgent);

        // Single-element lists, because getResources takes lists of product definitions and types
        // but only one of each is queried here.
        List<MassiveResource.Type> typeList = new ArrayList<MassiveResource.Type>(1);
        List<ProductDefinition> definitionList = new ArrayList<ProductDefinition>(1);

        typeList.add(type);
        definitionList.add(new SimpleProductDefinition("com.ibm.websphere.appserver", version, "InstallationManager", null, offeringId));

        // The result is a map keyed by resource type, so the requested type's entry is looked up
        // afterwards.
        Map<MassiveResource.Type, Collection<? extends MassiveResource>> resources = MassiveResource.getResources(definitionList,
                typeList,
                MassiveResource.Visibility.PUBLIC,
                loginInfo);

        // The map entry for a sample type is treated as holding SampleResource instances. A
        // missing entry gives null, which leads to an empty list.
        Collection<SampleResource> samples = (Collection<SampleResource>) resources.get(type);

        // list of sample assets
        Collection<Asset> assets = new ArrayList<Asset>();

        // Go through each matching resource, create new asset and add to list of assets
        if ((samples != null) && (!samples.isEmpty())) {
            for (SampleResource sample : samples) {
                Constants.logger.debug(className + " - getSampleAssets(String offeringId, String version, InstallKernelHelper installKernelHelper) : Locate sample asset : " + sample.getShortName());
                // PRODUCTSAMPLE resources become SampleAsset. Any other type becomes
                // OpenSourceSampleAsset; from getMassiveAssets that other type is only OPENSOURCE.
                if (type.equals(MassiveResource.Type.PRODUCTSAMPLE)) {
                    assets.add(new SampleAsset(sample, installKernelHelper.getSampleInstalledTo(sample)));
                } else {
                    assets.add(new OpenSourceSampleAsset(sample, installKernelHelper.getSampleInstalledTo(sample)));
                }
            }
        }

        return assets;
    }

}
