/*
 * Tests two static helpers of FeaturesRequiredConstants: the mapping from the ND v85 offering id
 * to the Liberty ND offering name and id, and createWlpBackupFile. The backup test builds a fake
 * install holding wlp/lib/versions with an install-type properties file and a properties/version
 * registry with two XML files. Update jobs come from update(), which installs ND v85 at a given
 * version into a profile and targets 8.5.5011. The test expects wlp to stay after an update from
 * 8.5.5009. After an update from 8.5.0 it expects wlp moved to one wlp.bak_ directory holding the
 * registry files and an install type of Archive.
 */
package com.ibm.was.features.validation.v85;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ibm.cic.agent.core.AgentJob;
import com.ibm.cic.agent.core.Profile;
import com.ibm.cic.common.core.model.IFeature;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.Properties;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FeaturesRequiredConstantsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@After
	public void clear() {
		// update() sets this system property, so it is cleared after each test to keep it out of
		// the others.
		System.clearProperty("eclipse.commands");
	}

	@Test
	public void namesTheStandaloneLibertyOffering() {
		assertEquals("IBM WebSphere Application Server Liberty Network Deployment",
				FeaturesRequiredConstants.getLibertyOfferingName("com.ibm.websphere.ND.v85"));
		assertEquals("com.ibm.websphere.liberty.ND.v85", FeaturesRequiredConstants.getLibertyOfferingID("com.ibm.websphere.ND.v85"));
	}

	AgentJob update(File install, String from) {
		System.setProperty("eclipse.commands", "");
		Profile profile = new Profile("WAS", install.getPath());
		profile.addInstalledOffering(new imhost.Offering("com.ibm.websphere.ND.v85", from, null), new IFeature[0]);
		return new AgentJob(AgentJob.Type.UPDATE, profile,
				new imhost.Offering("com.ibm.websphere.ND.v85", "8.5.5011.20170301_1234", null), new IFeature[0], null);
	}

	@Test
	public void backsUpWlpOnlyOnAnUpdateFrom850() throws Exception {
		File install = tmp.getRoot();
		File versions = new File(install, "wlp/lib/versions");
		versions.mkdirs();
		Files.write(new File(versions, "WebSphereApplicationServer.properties").toPath(),
				"com.ibm.websphere.productInstallType=InstallationManager\n".getBytes());
		File registry = new File(install, "properties/version");
		registry.mkdirs();
		Files.write(new File(registry, "history.xml").toPath(), "<history/>".getBytes());
		Files.write(new File(registry, "installed.xml").toPath(), "<installed/>".getBytes());

		// The same install is reused: the first call must leave wlp in place, so the second call
		// works on the same files.
		FeaturesRequiredConstants.createWlpBackupFile(update(install, "8.5.5009.20160225_0435"));
		assertTrue(new File(install, "wlp").isDirectory());

		FeaturesRequiredConstants.createWlpBackupFile(update(install, "8.5.0.20120501_1108"));
		assertFalse(new File(install, "wlp").exists());
		// Exactly one wlp.bak_ directory must exist; the registry files must sit directly in it,
		// and its properties must now say Archive instead of InstallationManager.
		File[] backups = install.listFiles((dir, name) -> name.startsWith("wlp.bak_"));
		assertEquals(1, backups.length);
		assertTrue(new File(backups[0], "history.xml").isFile());
		assertTrue(new File(backups[0], "installed.xml").isFile());
		Properties props = new Properties();
		try (FileInputStream in = new FileInputStream(new File(backups[0], "lib/versions/WebSphereApplicationServer.properties"))) {
			props.load(in);
		}
		assertEquals("Archive", props.getProperty("com.ibm.websphere.productInstallType"));
	}
}
