/*
 * Tests BackupNSF, invoked through a host with a product, an install location and an artifact jar.
 * Each test builds a jar whose resources folder holds a file list and a shell script. The tests
 * cover a backup made with the jar's script, one made with a script already in the install's NSF
 * backup folder, a failing script, and a zip backup when os.name reports Windows.
 */
package com.ibm.was.backup.nsf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.eclipse.core.runtime.IStatus;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class BackupNSFTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** A script that tars the files its list names, or fails with a message when the install has a file "fail". */
	static final String SCRIPT = "[ -f \"$1/fail\" ] && { echo broken >&2; exit 3; }\n"
			+ "tar -cf \"$1/properties/version/nsf/backup/backupnsf.tar\" -C \"$1\" $(cat LIST)\n";

	/**
	 * Writes artifact.jar with the list containing the single line bin and the script with LIST
	 * replaced by the list name, so the script tars only the bin folder. TemporaryFolder.newFile
	 * refuses an existing name, so this can be called once per test.
	 */
	File jar(String list, String script) throws Exception {
		File jar = tmp.newFile("artifact.jar");
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(jar))) {
			zip.putNextEntry(new ZipEntry("resources/" + list));
			zip.write("bin\n".getBytes());
			zip.putNextEntry(new ZipEntry("resources/" + script));
			zip.write(SCRIPT.replace("LIST", list).getBytes());
		}
		return jar;
	}

	/**
	 * The arguments are product, install location and jar path, passed after -- to the invoked
	 * class.
	 */
	IStatus run(String... args) throws Exception {
		return new imhost.Host("invoke", BackupNSF.class.getName(), "--", args[0], args[1], args[2]).run();
	}

	@Test
	public void backsUpWithTheJarsScriptAndKeepsTheOldBackup() throws Exception {
		File install = tmp.newFolder("was");
		new File(install, "bin").mkdir();
		Files.write(new File(install, "bin/a.sh").toPath(), "x".getBytes());
		File backup = new File(install, "properties/version/nsf/backup");
		backup.mkdirs();
		// An empty backupnsf.tar is already present; after the run the tar should be non-empty and
		// the folder should hold two entries.
		new File(backup, "backupnsf.tar").createNewFile();
		File jar = jar("was.backup.list", "backupnsf.was.unixdist.sh");

		IStatus status = run("WAS", install.getPath(), jar.getPath());
		assertEquals(IStatus.OK, status.getSeverity());
		assertEquals(2, backup.list().length);
		assertTrue(new File(backup, "backupnsf.tar").length() > 0);

		// The fail marker makes the script write broken to standard error and exit 3, and the run
		// should warn with that text as its message.
		new File(install, "fail").createNewFile();
		status = run("WAS", install.getPath(), jar.getPath());
		assertEquals(IStatus.WARNING, status.getSeverity());
		assertEquals("broken\n", status.getMessage());
	}

	@Test
	public void prefersTheInstallsScriptAndFailsWithoutOne() throws Exception {
		File install = tmp.newFolder("ihs");
		new File(install, "bin").mkdir();
		File backup = new File(install, "properties/version/nsf/backup");
		backup.mkdirs();
		// The jar's script is other.sh, not the IHS script name, and the install has no script
		// yet, so the run should end in an error.
		File jar = jar("ihs.backup.list", "other.sh");
		assertEquals(IStatus.ERROR, run("IHS", install.getPath(), jar.getPath()).getSeverity());

		// Once the list and the IHS script are in the install's backup folder, they are used
		// instead of the jar's resources.
		Files.write(new File(backup, "ihs.backup.list").toPath(), "bin\n".getBytes());
		Files.write(new File(backup, "backupnsf.ihs.unixdist.sh").toPath(), SCRIPT.replace("LIST", "ihs.backup.list").getBytes());
		assertEquals(IStatus.OK, run("IHS", install.getPath(), jar.getPath()).getSeverity());
		assertTrue(new File(backup, "backupnsf.tar").isFile());
	}

	@Test
	public void zipWarnsOfAListedFileItCannotRead() throws Exception {
		File install = tmp.newFolder("win");
		new File(install, "bin").mkdir();
		Files.write(new File(install, "bin/a.bat").toPath(), "x".getBytes());
		File gone = new File(install, "bin/gone.bat");
		// A symbolic link to a missing file sits in bin but cannot be read, and the zip backup
		// should name it in a warning.
		Files.createSymbolicLink(gone.toPath(), new File(install, "missing").toPath());
		File jar = jar("was.backup.list", "backupnsf.was.unixdist.sh");
		String os = System.getProperty("os.name");
		// Only os.name changes, so the Windows branch runs on any host; the old value is restored
		// in finally.
		System.setProperty("os.name", "Windows 10");
		try {
			IStatus status = run("WAS", install.getPath(), jar.getPath());
			assertEquals(IStatus.WARNING, status.getSeverity());
			assertTrue(status.getMessage().contains("gone.bat"));
			assertTrue(new File(install, "properties/version/nsf/backup/backupnsf.zip").isFile());

			// With the broken link removed, the same backup should succeed.
			gone.delete();
			assertEquals(IStatus.OK, run("WAS", install.getPath(), jar.getPath()).getSeverity());
		} finally {
			System.setProperty("os.name", os);
		}
	}
}
