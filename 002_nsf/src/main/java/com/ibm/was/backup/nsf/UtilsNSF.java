package com.ibm.was.backup.nsf;

import com.ibm.cic.common.logging.Logger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * The Class UtilsNSF. Runs the NSF backup script of a product for an install
 * location, and finds the NSF scripts and file lists.
 * 
 */
public class UtilsNSF {

	/** The NSF backup folder, relative to the install location. */
	private static final String NSF_BACKUP_DIR = "properties/version/nsf/backup/"; //$NON-NLS-1$

	/** The folder of the NSF scripts and file lists in the artifact jar. */
	private static final String JAR_RESOURCES_DIR = "resources/"; //$NON-NLS-1$

	/** The install location. */
	private String installLocation;

	/** The script file name. */
	private String scriptFileName;

	/** The artifact jar holding the scripts. */
	private File jarFile;

	/** The script's standard output. */
	private String scriptStdOut = ""; //$NON-NLS-1$

	/** The script's standard error. */
	private String scriptStdErr = ""; //$NON-NLS-1$

	/**
	 * Instantiates a new utils nsf.
	 * 
	 * @param installLocation
	 *            the install location
	 * @param scriptFileName
	 *            the script file name
	 * @param jarFile
	 *            the artifact jar holding the script under resources/
	 */
	public UtilsNSF(String installLocation, String scriptFileName, File jarFile) {
		this.installLocation = installLocation;
		this.scriptFileName = scriptFileName;
		this.jarFile = jarFile;
	}

	/**
	 * Runs the NSF script, taken from the NSF backup folder of the install
	 * location or, failing that, from the jar's resources/ (with the file lists
	 * beside it). The script runs in its own folder, with the install location
	 * as its argument, and writes the backup in the NSF backup folder.
	 * 
	 * @return the script's exit code; -1 when it cannot be run
	 */
	public int runNSFScript() {

		// workDir stays null if the temp folder cannot be made, so cleanup is skipped.
		File workDir = null;
		try {
			workDir = Files.createTempDirectory("backupnsf").toFile(); //$NON-NLS-1$
			// The install's own copy is preferred over the jar's.
			File script = new File(installLocation, NSF_BACKUP_DIR + scriptFileName);

			// The jar is used only when the install lacks the script. Its file lists are extracted
			// beside it so the script finds them from its working folder.
			if (!doesNSFScriptsOrListPayloadExist(installLocation, scriptFileName)) {
				ZipFile zip = new ZipFile(jarFile);
				try {
					script = new File(workDir, scriptFileName);
					extractResources(zip, workDir);
					// A jar without the script ends up in the IOException path and returns -1.
					if (!script.isFile())
						throw new FileNotFoundException(jarFile + "!/" + JAR_RESOURCES_DIR + scriptFileName); //$NON-NLS-1$
				} finally {
					zip.close();
				}
			}

			// The script writes its backup here, so the folder has to exist first.
			new File(installLocation, NSF_BACKUP_DIR).mkdirs();
			File out = new File(workDir, "stdout.txt"); //$NON-NLS-1$
			File err = new File(workDir, "stderr.txt"); //$NON-NLS-1$
			Logger.getGlobalLogger().debug(getClass().getName() + " - runNSFScript(): running " + script); //$NON-NLS-1$

			// Running through /bin/sh means no execute bit is needed, including on an extracted
			// copy.
			Process process = new ProcessBuilder("/bin/sh", script.getAbsolutePath(), installLocation) //$NON-NLS-1$
					.directory(script.getParentFile()).redirectOutput(out).redirectError(err).start();
			int return_code = process.waitFor();

			// Both files are decoded with the platform default charset.
			scriptStdOut = new String(Files.readAllBytes(out.toPath()));
			scriptStdErr = new String(Files.readAllBytes(err.toPath()));
			Logger.getGlobalLogger().debug(getClass().getName() + " - runNSFScript(): exit code " + return_code //$NON-NLS-1$
					+ ", output:\n" + scriptStdOut); //$NON-NLS-1$
			// A non-zero exit code is returned as it is. -1 means only that the script could not
			// be run or the wait was interrupted.
			return return_code;

		} catch (IOException e) {
			scriptStdErr = e.getLocalizedMessage();
		} catch (InterruptedException e) {
			scriptStdErr = e.toString();
		} finally {
			// extractResources writes only plain files here, so deleting the files and then the
			// folder clears it.
			if (workDir != null) {
				for (File f : workDir.listFiles())
					f.delete();
				workDir.delete();
			}
		}
		// Reached only on the failure path, with scriptStdErr holding the exception text.
		Logger.getGlobalLogger().warning(getClass().getName() + " - runNSFScript(): " + scriptStdErr); //$NON-NLS-1$
		return -1;
	}

	/**
	 * Copies the files of the jar's resources/ folder into a folder.
	 */
	private void extractResources(ZipFile zip, File dir) throws IOException {
		Enumeration<? extends ZipEntry> entries = zip.entries();
		while (entries.hasMoreElements()) {
			String name = entries.nextElement().getName();
			// Math.min keeps substring in range for names shorter than "resources/".
			String fileName = name.substring(Math.min(name.length(), JAR_RESOURCES_DIR.length()));
			// Skips the resources/ folder entry itself (empty fileName), nested entries and
			// anything outside resources/.
			if (name.startsWith(JAR_RESOURCES_DIR) && fileName.length() > 0 && fileName.indexOf('/') < 0) {
				InputStream is = getInputStreamFromZipResource(zip, name);
				try {
					Files.copy(is, new File(dir, fileName).toPath(), StandardCopyOption.REPLACE_EXISTING);
				} finally {
					is.close();
				}
			}
		}
	}

	/**
	 * Gets the script's standard output.
	 * 
	 * @return the script's standard output
	 */
	public String getScriptStdOut() {
		return scriptStdOut;
	}

	/**
	 * Gets the script's standard error.
	 * 
	 * @return the script's standard error
	 */
	public String getScriptStdErr() {
		return scriptStdErr;
	}

	/**
	 * Tells whether an NSF script or file list is in the NSF backup folder of
	 * the install location.
	 * 
	 * @param installLocation
	 *            the install location
	 * @param fileName
	 *            the script or list file name
	 * @return true, if it exists
	 */
	public static boolean doesNSFScriptsOrListPayloadExist(String installLocation, String fileName) {
		// A folder of that name does not count.
		return new File(installLocation, NSF_BACKUP_DIR + fileName).isFile();
	}

	/**
	 * Gets the input stream of an entry of a zip file.
	 * 
	 * @param zipFile
	 *            the zip file
	 * @param entryName
	 *            the entry name
	 * @return the input stream
	 * @throws IOException
	 *             when the entry is missing or cannot be read
	 */
	public static InputStream getInputStreamFromZipResource(ZipFile zipFile, String entryName) throws IOException {
		// A missing entry becomes a FileNotFoundException naming jar!/entry rather than a null
		// stream.
		ZipEntry entry = zipFile.getEntry(entryName);
		if (entry == null)
			throw new FileNotFoundException(zipFile.getName() + "!/" + entryName); //$NON-NLS-1$
		return zipFile.getInputStream(entry);
	}
}
