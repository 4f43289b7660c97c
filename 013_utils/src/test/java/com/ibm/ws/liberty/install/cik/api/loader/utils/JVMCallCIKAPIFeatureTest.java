/*
 * Tests JVMCallCIKAPIFeature with a class loader built from the code locations of that class and
 * of InstallKernel. setUp makes an install folder whose repositories.properties disables the
 * default repository and points local.url at a temporary repository. That repository holds three
 * ESAs: a requires b, b requires nothing, and c requires a feature no repository holds. Each call
 * returns a Vector whose first element is the return code, "0" on success. The install, installed,
 * write and esa helpers share the install path and repository fields.
 */
package com.ibm.ws.liberty.install.cik.api.loader.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ibm.cic.agent.core.api.IMLogger;
import com.ibm.ws.install.InstallKernel;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The install-kernel jobs, each started in a child JVM by the parent-side methods. */
public class JVMCallCIKAPIFeatureTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * One instance serves every call in a test.
	 */
	private final JVMCallCIKAPIFeature call = new JVMCallCIKAPIFeature();
	private URLClassLoader loader;
	private String wlp;
	private File repo;

	@Before
	public void setUp() throws Exception {
		// Every call gets this loader, so each job can load the kernel classes from these two
		// locations.
		loader = new URLClassLoader(new URL[] { JVMCallCIKAPIFeature.class.getProtectionDomain().getCodeSource().getLocation(),
				InstallKernel.class.getProtectionDomain().getCodeSource().getLocation() });
		File home = tmp.newFolder("wlp");
		wlp = home.getPath();
		repo = tmp.newFolder("repo");
		esa("com.example.a-1.0", "a-1.0", "com.example.b-1.0");
		esa("com.example.b-1.0", "b-1.0", null);
		esa("com.example.c-1.0", "c-1.0", "com.example.missing-1.0");
		// With the default repository off, features resolve only from the temporary repository.
		write("etc/repositories.properties", "useDefaultRepository=false\nlocal.url=" + repo.toURI() + "\n");
		// Gives the install the product id that installed() queries for the features installed
		// here.
		write("lib/versions/WebSphereApplicationServer.properties", "com.ibm.websphere.productId=com.ibm.websphere.appserver\n");
	}

	@Test
	public void installFeatureInstallsWhatItRequiresAndFailsWhenInstalled() throws Exception {
		// Installing a-1.0 also installs b-1.0, which it requires.
		assertEquals("0", install("fail", "a-1.0").get(0));
		assertEquals(Set.of("a-1.0", "b-1.0"), installed("com.ibm.websphere.appserver"));
		// A second install of a-1.0 returns "1" with action "fail" but "0" with "ignore" or
		// "replace".
		assertEquals("1", install("fail", "a-1.0").get(0));
		assertEquals("0", install("ignore", "a-1.0").get(0));
		assertEquals("0", install("replace", "a-1.0").get(0));
	}

	@Test
	public void installFeatureWithAMissingRequirementInstallsNothing() throws Exception {
		// c-1.0's requirement is missing, so the call fails and not even b-1.0 is installed.
		assertEquals("1", install("fail", "b-1.0", "c-1.0").get(0));
		assertEquals(Set.of(), installed("com.ibm.websphere.appserver"));
	}

	@Test
	public void installFeatureLogsTheCommandWithThePasswordMasked() throws Exception {
		StringBuilder logged = new StringBuilder();
		Handler handler = new Handler() {
			public void publish(LogRecord record) {
				logged.append(record.getMessage()).append('\n');
			}

			public void flush() {
			}

			public void close() {
			}
		};
		Logger logger = Logger.getLogger("com.ibm.cic");
		Level level = logger.getLevel();
		// FINE lets the logged command reach the handler; level and handler are restored in
		// finally so later tests are not affected.
		logger.setLevel(Level.FINE);
		logger.addHandler(handler);
		try {
			// Arguments after the path: "usr", "true", the action, repository user and password,
			// then the features.
			assertEquals("0", call.startSecondJVM_JVMCallCIKinstallFeature(loader, IMLogger.getGlobalLogger(), wlp, "usr", "true", "fail", "repoUser", "repoPassword",
					List.of("a-1.0")).get(0));
		} finally {
			logger.removeHandler(handler);
			logger.setLevel(level);
		}
		// The logged argument list shows eight asterisks where the password stood, and the
		// password itself is absent.
		assertTrue(logged.toString(), logged.toString().contains("fail, repoUser, ********, a-1.0]"));
		assertFalse(logged.toString(), logged.toString().contains("repoPassword"));
	}

	@Test
	public void getInstalledFeaturesListsThoseOfTheProduct() throws Exception {
		install("fail", "b-1.0");
		// A manifest whose IBM-ProductID is com.other is listed only for that product.
		write("usr/extension/lib/features/com.other.d-1.0.mf", "Subsystem-SymbolicName: com.other.d-1.0\nIBM-ProductID: com.other\n");
		assertEquals(Set.of("b-1.0"), installed("com.ibm.websphere.appserver"));
		assertEquals(Set.of("com.other.d-1.0"), installed("com.other"));
	}

	@Test
	public void uninstallFeatureRemovesThem() throws Exception {
		install("fail", "a-1.0");
		// Features to remove may be named by short name or by symbolic name.
		assertEquals("0", call.startSecondJVM_JVMCallCIKuninstallFeature(loader, IMLogger.getGlobalLogger(), wlp, List.of("a-1.0", "com.example.b-1.0")).get(0));
		assertEquals(Set.of(), installed("com.ibm.websphere.appserver"));
	}

	@Test
	public void uninstallFixesRemoveTheRecordsAndAnUnknownFixIsHarmless() throws Exception {
		write("lib/fixes/8.5.5.9-WS-WLP-IFPI11111.xml", "<fix/>");
		write("lib/fixes/8.5.5.9-WS-WLP-IFPI22222.xml", "<fix/>");
		assertEquals("0", call.startSecondJVM_JVMCallCIKuninstallAFix(loader, IMLogger.getGlobalLogger(), wlp, "8.5.5.9-WS-WLP-IFPI11111").get(0));
		// An unknown fix still returns "0", but the second element carries a CWWKF1209E message.
		Vector<String> unknown = call.startSecondJVM_JVMCallCIKuninstallAFix(loader, IMLogger.getGlobalLogger(), wlp, "8.5.5.9-WS-WLP-IFPI99999");
		assertEquals("0", unknown.get(0));
		assertTrue(unknown.get(1), unknown.get(1).contains("CWWKF1209E"));
		// The set form removes the other fix record, leaving lib/fixes empty.
		assertEquals("0", call.startSecondJVM_JVMCallCIKuninstallFixes(loader, IMLogger.getGlobalLogger(), wlp, Set.of("8.5.5.9-WS-WLP-IFPI22222")).get(0));
		assertEquals(0, new File(wlp, "lib/fixes").list().length);
	}

	@Test
	public void uninstallByProductRemovesItsFeaturesAndFiles() throws Exception {
		install("fail", "a-1.0");
		write("usr/extension/lib/features/com.other.d-1.0.mf", "Subsystem-SymbolicName: com.other.d-1.0\nIBM-ProductID: com.other\n");
		write("lib/extra/x_1.jar", "");
		write("lib/extra/x_2.jar", "");
		write("lib/extra/y.jar", "");
		// The wildcard removes x_1.jar and x_2.jar, while y.jar stays.
		assertEquals("0", call.startSecondJVM_JVMCallCIKuninstallFeatureByProductID(loader, IMLogger.getGlobalLogger(), wlp, "com.ibm.websphere.appserver",
				wlp + "/lib/extra/x_*.jar").get(0));
		assertEquals(Set.of(), installed("com.ibm.websphere.appserver"));
		assertEquals(Arrays.asList("y.jar"), Arrays.asList(new File(wlp, "lib/extra").list()));
		// The product-features call for com.other removes its feature and the one file path given.
		assertEquals("0", call.startSecondJVM_JVMCallCIKuninstallProductFeatures(loader, IMLogger.getGlobalLogger(), wlp, "com.other", wlp + "/lib/extra/y.jar").get(0));
		assertEquals(Set.of(), installed("com.other"));
		assertFalse(new File(wlp, "lib/extra/y.jar").exists());
	}

	private Vector<String> install(String action, String... features) {
		// Passes the text "null" for both user and password, not a Java null.
		return call.startSecondJVM_JVMCallCIKinstallFeature(loader, IMLogger.getGlobalLogger(), wlp, "usr", "true", action, "null", "null", Arrays.asList(features));
	}

	private Set<String> installed(String product) {
		Vector<String> result = call.startSecondJVM_JVMCallCIKgetInstalledFeature(loader, IMLogger.getGlobalLogger(), wlp, product);
		// Element 2 is shown if the code is not "0"; the feature names start at element 3.
		assertEquals(result.get(2), "0", result.get(0));
		// A TreeSet keeps the names sorted and drops duplicates before the compare with Set.of.
		return new TreeSet<String>(result.subList(3, result.size()));
	}

	private void write(String path, String text) throws Exception {
		File f = new File(wlp, path);
		// Creates the missing parent folders so any relative path can be written.
		f.getParentFile().mkdirs();
		Files.writeString(f.toPath(), text);
	}

	private void esa(String symbolicName, String shortName, String requires) throws Exception {
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(repo, shortName + ".esa")))) {
			zip.putNextEntry(new ZipEntry("OSGI-INF/SUBSYSTEM.MF"));
			// A null requires writes no Subsystem-Content header; the text is encoded with the
			// platform default charset.
			zip.write(("Subsystem-SymbolicName: " + symbolicName + "; visibility:=public\nIBM-ShortName: " + shortName + "\n"
					+ (requires == null ? "" : "Subsystem-Content: " + requires + "; type=\"osgi.subsystem.feature\"\n")).getBytes());
		}
	}
}
