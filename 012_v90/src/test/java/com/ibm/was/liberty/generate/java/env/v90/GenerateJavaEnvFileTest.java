/*
 * Tests the v90 package's java.env action through Host "invoke", with the temporary root as
 * install folder. Each run passes a mode, INSTALL or UNINSTALL, and a Java version after "--".
 * INSTALL writes java/java.env with WLP_DEFAULT_JAVA_HOME set to a Java folder under java, given
 * relative to @WLP_INSTALL_DIR@; UNINSTALL deletes the file. The tests cover which folder name is
 * picked and the error for a missing argument.
 */
package com.ibm.was.liberty.generate.java.env.v90;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import imhost.Host;

import java.io.File;
import java.nio.file.Files;

import org.eclipse.core.runtime.IStatus;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class GenerateJavaEnvFileTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private IStatus invoke(String... args) throws Exception {
		// "--" separates the host options from the action's mode and version.
		String[] hostArgs = { "invoke", GenerateJavaEnvFile.class.getName(), "--install", tmp.getRoot().getPath(), "--" };
		String[] all = new String[hostArgs.length + args.length];
		System.arraycopy(hostArgs, 0, all, 0, hostArgs.length);
		System.arraycopy(args, 0, all, hostArgs.length, args.length);
		return new Host(all).run();
	}

	@Test
	public void installPointsJavaEnvAtHighestJavaAndUninstallDeletesIt() throws Exception {
		File java7 = tmp.newFolder("java", "java_1.7_64");
		File java8 = tmp.newFolder("java", "8.0");
		// Of java_1.7_64 and 8.0, version "8.0" makes the action pick the 8.0 folder.
		assertEquals(IStatus.OK, invoke("INSTALL", "8.0").getSeverity());
		File javaEnv = new File(tmp.getRoot(), "java/java.env");
		String content = new String(Files.readAllBytes(javaEnv.toPath()));
		assertTrue(content, content.contains("WLP_DEFAULT_JAVA_HOME=@WLP_INSTALL_DIR@/java/8.0"));
		// The file also sets WLP_SKIP_MAXPERMSIZE=true.
		assertTrue(content, content.contains("WLP_SKIP_MAXPERMSIZE=true"));

		// Removing both folders first shows that uninstall deletes java.env even when no Java
		// folder remains.
		assertTrue(java7.delete() && java8.delete());
		assertEquals(IStatus.OK, invoke("UNINSTALL", "8.0").getSeverity());
		assertFalse(javaEnv.exists());
	}

	@Test
	public void installPointsJavaEnvAtJavaDirNamedByPlainOrLongerVersion() throws Exception {
		tmp.newFolder("java", "java_1.7_64");
		// A folder named just "8" must still match version "8.0".
		File java8 = tmp.newFolder("java", "8");
		File javaEnv = new File(tmp.getRoot(), "java/java.env");
		assertEquals(IStatus.OK, invoke("INSTALL", "8.0").getSeverity());
		String content = new String(Files.readAllBytes(javaEnv.toPath()));
		// Ending the match at the line separator proves the chosen folder is exactly "8" and this
		// is the first line.
		assertTrue(content, content.startsWith("WLP_DEFAULT_JAVA_HOME=@WLP_INSTALL_DIR@/java/8" + System.lineSeparator()));

		assertTrue(java8.delete());
		// After "8" is removed, a folder whose name extends the version is found instead.
		tmp.newFolder("java", "8.0.5.10");
		assertEquals(IStatus.OK, invoke("INSTALL", "8.0").getSeverity());
		content = new String(Files.readAllBytes(javaEnv.toPath()));
		assertTrue(content, content.startsWith("WLP_DEFAULT_JAVA_HOME=@WLP_INSTALL_DIR@/java/8.0.5.10" + System.lineSeparator()));
	}

	@Test
	public void missingParametersGiveError() throws Exception {
		// The version argument is left out.
		IStatus status = invoke("INSTALL");
		assertEquals(IStatus.ERROR, status.getSeverity());
		// The error message includes the plugin id.
		assertTrue(status.getMessage(), status.getMessage().contains(GenerateJavaEnvFileConstants.PLUGIN_ID));
		assertTrue(status.getMessage(), status.getMessage().endsWith("1."));
	}
}
