package com.ibm.ws.osprereq.check.v85;

import com.ibm.cic.agent.core.api.ILogger;
import com.ibm.cic.agent.core.api.IMLogger;
import com.ibm.cic.common.core.model.internal.NLS;
import com.ibm.ws.pak.internal.utils.VersionUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/***
 * Basis WindowsOS prereq checker.
 *
 */
public class WindowsOSPrereq extends OSPrereq {
		
	/** Main logger */
	private final ILogger logger = IMLogger.getLogger(WindowsOSPrereq.class);		
	
	/** Helper variable */
	private final String className = this.getClass().getName();
	
	/** OS Info for specific platform */
	private OSInfo osInfo = null;	
	
	/** Cached OS Name and version */
	private String osVersion = null;
	private String supportedVersion = null;
	private String supportedOSName = null;
	
	/** Constants */
	private final String S_OS_VERSION = "os.version";
	private final String S_OS_NAME = "os.name";
	private final String S_CSDVERSION = "CSDVersion";
	private final String S_SP_VERSION_PATTERN = "\\d+";
	/**
	 * Slot 2 is a placeholder that is overwritten with the key path before each query.
	 */
	private final String[] REG_QUERY_CSDVERSION = new String[] {
		"reg.exe", "QUERY", "", "/v", S_CSDVERSION};
	private final String[] REG_QUERY_HOTFIX = new String[] {
		"reg.exe", "QUERY", ""};
	
	/**
	 * Construct a WindowsOSPrereq class
	 * @param osInfo - Specific OSInfo required
	 */
	public WindowsOSPrereq(OSInfo osInfo) {
		this.osInfo = osInfo;
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.ws.osprereq.check.v85.OSPrereq#getStatus()
	 */
	protected int getStatus() throws IOException {
		
		// Check the OS Level
		int rC = isOSLevelSupported();
		
		// See if the requirement was met (supported or unknown)
		if ((rC == 0) || (rC == 2)) {
			
			// See if specified Patch is supported; keep the OS level status if it is
			int patchRC = isOSPatchLevelSupported();
			// A failing patch check (3) replaces the level status. When patches pass, a status of
			// 2 from a newer OS is kept.
			if (patchRC != 0) {
				rC = patchRC;
			}
		}

		return rC;
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.ws.osprereq.check.v85.OSPrereq#isOSLevelSupported()
	 */
	@Override
	public int isOSLevelSupported() {
		// Holds return code
		int rC = 0;
		
		// Get running and supported version
		osVersion = getVersionNumber(System.getProperty(S_OS_VERSION), "(\\d+[.]*)+");				
		supportedVersion = osInfo.getOSVersion();		

		// Compare versions
		int result = VersionUtils.compareVersionsUpToDigit(osVersion, supportedVersion, 2);

		// And check result		
		if (result == -1) {
			// The running version compares lower on the first two digits, so the OS is flagged as
			// incompatible.
			rC = 1;
		} else if (result == 1) {
			// The running version is newer than the supported one, which is reported as 2 rather
			// than as a failure.
			rC = 2;
		} else {
			// Check the OS Name if version matches
			rC = isOSNameSupported();
		}	
		
		return rC;
	}
	
	/***
	 * Determine if running OS Name is supported.
	 * @return Status
	 */
	private int isOSNameSupported() {
		IMLogger.getGlobalLogger().debug(getClass().getName() + " - isOSNameSupported()");
		
		int rC = 0;
		
		// Get supported OS name
		String osName = System.getProperty(S_OS_NAME);				
		supportedOSName = osInfo.getOSName();		
		
		// If not specified at all, assume there is no requirement
		if (supportedOSName == null) {
			// A missing supported name means there is no name requirement. Otherwise the match is
			// a case-sensitive substring test.
			return rC;
		}		

		IMLogger.getGlobalLogger().debug(getClass().getName()
			+ " - OS Name Found: " + osName);
		IMLogger.getGlobalLogger().debug(getClass().getName()
			+ " - Supported OS Name = " + supportedOSName);
		
		// Compare OS names (case sensitive)
		boolean isOSNameSupported = osName.contains(supportedOSName);

		IMLogger.getGlobalLogger().debug(getClass().getName()
			+ " - OS Name Supported = " + isOSNameSupported);
		
		// If os name is not supported
		if ((supportedOSName != null) && (!isOSNameSupported)) {
			// Flag as incompatible
			rC = 1;
		}
				
		return rC;	
	}	

	/* (non-Javadoc)
	 * @see com.ibm.ws.osprereq.check.v85.OSPrereq#isOSPatchLevelSupported()
	 */
	@Override
	public int isOSPatchLevelSupported() throws IOException {
		return checkPatches();
	}
	
	/***
	 * Check if correct Patches are installed.
	 * @return Status
	 * @throws IOException
	 */
	private int checkPatches() throws IOException {
		int rC = 0;

		// Check each required patch
		int patchSize = osInfo.getPatchSize();
		for (int i = 0; i < patchSize; i++) {

			String patchName = osInfo.getOSPatchName(i);
			String version = osInfo.getOSPatchVersion(i);
			// If no patch at this index, just return OK
			if (patchName.equals("")) {
				// An empty name ends the whole check with success, so patches at later indices are
				// never examined.
				return 0;
			}
			// If there is a CSDVersion in the name
			if (patchName.indexOf(S_CSDVERSION) > 0) {
				// Strips "CSDVersion" and the one separator character before it, so a name like
				// "Key\CSDVersion" queries the key "Key". Names that start with "CSDVersion"
				// (index 0) go to the hot fix branch instead.
				rC = checkServicePackVersion(patchName.substring(0,
						patchName.indexOf(S_CSDVERSION) - 1), version,
						S_SP_VERSION_PATTERN, i);
			} 
			// Otherwise assume hot fix is in name
			else {
				rC = checkHotFix(patchName);
			}
			// If result is still not supported, return
			if (rC != 0) {
				osInfo.setPatchFlags(i, false);
				// The first failing patch stops the loop. Only that index is flagged, and 3 means
				// a required patch is missing.
				return 3;
			}
		}
		return 0;
	}
	
	/***
	 * Utility method that wraps the process call to reg.exe and determines
	 * if a service pack with a version greater then or equal to the requested
	 * version has been installed.
	 *
	 * @param regex
	 *            query to be run against the registery
	 * @param version
	 *            expected version that should be installed
	 * @param versionRegex
	 *            reqular expression that should be used to select the version
	 *            from the registry
	 * @param currentImageOSInfoIndex
	 *			  Denotes the current index into the OSInfo array that is being investigated
	 * @return - Status as an int
	 * @throws IOException 
	 */
	private int checkServicePackVersion(String regex, String version,
			String versionRegex, int currentImageOSInfoIndex) throws IOException {
		
		int rC = 3;
		
		logger.debug(className + " checkServicePackVerion enter");

		// Set up the call to the reg.exe process
		REG_QUERY_CSDVERSION[2] = regex;		
		
		// reg.exe runs once here for its exit code and again below for its output.
		int returnCode = getReturnCodeFromProcessCall(REG_QUERY_CSDVERSION);
		// If return code is non-zero, some reg.exe error took place
		if (returnCode != 0) {
			logger.debug(className + " return code for process call is non-zero "
					+ "may be permissions issue with running reg.exe, "
					+ "return OK so as to prevent blocking customer from "
					+ "installing.  We cannot detemine if they have the "
					+ "correct Service Pack installed.");					
			logger.warning(NLS.bind(Messages.os_patch_not_supported_message,
					"<a href=\"http://support.example/docview.wss?rs=180&uid=doc1\">http://support.example/docview.wss?rs=180&&uid=doc1</a>")
					+ NLS.bind(Messages.os_patch_not_supported_description_none,
							"",
							version));
			// A failed registry query lets installation proceed, because the service pack level
			// cannot be read.
			return 0;										
		}

		// Process the reg.exe call and the checks
		String output = getStandardOutputFromProcessCall(REG_QUERY_CSDVERSION);
		logger.debug(className + " Output from reg.exe call : " + output);
		BufferedReader reader = new BufferedReader(new StringReader(output));
		String line;
		while ((line = reader.readLine()) != null) {
			if (line.indexOf(S_CSDVERSION) >= 0) {
				Matcher matcher = Pattern.compile(versionRegex).matcher(line);
				if (!matcher.find()) {
					// A CSDVersion line with no digits falls through to 3.
					break;
				}
				String rawVersion = line.substring(matcher.start(),
						matcher.end());

				// Only a strictly lower level fails, and only then is the detected version stored.
				// For example, requiring "2" and finding "Service Pack 1" extracts "1", which
				// gives 3.
				if (VersionUtils.compareVersions(rawVersion, version) == -1) {
					// store version data in osInfo
					osInfo.setDetectedPatchVersion(currentImageOSInfoIndex,
							rawVersion);
					rC = 3;
				} else {
					rC = 0;
				}
				return rC;
			}
		}

		// If no CSDVersion line appears in the output, the service pack is treated as missing.
		return 3;
	}	
	
	/***
	 * Utility method that wraps the process call to reg.exe and determines
	 * if a hot fix specified in regex has been installed.
	 * 
	 * @param regex
	 *            query to be run against the registery
	 * @throws IOException 
	 */
	private int checkHotFix(String regex) throws IOException {		
		// Set up the call to the reg.exe process
		REG_QUERY_HOTFIX[2] = regex;

		// return code
		int rC = 3;

		String output = getStandardOutputFromProcessCall(REG_QUERY_HOTFIX);		
		BufferedReader reader = new BufferedReader(new StringReader(output));
		String line;
		// The hot fix counts as installed when the key path appears as plain text in any output
		// line. The exit code is not checked.
		while ((line = reader.readLine()) != null) {
			// Just look for the name of the hot fix
			if (line.indexOf(regex) >= 0) {
				// Setup OK
				rC = 0;
				// and exit
				break;
			}
		}
		return rC;
	}
	
}
