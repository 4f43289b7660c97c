/*
 * Installs Liberty features, add-ons or bundles through the install kernel when the agent invokes
 * run with positional arguments. run parses the arguments into an InstallAssetInputs, attaches a
 * handler that forwards install kernel log records to the agent logger, then calls perform.
 * perform picks the asset list from features and add-ons, recovered features or bundles, and
 * appends any core features. It passes that list to installAsset, which builds the repository
 * connections and calls the kernel, then it rewrites the server.xml template. initialize must run
 * before perform, because perform reads inputs and ikHandler, and its finally detaches the handler
 * and clears profile user data.
 */
package com.ibm.was.liberty.dynamic.feature.install;

import com.ibm.cic.agent.core.Agent;
import com.ibm.cic.agent.core.Profile;
import com.ibm.cic.agent.core.api.IInvokeContext;
import com.ibm.cic.agent.core.api.IProfile;
import com.ibm.was.liberty.im.utils.CredentialUtils;
import com.ibm.was.liberty.im.utils.ProxyLoginInfo;
import com.ibm.ws.install.InstallKernel;
import com.ibm.ws.install.InstallKernelFactory;
import com.ibm.ws.repository.connections.RepositoryConnectionList;
import com.ibm.ws.repository.connections.RestRepositoryConnection;
import com.ibm.ws.repository.connections.RestRepositoryConnectionProxy;
import com.ibm.ws.repository.connections.liberty.MainRepository;
import com.ibm.ws.repository.exceptions.RepositoryBackendIOException;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class InstallAsset {

    // logger used by the install kernel
    public static final Logger installKernelLogger = Logger.getLogger("com.ibm.ws.install"); //$NON-NLS-1$

    // input parameters to the install command
    InstallAssetInputs inputs = null;

    // forwards the install kernel log messages during a run
    private Handler ikHandler = null;

    /**
     * Fails early when no argument is given. Any status other than the OK_STATUS singleton becomes
     * a CoreException, so the WARNING that installAsset returns when the main repository is
     * unreachable also makes run throw.
     */
    public void run(IInvokeContext invokeContext, final String[] args) throws CoreException {
        AssetInstallConstants.logger.debug(getClass().getName() + " - run() args.length : " + args.length); //$NON-NLS-1$

        // Only the first argument is required here; InstallAssetInputs leaves fields for absent or
        // null positions as null.
        if (args.length < 1) {
            throw new CoreException(new Status(IStatus.ERROR, "com.ibm.was.liberty.dynamic.feature.install", 0, Messages.MSG_MISSING_REQUIRED_PARAMS, null));
        }
        // read the inputs and forward the install kernel logging
        initialize(invokeContext, args);
        // get the profile
        IProfile profile = invokeContext.getProfile();

        // install
        IStatus status = perform(profile);
        if (status != Status.OK_STATUS) {
            throw new CoreException(status);
        }
    }

    /**
     * @param invokeContext
     *            Input context for bundle.
     * @param args
     *            An array of parameters.
     * @throws CoreException
     */
    private void initialize(IInvokeContext invokeContext, final String[] args) throws CoreException {
        // Arguments are positional: features, add-ons, bundles, repositories, use-main-repository
        // flag, embedded zip, embedded non-core zip, features to recover, core features. Each is
        // trimmed.
        inputs = new InstallAssetInputs(invokeContext, args);
        // Forward the message logged by IK.
        initializeInstallKernelLogging();

    }

    /**
     * Initialize the logging mechanism.
     * 
     */
    private void initializeInstallKernelLogging() {

        // create a handler that will forward the IK log messages
        ikHandler = new Handler() {
            @Override
            public void publish(LogRecord record) {
                // Forwards every record at debug level, whatever the record's own level, followed
                // by its throwable if one is attached.
                AssetInstallConstants.logger.debug(InstallAsset.class.getName() + " - CIK InstallKernel: " + record.getMessage()); //$NON-NLS-1$
                Throwable t = record.getThrown();
                if (t != null) {
                    AssetInstallConstants.logger.debug(t);
                }
            }

            @Override
            public void close() {}

            @Override
            public void flush() {}
        };
        // Log the messages that are at least at the configured logger level
        ikHandler.setLevel(AssetInstallConstants.getLoggerLevel());
        // get com.ibm.ws.install logger, set level to all so the handler passes all logged messages.
        installKernelLogger.setLevel(Level.ALL);

        // We must also add our handler to the install kernel logger.
        installKernelLogger.addHandler(ikHandler);

    }

    /**
     * @param profile
     *            IProfile
     */
    private IStatus perform(IProfile profile) {
        AssetInstallConstants.logger.debug(getClass().getName() + " - perform()"); //$NON-NLS-1$

        try {
            // Values are printed as given, so an absent flag shows as "null".
            AssetInstallConstants.logger.info("user.useLibertyRepository=" + inputs.getUseLibertyRepository()); //$NON-NLS-1$
            AssetInstallConstants.logger.info("user.addon=" + inputs.getAddOns()); //$NON-NLS-1$
            AssetInstallConstants.logger.info("user.feature=" + inputs.getFeatures()); //$NON-NLS-1$

            // This contains the list of all assets to be installed
            String items = ""; //$NON-NLS-1$
            // This contains the list of all bundles to be installed part of offering
            String offeringBundles = ""; //$NON-NLS-1$
            String features = inputs.getFeatures();
            String addons = inputs.getAddOns();
            // Normalises a null or blank value to "", so the branches below can call isEmpty on
            // it.
            String featuresToRecover = ((inputs.getFeaturesToRecover() == null || (inputs.getFeaturesToRecover()).trim().isEmpty()) ? "" : (inputs.getFeaturesToRecover())); //$NON-NLS-1$
            IStatus returnStatus = Status.OK_STATUS;
            AssetInstallConstants.logger.debug(getClass().getName() + " - featuresToRecover: " + featuresToRecover); //$NON-NLS-1$
            // "#NULL" marks an unset features or add-ons argument. Recovered features are used
            // only when both are unset and a recovery list exists.
            if (features.equals("#NULL") && addons.equals("#NULL") && (!(featuresToRecover.isEmpty()))) {
                AssetInstallConstants.logger.debug("The following assets was from featuresToRecover property: " + featuresToRecover); //$NON-NLS-1$
                items = featuresToRecover;
            }
            // no features, add-ons or features to recover
            else if (features.equals("#NULL") && addons.equals("#NULL") && (featuresToRecover.isEmpty())) {
                // fall back to the bundles, if any were given
                AssetInstallConstants.logger.debug(getClass().getName() + " - assets are empty, use install.assets if available"); //$NON-NLS-1$
                // Bundles are copied into offeringBundles as well as items, so
                // determineServerXMLContent can tell offering bundles apart from user-chosen
                // assets.
                if (inputs.getBundles() != null) { // checks that bundles were passed
                    items = inputs.getBundles();
                    offeringBundles = inputs.getBundles(); // contains bundle which are part of offering
                }
            } else if ((!features.equals("#NULL") && !features.isEmpty()) || (!addons.equals("#NULL") && !addons.isEmpty())) {
                if (!(features.isEmpty()) && !features.equals("#NULL")) {
                    items = features;
                }
                if (!(addons.isEmpty()) && !addons.equals("#NULL")) {
                    // Joins the two lists, for example features "a,b" and add-ons "c" give
                    // "a,b,c".
                    items = (items.isEmpty()) ? addons : (items + "," + addons); //$NON-NLS-1$
                }
                AssetInstallConstants.logger.debug(getClass().getName() + " - items list is " + items); //$NON-NLS-1$
            }

            String sCoreFeatures = inputs.getCoreFeatures();
            String installLocation = profile.getInstallLocation();
            String serverXMLContent = null;
            if (sCoreFeatures != null && !sCoreFeatures.isEmpty()) {
                // Install all assets, core and add-on features.
                // Create a server.xml that includes all the core features.
                if (!(items.trim().isEmpty())) {
                    // Core features are appended after the chosen assets, for example items "a"
                    // and core "x,y" give "a,x,y". The true flag below tells
                    // determineServerXMLContent that core features are included.
                    items = items + ',' + sCoreFeatures;
                } else {
                    items = sCoreFeatures;
                }
                serverXMLContent = Utils.determineServerXMLContent(offeringBundles, items, true);
            } else {
                serverXMLContent = Utils.determineServerXMLContent(offeringBundles, items, false);
            }
            // The list is split on commas without trimming entries. With no items, no install
            // happens and returnStatus stays OK.
            if (!items.trim().isEmpty()) {
                final String[] assets = items.split(","); //$NON-NLS-1$
                returnStatus = installAsset(profile, assets, "usr"); //$NON-NLS-1$
            }
            // The template is rewritten only after installAsset returns. A thrown failure goes to
            // the catch and skips this step.
            if (serverXMLContent != null) {
                Utils.overwriteServerXMLTemplate(serverXMLContent, installLocation); // overwrite the server.xml template
            }
            return returnStatus;
        } catch (Exception e) {
            // Every exception, including the CoreException from installAsset, is reduced to an
            // ERROR status carrying only its message, and run rethrows it as a new CoreException.
            return new Status(IStatus.ERROR, "com.ibm.was.liberty.dynamic.feature.install", 0, e.getMessage(), null);
        } finally {
            // Runs on success and on failure. Removing the handler stops forwarding after the run
            // and stops handlers from piling up on the shared static logger if run is called
            // again.
            installKernelLogger.removeHandler(ikHandler);
            cleanUserData(profile);
        }
    }

    /**
     * Removes the listed keys when present. addAssets and removeAssets are removed only when they
     * hold "#NULL", and the feature and repository keys only when recovery mode is not set.
     */
    private void cleanUserData(IProfile profile) {
        AssetInstallConstants.logger.debug(getClass().getName() + " - InstallAsset.cleanUserData() : clean up user data"); //$NON-NLS-1$
        /* Clean up user data */
        final String[] userDataKeys = { "user.dfp.connect", "user.dfp.feature", "user.dfp.init.table",
                                        "user.dfp.offeringid", "user.dfp.prev.version", "user.dfp.sizelist",
                                        "user.dfp.totalinstallsize", "user.dfp.version", "user.dfp.installfeature",
                                        "user.dfp.featurelist", "user.dfp.featurenamelist", "user.accept.license",
                                        "user.addon", "user.internal.use.only.wlp.install.all.assets",
                                        "user.internal.use.only.wlp.assets.installed", "user.internal.use.only.wlp.core.features", "user.internal.use.only.wlp.featuresNotInstallable",
                                        "user.internal.use.only.wlp.epm.warning.returned" };

        for (int i = 0; i < userDataKeys.length; i++) {
            if (profile.getUserData(userDataKeys[i]) != null) {
                profile.removeUserData(userDataKeys[i]);
            }
        }
        // Read before any removal. installAsset sets recovery mode to "true" when an install fails
        // with features to recover, so in that case user.feature and the repository keys survive
        // for a later recovery run.
        final String recoveryMode = profile.getUserData("user.internal.use.only.wlp.featureRecoveryMode");
        if (profile.getUserData("user.addAssets") != null && profile.getUserData("user.addAssets").equals("#NULL")) {
            profile.removeUserData("user.addAssets");
        }
        if (profile.getUserData("user.removeAssets") != null && profile.getUserData("user.removeAssets").equals("#NULL")) {
            profile.removeUserData("user.removeAssets");
        }
        // in feature recovery mode the features to recover and the repositories stay for the recovery
        if (recoveryMode == null || !recoveryMode.equalsIgnoreCase(Boolean.TRUE.toString())) {
            profile.removeUserData("user.feature");
            profile.removeUserData("user.internal.use.only.wlp.featuresToRecover");
            profile.removeUserData("user.internal.use.only.wlp.repository");
            profile.removeUserData("user.internal.use.only.wlp.imembed.zip.repository");
            profile.removeUserData("user.internal.use.only.wlp.imembed.noncore.zip.repository");
            profile.removeUserData("user.useLibertyRepository"); //$NON-NLS-1$
            profile.removeUserData("user.internal.use.only.wlp.assetsLoaded");
        }
    }

    private IStatus installAsset(IProfile profile, String[] assets, String toExtension) throws Exception {

        IStatus returnStatus = Status.OK_STATUS;
        try {
            // Sets a JVM-wide system property before creating the kernel. It is never reset here,
            // so it stays set after this method returns.
            System.setProperty("user.agent", "InstallationManager");
            // The kernel is bound to the profile's install location, which InstallAssetInputs
            // captured when it was built.
            InstallKernel installKernel = InstallKernelFactory.getInstance(new File(inputs.getInstallLocation()));
            List<String> repositories = new ArrayList<String>();
            String stRepositories = inputs.getRepository();
            // Get the repository
            if (stRepositories != null && !stRepositories.isEmpty()) {
                // A comma-separated repository argument becomes one list entry per item, with
                // surrounding spaces kept.
                repositories.addAll(Arrays.asList(stRepositories.split(",")));
            } else {
                AssetInstallConstants.logger.debug(getClass().getName() + " - installAsset : On-premise repository is not specified or unavailable.");
            }
            Profile profileObj = Agent.getInstance().getProfile(profile.getProfileId());
            // Embedded zip repositories are resolved under the profile cache's "files" directory.
            // The same directory is handed to the kernel as its cache location.
            File cacheLocation = new File(profileObj.getCacheLocation() + System.getProperty("file.separator") + "files");

            String imEmbedZipRepo = inputs.getIMEmbedZipRepository();
            if (imEmbedZipRepo != null && !imEmbedZipRepo.isEmpty()) {
                // For example, cache "/c" and zip "r.zip" give "/c/files/r.zip". The non-core zip
                // below is added the same way, after this one.
                repositories.add(cacheLocation.getPath() + File.separator + imEmbedZipRepo);
            }

            String imEmbedNoncoreZipRepo = inputs.getIMEmbedNoncoreZipRepository();
            if (imEmbedNoncoreZipRepo != null && !imEmbedNoncoreZipRepo.isEmpty()) {
                repositories.add(cacheLocation.getPath() + File.separator + imEmbedNoncoreZipRepo);
            }

            // get the proxy host, port and credentials, if a proxy is configured
            ProxyLoginInfo proxyLogInfo = CredentialUtils.getProxyLoginInfo();
            String proxyHost = "";
            String proxyPort = "";
            String proxyUser = "";
            String proxyPwd = "";
            // All four proxy values stay "" when there is no proxy info, and host and port stay ""
            // when there is no proxy URL. A URL without an explicit port yields port "-1".
            if (proxyLogInfo != null) {
                if (proxyLogInfo.getProxyUrl() != null) {
                    proxyHost = proxyLogInfo.getProxyUrl().getHost();
                    proxyPort = Integer.toString(proxyLogInfo.getProxyUrl().getPort());
                }
                proxyUser = proxyLogInfo.getUserId();
                proxyPwd = proxyLogInfo.getPassword();
            }
            // Connections for the on-premise and embedded repositories are created first. The main
            // repository, if requested and reachable, is appended after them.
            RepositoryConnectionList loginInfo = CredentialUtils.getLoginInfo(repositories);
            // The constant is the receiver, so a null flag simply compares as false and only
            // "true" in any letter case enables the main repository.
            if (Boolean.TRUE.toString().equalsIgnoreCase(inputs.getUseLibertyRepository())) {
                // add the default repository if it is available
                try {
                    RestRepositoryConnectionProxy repoConnectionProxy = null;
                    if (proxyLogInfo != null) {
                        // Without proxy info the proxy stays null, and setProxy below still
                        // receives it.
                        repoConnectionProxy = new RestRepositoryConnectionProxy(proxyLogInfo.getProxyUrl());
                    }
                    RestRepositoryConnection mainRepoConnection = MainRepository.createConnection();
                    mainRepoConnection.setProxy(repoConnectionProxy);
                    if (!mainRepoConnection.isRepositoryAvailable()) {
                        AssetInstallConstants.logger.debug(getClass().getName() + " - installAsset no default repository connection");
                        // An unreachable main repository is routed to the same catch as a backend
                        // I/O error, so both cases are handled alike.
                        throw new RepositoryBackendIOException();
                    }
                    loginInfo.add(mainRepoConnection);
                } catch (RepositoryBackendIOException rbe) {
                    // Let repo connections fail and then let the install kernel fail
                    AssetInstallConstants.logger.warning(Messages.MSG_REPOSITORY_NOT_CONNECTED);
                    AssetInstallConstants.logger.debug(rbe);
                    // The install below still runs with the remaining connections. On success this
                    // WARNING is what installAsset returns.
                    returnStatus = new Status(IStatus.WARNING, "com.ibm.was.liberty.dynamic.feature.install", 0, Messages.MSG_REPOSITORY_NOT_CONNECTED, null);

                }
            }
            // Assets, cache directory, connections and proxy settings go to the kernel in one
            // call. Any exception it throws goes to the catch below.
            installKernel.installAsset(Arrays.asList(assets), cacheLocation, loginInfo, proxyHost, proxyPort, proxyUser, proxyPwd);
            AssetInstallConstants.logger.debug(getClass().getName() + " - installAsset installed assets successfully");
        } catch (Exception e) {
            AssetInstallConstants.logger.debug(getClass().getName() + " - installAsset failed");
            AssetInstallConstants.logger.debug(e);
            // On failure, when features to recover are stored in the profile, they are copied into
            // user.feature and recovery mode is set, so cleanUserData keeps them.
            if (profile.getUserData("user.internal.use.only.wlp.featuresToRecover") != null) {
                AssetInstallConstants.logger.debug(getClass().getName() + " - Recovering previously installed features : "
                                                   + profile.getUserData("user.internal.use.only.wlp.featuresToRecover"));
                profile.setUserData("user.feature", profile.getUserData("user.internal.use.only.wlp.featuresToRecover"));
                profile.setUserData("user.internal.use.only.wlp.featureRecoveryMode", Boolean.TRUE.toString());
            }
            // Only the message is carried into the new status. The original exception appears in
            // the debug log above.
            throw new CoreException(new Status(IStatus.ERROR, "com.ibm.was.liberty.dynamic.feature.install", 0, e.getMessage(), null));
        }

        return returnStatus;
    }
}
