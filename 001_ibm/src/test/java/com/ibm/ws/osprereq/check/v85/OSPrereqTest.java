package com.ibm.ws.osprereq.check.v85;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import com.ibm.cic.agent.core.AgentJob;
import com.ibm.cic.agent.core.Profile;
import com.ibm.cic.common.core.model.IFeature;
import com.ibm.was.java.option.panel.Utils;

import imhost.Offering;

import java.io.File;
import java.nio.file.Files;

import org.eclipse.core.runtime.IStatus;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The OS prerequisite check behind the Java option, driven through LinuxOSPrereq with release-info files it writes. */
public class OSPrereqTest {
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	@After
	public void clear() {
		System.clearProperty(OSPrereq.DATA_PROPERTY);
		System.clearProperty("disableOSPrereqChecking");
	}

	private IStatus check(String release) throws Exception {
		File releaseFile = dir.newFile();
		Files.writeString(releaseFile.toPath(), release + "\n");
		File data = dir.newFile();
		String entry = "was.linux.%d.releaseinfofile=" + releaseFile.getPath().replace("\\", "\\\\") + "\nwas.linux.%<d.vendor=Red Hat\n";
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
		assertEquals(6, checks.length);
		assertTrue(checks[0] instanceof LinuxOSPrereq);
		assertEquals("Update", checks[0].getOSInfo(0).getOSPatchName(0));
		assertEquals(null, OSPrereq.getInstance("com.ibm.was.java.option.panel", "com.ibm.other.v85"));
	}

	@Test
	public void supportedLowerAndPatchLevels() throws Exception {
		assumeTrue(System.getProperty("os.name").toLowerCase().contains("linux"));
		assertTrue(check("Red Hat Enterprise Linux Server release 6.5 (Santiago)").isOK());
		IStatus lower = check("Red Hat Enterprise Linux Server release 4.8 (Nahant Update 8)");
		assertEquals(IStatus.ERROR, lower.getSeverity());
		assertTrue(lower.getMessage().startsWith("This operating system level is not supported."));
		IStatus patch = check("Red Hat Enterprise Linux Server release 5.4 (Tikanga)");
		assertEquals(IStatus.ERROR, patch.getSeverity());
		assertTrue(patch.getMessage(), patch.getMessage().contains("Red Hat Enterprise Linux 5 Update 6 is required, but Update 4 was detected."));
		System.setProperty("disableOSPrereqChecking", "true");
		assertTrue(check("Red Hat Enterprise Linux Server release 4.8 (Nahant Update 8)").isOK());
	}
}
