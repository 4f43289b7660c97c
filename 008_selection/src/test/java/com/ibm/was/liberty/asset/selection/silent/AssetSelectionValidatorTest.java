/*
 * Tests the validator that checks a silent install's selected Liberty features, run through the
 * Host harness. setUp builds a temporary offering repository with an empty offering XML and three
 * ESA archives, an on-premise folder with its own repository.config and ESA, and an empty install
 * folder. Each test calls validate, which adds its own --data and other options to a shared
 * command line, runs a fresh Host and returns the status. The tests then check the severity and
 * message, and read the profile's user data through the kept host.
 */
package com.ibm.was.liberty.asset.selection.silent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.was.liberty.asset.selection.Messages;

import imhost.Host;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.eclipse.core.runtime.IStatus;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** 008's silent validator of user.feature, run by the host on an imcl silent install of Liberty ND 8.5.5.6. */
public class AssetSelectionValidatorTest {
	/**
	 * Prefix that turns a short name into a symbolic name, e.g. "featureD-1.0" becomes
	 * "com.ibm.websphere.appserver.featureD-1.0", as the expected missing-dependency message
	 * needs.
	 */
	private static final String P = "com.ibm.websphere.appserver.";
	private static final String OFFERING = "com.ibm.websphere.liberty.ND.v85";
	/**
	 * Static so the count carries over the new test instance JUnit makes for each test; validate
	 * increments it before use, so the first run gets "profile1" and no id repeats in one JVM.
	 */
	private static int profiles;

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * repo is the offering repository, onPremise the second repository, wlp the install folder the
	 * tests fill with installed-feature manifests.
	 */
	private File repo, onPremise, wlp;

	private Host host;

	@Before
	public void setUp() throws Exception {
		// the offering's IM repository holds ESA files; an on-premise Liberty repository is another IM repository
		repo = tmp.newFolder("repo");
		new File(repo, "Offerings").mkdir();
		// The file name joins the offering id and the same version string the --offering argument
		// carries; its content is left empty.
		Files.writeString(new File(repo, "Offerings/" + OFFERING + "_8.5.5006.20150529_0536.xml").toPath(), "");
		esa(repo, "servlet-3.0");
		// featureA requires servlet-3.0, which this repository holds, so selecting featureA
		// resolves.
		esa(repo, "featureA-1.0", "servlet-3.0");
		// featureB requires a feature that no repository holds.
		esa(repo, "featureB-1.0", "missing-1.0");
		onPremise = tmp.newFolder("onprem");
		Files.writeString(new File(onPremise, "repository.config").toPath(), "repository.type=Liberty Asset Repository\n");
		// featureC requires featureD, which is in neither repository and not installed until a
		// test writes its manifest.
		esa(onPremise, "featureC-1.0", "featureD-1.0");
		wlp = tmp.newFolder("wlp");
	}

	@After
	public void clearProperties() {
		// Clears two system properties after each test so a value left by one run cannot reach the
		// next.
		System.clearProperty("eclipse.commands");
		System.clearProperty("wlp.install.dir");
	}

	/** An ESA file: a public feature with its short name and the features it requires. */
	private static void esa(File dir, String shortName, String... requires) throws Exception {
		// Public visibility; the add-on test calls the four-argument form with "install".
		esa(dir, "public", shortName, requires);
	}

	/** An ESA file of the given visibility ("install" for an add-on). */
	private static void esa(File dir, String visibility, String shortName, String[] requires) throws Exception {
		StringBuilder mf = new StringBuilder("Subsystem-SymbolicName: " + P + shortName + "; visibility:=" + visibility + "\nIBM-ShortName: " + shortName + "\n");
		// The first required feature opens the Subsystem-Content header and later ones go on
		// continuation lines that start with a space; with requires {a, b} the header spans two
		// lines, and with none no header is written.
		for (int i = 0; i < requires.length; i++)
			mf.append(i == 0 ? "Subsystem-Content: " : ",\n ").append(P + requires[i] + "; type=\"osgi.subsystem.feature\"");
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(dir, shortName + ".esa")))) {
			zip.putNextEntry(new ZipEntry("OSGI-INF/SUBSYSTEM.MF"));
			// The extra newline ends the last Subsystem-Content line, which the loop leaves
			// unterminated; a manifest line with no line end is not read.
			zip.write((mf + "\n").getBytes(StandardCharsets.UTF_8));
		}
	}

	/** Runs the validator; each run has a profile of its own, as the data model keeps its repositories per profile. */
	private IStatus validate(String... more) throws Exception {
		// The offering option holds id, version and display version split by colons;
		// user.useLibertyRepository=false is part of every run.
		List<String> args = new ArrayList<String>(Arrays.asList("selection", AssetSelectionValidator.class.getName(), "--profile",
				"profile" + ++profiles, "--install", wlp.getPath(), "--cache", tmp.getRoot().getPath(), "--commands",
				"-name Imcl install " + OFFERING + " -silent", "--offering", OFFERING + ":8.5.5006.20150529_0536:8.5.5.6", "--repo",
				repo.getPath(), "--repo", onPremise.getPath(), "--data", "user.useLibertyRepository=false"));
		// Extra options go after the defaults; the test that passes a second --offering expects
		// the later one to take effect.
		args.addAll(Arrays.asList(more));
		host = new Host(args.toArray(new String[0]));
		return host.run();
	}

	@Test
	public void featureWhoseRequiredFeaturesAreInTheRepositoriesIsValid() throws Exception {
		assertEquals(IStatus.OK, validate("--data", "user.feature=featureA-1.0").getSeverity());
		// The run is given no user.accept.license, yet the validator records it as "true".
		assertEquals("true", host.getProfile().getUserData("user.accept.license"));
	}

	@Test
	public void requiredFeatureMustBeInARepositoryOrInstalled() throws Exception {
		IStatus status = validate("--data", "user.feature=featureC-1.0");
		assertEquals(IStatus.ERROR, status.getSeverity());
		// The message names the missing feature by symbolic name and the requiring feature by the
		// short name it was selected with.
		assertEquals(Messages.bind(Messages.ASSET_WP_WARNING_MISSING_DEPENDENCY, P + "featureD-1.0", "featureC-1.0"), status.getMessage());
		// dependencies are checked up to 8.5.5.6 only
		status = validate("--data", "user.feature=featureC-1.0", "--offering", OFFERING + ":8.5.5011.20170301_1234:8.5.5.11");
		assertEquals(status.getMessage(), IStatus.OK, status.getSeverity());

		File installed = new File(wlp, "lib/features/" + P + "featureD-1.0.mf");
		installed.getParentFile().mkdirs();
		// A manifest under lib/features counts as an installed feature, so the same featureC
		// selection now passes.
		Files.writeString(installed.toPath(), "Subsystem-SymbolicName: " + P + "featureD-1.0; visibility:=public\nIBM-ShortName: featureD-1.0\n");
		assertEquals(IStatus.OK, validate("--data", "user.feature=featureC-1.0").getSeverity());
	}

	@Test
	public void installedAddonListedByEitherNameKeepsTheFeaturesItRequires() throws Exception {
		esa(repo, "install", "addonX-1.0", new String[] { "featureA-1.0" });
		for (String[] f : new String[][] { { "servlet-3.0", "public" }, { "featureA-1.0", "public" }, { "addonX-1.0", "install" } }) {
			File installed = new File(wlp, "lib/features/" + P + f[0] + ".mf");
			installed.getParentFile().mkdirs();
			// Writes an installed manifest for each name with its visibility; addonX gets
			// "install".
			Files.writeString(installed.toPath(), "Subsystem-SymbolicName: " + P + f[0] + "; visibility:=" + f[1] + "\nIBM-ShortName: " + f[0] + "\n");
		}
		// no user.feature: the installed features are taken, and the selected add-on keeps the feature it requires
		for (String addon : new String[] { "addonX-1.0", P + "addonX-1.0" }) {
			assertEquals(IStatus.OK, validate("--data", "user.addon=" + addon).getSeverity());
			String features = host.getProfile().getUserData("user.feature");
			// user.feature comes back as a comma-separated list, so it is split before looking for
			// featureA's symbolic name.
			assertTrue(features, Arrays.asList(features.split(",")).contains(P + "featureA-1.0"));
		}
	}

	@Test
	public void unknownFeatureOrRefusedLicenseIsAnError() throws Exception {
		IStatus status = validate("--data", "user.feature=featureA-1.0,nosuch-1.0");
		assertEquals(IStatus.ERROR, status.getSeverity());
		// Only the unknown name is reported, together with the user data key it came from.
		assertEquals(Messages.bind(Messages.MSG_ERROR_FAILED_INSTALL_NOT_AVAILABLE_FEATURES, "nosuch-1.0", "user.feature"), status.getMessage());

		// An explicit false overrides the default that the first test sees set to "true".
		status = validate("--data", "user.feature=featureA-1.0", "--data", "user.accept.license=false");
		assertEquals(IStatus.ERROR, status.getSeverity());
		assertEquals(Messages.MSG_LICENSE_NOT_ACCEPTED_LONG, status.getMessage());
	}

	@Test
	public void offeringRuntimeFeaturesAreNotCountedAgainstTheList() throws Exception {
		// jsp-2.2 is in no repository: the offering installs it
		IStatus status = validate("--offering-property", "offering.runtime.features=servlet-3.0,jsp-2.2", "--data",
				"user.feature=jsp-2.2,featureA-1.0");
		assertEquals(status.getMessage(), IStatus.OK, status.getSeverity());
	}
}
