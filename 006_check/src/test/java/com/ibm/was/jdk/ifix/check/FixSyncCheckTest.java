/*
 * Checks FixSyncCheck, run as a selection through imhost.Host, against a version registry written
 * into a temporary install before each test. The registry holds ND and IHS product files and a JDK
 * iFix of ND whose package .imii lists its fix ids. It also holds a JDK iFix of ND with no package
 * and a JDK iFix of IHS. Each run selects a non-JDK ND iFix and passes the fixes known to the
 * installer as --installed-fix entries. The test expects ERROR listing the two unknown ND JDK
 * iFixes but not the IHS one, OK once both are known, and OK when the disabling property is true.
 */
package com.ibm.was.jdk.ifix.check;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FixSyncCheckTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	static final String ND = "com.ibm.websphere.ND.v85";

	static final String JDK_FIX = "8.5.5.11-WS-WASJavaSDK-LinuxX64-IFPI12345";

	@Before
	public void registry() throws Exception {
		File registry = new File(tmp.getRoot(), "properties/version");
		registry.mkdirs();
		write(registry, "ND.product", "name=ND\nversion=8.5.5.11\noffering=" + ND + "\n");
		write(registry, "IHS.product", "name=IHS\nversion=8.5.5.11\noffering=com.ibm.websphere.IHS.v85\n");
		write(registry, JDK_FIX + ".ifix", "product=ND\npak=" + JDK_FIX + ".pak\n");
		// The package's fix ids are separated by semicolons; the test later passes the second one
		// as known, which must be enough.
		write(registry, JDK_FIX + ".pak.imii", "fixIds=a;" + JDK_FIX + "_8.5.5011\n");
		// a legacy JDK iFix (no package), and one of the other product
		write(registry, "8.5.5.9-WS-WASSDK-IFPI11111.ifix", "product=ND\n");
		write(registry, "8.5.5.11-WS-WASJavaSDK-IFPI22222.ifix", "product=IHS\n");
	}

	static void write(File dir, String name, String text) throws Exception {
		Files.write(new File(dir, name).toPath(), text.getBytes());
	}

	@After
	public void clear() {
		// The test's last step sets this property; it is cleared so it cannot carry over into
		// other tests.
		System.clearProperty("was.install.disable.jdk.ifix.sync.checking");
	}

	IStatus run(String... installedFixes) throws Exception {
		List<String> args = new ArrayList<String>(Arrays.asList("selection", FixSyncCheck.class.getName(), "--install",
				tmp.getRoot().getPath(), "--fix", "8.5.5.11-WS-WAS-IFPI77777", "--installed", ND + ":8.5.5011.20170301_1234:8.5.5.11"));
		// Each known fix gets the ND offering id as a prefix and its own --installed-fix pair;
		// with no arguments, no fix is known.
		for (String fix : installedFixes)
			args.addAll(Arrays.asList("--installed-fix", ND + ":" + fix));
		return new imhost.Host(args.toArray(new String[0])).run();
	}

	@Test
	public void listsJdkIFixesUnknownToIM() throws Exception {
		IStatus status = run();
		assertEquals(IStatus.ERROR, status.getSeverity());
		assertTrue(status.getMessage().contains(JDK_FIX));
		assertTrue(status.getMessage().contains("8.5.5.9-WS-WASSDK-IFPI11111"));
		assertFalse(status.getMessage().contains("IFPI22222"));

		// IM knows one of the package's fix ids, and the legacy iFix by a fix id that starts with its name
		assertEquals(IStatus.OK, run(JDK_FIX + "_8.5.5011", "8.5.5.9-WS-WASSDK-IFPI11111_8.5.5009").getSeverity());

		System.setProperty("was.install.disable.jdk.ifix.sync.checking", "true");
		assertEquals(IStatus.OK, run().getSeverity());
	}
}
