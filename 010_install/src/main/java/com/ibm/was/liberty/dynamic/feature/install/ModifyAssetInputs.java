/*
 * Holds the inputs of one asset modify run: the install location, read from the invoking profile,
 * and up to seven positional string arguments, each one trimmed. Index 0 holds the assets to add,
 * 1 the assets to remove, 2 the bundles, 3 the repository list and 4 the use-Liberty-repository
 * flag, while 5 and 6 name the embedded and non-core embedded zip repositories. Absent or null
 * arguments leave their field null, and the getters return the stored strings as they are.
 */
package com.ibm.was.liberty.dynamic.feature.install;

import com.ibm.cic.agent.core.api.IInvokeContext;

import org.eclipse.core.runtime.CoreException;

public class ModifyAssetInputs {

	/**
	 * Parameters passed to installation, [Strings]
	 */

	private String m_sBundles                     = null;
	private String m_sRepository                 = null;  // repositories for assets
	private String m_sUseLibertyRepository       = null;  // whether to use the online Liberty repository 
	//parameters to pick up embedded zips which are inside IM
	private String m_sIMEmbedZipRepository = null;  
	private String m_sIMEmbedNoncoreZipRepository = null;
	/**
	 * These hold comma-separated asset lists or the literal #NULL, which ModifyAsset treats as no
	 * request.
	 */
	private String m_sAddAssets       = null;
	private String m_sRemoveAssets       = null;
	private String m_sInstallLocation            = null;
		
	
	public String getBundles() {
		return m_sBundles;
	}
	public String getRepository() {
		return m_sRepository;
	}
	public String getUseLibertyRepository(){
		return m_sUseLibertyRepository;
	}
	public String getIMEmbedZipRepository() {
		return m_sIMEmbedZipRepository;
	}
	public String getIMEmbedNoncoreZipRepository(){
		return m_sIMEmbedNoncoreZipRepository;
	}
	public String getInstallLocation() {
		return m_sInstallLocation;
	}

	
	public String getAddAssets() {
		return m_sAddAssets;
	}
	
	public String getRemoveAssets() {
		return m_sRemoveAssets;
	}								

	/**
	 * Reads the install location from the profile and the inputs from the arguments.
	 * 
	 * @param invokeContext
	 * @param args
	 * @throws CoreException
	 */	
	public ModifyAssetInputs(final IInvokeContext invokeContext, final String[] args) throws CoreException {
		// The invoke context must supply a profile here; the location is later used to obtain the
		// install kernel.
		m_sInstallLocation = invokeContext.getProfile().getInstallLocation();
		AssetInstallConstants.logger.debug(getClass().getName()  + " - m_sInstallLocation =" + m_sInstallLocation);
		
		// Each index is read only if the array reaches it, so a short array leaves the later
		// fields null. Trimming stores " a,b " as "a,b", though any spaces inside the list remain.
		if (args.length > 0 && args[0] != null) { 
				m_sAddAssets = args[0].trim();
				AssetInstallConstants.logger.debug(getClass().getName()  + " - m_sAddAssets =" + m_sAddAssets);
		}
		
		if (args.length > 1 && args[1] != null) { 
				m_sRemoveAssets = args[1].trim();
				AssetInstallConstants.logger.debug(getClass().getName()  + " - m_sRemoveAssets =" + m_sRemoveAssets);
		}
		if (args.length > 2 && args[2] != null) { 	
				m_sBundles = args[2].trim();
				AssetInstallConstants.logger.debug(getClass().getName()  + " - m_sBundles =" + m_sBundles);
		}
		if (args.length > 3 && args[3] != null) {
			m_sRepository = args[3].trim();
			AssetInstallConstants.logger.debug(getClass().getName()  + " - m_sRepository =" + m_sRepository);
		}
		if (args.length > 4 && args[4] != null) {
			m_sUseLibertyRepository = args[4].trim();
			AssetInstallConstants.logger.debug(getClass().getName()  + " - m_sUseLibertyRepository =" + m_sUseLibertyRepository);			
		}
		if (args.length > 5 && args[5] != null) {
			m_sIMEmbedZipRepository = args[5].trim();
			AssetInstallConstants.logger.debug(getClass().getName()  + " - m_sIMEmbedZipRepository =" + m_sIMEmbedZipRepository);			
		}
		if (args.length > 6 && args[6] != null) {
			m_sIMEmbedNoncoreZipRepository = args[6].trim();
			AssetInstallConstants.logger.debug(getClass().getName()  + " - m_sIMEmbedNoncoreZipRepository =" + m_sIMEmbedNoncoreZipRepository);			
		}
		// The offering class path system property is read only so that it can be logged.
		String libClassPaths = System.getProperties().getProperty("com.ibm.websphere.liberty.offering.invoke.bundle.classpath");	
		AssetInstallConstants.logger.debug(getClass().getName()  + " - Asset lib Class Path =" + (libClassPaths == null ? "null" : libClassPaths));

	}

}
