/*
 * Creates or removes the java.env file of a Liberty install as an installer action, based on a
 * phase argument. run validates the arguments, then reads the profile and the install location. It
 * sends the install phase to handleInstallPhase and the uninstall phase to handleUninstallPhase.
 * Each handler decides between creating and deleting the file, using the utility checks on the
 * profile and the install directory.
 */
package com.ibm.was.liberty.generate.java.env.v90;

import com.ibm.cic.agent.core.api.IInvokeContext;
import com.ibm.cic.agent.core.api.IProfile;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class GenerateJavaEnvFile {
  /**
   * Expects args[0] to be the phase and args[1] to be a Java version, and ignores any further
   * arguments. Only a short argument list escapes as an exception. Failures inside the try block
   * are logged as warnings and the method returns normally.
   */
  public void run(IInvokeContext ctx, String args[]) throws Exception {
    // The skip check comes before the argument check, so a skipped run accepts any argument count.
    if (GenerateJavaEnvFileUtils.skipChecking()) {
      GenerateJavaEnvFileConstants.logger.debug(this.getClass().getName() 
          + " - run() : User-specified to skip checking, return OK status");
      return;
    }
    
    GenerateJavaEnvFileConstants.logger.debug(this.getClass().getName() 
        + " - run() : args.length: " + args.length);
    
    // Basic argument check
    if(args.length < 2) {
      // Error code 0; the message is bound with the plugin ID and the actual argument count, for
      // example 1.
      IStatus errorStatus =
              new Status(IStatus.ERROR, GenerateJavaEnvFileConstants.PLUGIN_ID,
                      0,
                      Messages.bind(Messages.MSG_MISSING_REQUIRED_PARAMS,
                              GenerateJavaEnvFileConstants.PLUGIN_ID, args.length),
                              null);
      
      throw new CoreException(errorStatus);
    }
    
    try {
      IProfile profile = ctx.getProfile();
      // A missing profile or install location ends the run quietly, logged only at debug level.
      if (profile == null) {
        GenerateJavaEnvFileConstants.logger.debug(this.getClass().getName() 
            + " - profile is null");
        return;
      }

      String wlpInstallLocation = GenerateJavaEnvFileUtils.getLibertyInstallLocation(profile);
      if (wlpInstallLocation == null) {
        GenerateJavaEnvFileConstants.logger.debug(this.getClass().getName() 
            + " - Liberty install location is null");
        return;
      }
            
      // Trimming, together with the case-insensitive comparison below, accepts input such as "
      // install ".
      String imPhase = args[0].trim();
      String installedJavaVersion = args[1].trim();
      
      GenerateJavaEnvFileConstants.logger.debug(this.getClass().getName() 
          + " - run() : The input arguments are: " + imPhase + " and " + installedJavaVersion);
     
      if (imPhase.equalsIgnoreCase(GenerateJavaEnvFileConstants.INSTALL_PHASE)) {
        GenerateJavaEnvFileConstants.logger.debug(this.getClass().getName() 
                + " - run() : Running " + imPhase + " Phase.");            
        handleInstallPhase(profile, wlpInstallLocation, installedJavaVersion);
      }
      else if (imPhase.equalsIgnoreCase(GenerateJavaEnvFileConstants.UNINSTALL_PHASE)) {
        GenerateJavaEnvFileConstants.logger.debug(this.getClass().getName() 
                + " - run() : Running " + imPhase + " Phase.");            
        handleUninstallPhase(profile, wlpInstallLocation, installedJavaVersion);
      } 
      else {          
        // Any other phase value is logged and ignored, not reported as an error.
        GenerateJavaEnvFileConstants.logger.debug(this.getClass().getName() 
                + " - run() : The parameter" + imPhase + " is not set correctly, it must be either install/uninstall.");
        return;
      }
    } catch (Exception ex) {
      GenerateJavaEnvFileConstants.logger.warning(ex.getMessage());
      return;
    }
  }
  
  /**
   * Picks one of three outcomes from two checks. If an offering is installed and the file exists,
   * nothing happens. If no offering is installed and the file exists, the file is created with the
   * flag set to true. In every other case it is created with the flag set to false.
   */
  private void handleInstallPhase(IProfile profile, String wlpInstallLocation, String installedJavaVersion) throws Exception {
    GenerateJavaEnvFileConstants.logger.debug(this.getClass().getName() 
        + " - In handleInstallPhase()");
    
    String javaEnvFileLocation = GenerateJavaEnvFileUtils.getJavaEnvFileLocation(wlpInstallLocation);
    boolean isJavaOfferingInstalled = GenerateJavaEnvFileUtils.isAnyJavaOfferingInstalled(profile);
    boolean isJavaEnvFileExist = GenerateJavaEnvFileUtils.doesJavaEnvFileExist(javaEnvFileLocation);
    
    if (isJavaOfferingInstalled && isJavaEnvFileExist) {
      GenerateJavaEnvFileConstants.logger.debug(this.getClass().getName() 
          + " - handleInstallPhase() : Do nothing, previously installed java detected with java.env file.");
      return;
    }
    
    if (!isJavaOfferingInstalled && isJavaEnvFileExist) {
      GenerateJavaEnvFileUtils.createJavaEnvFile(wlpInstallLocation, installedJavaVersion, true);
      return;
    }
    
    // Default case: the java.env does not exist, need to generate
    GenerateJavaEnvFileUtils.createJavaEnvFile(wlpInstallLocation, installedJavaVersion, false);      
  }
  
  /**
   * The version argument is the Java being removed. It is passed to createJavaEnvFile unchanged.
   */
  private void handleUninstallPhase(IProfile profile, String wlpInstallLocation, String uninstalledJavaVersion) throws Exception {
    GenerateJavaEnvFileConstants.logger.debug(this.getClass().getName()
        + " - In handleUninstallPhase()");

    // The decision rests on the Java directories under the install location, not on the profile's
    // offerings as in the install phase.
    if (GenerateJavaEnvFileUtils.isAnyJavaDirsInstalled(wlpInstallLocation)) {
      GenerateJavaEnvFileConstants.logger.debug(this.getClass().getName() 
          + " - handleUninstallPhase() : Uninstalling Java " + uninstalledJavaVersion + "...");
      GenerateJavaEnvFileConstants.logger.debug(this.getClass().getName() 
          + " - handleUninstallPhase() : Looking for next highest installed Java...");
      
      GenerateJavaEnvFileUtils.createJavaEnvFile(wlpInstallLocation, uninstalledJavaVersion, false);
    } else {
      // No Java directories remain under the install location, so the file is deleted instead of
      // regenerated.
      GenerateJavaEnvFileUtils.deleteJavaEnvFile(wlpInstallLocation);
    }
  }
}
