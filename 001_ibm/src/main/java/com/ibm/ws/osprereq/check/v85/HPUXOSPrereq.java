/*
 * Checks the running HP-UX system against a required OS version and a list of required patches
 * held in a shared OSInfo, reading installed versions from the swlist bundle and product listings.
 * getStatus runs the OS check first and checks patches only when the OS level matches (0) or is
 * newer (2); any nonzero patch result then replaces the OS result. A patch whose version is absent
 * or lower is marked false in OSInfo along with the version found, and the patch result becomes 3.
 */
package com.ibm.ws.osprereq.check.v85;

import com.ibm.cic.agent.core.api.IMLogger;
import com.ibm.ws.pak.internal.utils.VersionUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;

public class HPUXOSPrereq extends OSPrereq {
  private static final String[] S_SWLIST_BUNDLE_CMD = {"/usr/sbin/swlist","-l","bundle"};
  private static final String[] S_SWLIST_PRODUCT_CMD = {"/usr/sbin/swlist","-l","product"};
  private OSInfo osInfo = null;
  
  public HPUXOSPrereq(OSInfo osInfo) {
    this.osInfo = osInfo;
  }
  
  protected int getStatus() throws IOException {
    int osLevelStatus = isOSLevelSupported();
    if((osLevelStatus==0) || (osLevelStatus==2)) {
      int osPatchLevelStatus = isOSPatchLevelSupported();
      if(osPatchLevelStatus!=0) {
        osLevelStatus = osPatchLevelStatus;
      }
    }
    return osLevelStatus;
  }

  /**
   * @see OSPrereq#isOSLevelSupported()
   */
  public int isOSLevelSupported() throws IOException{
    String supportedVersion = osInfo.getOSVersion();
    IMLogger.getGlobalLogger().debug(this.getClass().getName()
        +" - Supported Version:"+supportedVersion);
    String osVersion = getVersionNumber(System.getProperty("os.version"), "(\\d+[.]*)+");
    IMLogger.getGlobalLogger().debug(this.getClass().getName()
        +" - OS Version:"+osVersion);
    // Compares up to digit 2, mapping newer to 2 and older to 1, as the AIX check does.
    int result = VersionUtils.compareVersionsUpToDigit(osVersion, supportedVersion, 2);
    if(result==1) {
      return 2;
    } else if(result==-1) {
      return 1;
    }
    return 0;
  }
  
  /**
   * @see OSPrereq#isOSPatchLevelSupported()
   */
  public int isOSPatchLevelSupported() throws IOException{
    int patchSize = osInfo.getPatchSize();
    int nRetVal = 0;
    String supportedPatchName,supportedPatchVersion,supportedPatchNumber,systemPatchVersion;
    for(int i=0;i<patchSize;i++) {
      supportedPatchVersion = osInfo.getOSPatchVersion(i);
      supportedPatchName =  osInfo.getOSPatchName(i);
      // Only the digits-and-dots part of the configured version is compared, so text around the
      // number is dropped.
      supportedPatchNumber = getVersionNumber(supportedPatchVersion, "(\\d+[.]*)+");
      IMLogger.getGlobalLogger().debug(this.getClass().getName()
            +" - patchname:"+supportedPatchName);
      IMLogger.getGlobalLogger().debug(this.getClass().getName()
            +" - patchversion:"+supportedPatchNumber);
      // Both swlist commands run again for every entry, because getSystemPatchVersion keeps no
      // earlier output.
      systemPatchVersion = getSystemPatchVersion(supportedPatchName);
      // Return status ==> PATCH NOT DETECTED
      if(systemPatchVersion==null || systemPatchVersion.equals("")){
        nRetVal = 3;
        osInfo.setPatchFlags(i, Boolean.FALSE);
        osInfo.setDetectedPatchVersion(i, "");
      } else { 
        IMLogger.getGlobalLogger().debug(this.getClass().getName()
            +" - systemPatchVersion:"+systemPatchVersion);
        // Equal or higher versions pass and leave the slot in its initial passing state; every
        // entry is checked even after an earlier failure.
        int result = VersionUtils.compareVersions(systemPatchVersion, supportedPatchNumber);
        if(result==-1) {
          nRetVal = 3;
          osInfo.setPatchFlags(i, Boolean.FALSE);
          osInfo.setDetectedPatchVersion(i, systemPatchVersion);
        }
        
      }
    }
    return nRetVal;
  }
  
  
  private String getSystemPatchVersion(String patchname) throws IOException {
    String bundleVersions = getStandardOutputFromProcessCall(S_SWLIST_BUNDLE_CMD);
    String productVersions = getStandardOutputFromProcessCall(S_SWLIST_PRODUCT_CMD);
    // Bundle lines come first, so a name that appears in both listings takes its version from the
    // bundle listing.
    String output = bundleVersions + productVersions;
    BufferedReader reader = new BufferedReader(new StringReader(output));
    String line = reader.readLine();
    String returnValue = null;
    while(line!=null) {
      // Plain substring match: the first line that contains the name anywhere is used and the scan
      // stops; null comes back when no line contains it.
      if(line.indexOf(patchname)>=0) {
        returnValue = getVersionNumber(line, "(\\d+[.]*)+");
        break;
      }
      line = reader.readLine();
    }
    return returnValue;
  }
}
