package com.ibm.was.liberty.generate.java.env;

import com.ibm.cic.agent.core.api.IInvokeContext;
import com.ibm.cic.agent.core.api.IProfile;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * This class will be invoked as a custom action by install manager; it will update or delete java.env file upon installer based on java
 * installation status
 * 
 */
public class GenerateJavaEnvFile {

	/*
	 * args[0]: INSTALL/UNINSTALL
	 * args[1]: java version
	 */
	public void run(IInvokeContext context, String[] args) throws Exception {
		// When the skip check is on, the arguments are never read and run() returns normally, so
		// the action reports success even with no arguments.
		if (GenerateJavaEnvFileUtils.skipChecking()) {
			GenerateJavaEnvFileConstants.logger.debug(getClass().getName() + " - run() : User-specified to skip checking, return OK status");
		} else {
			GenerateJavaEnvFileConstants.logger.debug(getClass().getName() + " - run() : args.length: " + args.length);
			
			// This check sits outside the try block, so a short argument list is the only case
			// that fails the action; every later error is caught below.
			if (args.length < 2) {
				throw new CoreException(new Status(IStatus.ERROR, GenerateJavaEnvFileConstants.PLUGIN_ID, 0, Messages.bind(Messages.MSG_MISSING_REQUIRED_PARAMS, GenerateJavaEnvFileConstants.PLUGIN_ID, args.length), null));
			}
			
			// Anything thrown from here on, including a failed file write, is only logged as a
			// warning and never fails the install or uninstall.
			try {
				IProfile curProfile = context.getProfile();
				if (curProfile != null) {
					String wlpInstallLocation = GenerateJavaEnvFileUtils.getLibertyInstallLocation(curProfile);
					
					if (wlpInstallLocation != null){
						// Both values are trimmed and the phase is matched ignoring case, so "
						// install " selects the install branch.
						String imPhase = args[0].trim();
						String installedJavaVersion = args[1].trim();
						GenerateJavaEnvFileConstants.logger.debug(getClass().getName() + " - run() : The input arguments are: " + imPhase + " and " + installedJavaVersion);
						
						if (imPhase.equalsIgnoreCase(GenerateJavaEnvFileConstants.INSTALL_PHASE)) {
							GenerateJavaEnvFileConstants.logger.debug(getClass().getName() + " - run() : Running " + imPhase + " Phase.");
							handleInstallPhase(curProfile, wlpInstallLocation, installedJavaVersion);
						} 
						else if (imPhase.equalsIgnoreCase(GenerateJavaEnvFileConstants.UNINSTALL_PHASE)) {
							GenerateJavaEnvFileConstants.logger.debug(getClass().getName() + " - run() : Running " + imPhase + " Phase.");
							handleUninstallPhase(curProfile, wlpInstallLocation, installedJavaVersion);
						} 
						else {
							// An unknown phase leaves java.env untouched and is only logged at
							// debug level.
							GenerateJavaEnvFileConstants.logger.debug(getClass().getName() + " - run() : The parameter" + imPhase + " is not set correctly, it must be either install/uninstall.");
						}
					} else {
						GenerateJavaEnvFileConstants.logger.debug(getClass().getName() + " - Liberty install location is null");
					}
				} else {
					GenerateJavaEnvFileConstants.logger.debug(getClass().getName() + " - profile is null");			
				}
			} catch (Exception ex) {
				GenerateJavaEnvFileConstants.logger.warning(ex.getMessage());
			}
		}
	}

	/**
	 * 
	 * Handles the case for when IM is in the install phase
	 * 
	 * @param curProfile - current Liberty IM profile that is being processed
	 * @param wlpInstallLocation - Liberty install location from curProfile
	 * @param installedJavaVersion - Java version being installed
	 * @throws Exception
	 */
	private void handleInstallPhase(IProfile curProfile, String wlpInstallLocation, String installedJavaVersion) throws Exception {
		GenerateJavaEnvFileConstants.logger.debug(getClass().getName() + " - In handleInstallPhase()");
	
		String javaEnvFile = GenerateJavaEnvFileUtils.getJavaEnvFileLocation(wlpInstallLocation);
		// Two different sources are checked here: offerings recorded in the profile, and the file
		// on disk.
		boolean anyJavaOfferingsInstalled = GenerateJavaEnvFileUtils.isAnyJavaOfferingInstalled(curProfile);
		boolean javaEnvFileExist = GenerateJavaEnvFileUtils.doesJavaEnvFileExist(javaEnvFile);
		
		// The existing file is kept only when the profile already holds a Java offering; a file
		// with no recorded offering is rewritten, with true passed to say a file was already
		// present.
		if (anyJavaOfferingsInstalled && javaEnvFileExist) {
			
			/*
			 * A Java offering was already installed and a java.env file is present, so the java.env file is left in its current state
			 */
			GenerateJavaEnvFileConstants.logger.debug(getClass().getName() + " - handleInstallPhase() : Do nothing, previously installed java detected with java.env file.");
		} else if (!anyJavaOfferingsInstalled && javaEnvFileExist){
			
			/*
			 * The java.env file is present, but no Java offerings are installed
			 */
			GenerateJavaEnvFileUtils.createJavaEnvFile(wlpInstallLocation, installedJavaVersion, true);
		} else{
			
			/*
			 * No java.env file was found, so create one
			 */
			GenerateJavaEnvFileUtils.createJavaEnvFile(wlpInstallLocation, installedJavaVersion, false);
		}
	}
	
	/**
	 * 
	 * Handles the case for when IM is in the uninstall phase
	 * 
	 * @param curProfile - current Liberty IM profile that is being processed
	 * @param wlpInstallLocation - Liberty install location from curProfile
	 * @param uninstalledJavaVersion - Java version being uninstalled
	 * @throws Exception
	 */
	private void handleUninstallPhase(IProfile curProfile, String wlpInstallLocation, String uninstalledJavaVersion) throws Exception {
		GenerateJavaEnvFileConstants.logger.debug(getClass().getName() + " - In handleUninstallPhase()");

		// Uninstall looks at Java directories under the install location, not at profile
		// offerings, so leftover directories keep java.env alive.
		boolean anyJavaDirsInstalled = GenerateJavaEnvFileUtils.isAnyJavaDirsInstalled(wlpInstallLocation);
		
		if (anyJavaDirsInstalled) {
			
			/*
			 * At least one Java is installed, so recalculate the best java installed
			 */
			GenerateJavaEnvFileConstants.logger.debug(getClass().getName() + " - handleUninstallPhase() : Uninstalling Java " + uninstalledJavaVersion + "...");
			GenerateJavaEnvFileConstants.logger.debug(getClass().getName() + " - handleUninstallPhase() : Looking for next highest installed Java...");
			// The version passed is the one being removed; the file is rebuilt from whatever Java
			// remains.
			GenerateJavaEnvFileUtils.createJavaEnvFile(wlpInstallLocation, uninstalledJavaVersion, false);
		} else {
			
			/*
			 * No Java installation is left, so delete the java.env file
			 */
			GenerateJavaEnvFileUtils.deleteJavaEnvFile(wlpInstallLocation);
		}
	}
}
