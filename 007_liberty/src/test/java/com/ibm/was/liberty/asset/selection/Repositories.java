/*
 * Writes to disk the layout the tests install from. The IM repository holds a stub offering jar
 * and a manifest zip that nests ESA files. The on-premise folder is marked by repository.config as
 * a Liberty asset repository, and the wlp install folder starts empty. Each ESA is itself a zip
 * that holds only OSGI-INF/SUBSYSTEM.MF, written by esa().
 */
package com.ibm.was.liberty.asset.selection;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Test input: an IM repository holding the ND v85 offering with its manifest zip of ESA files (featureB, and the
 * add-on bundleX requiring it), and an on-premise repository holding featureA, which requires featureB.
 */
public class Repositories {
	public static final String OFFERING = "com.ibm.websphere.liberty.ND.v85:8.5.5011.20170301_1234:8.5.5.11";
	public static final String A = "com.ibm.websphere.appserver.featureA-1.0", B = "com.ibm.websphere.appserver.featureB-1.0";
	public static final String X = "com.ibm.websphere.appserver.bundleX";
	public final File imRepo, onPremise, wlp;

	public Repositories(File root) throws IOException {
		imRepo = new File(root, "imrepo");
		onPremise = new File(root, "onprem");
		wlp = new File(root, "wlp");
		// The first two colon-separated parts of OFFERING joined by '_', the form of the manifest
		// name that IMEmbeddedRepository expects.
		String offering = "com.ibm.websphere.liberty.ND.v85_8.5.5011.20170301_1234";
		new File(imRepo, "Offerings").mkdirs();
		new File(imRepo, "files").mkdirs();
		onPremise.mkdirs();
		wlp.mkdirs();
		Files.writeString(new File(imRepo, "Offerings/" + offering + ".jar").toPath(), "offering");
		Files.writeString(new File(onPremise, "repository.config").toPath(), "repository.type=Liberty Asset Repository\n");
		// The ESA zips are written as entries inside this outer zip, one per putNextEntry.
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(imRepo, "files/" + offering + ".manifest")))) {
			zip.putNextEntry(new ZipEntry("b.esa"));
			esa(zip, B, "featureB-1.0", "Feature B", "public", "");
			zip.putNextEntry(new ZipEntry("x.esa"));
			esa(zip, X, "bundleX", "Bundle X", "install", B);
		}
		try (OutputStream out = new FileOutputStream(new File(onPremise, "a.esa"))) {
			esa(out, A, "featureA-1.0", "Feature A", "public", B);
		}
	}

	private static void esa(OutputStream out, String name, String shortName, String title, String visibility, String requires) throws IOException {
		// finish() ends the inner zip without closing the stream, so the outer zip can take its
		// next entry; closing it would close the outer zip.
		ZipOutputStream esa = new ZipOutputStream(out);
		esa.putNextEntry(new ZipEntry("OSGI-INF/SUBSYSTEM.MF"));
		// The headers vary by argument: an empty requires omits Subsystem-Content, and install
		// visibility adds IBM-Feature-Collection. For bundleX, for example, the content line names
		// feature B.
		esa.write(("Subsystem-SymbolicName: " + name + "; visibility:=" + visibility + "\n" + (shortName == null ? "" : "IBM-ShortName: " + shortName + "\n")
				+ "Subsystem-Name: " + title + "\nSubsystem-Description: " + title + " for the tests\n"
				+ (requires.isEmpty() ? "" : "Subsystem-Content: " + requires + "; type=\"osgi.subsystem.feature\"\n")
				+ (visibility.equals("install") ? "IBM-Feature-Collection: true\n" : "")).getBytes("UTF-8"));
		esa.closeEntry();
		esa.finish();
	}
}
