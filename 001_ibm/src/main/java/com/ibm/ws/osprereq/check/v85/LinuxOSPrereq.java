/*
 * Checks a Linux system against a required OS version and a list of required patch levels from a
 * shared OSInfo, reading the release-info file whose path OSInfo supplies. When the file mentions
 * Ubuntu, the OS version comes from its DISTRIB_RELEASE property; otherwise it comes from the
 * numeric text of the whole file. Patch entries named Update or SP are looked up in the same file
 * under an Update label or a PATCHLEVEL key. Any entry that is missing or lower is marked false in
 * OSInfo and makes the result 3.
 */
package com.ibm.ws.osprereq.check.v85;

import com.ibm.cic.agent.core.api.IMLogger;
import com.ibm.ws.pak.internal.utils.VersionUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Properties;

public class LinuxOSPrereq extends OSPrereq {
  private OSInfo osInfo  = null;
  private File releaseInfoFile = null;
  private static final String UPDATE = "Update";
  private static final String SP = "SP";
  private static final String PATCH_LEVEL = "PATCHLEVEL";
  private static final String UPDATE_LEVEL_PATTERN = "\\d+[.]\\d+";
  
  public LinuxOSPrereq(OSInfo osInfo) {
    this.osInfo = osInfo;
    // The path is fixed when the object is built; whether the file exists is checked later, during
    // the version check.
    this.releaseInfoFile = new File(osInfo.getOSReleaseInfoPath());
  }

  /**
   * @see OSPrereq#isOSLevelSupported()
   */
  public int isOSLevelSupported() throws IOException {
    IMLogger.getGlobalLogger().debug(this.getClass().getName()
            +" - isOSLevelSupported()");
    String supportedVersion = osInfo.getOSVersion();
    IMLogger.getGlobalLogger().debug(this.getClass().getName()
        +" - supportedVersion:"+supportedVersion);
    //if the release info file does not exist, the OS is not rejected
    if(!this.releaseInfoFile.exists()) {
      return 2;
    }
    IMLogger.getGlobalLogger().debug(this.getClass().getName()
        +" - Release file :"+this.releaseInfoFile.getAbsolutePath());
    //Read file if file exists  
    String fileContents = getFileContents(this.releaseInfoFile);
    IMLogger.getGlobalLogger().debug(this.getClass().getName()
        +" - Release file contents :"+fileContents);
    String versionNumber = "";
      // Ubuntu files are read a second time as a properties file, so a line such as
      // DISTRIB_RELEASE=12.04 yields 12.04. Other files have their whole trimmed text passed to
      // getVersionNumber with a digits-and-dots pattern.
      if(fileContents.indexOf("Ubuntu")>=0) {
          Properties props = new Properties();
          FileInputStream in = new FileInputStream(this.releaseInfoFile);
          try {
              props.load(in);
          } finally {
              in.close();
          }
          versionNumber = props.getProperty("DISTRIB_RELEASE");
      } else {
    	  versionNumber = getVersionNumber(fileContents.trim(), "(\\d+[.]*)+");    
      }
    
    IMLogger.getGlobalLogger().debug(this.getClass().getName()
        +" - Detected version :"+versionNumber);
      
    
    // Compares only up to digit 1 here, where AIX and HP-UX use 2; -1 maps to 1 (not supported)
    // and 1 maps to 2 (higher than supported).
    int result = VersionUtils.compareVersionsUpToDigit(versionNumber, supportedVersion, 1);
    IMLogger.getGlobalLogger().debug(this.getClass().getName()
            +" - VersionUtils.compareVersionsUpToDigit():"+result);
    if(result==-1) {
      IMLogger.getGlobalLogger().debug(this.getClass().getName()
            +" - Returning OS_NOT_SUPPORTED");
      return 1;
    } else if(result==1) {
      IMLogger.getGlobalLogger().debug(this.getClass().getName()
          +" - Returning OS_HIGHER_THAN_SUPPORTED");
      return 2;
    }
    return 0;
  }

  /**
   * @see OSPrereq#isOSPatchLevelSupported()
   */
  public int isOSPatchLevelSupported() throws IOException {
    IMLogger.getGlobalLogger().debug(this.getClass().getName()
            +" - isOSPatchLevelSupported()");
    String supportedPatchVersion;
    String detectedPatchVersion;
    int nRetVal = 0;
    int patchSize = osInfo.getPatchSize();
    // Every entry is checked even after a failure; a null detected version, meaning nothing was
    // found in the release file, fails the entry with an empty detected version.
    for(int i=0;i<patchSize;i++) {
      supportedPatchVersion = osInfo.getOSPatchVersion(i);
      detectedPatchVersion = getPatchVersion(i);
      IMLogger.getGlobalLogger().debug(this.getClass().getName()
            +" - supportedPatchVersion:"+supportedPatchVersion);
      IMLogger.getGlobalLogger().debug(this.getClass().getName()
            +" - detectedPatchVersion:"+detectedPatchVersion);
      if(detectedPatchVersion==null) {
        nRetVal = 3;
        osInfo.setPatchFlags(i, Boolean.FALSE);
        osInfo.setDetectedPatchVersion(i, "");
      } else { 
        int result = VersionUtils.compareVersions(detectedPatchVersion, supportedPatchVersion);
        IMLogger.getGlobalLogger().debug(this.getClass().getName()
            +" - VersionUtils.compareVersions():"+result);
        if(result==-1) {
          osInfo.setPatchFlags(i, Boolean.FALSE);
          osInfo.setDetectedPatchVersion(i, detectedPatchVersion);
          IMLogger.getGlobalLogger().debug(this.getClass().getName()
              +" - Returning OS_PATCH_NOT_SUPPORTED");
          nRetVal = 3;
        }
      }
    }
    return nRetVal;
  }
  /**
   * Scans the whole release file with no early exit, so the last matching line wins over earlier
   * ones. The kept text, for example "PATCHLEVEL = 1" for an SP entry, is then reduced by
   * getVersionNumber.
   */
  private String getPatchVersion(int position) throws IOException {
    IMLogger.getGlobalLogger().debug(this.getClass().getName()
            +" - getPatchVersion()");
    String patchVersion = null;
    String patchType = getPatchType(position);
    BufferedReader reader = new BufferedReader(new FileReader(this.releaseInfoFile));
    String line = reader.readLine();
    while(line!=null) {
      IMLogger.getGlobalLogger().debug(this.getClass().getName()
              +" - line:"+line);
      //Example of release file entry
      //e.g. PATCHLEVEL = 1 or Update 1; empty lines are skipped
      if(!line.equals("")) {
        if(line.indexOf(patchType)>=0) {
          IMLogger.getGlobalLogger().debug(this.getClass().getName()
                  +" - Getting patch version in normal format");
          // Keeps the text from the label onward, so anything before PATCHLEVEL or Update on the
          // line is dropped.
          patchVersion = line.substring(line.indexOf(patchType)).trim();
        } else if(patchType.equalsIgnoreCase(UPDATE)){
          //lines in the form a.b, the patch version follows the dot
          if(isVersionPatternMatch(line,UPDATE_LEVEL_PATTERN)) {
            IMLogger.getGlobalLogger().debug(this.getClass().getName()
                  +" - Getting patch version in #.# format");
            // For an Update entry, when isVersionPatternMatch accepts a line like 5.3, the text
            // after its first dot (here 3) becomes the candidate.
            patchVersion = line.substring(line.indexOf(".")+1).trim();
          }
        }
      }
      line = reader.readLine();
    }
    IMLogger.getGlobalLogger().debug(this.getClass().getName()
            +" - patchVersion:"+patchVersion);
    reader.close();
    // Null is passed on so isOSPatchLevelSupported can tell an absent patch from a found one.
    if(patchVersion==null) return null;
    return getVersionNumber(patchVersion, "(\\d+[.]*)+");
  }
  
  /**
   * Maps configured names case-insensitively: Update keeps the Update label, SP becomes the
   * PATCHLEVEL key, and any other name gives null.
   */
  private String getPatchType(int position) {
    IMLogger.getGlobalLogger().debug(this.getClass().getName()
            +" - getPatchType()");
    String patchType = null;
    String patchName = osInfo.getOSPatchName(position);
    //e.g. PATCHLEVEL = 1 or Update 1
    if(patchName.equalsIgnoreCase(UPDATE)) {
      patchType = UPDATE;
    } else if(patchName.equalsIgnoreCase(SP)) {
      patchType = PATCH_LEVEL;
    }
    IMLogger.getGlobalLogger().debug(this.getClass().getName()
            +" - patchType:"+patchType);
    return patchType;
  }
  /**
   * Gets the file contents
   * @return the whole file as a string
   * @throws IOException
   */
  private String getFileContents(File inputFile) throws IOException {
    // Reads the whole file into one array sized from File.length() cast to int, then decodes it
    // with the platform default charset.
    byte[] inputBytes = null;
    RandomAccessFile ras =  new RandomAccessFile(inputFile, "r");
    inputBytes = new byte[(int)inputFile.length()];
    ras.readFully(inputBytes);
    ras.close();
    return new String(inputBytes);
  }
}
