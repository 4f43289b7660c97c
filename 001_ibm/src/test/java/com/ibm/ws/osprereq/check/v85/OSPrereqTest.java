/*
 * Tests OSPrereq through the Utils check behind the Java option. Each check writes a one-line
 * release-info file and a supported-OS data file naming two Red Hat levels: 5, which needs patch
 * Update 6, and 6. The file also checks the shipped data on Linux, the AIX and Windows patch
 * checks with stubbed command output, and the Java 8 rule for HP-UX Express by architecture.
 */
package com.ibm.ws.osprereq.check.v85;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import com.ibm.cic.agent.core.AgentJob;
import com.ibm.cic.agent.core.Profile;
import com.ibm.cic.common.core.model.IFeature;
import com.ibm.was.java.option.panel.Utils;

import imhost.Offering;

import java.io.File;
import java.nio.file.Files;
import java.util.Hashtable;

import org.eclipse.core.runtime.IStatus;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The OS prerequisite check behind the Java option, driven through LinuxOSPrereq with release-info files it writes. */
public class OSPrereqTest {
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	/**
	 * Both properties are JVM-wide, so clearing them keeps one test's data file or disabled check
	 * from reaching the next test.
	 */
	@After
	public void clear() {
		System.clearProperty(OSPrereq.DATA_PROPERTY);
		System.clearProperty("disableOSPrereqChecking");
	}

	/**
	 * The family.was prefix starts the ND offering id, so getInstance picks the was family for the
	 * install job built below.
	 */
	private IStatus check(String release) throws Exception {
		File releaseFile = dir.newFile();
		Files.writeString(releaseFile.toPath(), release + "\n");
		File data = dir.newFile();
		// %<d reuses the previous argument, so one format call gives entry 1 or entry 2 both its
		// releaseinfofile key and its vendor key.
		String entry = "was.linux.%d.releaseinfofile=" + releaseFile.getPath().replace("\\", "\\\\") + "\nwas.linux.%<d.vendor=Red Hat\n";
		// getInstance reads n = 1 and 2, since both have a version key, and stops at 3. Entry 1
		// gets one patch table with name, version and description, and entry 2 gets none.
		Files.writeString(data.toPath(), "family.was=com.ibm.websphere.\n" + String.format(entry, 1) + "was.linux.1.version=5\n"
				+ "was.linux.1.patch.1.name=Update\nwas.linux.1.patch.1.version=6\n"
				+ "was.linux.1.patch.1.description=Red Hat Enterprise Linux 5 Update 6\n" + String.format(entry, 2)
				+ "was.linux.2.version=6\n");
		System.setProperty(OSPrereq.DATA_PROPERTY, data.getPath());
		Profile profile = new Profile("p", dir.getRoot().getPath());
		return Utils.checkOSPrereqForJava(new AgentJob(AgentJob.Type.INSTALL, profile,
				new Offering("com.ibm.websphere.ND.v85", "8.5.5011.20170301_1234", "8.5.5.11"), new IFeature[0], null));
	}

	@Test
	public void shippedDataHasTheLinuxLevels() {
		assumeTrue(System.getProperty("os.name").toLowerCase().contains("linux"));
		OSPrereq[] checks = OSPrereq.getInstance("com.ibm.was.java.option.panel", "com.ibm.websphere.ND.v85");
		// The shipped data should hold six Linux entries, the first with an Update patch. An
		// offering id that no family prefix starts leaves the family null and gives null.
		assertEquals(6, checks.length);
		assertTrue(checks[0] instanceof LinuxOSPrereq);
		assertEquals("Update", checks[0].getOSInfo(0).getOSPatchName(0));
		assertEquals(null, OSPrereq.getInstance("com.ibm.was.java.option.panel", "com.ibm.other.v85"));
	}

	@Test
	public void supportedLowerAndPatchLevels() throws Exception {
		assumeTrue(System.getProperty("os.name").toLowerCase().contains("linux"));
		// 6.5 should pass and 4.8 should fail as an unsupported level. 5.4 should fail because
		// entry 1 requires Update 6, and the message should report Update 4 as detected.
		assertTrue(check("Red Hat Enterprise Linux Server release 6.5 (Santiago)").isOK());
		IStatus lower = check("Red Hat Enterprise Linux Server release 4.8 (Nahant Update 8)");
		assertEquals(IStatus.ERROR, lower.getSeverity());
		assertTrue(lower.getMessage().startsWith("This operating system level is not supported."));
		IStatus patch = check("Red Hat Enterprise Linux Server release 5.4 (Tikanga)");
		assertEquals(IStatus.ERROR, patch.getSeverity());
		assertTrue(patch.getMessage(), patch.getMessage().contains("Red Hat Enterprise Linux 5 Update 6 is required, but Update 4 was detected."));
		// With checking disabled, even 4.8 should pass.
		System.setProperty("disableOSPrereqChecking", "true");
		assertTrue(check("Red Hat Enterprise Linux Server release 4.8 (Nahant Update 8)").isOK());
	}

	/**
	 * Builds an OSInfo with an empty OS table and one patch whose description is its name and
	 * version.
	 */
	private static OSInfo patch(String name, String version) {
		Hashtable<String, String> patch = new Hashtable<String, String>();
		patch.put("name", name);
		patch.put("version", version);
		patch.put("description", name + " " + version);
		return new OSInfo(new Hashtable<String, String>(), new Hashtable[] { patch });
	}

	/**
	 * Replaces the command call with fixed output, so the AIX patch check runs without starting
	 * any process.
	 */
	private static int aixPatchStatus(String name, String version, String output) throws Exception {
		return new AIXOSPrereq(patch(name, version)) {
			@Override
			protected String getStandardOutputFromProcessCall(String[] command) {
				return output;
			}
		}.isOSPatchLevelSupported();
	}

	@Test
	public void patchChecksReadTheCommandOutput() throws Exception {
		// A fileset reported as not installed and level 6100-04 below 6100-05 should both give 3,
		// and 6100-06 should give 0.
		assertEquals(3, aixPatchStatus("bos.rte.libc", "6.1.5.0", "lslpp: 0504-132  Fileset bos.rte.libc not installed.\n"));
		assertEquals(3, aixPatchStatus("Maintenance Level", "6100-05", "6100-04\n"));
		assertEquals(0, aixPatchStatus("Maintenance Level", "6100-05", "6100-06\n"));
		// The registry query is made to exit with 0 but return a CSDVersion line with nothing
		// after REG_SZ, which should count as patch level not supported.
		OSPrereq windows = new WindowsOSPrereq(patch("HKLM\\SOFTWARE\\Microsoft\\Windows NT\\CurrentVersion\\CSDVersion", "2")) {
			@Override
			protected int getReturnCodeFromProcessCall(String[] command) {
				return 0;
			}

			@Override
			protected String getStandardOutputFromProcessCall(String[] command) {
				return "    CSDVersion    REG_SZ    \n";
			}
		};
		assertEquals(3, windows.isOSPatchLevelSupported());
	}

	@Test
	public void java8OnHpuxExpressOnlyOnIA64() {
		// os.name and os.arch are set to HP-UX values and restored in finally, since other code in
		// the JVM reads them.
		String os = System.getProperty("os.name"), arch = System.getProperty("os.arch");
		AgentJob express = new AgentJob(AgentJob.Type.INSTALL, new Profile("p", dir.getRoot().getPath()),
				new Offering("com.ibm.websphere.EXPRESS.v85", "8.5.5011.20170301_1234", "8.5.5.11"), new IFeature[0], null);
		try {
			System.setProperty("os.name", "HP-UX");
			System.setProperty("os.arch", "IA64");
			// Express on HP-UX should allow Java 8 on IA64 but not on PA_RISC2.0.
			assertTrue(Utils.isSupportJava8(express));
			System.setProperty("os.arch", "PA_RISC2.0");
			assertFalse(Utils.isSupportJava8(express));
		} finally {
			System.setProperty("os.name", os);
			System.setProperty("os.arch", arch);
		}
	}
}
