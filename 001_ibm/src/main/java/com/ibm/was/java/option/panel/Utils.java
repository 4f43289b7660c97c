package com.ibm.was.java.option.panel;

import com.ibm.cic.agent.core.api.IAgent;
import com.ibm.cic.agent.core.api.IAgentJob;
import com.ibm.cic.agent.core.api.IMLogger;
import com.ibm.cic.agent.core.api.IProfile;
import com.ibm.cic.common.core.model.IFeature;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.internal.NLS;
import com.ibm.cic.common.core.model.utils.OfferingProperty;
import com.ibm.ws.osprereq.check.v85.Messages;
import com.ibm.ws.osprereq.check.v85.OSInfo;
import com.ibm.ws.osprereq.check.v85.OSPrereq;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.util.List;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.Version;

/**
 * Utility class
 */
public class Utils
{
	/**
	 * Shared holder written by setAgent and returned by getAgent; it stays null until setAgent is
	 * called, and no other method here reads it.
	 */
	static private IAgent agent = null;
	/**
	 * Cache of the "eclipse.commands" property. Whichever of isIMCL, isIMCL_JavaPropPassed or
	 * checkCommandLineArg runs first fills it, and all three reuse it afterwards, so later changes
	 * to the property are not seen.
	 */
	static private String m_sEclipseCmd = null;	
	
	/**
	 * HTML link that checkOSPrereq binds into its generic "not supported" messages when the
	 * offering is not a JDK offering, or when its version has no row in
	 * JDK_VERSION_SUPPORTED_PLATFORMS.
	 */
	public final static String SYSTEM_REQUIREMENT_URL = "<a href=\"http://www.ibm.com/support/docview.wss?rs=180&uid=swg27006921\">http://www.ibm.com/support/docview.wss?rs=180&&uid=swg27006921</a>";
	public final static String RECOMMENDED_FIXES_URL = "<a href=\"http://www.ibm.com/support/docview.wss?rs=180&uid=swg27004980\">http://www.ibm.com/support/docview.wss?rs=180&&uid=swg27004980</a>";
	/**
	 * Referenced by the 7.1 row of JDK_VERSION_SUPPORTED_PLATFORMS, so it appears in messages only
	 * for JDK offerings whose major.minor is 7.1.
	 */
	public final static String JDK71_SYSTEM_REQUIREMENT_URL = "<a href=\"http://www-01.ibm.com/support/docview.wss?uid=swg27042161\">http://www-01.ibm.com/support/docview.wss?uid=swg27042161</a>";
    public final static String JDK8_SYSTEM_REQUIREMENT_URL = "<a href=\"http://www-01.ibm.com/support/docview.wss?uid=swg27045339\">http://www-01.ibm.com/support/docview.wss?uid=swg27045339</a>";
	
	/**
	 * Substring that marks an offering id as a JDK offering in checkOSPrereq; the version table is
	 * consulted only when the id contains it.
	 */
	public final static String JDK_OFFERING_ID_TOKEN = "IBMJAVA.v";
	
	/**
	 * Map to hold JDK versions and their respective supported platforms
	 */   
    public final static String[][] JDK_VERSION_SUPPORTED_PLATFORMS = new String[][]
    {
        { "7.1", JDK71_SYSTEM_REQUIREMENT_URL },
        { "8.0", JDK8_SYSTEM_REQUIREMENT_URL },
    };
	
   
    // Return the agent
    public static IAgent getAgent()
    {
    	Constants.logger.debug(Utils.class.getName() + " - getAgent()");
    	return agent;
    }
    
    public static void setAgent(IAgent agentParm)
    {
    	Constants.logger.debug(Utils.class.getName() + " - setAgent(IAgent agent)");
    	agent = agentParm;
    }
    
    // Return a IOffering object for the given offering Id,
    // If IOffering is not found, return null.
    public static IOffering findOffering(IAgentJob[] jobs, String id)
    {
    	// Linear scan that returns the first job whose offering id equals id exactly,
    	// case-sensitive. Jobs without an offering are skipped, and an empty array returns null.
    	for (IAgentJob job : jobs)
    	{
    		IOffering offering = job.getOffering();
    		if (offering != null) 
    		{
    			if (offering.getIdentity().getId().equals(id))
        		{
    				return offering;
        		}
    		}
    	}
    	
		return null; 
    }
    
    // Search among IAgentJob objects and 
    // return a IAgentJob object, which has the offering.
    public static IAgentJob getOfferingJob(IAgentJob[] jobs)
    {
    	Constants.logger.debug(Utils.class.getName() + " - getOfferingJob(IAgentJob[] jobs)");
    	
    	// The first job in array order whose offering passes isTWASOffering wins, so the caller's
    	// ordering decides the result when several jobs qualify.
    	for (IAgentJob job : jobs)
    	{
    		if (job.getOffering() != null)
    		{
    			if (isTWASOffering(job.getOffering())) 
    			{
    				return job;
    			}
    		}
    	}
    	
		return null; 
    }
    
    public static boolean isTWASOffering(IOffering offering)
    {
    	Constants.logger.debug(Utils.class.getName() + " - isTWASOffering(IOffering offering");
    	
    	if (offering == null) {
    		Constants.logger.debug(Utils.class.getName() + " - isTWASOffering(IOffering offering : offering is null.");
            return false;
    	}
    		
        String id = offering.getIdentity().getId();   	
        Constants.logger.debug(Utils.class.getName() + " - isTWASOffering(IOffering offering) : offering id = " + id);
    	
        // Both the prefix and the ".v85" suffix must be present and are compared case-sensitively.
        // An id ending in ".V85" or ".v90" returns false.
        if (id.startsWith("com.ibm.websphere") && id.endsWith(".v85")) 
        {
            Constants.logger.debug(Utils.class.getName() + " - isTWASOffering(IOffering offering) : It is tWAS offering.");
            return true;
        } 
        
        return false;
    }
    
    public static boolean isZOSOffering(IOffering offering)
    {
    	if (offering == null)
    		return false;
    	
    	// Case-sensitive suffix test. Any id ending in ".zOS.v85" qualifies, whatever its prefix,
    	// and a null offering returns false.
    	if (offering.getIdentity().getId().endsWith(".zOS.v85"))
    		return true;
    	else
    		return false;
    }
    
    public static boolean isGUI()
    {
    	// Only the pairing of silent mode with a response file, or an imcl launch, turns GUI mode
    	// off. "-silent" alone, or "-input" alone, still returns true.
    	Constants.logger.debug(Utils.class.getName() + " - isGUI()");
    	
    	// Not GUI mode when silent with a response file, or when run by imcl
    	if ((isSilent() && isResponseFileUsed()) || isIMCL()) {
    		Constants.logger.debug(Utils.class.getName() + " - isGUI() : false");
    		return false;
    	}
    	else {
    		Constants.logger.debug(Utils.class.getName() + " - isGUI() : true");
    		return true;
    	}
    }

    
    // IMCL mode has the -name Imcl tag
    public static boolean isIMCL()
    {
    	Constants.logger.debug(Utils.class.getName() + " - isIMCL()");
    	
    	if (m_sEclipseCmd == null) {
    		// Lazy load into the shared cache; the same load appears in the other two command-line
    		// scanners.
    		m_sEclipseCmd = System.getProperties().getProperty("eclipse.commands");;
    	}
    	
    	// Splits on single whitespace characters, so two adjacent spaces yield an empty token,
    	// which can never equal "-name".
    	String[] eclipseCmd = m_sEclipseCmd.split("[ \t\n\r]");
    	for (int i = 0; i < eclipseCmd.length; i++) {
    		// Looks for the pair "-name Imcl" ignoring case; for example, tokens "-NAME" followed
    		// by "imcl" return true.
    		if ("-name".equalsIgnoreCase(eclipseCmd[i].trim()) && eclipseCmd[i+1].trim().equalsIgnoreCase("Imcl")) {
    			return true;
    		}
    	}
    	
    	return false;
    }
    
    // Checks whether -name is followed by a -properties argument passing user.wasjava
    public static boolean isIMCL_JavaPropPassed()
    {
    	Constants.logger.debug(Utils.class.getName() + " - isIMCL()");
    	
    	if (m_sEclipseCmd == null) {
    		m_sEclipseCmd = System.getProperties().getProperty("eclipse.commands");;
    	}
    	
    	String[] eclipseCmd = m_sEclipseCmd.split("[ \t\n\r]");
    	for (int i = 0; i < eclipseCmd.length; i++) {
    		// Requires three consecutive tokens: "-name", then "-properties", then a token
    		// containing "user.wasjava" anywhere in it, such as "user.wasjava=java8".
    		if ("-name".equalsIgnoreCase(eclipseCmd[i].trim()) && eclipseCmd[i+1].trim().equalsIgnoreCase("-properties") && eclipseCmd[i+2].trim().contains("user.wasjava")) {
    			return true;
    		}
    	}
    	
    	return false;
    }

    
    // check command line argument for -silent
    public static boolean isSilent()
    {
    	Constants.logger.debug(Utils.class.getName() + " - isSilent()");
    	// The argument spellings come from the Constants arrays; each of these three wrappers
    	// succeeds when any token equals one of them, ignoring case.
    	return checkCommandLineArg(Constants.S_SILENT_ARGs);
    }
    
    // check command line argument for -console
    public static boolean isConsole()
    {
    	Constants.logger.debug(Utils.class.getName() + " - isConsole()");
    	return checkCommandLineArg(Constants.S_CONSOLE_ARGs);
    }
        
    // check command line argument for -input
    public static boolean isResponseFileUsed()
    {
    	Constants.logger.debug(Utils.class.getName() + " - isResponseFileUsed()");
    	return checkCommandLineArg(Constants.S_INPUT_ARGs);
    }
        
    // Check if it is an install that does not supercede an installed offering
    public static boolean isStandardInstall(IAgentJob job)
    {
    	// isInstall is tested first, so isSupercedes, which reads the profile, runs only for
    	// install jobs. An install that replaces an installed offering therefore counts as an
    	// update rather than a standard install.
    	if (job.isInstall() && !isSupercedes(job)) 
    	{
    		return true;
    	}
    	else
    	{
    		return false;
    	}
    }
    
    public static boolean isUpdateRollback(IAgentJob job)
	{
		// A null job returns false. Updates, rollbacks and superseding installs are all treated as
		// the same kind of change.
		if (job == null)
    	    return false;
				
    	if (job.isUpdate() || job.isRollback() || isSupercedes(job))
    		return true;
    	else
    		return false;
	}
	
    public static boolean isModify(IAgentJob job)
    {
    	if (job == null) {
    		return false;
    	}
		return job.isModify();
    }
    
	// check if any string in argsArray is found in the eclipse commands.
    public static boolean checkCommandLineArg(String[] argsArray)
    {
    	Constants.logger.debug(Utils.class.getName() + " - checkCommandLineArg(String[] args)");
    	
    	if (m_sEclipseCmd == null) {
    		m_sEclipseCmd = System.getProperties().getProperty("eclipse.commands");;
    	}
    	
    	// Every token is compared to every spelling, and a match needs whole-token equality, so
    	// "-silentMode" does not count as "-silent".
    	String[] eclipseCmd = m_sEclipseCmd.split("[ \t\n\r]");
    	
    	for (String eclipseArg : eclipseCmd) 
    	{
    		for (String arg : argsArray) 
    		{
    			if (arg.equalsIgnoreCase(eclipseArg.trim())) {
    				return true;
    			}
    		}
    	}
    	    	
    	return false;
    }
    
    public static boolean skipJavaOption()
    {
    	Constants.logger.debug(Utils.class.getName() + " - skipJavaOption()");
        
    	String sDisableJavaOption = System.getProperty("was.install.disable.java.option");
        Constants.logger.debug(Utils.class.getName() + " - skipJavaOption() : System.getProperty(\"was.install.disable.java.option\"): " + sDisableJavaOption);
    	
        // Boolean.valueOf yields true only for "true" in any letter case; an unset property
        // arrives as null and gives false.
        return Boolean.valueOf(sDisableJavaOption);
    }
    
    public static int compareVersion(IAgentJob job, String version)
    {
    	// Uses the OSGi Version ordering, which compares qualifiers as strings. Only the offering
    	// version is trimmed, and a malformed string on either side makes the Version constructor
    	// throw IllegalArgumentException.
    	Version v1 = new Version(job.getOffering().getInformation().getVersion().trim());
    	Version v2 = new Version(version);
    	return v1.compareTo(v2);
    }
    
    public static int compareVersion(IOffering offering, String version)
    {
    	// Unlike the job overload, this overload compares the qualifier as a number taken from its
    	// leading digits, so "9" ranks below "11".
    	Version v1 = new Version(offering.getInformation().getVersion().trim());
    	Version v2 = new Version(version);
    	
    	int v1Major = v1.getMajor();
    	int v1Minor = v1.getMinor();
    	int v1Micro = v1.getMicro();
    	// the leading digits of the qualifier (e.g. 11 of 8.5.5.11, 20170301 of 20170301_1234), none: 0
    	int v1Qualifier = Integer.parseInt("0" + v1.getQualifier().replaceFirst("\\D.*", ""));
    	
    	int v2Major = v2.getMajor();
    	int v2Minor = v2.getMinor();
    	int v2Micro = v2.getMicro();
    	int v2Qualifier = Integer.parseInt("0" + v2.getQualifier().replaceFirst("\\D.*", ""));
    	
    	if (v1Major != v2Major)
    	{
    		return (v1Major - v2Major);
    	}
    	else if (v1Minor != v2Minor)
    	{
    		return (v1Minor - v2Minor);
    	}
    	else if (v1Micro != v2Micro)
    	{
    		return (v1Micro - v2Micro);
    	}
    	else if (v1Qualifier != v2Qualifier)
    	{
    		return (v1Qualifier - v2Qualifier);
    	}
    	else
    	{
    		return 0;
    	}
    		
    }
    
    public static IOffering getInstalledOffering(IAgentJob job)
    {
    	// Looks only in the job's associated profile and returns the first installed offering that
    	// isTWASOffering accepts. A null or empty installed list returns null.
    	Constants.logger.debug(Utils.class.getName(), " - getInstalledOffering()");
    	
    	IProfile profileGroup = job.getAssociatedProfile();
    	IOffering[] offerings = profileGroup.getInstalledOfferings();
    	
    	if (offerings == null || offerings.length <= 0)
    		return null;
    	
    	for (IOffering offeringCandidate : offerings)
    	{
    		if (isTWASOffering(offeringCandidate))
    		{
    			return offeringCandidate;
    		}
    	}
    	
    	return null;
    }
    
    
    // Returns true if it supercedes an existing installation.
    // Returns false if it is not an install or if there is no supercedes.
    public static boolean isSupercedes(IAgentJob job)
    {		
    	// Non-install jobs return before the profile is touched.
    	if (job.isInstall() == false)
			return false;
		
    	IProfile profileGroup = job.getAssociatedProfile();
		IOffering offeringNew = job.getOffering();
		IOffering[] offeringOlds = profileGroup.getInstalledOfferings();
		
		// With nothing installed, there is nothing to supersede.
		if (offeringOlds.length < 1)
		{
			return false;
		}
		
		// The supersedes list comes from the new offering's metadata. contains() compares its
		// elements with each installed offering's identity using their equals method.
		List<?> supercedes = OfferingProperty.getSupercedes(offeringNew);
		int numSuperceded = supercedes.size();
		if (numSuperceded < 1)
		{
			return false;
		}
		
		for (IOffering offeringOld : offeringOlds)
		{
			// The first installed offering that appears in the list is enough to return true.
			if (supercedes.contains(offeringOld.getIdentity()))
			{
				return true;
			}
		}
		
		return false;
	}
	
	/************************************************************************************
	 * Methods isArcMatched, isArc_x86, isArc_x86_64, isArc_sparc, isArc_sparc64, isArc_IA64
	 * would not return "true" if System.getProperties("os.arch") is null.
	 * Otherwise, they will return if their current architecture is matched.
	 ************************************************************************************/
	
	public static boolean isArcMatched(String arch)
	{
		boolean matched = false;
		// Whole-string equality ignoring case, so "X86" matches "x86" but "x86_64" does not match
		// "x86".
		String sysArch = System.getProperty("os.arch");
		if (sysArch != null && sysArch.equalsIgnoreCase(arch))
		{
			matched = true;
		}
		
		return matched;
	}
	
	public static boolean isArc_x86()
	{
		return Utils.isArcMatched("x86");
	}
	
	public static boolean isArc_x86_64()
	{
		return Utils.isArcMatched("x86_64");
	}
	
	public static boolean isArc_sparc()
	{
		return Utils.isArcMatched("sparc");
	}
	
	public static boolean isArc_sparc64()
	{
		return Utils.isArcMatched("sparc64");
	}
	
	public static boolean isArc_IA64()
	{
		return Utils.isArcMatched("ia64");
	}
	
	/********************************************************************
	 * Methods isOSMatched, isSolaris:
	 * if the lower-cased os name is matched, return true, else, they return false.
	 *******************************************************************/
	
	public static boolean isOSMatched(String regExpression)
	{
		boolean matched = false;
		// Pattern.matches must match the entire lowercased name, hence the "^.*" and ".*$"
		// wrappers on callers' patterns. For example, "SunOS" lowercases to "sunos" and matches
		// "^.*sunos.*$".
		String sysOS = System.getProperty("os.name").toLowerCase();
		if (sysOS != null && Pattern.matches(regExpression, sysOS))
		{
			matched = true;
		}
		
		return matched;
	}
	
	public static boolean isSolaris()
	{
		boolean result = isOSMatched("^.*sunos.*$");
		Constants.logger.debug(Utils.class.getName(), " - isSolaris() : " + Boolean.toString(result));
		return result;
	}
	
	public static boolean isSolaris_x86()
	{
		// Needs os.arch "x86" and a 32-bit-only isainfo result; the 32-bit check may launch
		// isainfo twice.
		boolean result = isArc_x86() && isSolaris_32bit();
		Constants.logger.debug(Utils.class.getName(), " - isSolaris_x86() : " + Boolean.toString(result));
		return result;
	}
	
	public static boolean isSolaris_sparc()
	{
		boolean result = isArc_sparc() && isSolaris_32bit();
		Constants.logger.debug(Utils.class.getName(), " - isSolaris_sparc() : " + Boolean.toString(result));
		return result;
	}
	
	public static boolean isSolaris_sparc64()
	{
		// Tests os.arch against "sparc", not "sparc64", together with the isainfo 64-bit result.
		boolean result = isArc_sparc() && isSolaris_64bit();
		Constants.logger.debug(Utils.class.getName(), " - isSolaris_sparc64() : " + Boolean.toString(result));
		return result;
	}
	
	public static boolean isSolaris_x86_64()
	{
		// Like isSolaris_sparc64, this tests the "x86" arch string and relies on isainfo to tell
		// 64-bit apart.
		boolean result = isArc_x86() && isSolaris_64bit();
		Constants.logger.debug(Utils.class.getName(), " - isSolaris_x86_64() : " + Boolean.toString(result));
		return result;
	}
	
	/*
	 * The isSolaris_32bit() and isSolaris_64bit() are based on the using "isainfo -b" command.
	 *   
	 * 32 bit Solaris returns:
	 *      32 
	 *      
 	*  64 bit Solaris returns:
	 *     32 64	
	 */
	private static boolean isSolarisBit(String bitStr)
	{
		Constants.logger.debug(Utils.class.getName(), " - isSolarisBit() : begins");

		// Returning early keeps isainfo from being launched on any other OS.
		if (!isSolaris())
			return false;
		
		// isainfo -b returns 32 or 64
		// 64 bit Solaris returns multiple lines: 
		//    32
		//    64
		
		boolean  matched = false;

		try 
		{
			// Waits for the command to exit, then reads its standard output line by line; the
			// first trimmed line equal to bitStr ends the scan with true.
			final Process process = Runtime.getRuntime().exec("isainfo -b");
			process.waitFor();
			
			// isainfo -b returns multiple lines for 64 bit Solaris
			// Example:
			// 32 
			// 64 
			BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()));
			String inLine = "";
			while((inLine = in.readLine()) != null) 
			{
				Constants.logger.debug(Utils.class.getName(), " - isSolarisBit() : " + inLine);
				if (inLine.trim().equalsIgnoreCase(bitStr)) 
				{
					matched = true;
					break;
				}
			}
			in.close();
		} 
		catch(IOException ie) 
		{
			// A failure to launch or read the command is logged and leaves matched false, so the
			// caller sees "not this bitness".
			Constants.logger.debug(Utils.class.getName(), " - isSolarisBit() : Caught IOException");
		}
		catch (InterruptedException iex)
		{
			// An interrupted wait is treated the same way: logged, with false returned.
			Constants.logger.debug(Utils.class.getName(), " - isSolarisBit() : Caught InterruptedException");
		}
		
		Constants.logger.debug(Utils.class.getName(), " - isSolarisBit(" + bitStr + ") : " + Boolean.toString(matched));
		return matched;		
	}
	
	public static boolean isSolaris_32bit()
	{
		Constants.logger.debug(Utils.class.getName(), " - isSolaris_32bit() : begins");
		// A 64-bit system prints both "32" and "64", so 32-bit means "32" present and "64" absent.
		// Each isSolarisBit call starts a new process.
		return isSolarisBit("32") && !isSolarisBit("64");		
	}
	
	public static boolean isSolaris_64bit()
	{
		Constants.logger.debug(Utils.class.getName(), " - isSolaris_64bit() : begins");
		// The "64" line alone marks a 64-bit system, even though "32" is printed too.
		return isSolarisBit("64");		
	}
	
	public static boolean isHpux()
	{
		return isOSMatched("^.*hp-ux.*$");
	}
	
	public static boolean isIBM_i(IAgentJob agentJob)
	{
		// Reads the OS recorded on the job's profile, not the JVM's os.name; "OS400" in any case
		// matches.
		return agentJob.getAssociatedProfile().getOS().equalsIgnoreCase("os400");
	}
	
	public static boolean isIBM_i(IProfile profile)
	{
		return profile.getOS().equalsIgnoreCase("os400");
	}
	
	public static boolean isWindows()
	{
		return isOSMatched("^.*windows.*$");
	}
	
	public static boolean isSupportedOSLevelJava8_Solaris()
	{
		Constants.logger.debug(Utils.class.getName(), " - isSupportedOSLevelJava8_Solaris() : begins");
		
		// Starts from true. 32-bit SPARC Solaris always yields false; 32-bit x86 Solaris yields
		// false only for os.version 5.10 or 5.11. 64-bit Solaris and any non-Solaris system keep
		// true.
		boolean result = true;
		if (isSolaris_sparc())
		{
			Constants.logger.debug(Utils.class.getName(), " - isSupportedOSLevelJava8_Solaris() : isSolaris_sparc() - true");
			result = false;
		}
		else if (isSolaris_x86())
		{
			Constants.logger.debug(Utils.class.getName(), " - isSupportedOSLevelJava8_Solaris() : isSolaris_x86() - true");
			String osVersion = System.getProperty("os.version");
            // osVersion == 5.10 - Solaris 10
			// osVersion == 5.11 - Solaris 11
            if (osVersion != null && (osVersion.equalsIgnoreCase("5.10") || osVersion.equalsIgnoreCase("5.11")))
            {
            	result = false;
            }
		}
		
		Constants.logger.debug(Utils.class.getName(), " - isSupportedOSLevelJava8_Solaris() : " + Boolean.toString(result));
		return result;
	}
	
	public static boolean isSupportJava8(IAgentJob agentJob)
	{
		Constants.logger.debug(Utils.class.getName(), " - isSupportJava8() : begins");
		
		// The disableOSPrereqChecking property bypasses every platform rule below.
		if (skipOSPrereqChecking()) {
			return true;
		}
		
		// The first offering list containing the job's id picks the branch, checked in the order
		// express, WCT, appclient, PLG, IHS, standard. An offering in none of them keeps the
		// default true.
		boolean result = true;		
		if (isExpressOffering(agentJob))
		{
			Constants.logger.debug(Utils.class.getName(), " - isSupportJava8() : isExpressOffering() - true");
			if (isSolaris())
			{
				Constants.logger.debug(Utils.class.getName(), " - isSupportJava8() : isSolaris() - true");
				// Express on Solaris needs an x86 arch with 64-bit isainfo output, so every SPARC
				// system fails here.
				if (!isSolaris_x86_64())
				{
					Constants.logger.debug(Utils.class.getName(), " - isSupportJava8() : isArc_x86_64() - false");
					result = false;
				}
			}
			else if (isHpux())
			{
				Constants.logger.debug(Utils.class.getName(), " - isSupportJava8() : isHpux() - true");
				// Express on HP-UX passes only when os.arch equals "ia64", ignoring case.
				if (!isArc_IA64())
				{
					Constants.logger.debug(Utils.class.getName(), " - isSupportJava8() : isArc_IA64() - false");
					result = false;
				}
			}
		}
		else if (isWCTOffering(agentJob))
		{
			Constants.logger.debug(Utils.class.getName(), " - isSupportJava8() : isWCTOffering() - true");
			result = isSupportedOSLevelJava8_Solaris();
			Constants.logger.debug(Utils.class.getName(), " - isSupportJava8() : isSupportedOSLevelJava8_Solaris() - " + Boolean.toString(result));
		}
		else if (isAppclientOffering(agentJob))
		{
			Constants.logger.debug(Utils.class.getName(), " - isSupportJava8() : isAppclientOffering() - true");
			// Appclient fails outright on 64-bit x86 Solaris; otherwise it falls back to the
			// shared Solaris OS-level rule.
			if (isSolaris_x86_64())
			{
				Constants.logger.debug(Utils.class.getName(), " - isSupportJava8() : isSolaris_x86_64() - true");
				result = false; // Solaris x86_64 is not supported
			}
			else
			{
				Constants.logger.debug(Utils.class.getName(), " - isSupportJava8() : isSolaris_x86_64() - false");
				result = isSupportedOSLevelJava8_Solaris();
			}
		}
		else if (isPLGOffering(agentJob))
		{
			Constants.logger.debug(Utils.class.getName(), " - isSupportJava8() : isPLGOffering() - true");
			// PLG and IHS share one rule: only a 32-bit-only Solaris result blocks them.
			if (isSolaris_32bit())
			{
				Constants.logger.debug(Utils.class.getName(), " - isSupportJava8() : isSolaris_32bit() - true");
				result = false; // Solaris 32-bit is not supported
			}
		}
		else if (isIHSOffering(agentJob))
		{
			Constants.logger.debug(Utils.class.getName(), " - isSupportJava8() : isIHSOffering() - true");
			if (isSolaris_32bit())
			{
				Constants.logger.debug(Utils.class.getName(), " - isSupportJava8() : isSolaris_32bit() - true");
				result = false; // Solaris 32-bit is not supported
			}
		}
		else if (isStandardOffering(agentJob))
		{
			Constants.logger.debug(Utils.class.getName(), " - isSupportJava8() : isStandardOffering() - true");
			// For the standard offering, Solaris with the 32-bit SDK feature selected fails on any
			// arch. Otherwise the shared Solaris OS-level rule decides.
			if (isSolaris() && is32BitFeatureSelected(agentJob))
			{
				Constants.logger.debug(Utils.class.getName(), " - isSupportJava8() : isSolaris() && is32BitFeatureSelected(job) - true");
				result = false; // Solaris 32-bit is not supported
			}
			else
			{
				Constants.logger.debug(Utils.class.getName(), " - isSupportJava8() : isSolaris() && is32BitFeatureSelected(job) - false");
				result = isSupportedOSLevelJava8_Solaris();
			}
		}
		return result;		
	}
	
	public static boolean isFoundOffering(IAgentJob job, String[] offerings)
	{
		// A null job, offering or id returns false. Otherwise the id is compared, ignoring case,
		// with each entry of the given list.
		boolean result = false;
		if (job == null)
			return false;
		IOffering offering = job.getOffering();
		if (offering == null)
			return false;
		String id = offering.getIdentity().getId();
		if (id != null)
		{
			for (String opStr :offerings)
			{
				if (opStr.equalsIgnoreCase(id))
				{
					return true;					
				}
			}
		}
		return result;
	}
	
	public static boolean is32bitOffering(IAgentJob job)
	{
		// This wrapper and the ones below differ only in which Constants id list they pass to
		// isFoundOffering.
		return isFoundOffering(job, Constants.OFFERING_32BIT_ONLY);
	}
	
	public static boolean isSupplementalOffering(IAgentJob job)
	{
		return isFoundOffering(job, Constants.OFFERING_SUPPLEMENTAL);
	}
	
	public static boolean isStandardOffering(IAgentJob job)
	{
		return isFoundOffering(job, Constants.OFFERING_STANDARD);
	}
	
	public static boolean isExpressOffering(IAgentJob job)
	{
		return isFoundOffering(job, Constants.EXPRESS_OFFERING);
	}
	
	public static boolean isAppclientOffering(IAgentJob job)
	{
		return isFoundOffering(job, Constants.APPCLIENT_OFFERING);
	}
	
	public static boolean isIHSOffering(IAgentJob job)
	{
		return isFoundOffering(job, Constants.IHS_OFFERING);
	}
	
	public static boolean isPLGOffering(IAgentJob job)
	{
		return isFoundOffering(job, Constants.PLG_OFFERING);
	}
	
	public static boolean isWCTOffering(IAgentJob job)
	{
		return isFoundOffering(job, Constants.WCT_OFFERING);
	}
	
	
	
	public static IStatus checkOSPrereqForJava(IAgentJob job){
		// checkOSPrereq returns a Status object on every path, so the toString call here always
		// has a target.
		IStatus status = checkOSPrereq(job);
		Constants.logger.debug(Utils.class.getName() + " - checkOSPrereqForJava() status : " + status.toString());
		return status;
	}
	
	
	// 
	// Checks the OS prerequisites of the job's offering.
	// Returns an error status if the OS level or the OS patch level is not supported,
	// otherwise the OK status.
	// 
	public static IStatus checkOSPrereq(IAgentJob job){
		// OK is the result when checking is disabled, when the job or its offering is null, or
		// when no prereq data exists.
		IStatus status = Status.OK_STATUS;
		Constants.logger.debug(Utils.class.getName() + " - checkOSPrereq() : begins ");
		
		if (skipOSPrereqChecking()) {
			return Status.OK_STATUS;
		}
		
		String patchMessage = null;
		if (job != null)
		{
			IOffering offering = job.getOffering();
			if (offering != null)
			{
				String offeringId = offering.getIdentity().getId();
				// set when an OS level is not supported
				boolean notSupported = false; 
				boolean higherThanSupported = false; 
				boolean patchNotSupported = false; 
				// getInstance is asked for entries for this plug-in id and the offering id; a null
				// result means no prereq data, and the check passes.
				OSPrereq[]  OSPrereqs = OSPrereq.getInstance("com.ibm.was.java.option.panel", offeringId);
				if(OSPrereqs == null){
					return Status.OK_STATUS;
				}
	
				// The first entry whose OS level is supported (0) and whose patch level is not 3
				// returns OK at once, even if earlier entries set failure flags. Patch-level
				// failures and OS-level codes only set flags and continue.
				for(int i=0 ; i < OSPrereqs.length ; i++){
					try
					{
						int osLevelSupported = OSPrereqs[i].isOSLevelSupported();
						// 0: OS supported
						if (osLevelSupported == 0) {
							int osPatchLevelSupported = OSPrereqs[i].isOSPatchLevelSupported();
							// 3: OS patch level not supported
							if (osPatchLevelSupported != 3) {
								return Status.OK_STATUS;
							} else {
								// PatchLevel not supported
								patchNotSupported = true;
								// The OSInfo is fetched with the entry's own loop index i, then
								// its patches are walked with j.
								OSInfo osInfo = OSPrereqs[i].getOSInfo(i);
								for (int j=0; j < osInfo.getPatchSize(); j++) {
									boolean patchFlag = osInfo.getPatchFlag(j);
									IMLogger.getGlobalLogger().debug("Patch flag: "+ patchFlag);
									// Each patch whose flag is false adds one message line, joined
									// with "\n". An empty detected version switches to the "none"
									// template, so no blank version is shown.
									if (patchFlag == false) {
										String os_patch_not_supported_description_lower = Messages.os_patch_not_supported_description_lower;
										String detectedPatchVersion = osInfo.getDetectedPatchVersion(j);
										if (detectedPatchVersion.equals("")) {
											os_patch_not_supported_description_lower = Messages.os_patch_not_supported_description_none;
										}
										String os_patch_not_supported_message = NLS.bind(os_patch_not_supported_description_lower,
												getOSPatchName(osInfo, j )
											+ " " + detectedPatchVersion, osInfo.getOSPatchDescription(j));
										if (patchMessage != null) {
											patchMessage += "\n" + os_patch_not_supported_message;
										} else {
											patchMessage = os_patch_not_supported_message;
										}
									}
								}
								continue;
							}
						}
						else{
							// 1: OS not supported, 2: OS higher than supported
							if (osLevelSupported == 1){
								notSupported = true;
							}
							else if (osLevelSupported == 2){
								higherThanSupported = true;
							}
						}
					}
					catch (Exception e){
						IMLogger.getGlobalLogger().debug(e.getCause());
						IMLogger.getGlobalLogger().debug(e.getStackTrace());
						// Any exception from an entry ends the whole check with an ERROR status
						// carrying the general exception message.
						return new Status(Status.ERROR, "com.ibm.was.java.option.panel", 0, Messages.os_general_exception, null);
					}
				}

				// check whether java message should be used
				String javaMessageToUse = null;
				String patchNotSupportedMessage = null;
				boolean foundId = false;
				// Only JDK offerings get version-specific messages. foundId records whether their
				// major.minor had a row in the table.
				if (offeringId.contains(JDK_OFFERING_ID_TOKEN)) {
					String jdkVersion = getJDKVersion(job.getOffering());
					// check if JDK version is available in the JDK_VERSION_SUPPORTED_PLATFORMS map
					for (int i=0; i < JDK_VERSION_SUPPORTED_PLATFORMS.length; i++)
					{
						Constants.logger.debug(Utils.class.getName(), " - Checking if supported platforms URL is available for Java " + JDK_VERSION_SUPPORTED_PLATFORMS[i][0]);
						// The row's version string must contain the computed "major.minor". For
						// example, an offering at version 8.0.2 gives "8.0", which matches the
						// "8.0" row and its link.
						if (JDK_VERSION_SUPPORTED_PLATFORMS[i][0].contains(jdkVersion))
						{
						    Constants.logger.debug(Utils.class.getName(), " - Supported platforms URL for Java " + JDK_VERSION_SUPPORTED_PLATFORMS[i][0] + " is : " + JDK_VERSION_SUPPORTED_PLATFORMS[i][1]);
						    javaMessageToUse = NLS.bind(Messages.jdk_os_not_supported_message, jdkVersion,
                                JDK_VERSION_SUPPORTED_PLATFORMS[i][1]);
							patchNotSupportedMessage = NLS.bind(Messages.jdk_os_patch_not_supported_message, jdkVersion,
                                JDK_VERSION_SUPPORTED_PLATFORMS[i][1],
								patchMessage);
							foundId = true;
							break;
						}
					}
				}

				// Flags are ranked: a patch failure wins over an unsupported OS level, even when
				// another entry reported code 1.
				if (patchNotSupported) {
					Constants.logger.debug(Utils.class.getName() + " - checkOSPrereq() : OS_PATCH_NOT_SUPPORTED");
						
					String statusMessage = null;
					if (foundId)
						statusMessage = patchNotSupportedMessage;
					else
						statusMessage = NLS.bind(Messages.os_patch_not_supported_message,
						                    SYSTEM_REQUIREMENT_URL,
											patchMessage);
					status = new Status(IStatus.ERROR, "com.ibm.was.java.option.panel", 0,
									statusMessage, null);
					return status;					
				}
	
				if (notSupported) {
					Constants.logger.debug(Utils.class.getName() + " - checkOSPrereq() : OS_NOT_SUPPORTED");
					String statusMessage = null;
					if (foundId)
						statusMessage = javaMessageToUse;
					else
						statusMessage = NLS.bind(Messages.os_not_supported_message,
							                    SYSTEM_REQUIREMENT_URL);
					status = new Status(IStatus.ERROR, "com.ibm.was.java.option.panel", 0,
									statusMessage , null);
					return status;					
				}
				// An OS newer than supported still passes with OK; only the debug line differs
				// from the fully supported case.
				if (higherThanSupported){
					Constants.logger.debug(Utils.class.getName() + " - checkOSPrereq() : OS_HIGHER_THAN_SUPPORTED");
					status = Status.OK_STATUS;
					return status;
				}
				else{
					Constants.logger.debug(Utils.class.getName() + " - checkOSPrereq() : OS_SUPPORTED");
					status = Status.OK_STATUS;
					return status;					
				}
			}
		}
		
		// Reached only when the job or its offering is null, with status still OK.
		return status;
    } 
	
	// 
	// This method checks if system property for disabling os prereq have been set
	//
	private static boolean skipOSPrereqChecking() {
		Constants.logger.debug(Utils.class.getName() + " - skipOSPrereqChecking()");
		
		String property = System.getProperty("disableOSPrereqChecking");
		// Same Boolean.valueOf rule as skipJavaOption: only "true", in any case, skips the checks.
		boolean skipOSPrereq = Boolean.valueOf(property);
		Constants.logger.debug("System.getProperty(\"disableOSPrereqChecking\"): " + property);
		Constants.logger.debug("Boolean.valueOf(property).booleanValue(): " + skipOSPrereq);
		
		// return true to skip OS prereq checks, otherwise return false
		return skipOSPrereq;
		
	}
	/**
	 * Get formated Java Version
	 * @param offering Java offering
	 * @return JDK Version as major.minor, null if the offering is null
	 */
	private static String getJDKVersion(IOffering offering) {
		String jdkVersion = null;
		if (offering != null) {
			jdkVersion = Integer.toString(offering.getVersion().getMajor()) + "." + Integer.toString(offering.getVersion().getMinor());
		}	
		Constants.logger.debug(Utils.class.getName(), " - Java Version is : " + jdkVersion);
		return jdkVersion;
	}
	
	// 
	// On Windows the patch name is taken from the patch description
	//
	private static String getOSPatchName(OSInfo osInfo, int i) {
		Constants.logger.debug(Utils.class.getName(), " - getOSPatchName()");
		String name = "";
		if (OSPrereq.isWindows()) {
			IMLogger.getGlobalLogger().debug("Windows OS - obtaining patch name from patch description");
			String description = osInfo.getOSPatchDescription(i);
			// On Windows, takes the first run of non-digit characters in the description, trimmed.
			// For example, "KB 123456 update" gives "KB".
			Pattern pattern = Pattern.compile("\\D+");
			Matcher matcher = pattern.matcher(description);
			matcher.find();
			name = description.substring(matcher.start(), matcher.end()).trim();
		} else {
			IMLogger.getGlobalLogger().debug("Non-Windows OS - obtaining patch name");
			name = osInfo.getOSPatchName(i);
		}
		
		return name;
	}


	private static boolean isFeatureFound(IFeature[] features, String featureId){
		boolean isFound = false;
		if (features != null && featureId != null)
		{
			for (int i=0; i < features.length; i++){
				// Exact, case-sensitive id equality; the first match stops the scan. A null array
				// or id returns false.
				if (features[i].getIdentity().getId().equals(featureId))
				{
					isFound = true;
					break;
				}
			}
		}
		return isFound;
	}
	/**
	 * This method checks if 32-bit feature is selected
	 * from the selected list of features
	 */
	public static boolean is32BitFeatureSelected(IAgentJob job)
	{
		if (job == null)
			return false;
		IFeature[] selectedFeatures = job.getFeaturesArray();
		// Checks the selected features for the 32-bit SDK feature id. This check and the 64-bit
		// one are independent, so both can be true at once.
		return isFeatureFound(selectedFeatures, "com.ibm.sdk.6_32bit");
	}
	
	/**
	 * This method checks if 64-bit feature is selected
	 * from the selected list of features
	 */
	public static boolean is64BitFeatureSelected(IAgentJob job)
	{
		if (job == null)
			return false;
		IFeature[] selectedFeatures = job.getFeaturesArray();
		return isFeatureFound(selectedFeatures, "com.ibm.sdk.6_64bit");
	}


	public static void setUserData(IAgentJob job, String sKeyValue)
	{
        IProfile profileGroup = job.getAssociatedProfile();
        // Stores the same value under both the current key and the "prev" key of the job's
        // profile, so both read back alike until something else changes one of them.
        profileGroup.setUserData("user.wasjava", sKeyValue);
        profileGroup.setUserData("user.internal.use.only.prev.wasjava", sKeyValue);		
	}
	
	/**
	 * This method returns true or false based on whether the
	 * current OS is zOS or not.
	 * This uses the same regex as isOSMatched() but also prints a debug
	 * statement.
	 * isOSMatched() doesn't print any debug statement.
	 */
	public static boolean isZOS()
	{
		String sysOS = System.getProperty("os.name").toLowerCase();
		// Full-string match on the lowercased name, so "z/OS" is found as "z/os".
		if(Pattern.matches("^.*z/os.*$", sysOS)) {
			Constants.logger.debug(Utils.class.getName(), " - isZOS() : true");
			return true;
		}
		Constants.logger.debug(Utils.class.getName(), " - isZOS() : false");
		return false;
	}
	
	
	public static String getInstalledJavaVersion(String profilePath)
	{
		String javaVersion = "";
		// The flag becomes 1 only on z/OS, when the IBM-1047 charset is available and the reader
		// reports the Cp1047 encoding. In every other case the file is read as ASCII.
		int bEBCDIC = 0; //0 is ascii, 1 is ebcdic
		Constants.logger.debug(Utils.class.getName(), " - getInstalledJavaVersion()");

		File copyrightFile = new File(profilePath + File.separator + "java" + File.separator + "copyright");
		if(copyrightFile.exists()){
			if (Utils.isZOS())
			{
				if (Charset.isSupported("IBM-1047"))
				{
					//assume copyright is IBM-1047 encoded file.
					try {
						InputStreamReader inFile = new InputStreamReader(new FileInputStream(copyrightFile),
								Charset.forName("IBM-1047"));
						
						// The reader is opened only to confirm the charset's encoding name; none
						// of the file's content is read here.
						if(inFile.getEncoding().equalsIgnoreCase("Cp1047")){
							bEBCDIC = 1;
						}
						inFile.close();
					} 
					catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			if(bEBCDIC == 1){
				javaVersion = getInstalledJavaVersionEBCDIC(copyrightFile);
			}
			else{
				javaVersion = getInstalledJavaVersionASCII(copyrightFile);
			}
		}
		
		return javaVersion;
	}
	
	public static String getInstalledJavaVersionASCII(File inputFile)
	{
		String sOutput = "";
		Constants.logger.debug(Utils.class.getName(), " - getInstalledJavaVersionASCII(File file)");

		try 
		{
		    Scanner scanner = new Scanner(inputFile);
		    
		    while(scanner.hasNextLine()){
			    String lineText = scanner.nextLine();
			    // Lines are tested in file order, and the first line with the edition marker and
			    // "Version 6" or "Version 8" decides. A file naming only another version returns
			    // "".
			    if(lineText.contains("Java(TM) Technology Edition") && lineText.contains("Version 6")){
			    	sOutput = "java6";
			    	break;
			    }
			    else if(lineText.contains("Java(TM) Technology Edition") && lineText.contains("Version 8")){
			    	sOutput = "java8";
			    	break;
			    }
		    }
		    
			scanner.close();
		}
		catch (FileNotFoundException fne) {
			// File does not exist. Installed Java version is empty
			Constants.logger.debug(Utils.class.getName(), " - getInstalledJavaVersion() : " + inputFile.getAbsolutePath() + " does not exist");
			// A missing file gives "", the same result as a file with no matching line.
			return "";
		}

		Constants.logger.debug(Utils.class.getName(), " - getInstalledJavaVersion() : Installed Java version is " + sOutput);
		return sOutput;
	}
	
	// Converts the IBM-1047 encoded file to an ASCII temporary file and reads the Java version from it.
	public static String getInstalledJavaVersionEBCDIC(File file)
	{
		Constants.logger.debug(Utils.class.getName(), " - getInstalledJavaVersionEBCDIC(File file)");
		String ebcdicStr = "";
		try
		{
			// The temporary file sits next to the original with a ".tmp" suffix. createNewFile
			// leaves an existing file in place, and the FileOutputStream then overwrites its
			// contents.
			File tmpFile = new File(file.getAbsolutePath() + ".tmp");
			tmpFile.createNewFile();
			tmpFile.setWritable(true);
			
			InputStreamReader inFile = new InputStreamReader(new FileInputStream(file),Charset.forName("IBM-1047"));
			OutputStreamWriter outFile = new OutputStreamWriter(new FileOutputStream(tmpFile), Charset.forName("US-ASCII"));
			int character = 0;
			
			// Each character is decoded from IBM-1047 and re-encoded as US-ASCII. Characters with
			// no ASCII form are replaced, while the ASCII marker text the ASCII reader looks for
			// is kept.
			while((character = inFile.read()) != -1) 
			{
				outFile.write(character);
		    }
			inFile.close();
			outFile.close();
			
			// Reuses the ASCII scan on the converted copy, then deletes it. An IOException
			// anywhere above skips this step and returns "".
			if(tmpFile.exists()) {
				// Copyright file is converted to ASCII. Read Java version from tmpFile.
				ebcdicStr = getInstalledJavaVersionASCII(tmpFile);
				// delete tmpFile
				tmpFile.delete();
			}
		}
		catch (IOException e)
		{
			// nothing to do 
		}
		
		return ebcdicStr;
	}
    
}
