/*
 * Checks whether the running AIX system meets a required OS version and a list of required patch
 * levels and filesets, all read from a shared OSInfo. getStatus runs the OS check first. It runs
 * the patch checks only when the OS level matches (0) or is newer (2), and a nonzero patch result
 * replaces the OS result. Each patch entry is routed by its name: "Maintenance Level" goes to
 * oslevel -r, "Service Pack" goes to oslevel -s, and any other name is looked up as an lslpp
 * fileset. A failing entry marks its OSInfo slot false, records the version found and yields 3.
 */
package com.ibm.ws.osprereq.check.v85;

import com.ibm.cic.agent.core.api.IMLogger;
import com.ibm.ws.pak.internal.utils.VersionUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;

public class AIXOSPrereq extends OSPrereq {
  private OSInfo osInfo = null;
  private static final String[] S_OSLEVEL_R_CMD = {"oslevel", "-r"};
  private static final String[] S_OSLEVEL_S_CMD = {"oslevel", "-s"};
  /**
   * Command template whose empty last slot is overwritten with the fileset name before each run in
   * checkAIXPackage, so the array keeps the last queried name between calls.
   */
  private static final String[] S_LSLPP_CMD = {"lslpp", "-q", "-c", "-L", ""};
  /**
   * A line that names the fileset and contains this code marks the fileset as absent.
   */
  private static final String S_AIX_FILESET_NOT_FOUND_RC = "0504-132";
  protected static final String MAINTENANCE_LEVEL = "Maintenance Level";
  protected static final String SERVICE_PACK = "Service Pack";
  /**
   * Service-pack levels need at least three dash-separated numbers, maintenance levels exactly
   * two, and fileset versions at least three dot-separated numbers.
   */
  protected static final String S_AIX_SP_PATTERN = "\\d+[-]\\d+([-]\\d+)+";
  protected static final String S_AIX_MAINTENANCE_PATTERN = "\\d+[-]\\d+";
  protected static final String AIX_VERSION_PATTERN = "\\d+[.]\\d+([.]\\d+)+";
  protected static final String DASH = "-";
  
  public AIXOSPrereq(OSInfo osInfo) {
    this.osInfo = osInfo;
  }
  
  /**
   * Status codes used here: 0 means it matches, 1 means the OS is older than supported, 2 means
   * newer, and 3 means a patch check failed. A 1 returns without running any patch command, and a
   * version result of 2 followed by a patch result of 3 gives 3.
   */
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
    // Compares up to digit 2; a result of 1 (newer) maps to status 2, -1 (older) maps to status 1,
    // and anything else maps to 0.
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
    String supportedPatchName,supportedPatchVersion;
    // Every entry is checked even after a failure, so all failing slots get marked in OSInfo; each
    // check returns only 0 or 3, so the method ends with 3 if any entry failed.
    for(int i=0;i<patchSize;i++) {
      IMLogger.getGlobalLogger().debug(this.getClass().getName()
            +" - patchname:"+osInfo.getOSPatchName(i));
      IMLogger.getGlobalLogger().debug(this.getClass().getName()
            +" - patchversion: "+osInfo.getOSPatchVersion(i));
      supportedPatchVersion = osInfo.getOSPatchVersion(i);
      supportedPatchName =  osInfo.getOSPatchName(i);
      int status;
      // Names are matched exactly and case-sensitively; any name other than these two labels is
      // treated as a fileset name for lslpp.
      if(supportedPatchName.equals(MAINTENANCE_LEVEL)) {
        status = checkMaintenanceLevel(supportedPatchVersion, i);
      } else if(supportedPatchName.equals(SERVICE_PACK)) {
        status = checkSPLevel(supportedPatchVersion, i);
      } else {
        status = checkAIXPackage(supportedPatchName, supportedPatchVersion, i);
      }
      // keep an earlier failure when a later patch passes
      if(status!=0) {
        nRetVal = status;
      }
    }
    return nRetVal;
  }
  
  private int checkMaintenanceLevel(String supportedPatchVersion, int position) {
    // The output is trimmed so surrounding whitespace, such as a line end, is not part of the
    // compared level.
    String detectedPatchVersion = getStandardOutputFromProcessCall(S_OSLEVEL_R_CMD).trim();
    IMLogger.getGlobalLogger().debug(this.getClass().getName()+" - detectedPatchVersion:"+detectedPatchVersion);
    IMLogger.getGlobalLogger().debug(this.getClass().getName()+" - supportedPatchVersion:"+supportedPatchVersion);
    //verify if the detected patch version is not null and empty
    //ret code 3 ==> "Cannot be determined"
    if(detectedPatchVersion==null || detectedPatchVersion.equals("")) {
      osInfo.setPatchFlags(position, Boolean.FALSE);
      osInfo.setDetectedPatchVersion(position, "");
      return 3;
    }
    //The detected level must not be lower than the supported level.
    int result = VersionUtils.compareVersions(detectedPatchVersion, supportedPatchVersion,S_AIX_MAINTENANCE_PATTERN, DASH);
    //if detected patch version lower than supported patch version then patch is not installed
    //ret code 3 ==> "Not installed"
    if(result==-1) {
      osInfo.setPatchFlags(position, Boolean.FALSE);
      osInfo.setDetectedPatchVersion(position, detectedPatchVersion);
      return 3;
    }
    // Equal or higher levels pass and leave the slot in its initial passing state.
    return 0;
  }
  
  private int checkSPLevel(String supportedPatchVersion, int position) {
    // Same flow as checkMaintenanceLevel, but it reads oslevel -s output and compares it against
    // the service-pack pattern.
    String detectedPatchVersion = getStandardOutputFromProcessCall(S_OSLEVEL_S_CMD).trim();
    IMLogger.getGlobalLogger().debug(this.getClass().getName()
            +" - supportedSPLevel:"+supportedPatchVersion);
    IMLogger.getGlobalLogger().debug(this.getClass().getName()
            +" - detectedSPLevel:"+detectedPatchVersion);
    if(detectedPatchVersion==null || detectedPatchVersion.equals("")) {
      osInfo.setPatchFlags(position, Boolean.FALSE);
      osInfo.setDetectedPatchVersion(position, "");
      return 3;
    }
    //The detected level must not be lower than the supported level.
    int result = VersionUtils.compareVersions(detectedPatchVersion, supportedPatchVersion,S_AIX_SP_PATTERN, DASH);
    if(result==-1) {
      osInfo.setPatchFlags(position, Boolean.FALSE);
      osInfo.setDetectedPatchVersion(position, detectedPatchVersion);
      return 3;
    }
    return 0;
  }
  
  private int checkAIXPackage(String supportedPatchName,String supportedPatchVersion, int position) throws IOException {
    String detectedVersion,versionString;
    // Puts the fileset name into the command's last argument before lslpp runs.
    S_LSLPP_CMD[S_LSLPP_CMD.length - 1] = supportedPatchName;
    int nRetCode = 0;
     BufferedReader reader = new BufferedReader(new StringReader(
        getStandardOutputFromProcessCall(S_LSLPP_CMD)));
    int result;
    IMLogger.getGlobalLogger().debug(this.getClass().getName()
        +" - supportedPatchName:"+supportedPatchName);
    IMLogger.getGlobalLogger().debug(this.getClass().getName()
            +" - supportedPatchVersion:"+supportedPatchVersion);
      String line = reader.readLine();
      while(line!=null) {
        // Only lines that mention the fileset are examined; the first failing line stops the scan,
        // while a passing line lets the scan continue to later lines for the same name.
        if (line.indexOf(supportedPatchName) >= 0) {
          // The not-found code is checked before any parsing, so an absent fileset is reported
          // with an empty detected version.
          if (line.indexOf(S_AIX_FILESET_NOT_FOUND_RC) >= 0) {
            nRetCode = 3;
            osInfo.setPatchFlags(position, Boolean.FALSE);
            osInfo.setDetectedPatchVersion(position, "");
            break;
          } else {
            // The version is taken only from the text that starts at the fileset name, so numbers
            // earlier on the line are not passed to getVersionNumber.
            versionString = line.substring(line.indexOf(supportedPatchName)).trim();
            detectedVersion = getVersionNumber(versionString, AIX_VERSION_PATTERN);
            if(detectedVersion == null || detectedVersion.equals("")) {
              nRetCode = 3;
              osInfo.setPatchFlags(position, Boolean.FALSE);
              osInfo.setDetectedPatchVersion(position, "");
              break;
            }
            IMLogger.getGlobalLogger().debug(this.getClass().getName()
                +" - detectedVersion:"+detectedVersion);
            result = VersionUtils.compareVersions(detectedVersion, supportedPatchVersion);
            if(result==-1) {
              nRetCode = 3;
              osInfo.setPatchFlags(position, Boolean.FALSE);
              osInfo.setDetectedPatchVersion(position, detectedVersion);
              break;
            }
          }
        }
        line = reader.readLine();
      }
      // Stays 0 when no line names the fileset, so output without any mention of it counts as a
      // pass.
      return nRetCode;
  }
}
