package com.ibm.ws.osprereq.check.v85;

import com.ibm.cic.agent.core.api.IMLogger;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Basis of the OS prerequisite checks: one check per supported-OS entry of an offering,
 * built from the supported-OS data (supportedOS.properties beside this class, or the file named by was.osprereq.data).
 * Status codes: 0 supported, 1 OS not supported, 2 OS higher than supported, 3 OS patch level not supported.
 */
public abstract class OSPrereq {
	
	/** The supported-OS data */
	private static final String SUPPORTED_OS_DATA = "supportedOS.properties";
	
	/** System property naming a supported-OS data file to read instead of the shipped one */
	public static final String DATA_PROPERTY = "was.osprereq.data";
	
	/** The OSInfo of every check built by the same getInstance call */
	private OSInfo[] osInfos = null;
	
	/**
	 * Returns the prerequisite checks for the OS this runs on, one per supported-OS entry of the offering,
	 * or null where no check applies.
	 * @param pluginId the plug-in asking
	 * @param offeringId the offering to install
	 */
	public static OSPrereq[] getInstance(String pluginId, String offeringId) {
		// A null result means no check applies: an OS without data entries, no data file or
		// resource, an unreadable file, or an offering matching no family.
		IMLogger.getGlobalLogger().debug(OSPrereq.class.getName() + " - getInstance(" + pluginId + ", " + offeringId + ")");
		String os = getOSKey();
		if (os == null) {
			return null;
		}
		Properties data = new Properties();
		try {
			String dataFile = System.getProperty(DATA_PROPERTY);
			// The file named by was.osprereq.data replaces the shipped data entirely. The shipped
			// resource is looked up relative to this class's package.
			InputStream in = dataFile != null ? new FileInputStream(dataFile) : OSPrereq.class.getResourceAsStream(SUPPORTED_OS_DATA);
			// With no shipped resource there is nothing to check against, so no check is made.
			if (in == null) {
				return null;
			}
			try {
				data.load(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			IMLogger.getGlobalLogger().debug(OSPrereq.class.getName() + " - getInstance() : " + e);
			return null;
		}
		// the family is the one whose offering id prefix is the longest that starts the offering id
		String family = null, prefix = "";
		// Example: family.was=com.ibm.websphere. selects family "was" for
		// com.ibm.websphere.ND.v85, unless a longer matching value exists. The strict ">" keeps
		// the first of equal-length matches, and the key set has no order.
		for (String key : data.stringPropertyNames()) {
			String value = data.getProperty(key);
			if (key.startsWith("family.") && offeringId.startsWith(value) && value.length() > prefix.length()) {
				family = key.substring("family.".length());
				prefix = value;
			}
		}
		List<OSInfo> infos = new ArrayList<OSInfo>();
		// Entries are numbered from 1 with no gaps. A missing was.linux.2.version hides
		// was.linux.3 and every later entry.
		for (int n = 1; family != null && data.getProperty(family + "." + os + "." + n + ".version") != null; n++) {
			String entry = family + "." + os + "." + n + ".";
			List<Hashtable> patches = new ArrayList<Hashtable>();
			// Patches are numbered from 1 as well, and a missing name ends the list.
			for (int p = 1; data.getProperty(entry + "patch." + p + ".name") != null; p++) {
				patches.add(table(data, entry + "patch." + p + "."));
			}
			infos.add(new OSInfo(table(data, entry), patches.toArray(new Hashtable[0])));
		}
		if (infos.isEmpty()) {
			return null;
		}
		OSInfo[] osInfos = infos.toArray(new OSInfo[0]);
		OSPrereq[] checks = new OSPrereq[osInfos.length];
		for (int i = 0; i < checks.length; i++) {
			// Any key other than linux, aix or hpux gets the Windows check. getOSKey yields only
			// "windows" there.
			checks[i] = os.equals("linux") ? new LinuxOSPrereq(osInfos[i]) : os.equals("aix") ? new AIXOSPrereq(osInfos[i])
					: os.equals("hpux") ? new HPUXOSPrereq(osInfos[i]) : new WindowsOSPrereq(osInfos[i]);
			// Every check of one call shares the same array, so getOSInfo(i) on any check reaches
			// its siblings' data.
			checks[i].osInfos = osInfos;
		}
		return checks;
	}
	
	// the entries of one table: vendor, releaseinfofile, name, version (patches: name, version, description)
	private static Hashtable table(Properties data, String prefix) {
		// Only keys directly under the prefix are taken. For "was.linux.1." that means version and
		// vendor, but not patch.1.name.
		Hashtable<String, String> table = new Hashtable<String, String>();
		for (String key : data.stringPropertyNames()) {
			// Math.min keeps substring in range for keys shorter than the prefix. Such keys then
			// fail startsWith.
			String rest = key.substring(Math.min(prefix.length(), key.length()));
			if (key.startsWith(prefix) && rest.indexOf('.') < 0) {
				table.put(rest, data.getProperty(key));
			}
		}
		return table;
	}
	
	// the OS of the data entries, null for an OS with no check
	private static String getOSKey() {
		// Example: "HP-UX" lowercases to "hp-ux" and maps to "hpux".
		String name = System.getProperty("os.name").toLowerCase();
		return name.contains("linux") ? "linux" : name.contains("aix") ? "aix" : name.contains("hp-ux") ? "hpux"
				: name.contains("windows") ? "windows" : null;
	}
	
	/**
	 * @return the OSInfo the i-th check of the same getInstance call was built with
	 */
	public OSInfo getOSInfo(int i) {
		// osInfos is set only by getInstance. On a check constructed directly this throws a
		// NullPointerException, and an i outside the array throws too.
		return osInfos[i];
	}
	
	public static boolean isWindows() {
		return System.getProperty("os.name").toLowerCase().contains("windows");
	}
	
	/**
	 * @return 0 supported, 1 not supported, 2 higher than supported
	 */
	public abstract int isOSLevelSupported() throws IOException;
	
	/**
	 * @return 0 supported, 3 patch level not supported
	 */
	public abstract int isOSPatchLevelSupported() throws IOException;
	
	/**
	 * @return the OS level status, or the patch level status where the OS level passes and the patch level does not
	 */
	protected int getStatus() throws IOException {
		int osLevelStatus = isOSLevelSupported();
		// Patch levels are checked only when the OS level is supported or higher. Status 1 is
		// returned as it is.
		if ((osLevelStatus == 0) || (osLevelStatus == 2)) {
			int osPatchLevelStatus = isOSPatchLevelSupported();
			// A failing patch status replaces 0 or 2.
			if (osPatchLevelStatus != 0) {
				osLevelStatus = osPatchLevelStatus;
			}
		}
		return osLevelStatus;
	}
	
	/**
	 * @return the first match of the regex in the text, or null
	 */
	protected String getVersionNumber(String text, String regex) {
		if (text == null) {
			return null;
		}
		// The regex is compiled on each call, and find() matches anywhere in the text, not the
		// whole text.
		Matcher matcher = Pattern.compile(regex).matcher(text);
		return matcher.find() ? matcher.group() : null;
	}
	
	/**
	 * @return true if the regex is found anywhere in the line
	 */
	protected boolean isVersionPatternMatch(String line, String regex) {
		return Pattern.compile(regex).matcher(line).find();
	}
	
	/**
	 * @return the standard output of the command, "" if it cannot be run
	 */
	protected String getStandardOutputFromProcessCall(String[] command) {
		try {
			// stderr is discarded so it cannot fill a pipe and stall the command while stdout is
			// read.
			Process process = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.DISCARD).start();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			InputStream in = process.getInputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
			}
			// The wait comes after stdout is drained. Waiting first could block on a full output
			// pipe.
			process.waitFor();
			// Bytes are decoded with the platform default charset.
			return out.toString();
		} catch (Exception e) {
			IMLogger.getGlobalLogger().debug(OSPrereq.class.getName() + " - cannot run " + command[0] + ": " + e);
			return "";
		}
	}
	
	/**
	 * @return the exit code of the command, -1 if it cannot be run
	 */
	protected int getReturnCodeFromProcessCall(String[] command) {
		try {
			// stderr is merged and drained so the command cannot block on a full pipe before its
			// exit code is read.
			Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
			process.getInputStream().transferTo(OutputStream.nullOutputStream());
			return process.waitFor();
		} catch (Exception e) {
			IMLogger.getGlobalLogger().debug(OSPrereq.class.getName() + " - cannot run " + command[0] + ": " + e);
			return -1;
		}
	}
}
