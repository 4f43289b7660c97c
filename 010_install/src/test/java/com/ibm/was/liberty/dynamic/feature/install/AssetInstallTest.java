/*
 * Tests the InstallAsset and ModifyAsset actions, each run through Host "invoke". setUp gives the
 * install folder a template server.xml holding only "<server/>" and fills a repository with four
 * ESAs: javaee-7.0 requires jsp-2.3 and servlet-3.1, jsp-2.3 requires servlet-3.1, and jdbc-4.1
 * stands alone. invoke puts fixed user data ahead of each action's own arguments and keeps the
 * host. The tests then check the installed manifests, the template and the profile's user data.
 */
package com.ibm.was.liberty.dynamic.feature.install;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import imhost.Host;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.eclipse.core.runtime.IStatus;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class AssetInstallTest {
	private static final String P = "com.ibm.websphere.appserver.";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File wlp, repo, serverXml;

	private Host host;

	@Before
	public void setUp() throws Exception {
		wlp = tmp.newFolder("wlp");
		repo = tmp.newFolder("repo");
		// Template whose content the actions rewrite with feature elements; the tests read it back
		// through serverXml().
		serverXml = new File(wlp, "templates/servers/defaultServer/server.xml");
		serverXml.getParentFile().mkdirs();
		Files.writeString(serverXml.toPath(), "<server/>");
		esa("servlet-3.1");
		esa("jsp-2.3", "servlet-3.1");
		esa("javaee-7.0", "jsp-2.3", "servlet-3.1");
		esa("jdbc-4.1");
	}

	@After
	public void clearProperties() {
		// Set by the unreachable-repository test; clearing it keeps its offline path out of later
		// tests.
		System.clearProperty("liberty.repository.url");
	}

	/** An ESA file in the repository: a public feature with its short name and the features it requires. */
	private void esa(String shortName, String... requires) throws Exception {
		StringBuilder mf = new StringBuilder("Subsystem-SymbolicName: " + P + shortName + "; visibility:=public\nIBM-ShortName: " + shortName + "\n");
		for (int i = 0; i < requires.length; i++)
			mf.append(i == 0 ? "Subsystem-Content: " : ",\n ").append(P + requires[i] + "; type=\"osgi.subsystem.feature\"");
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(repo, shortName + ".esa")))) {
			zip.putNextEntry(new ZipEntry("OSGI-INF/SUBSYSTEM.MF"));
			// The extra newline ends the last manifest line the loop leaves unterminated.
			zip.write((mf + "\n").getBytes(StandardCharsets.UTF_8));
		}
	}

	private IStatus invoke(Class<?> action, String... args) throws Exception {
		// Fixed user data for every run; "--" ends the host options and starts the action's own
		// arguments. As the tests use them, the first is the feature to add, the second the
		// feature to remove, and the fourth the repository path; "#NULL" fills a slot that has no
		// value.
		String[] hostArgs = { "invoke", action.getName(), "--install", wlp.getPath(), "--cache", tmp.getRoot().getPath(), "--data",
				"user.feature=javaee-7.0", "--data", "user.internal.use.only.wlp.repository=" + repo, "--data", "user.addAssets=#NULL", "--" };
		String[] all = new String[hostArgs.length + args.length];
		System.arraycopy(hostArgs, 0, all, 0, hostArgs.length);
		// Copies the action's arguments after the host's into one array.
		System.arraycopy(args, 0, all, hostArgs.length, args.length);
		host = new Host(all);
		return host.run();
	}

	private boolean installed(String shortName) {
		// A feature counts as installed when its manifest sits under usr/extension/lib/features.
		return new File(wlp, "usr/extension/lib/features/" + P + shortName + ".mf").isFile();
	}

	private String serverXml() throws Exception {
		return Files.readString(serverXml.toPath());
	}

	@Test
	public void installAssetInstallsWithRequirementsWritesTemplateAndCleansUserData() throws Exception {
		assertEquals(IStatus.OK, invoke(InstallAsset.class, "javaee-7.0", "#NULL", "#NULL", repo.getPath(), "false").getSeverity());
		// The required features come along with javaee-7.0, while the unrelated jdbc-4.1 is left
		// out.
		assertTrue(installed("javaee-7.0") && installed("jsp-2.3") && installed("servlet-3.1"));
		assertFalse(installed("jdbc-4.1"));
		assertTrue(serverXml(), serverXml().contains("<feature>javaee-7.0</feature>"));
		// After success the profile's user data map is empty, so the defaults invoke passed are
		// gone.
		assertEquals("{}", host.getProfile().getUserData().toString());
	}

	@Test
	public void installAssetErrors() throws Exception {
		IStatus status = invoke(InstallAsset.class, "nosuch-1.0", "#NULL", "#NULL", repo.getPath(), "false");
		assertEquals(IStatus.ERROR, status.getSeverity());
		assertTrue(status.getMessage(), status.getMessage().contains("nosuch-1.0"));
		// A failed install leaves the template unchanged.
		assertEquals("<server/>", serverXml());

		// No action arguments at all gives the missing-parameters error.
		status = invoke(InstallAsset.class);
		assertEquals(IStatus.ERROR, status.getSeverity());
		assertEquals(Messages.MSG_MISSING_REQUIRED_PARAMS, status.getMessage());

		// a failed install while features to recover are recorded leaves them for the recovery
		host = new Host("invoke", InstallAsset.class.getName(), "--install", wlp.getPath(), "--cache", tmp.getRoot().getPath(),
				"--data", "user.internal.use.only.wlp.featuresToRecover=jdbc-4.1", "--", "nosuch-1.0", "#NULL", "#NULL", repo.getPath(), "false");
		assertEquals(IStatus.ERROR, host.run().getSeverity());
		// After the failure user.feature holds the recorded features and the record is kept.
		assertEquals("jdbc-4.1", host.getProfile().getUserData("user.feature"));
		assertEquals("jdbc-4.1", host.getProfile().getUserData("user.internal.use.only.wlp.featuresToRecover"));
	}

	@Test
	public void unreachableOnlineRepositoryWarnsAfterInstallingFromTheIMEmbeddedZip() throws Exception {
		// the IM-embedded zip repository is in the files folder of IM's shared cache
		File zip = new File(tmp.newFolder("files"), "embedded.zip");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			out.putNextEntry(new ZipEntry("jdbc-4.1.esa"));
			out.write(Files.readAllBytes(new File(repo, "jdbc-4.1.esa").toPath()));
		}
		// Points the online repository at a folder that does not exist, so it cannot be reached.
		System.setProperty("liberty.repository.url", new File(tmp.getRoot(), "offline").getPath());
		// Empty repository path, flag "true" and the zip's name as a sixth argument; the feature
		// is still installed and the status is a warning.
		IStatus status = invoke(InstallAsset.class, "jdbc-4.1", "#NULL", "#NULL", "", "true", "embedded.zip");
		assertEquals(IStatus.WARNING, status.getSeverity());
		assertEquals(Messages.MSG_REPOSITORY_NOT_CONNECTED, status.getMessage());
		assertTrue(installed("jdbc-4.1"));
	}

	@Test
	public void modifyAssetRemovesAndAddsThenWritesTemplateFromWhatStays() throws Exception {
		invoke(InstallAsset.class, "jdbc-4.1", "#NULL", "#NULL", repo.getPath(), "false");
		// With only jdbc-4.1 installed, the template holds a commented-out empty feature element.
		assertTrue(serverXml(), serverXml().contains("<!-- <feature></feature> -->"));
		// Removes jdbc-4.1 and adds javaee-7.0 in one run; the template is then rewritten from the
		// features that remain.
		assertEquals(IStatus.OK, invoke(ModifyAsset.class, "javaee-7.0", "jdbc-4.1", "#NULL", repo.getPath(), "false").getSeverity());
		assertFalse(installed("jdbc-4.1"));
		assertTrue(installed("javaee-7.0") && installed("jsp-2.3"));
		assertTrue(serverXml(), serverXml().contains("<feature>javaee-7.0</feature>"));
		assertNull(host.getProfile().getUserData("user.addAssets"));
	}

	@Test
	public void modifyAssetRefusesToRemoveRequiredFeatureAndDoesNothingForNull() throws Exception {
		invoke(InstallAsset.class, "javaee-7.0", "#NULL", "#NULL", repo.getPath(), "false");
		// Removal of jsp-2.3 is refused because installed javaee-7.0 requires it; the message
		// names javaee-7.0 and the feature stays.
		IStatus status = invoke(ModifyAsset.class, "#NULL", "jsp-2.3", "#NULL", repo.getPath(), "false");
		assertEquals(IStatus.ERROR, status.getSeverity());
		assertTrue(status.getMessage(), status.getMessage().contains("javaee-7.0"));
		assertTrue(installed("jsp-2.3"));

		// "#NULL" for both add and remove succeeds and leaves user.addAssets as it was passed.
		assertEquals(IStatus.OK, invoke(ModifyAsset.class, "#NULL", "#NULL").getSeverity());
		assertEquals("#NULL", host.getProfile().getUserData("user.addAssets"));
	}
}
