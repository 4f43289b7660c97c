/*
 * Runs the silent selection check and the validator in a host given an imcl-style command line.
 * Each test checks the returned severity and the user data left in the profile. The cases cover
 * java8, java6, unset and invalid values, an uninstall, an update over an older install, and a
 * modify job.
 */
package com.ibm.was.java.option.panel.silent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import imhost.Host;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The silent selection expression and the validator, run as imcl does. */
public class SilentTest {
	/**
	 * Although this line sets user.wasjava=java8, the unset case expects no stored value, so the
	 * checks take the value from the --data arguments.
	 */
	static final String IMCL = "-name Imcl install com.ibm.websphere.ND.v85 -properties user.wasjava=java8 -silent";

	static final String ND_85511 = "com.ibm.websphere.ND.v85:8.5.5011.20170301_1234:8.5.5.11";

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	/**
	 * kind selects the host mode and className the class under test; extra arguments follow the
	 * common ones.
	 */
	private Host host(String kind, String className, String... more) {
		List<String> args = new ArrayList<String>(List.of(kind, className, "--install", dir.getRoot().getPath(),
				"--commands", IMCL, "--offering", ND_85511));
		args.addAll(List.of(more));
		return new Host(args.toArray(new String[0]));
	}

	private Host check(String... more) {
		return host("selection", CheckWASJava.class.getName(), more);
	}

	@Test
	public void java8OnASupportedOS() throws Exception {
		// Turns the OS prerequisite check off so java8 passes on whatever OS runs the test; the
		// property is JVM-wide, so it is cleared in finally.
		System.setProperty("disableOSPrereqChecking", "true");
		try {
			Host host = check("--data", "user.wasjava=java8");
			assertEquals(IStatus.OK, host.run().getSeverity());
			assertEquals("java8", host.getProfile().getUserData("user.wasjava"));
			assertEquals("java8", host.getProfile().getUserData("user.internal.use.only.prev.wasjava"));
		} finally {
			System.clearProperty("disableOSPrereqChecking");
		}
	}

	@Test
	public void java6UnsetInvalidAndUninstall() throws Exception {
		Host java6 = check("--data", "user.wasjava=java6");
		// java6 should pass with a warning and be recorded as the previous choice. A missing value
		// and java7 should be errors that store nothing, and an uninstall job should be OK with no
		// value.
		assertEquals(IStatus.WARNING, java6.run().getSeverity());
		assertEquals("java6", java6.getProfile().getUserData("user.internal.use.only.prev.wasjava"));
		Host unset = check();
		assertEquals(IStatus.ERROR, unset.run().getSeverity());
		assertNull(unset.getProfile().getUserData("user.wasjava"));
		Host invalid = check("--data", "user.wasjava=java7");
		assertEquals(IStatus.ERROR, invalid.run().getSeverity());
		assertNull(invalid.getProfile().getUserData("user.internal.use.only.prev.wasjava"));
		assertEquals(IStatus.OK, check("--job", "uninstall").run().getSeverity());
	}

	@Test
	public void updateOverAnInstalledVersionWithoutQualifier() throws Exception {
		// The installed version 8.5.5 has no fourth field; the check should warn and switch the
		// choice to java6 even though java8 was asked for.
		Host host = check("--job", "update", "--data", "user.wasjava=java8", "--installed",
				"com.ibm.websphere.ND.v85:8.5.5000.20130514_1044:8.5.5");
		assertEquals(IStatus.WARNING, host.run().getSeverity());
		assertEquals("java6", host.getProfile().getUserData("user.wasjava"));
	}

	@Test
	public void validatorKeepsTheRecordedJava() throws Exception {
		// On modify, the recorded java8 should win over the java6 given as both user data and
		// input, and the validator should still return OK.
		Host host = host("validator", ValidateWASJava.class.getName(), "--job", "modify", "--installed", ND_85511,
				"--data", "user.internal.use.only.prev.wasjava=java8", "--data", "user.wasjava=java6",
				"--input", "user.wasjava=java6");
		assertEquals(IStatus.OK, host.run().getSeverity());
		assertEquals("java8", host.getProfile().getUserData("user.wasjava"));
		assertEquals("java8", host.getProfile().getUserData("user.internal.use.only.prev.wasjava"));
	}
}
