/*
 * Runs AssetSelectionValidator in silent mode through Host with an imcl command line over the
 * Repositories layout. It checks the status severity and the user data that the validator writes
 * to the profile. Each run uses its own profile name, so runs do not share stored data.
 */
package com.ibm.was.liberty.asset.selection.silent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.was.liberty.asset.selection.Repositories;

import imhost.Host;

import java.io.File;
import java.nio.file.Files;

import org.eclipse.core.runtime.IStatus;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class AssetSelectionValidatorTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** The online Liberty repository: a location that does not exist, so that no test reaches the network. */
	@Before
	public void noOnlineRepository() {
		System.setProperty("liberty.repository.url", new File(tmp.getRoot(), "no-online-repository").getPath());
	}

	@After
	public void clear() {
		System.clearProperty("liberty.repository.url");
	}

	private Host host(String profile, String... more) throws Exception {
		Repositories r = new Repositories(tmp.getRoot());
		String[] args = { "selection", AssetSelectionValidator.class.getName(), "--commands", "-name Imcl -silent", "--profile", profile,
				"--install", r.wlp.getPath(), "--offering", Repositories.OFFERING, "--repo", r.imRepo.getPath(), "--repo", r.onPremise.getPath() };
		// The extra arguments follow the fixed ones, so a test can add data, a job or an installed
		// version.
		String[] all = new String[args.length + more.length];
		System.arraycopy(args, 0, all, 0, args.length);
		System.arraycopy(more, 0, all, args.length, more.length);
		return new Host(all);
	}

	@Test
	public void featuresOfTheRepositoriesAreValid() throws Exception {
		// The features are given by their short names, A from the on-premise repository and B from
		// the IM manifest.
		Host host = host("silent-ok", "--data", "user.feature=featureA-1.0,featureB-1.0");
		assertEquals(IStatus.OK, host.run().getSeverity());
		// No acceptance was passed, yet a valid run stores both user properties as true.
		assertEquals("true", host.getProfile().getUserData("user.accept.license"));
		assertEquals("true", host.getProfile().getUserData("user.useLibertyRepository"));
	}

	@Test
	public void unknownFeatureUnacceptedLicenseAndModifyFail() throws Exception {
		// An unknown name fails, and the message must name it; an explicit license refusal and a
		// modify job fail as well.
		IStatus status = host("silent-unknown", "--data", "user.feature=featureA-1.0,nosuch-1.0").run();
		assertEquals(IStatus.ERROR, status.getSeverity());
		assertTrue(status.getMessage(), status.getMessage().contains("nosuch-1.0"));
		assertEquals(IStatus.ERROR, host("silent-license", "--data", "user.feature=featureA-1.0", "--data", "user.accept.license=false").run().getSeverity());
		assertEquals(IStatus.ERROR, host("silent-modify", "--job", "modify", "--data", "user.feature=featureA-1.0").run().getSeverity());
	}

	/** AssetValidator:57 failed every install without a connection unless both lists were explicitly empty. */
	@Test
	public void upgradeWithoutRepositoryNorAssetsIsValid() throws Exception {
		File none = tmp.newFolder("none");
		// The repository folder is empty and no asset is asked for, while an older installed
		// version makes this an upgrade; it must still pass.
		Host host = new Host("selection", AssetSelectionValidator.class.getName(), "--commands", "-name Imcl -silent", "--profile", "silent-upgrade",
				"--install", tmp.newFolder("wlp2").getPath(), "--offering", Repositories.OFFERING, "--repo", none.getPath(),
				"--installed", "com.ibm.websphere.liberty.ND.v85:8.5.5009.20160225_0435:8.5.5.9");
		IStatus status = host.run();
		assertEquals(status.getMessage(), IStatus.OK, status.getSeverity());
	}

	/** AssetValidator:163 took an installed add-on listed in user.addon by one of its names for one not listed. */
	@Test
	public void upgradeKeepsTheFeaturesOfListedInstalledAddons() throws Exception {
		Repositories r = new Repositories(tmp.getRoot());
		File features = new File(r.wlp, "lib/features");
		features.mkdirs();
		Files.writeString(new File(features, "b.mf").toPath(), "Subsystem-SymbolicName: " + Repositories.B + "; visibility:=public\nIBM-ShortName: featureB-1.0\n");
		Files.writeString(new File(features, "x.mf").toPath(), "Subsystem-SymbolicName: " + Repositories.X + "; visibility:=install\nIBM-ShortName: bundleX\n"
				+ "Subsystem-Content: " + Repositories.B + "; type=\"osgi.subsystem.feature\"\nIBM-Feature-Collection: true\n");
		// The add-on is named once by its short name and once by its symbolic name. Each time, B,
		// which bundleX requires, must stay the user.feature.
		for (String addon : new String[] { "bundleX", Repositories.X }) {
			// host() rebuilds the repositories in the same folder on every call, but it only
			// overwrites files, so the lib/features manifests written above remain.
			Host host = host("silent-addon-" + addon, "--installed", "com.ibm.websphere.liberty.ND.v85:8.5.5009.20160225_0435:8.5.5.9", "--data", "user.addon=" + addon);
			IStatus status = host.run();
			assertEquals(status.getMessage(), IStatus.OK, status.getSeverity());
			assertEquals(addon, Repositories.B, host.getProfile().getUserData("user.feature"));
		}
	}
}
