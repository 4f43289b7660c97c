package com.ibm.was.liberty.dynamic.feature.install;

import com.ibm.cic.agent.core.api.IInvokeContext;

import org.eclipse.core.runtime.CoreException;

/**
 * Positional inputs for the install step. The indexes are 0 features, 1 add-ons, 2 bundles, 3
 * repository list, 4 useLibertyRepository, 5 embedded zip, 6 non-core embedded zip, 7 features to
 * recover, 8 core features.
 */
public class InstallAssetInputs {

    // fields, in the order of the arguments

    private String m_sFeatures = null;
    private String m_sAddOns = null;
    private String m_sBundles = null;

    private String m_sRepository = null;
    private String m_sUseLibertyRepository = null;
    private String m_sIMEmbedZipRepository = null;
    private String m_sIMEmbedNoncoreZipRepository = null;

    private String m_sFeaturesToRecover = null;
    private String m_sCoreFeatures = null;

    // this is the install location
    private String m_sInstallLocation = null;
    // distinguish if install asset is triggered from upgrade
    private boolean m_bIsUpgrade = false;

    /** @return the ids of the features that will be installed. */
    public String getFeatures() {
        // Null if the argument was absent or null. Otherwise the value is trimmed and may be the
        // "#NULL" marker. The same holds for every getter filled from the arguments.
        return m_sFeatures;
    }

    /** @return the ids of the add-ons that will be installed. */
    public String getAddOns() {
        return m_sAddOns;
    }

    /** @return the ids of the bundles that will be installed. */
    public String getBundles() {
        return m_sBundles;
    }

    /** @return the ids of the repository . */
    public String getRepository() {
        return m_sRepository;
    }

    /** @return the useLibertyRepository value . */
    public String getUseLibertyRepository() {
        return m_sUseLibertyRepository;
    }

    /** @return the IM embedded zip repository value . */
    public String getIMEmbedZipRepository() {
        return m_sIMEmbedZipRepository;
    }

    /** @return the IM embedded non-core zip repository value . */
    public String getIMEmbedNoncoreZipRepository() {
        return m_sIMEmbedNoncoreZipRepository;
    }

    /** @return the installation location. */
    public String getInstallLocation() {
        return m_sInstallLocation;
    }

    /** @return the ids of the features that where installed before upgrade . */
    public String getFeaturesToRecover() {
        return m_sFeaturesToRecover;
    }

    /** @return the ids of the core features . */
    public String getCoreFeatures() {
        return m_sCoreFeatures;
    }

    /** @return whether install asset is triggered from upgrade . */
    public boolean getIsUpgrade() {
        return m_bIsUpgrade;
    }

    /**
     * Constructor
     * 
     * @param invokeContext
     *            The invoke context holding the profile
     * @param args
     *            The array of parameter strings
     */
    public InstallAssetInputs(IInvokeContext invokeContext, final String[] args) throws CoreException {

        // get the install location
        m_sInstallLocation = invokeContext.getProfile().getInstallLocation();
        AssetInstallConstants.logger.debug(getClass().getName() + " - m_sInstallLocation =" + m_sInstallLocation); //$NON-NLS-1$

        // Each length check lets callers pass a shorter array. Missing trailing arguments leave
        // their fields null instead of throwing.
        if (args.length > 0 && args[0] != null) {
            m_sFeatures = args[0].trim();
            AssetInstallConstants.logger.debug(getClass().getName() + " - m_sFeatures =" + m_sFeatures); //$NON-NLS-1$
        }
        if (args.length > 1 && args[1] != null) {
            m_sAddOns = args[1].trim();
            AssetInstallConstants.logger.debug(getClass().getName() + " - m_sAddOns =" + m_sAddOns); //$NON-NLS-1$
        }
        if (args.length > 2 && args[2] != null) {
            m_sBundles = args[2].trim();
            AssetInstallConstants.logger.debug(getClass().getName() + " - m_sBundles =" + m_sBundles); //$NON-NLS-1$
        }
        if (args.length > 3 && args[3] != null) {
            m_sRepository = args[3].trim();
            AssetInstallConstants.logger.debug(getClass().getName() + " - m_sRepository =" + m_sRepository); //$NON-NLS-1$
        }
        if (args.length > 4 && args[4] != null) {
            m_sUseLibertyRepository = args[4].trim();
            AssetInstallConstants.logger.debug(getClass().getName() + " - m_sUseLibertyRepository =" + m_sUseLibertyRepository); //$NON-NLS-1$
        }
        if (args.length > 5 && args[5] != null) {
            m_sIMEmbedZipRepository = args[5].trim();
            AssetInstallConstants.logger.debug(getClass().getName() + " - m_sIMEmbedZipRepository =" + m_sIMEmbedZipRepository); //$NON-NLS-1$
        }

        if (args.length > 6 && args[6] != null) {
            m_sIMEmbedNoncoreZipRepository = args[6].trim();
            AssetInstallConstants.logger.debug(getClass().getName() + " - m_sIMEmbedNoncoreZipRepository =" + m_sIMEmbedNoncoreZipRepository); //$NON-NLS-1$
        }

        if (args.length > 7 && args[7] != null) {
            m_sFeaturesToRecover = args[7].trim();
            AssetInstallConstants.logger.debug(getClass().getName() + " - m_sFeaturesToRecover =" + m_sFeaturesToRecover); //$NON-NLS-1$
        }

        if (args.length > 8 && args[8] != null) {
            m_sCoreFeatures = args[8].trim();
            AssetInstallConstants.logger.debug(getClass().getName() + " - m_sCoreFeatures =" + m_sCoreFeatures); //$NON-NLS-1$
        }

        // This is read only for logging and has no effect on the inputs.
        final String libClassPaths = System.getProperties().getProperty("com.ibm.websphere.liberty.offering.8559.invoke.bundle.classpath");
        AssetInstallConstants.logger.debug(getClass().getName() + " - Asset lib Class Path =" + (libClassPaths == null ? "null" : libClassPaths)); //$NON-NLS-1$ //$NON-NLS-2$

    }

}
