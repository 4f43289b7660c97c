package com.ibm.was.backup.nsf;

import com.ibm.cic.common.core.preferences.CicCommonSettings;
import com.ibm.cic.common.logging.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * The Class BackupNSF. This will be the main class for backup nsf operations.
 * 
 */
public class BackupNSF {

	/** The was filelist filename. */
	private static final String WAS_FILELIST_FILENAME = "was.backup.list"; //$NON-NLS-1$

	private static final String IHS_FILELIST_FILENAME = "ihs.backup.list"; //$NON-NLS-1$
	
	private static final String CLT_FILELIST_FILENAME = "clt.backup.list"; //$NON-NLS-1$
	
	private static final String PLG_FILELIST_FILENAME = "plg.backup.list"; //$NON-NLS-1$
	
	private static final String WCT_FILELIST_FILENAME = "wct.backup.list"; //$NON-NLS-1$
	
	private static final String ZPMT_FILELIST_FILENAME = "wct.zpmt.backup.list"; //$NON-NLS-1$

	/** The was backupnsf script filename prefix unixdist. */
	private static final String WAS_BACKUPNSF_SCRIPT_FILENAME_PREFIX_UNIXDIST = "backupnsf.was.unixdist.sh"; //$NON-NLS-1$

	/** The was backupnsf script filename prefix os400. */
	private static final String WAS_BACKUPNSF_SCRIPT_FILENAME_PREFIX_OS400 = "backupnsf.was.os400"; //$NON-NLS-1$

	/** The was backupnsf script filename prefix zos. */
	private static final String WAS_BACKUPNSF_SCRIPT_FILENAME_PREFIX_ZOS = "backupnsf.was.zos.sh"; //$NON-NLS-1$
	
	private static final String IHS_BACKUPNSF_SCRIPT_FILENAME_PREFIX_UNIXDIST = "backupnsf.ihs.unixdist.sh"; //$NON-NLS-1$
	
	private static final String IHS_BACKUPNSF_SCRIPT_FILENAME_PREFIX_ZOS = "backupnsf.ihs.zos.sh"; //$NON-NLS-1$
	
	private static final String CLT_BACKUPNSF_SCRIPT_FILENAME_PREFIX_UNIXDIST = "backupnsf.clt.unixdist.sh"; //$NON-NLS-1$
	
	private static final String CLT_BACKUPNSF_SCRIPT_FILENAME_PREFIX_OS400 = "backupnsf.clt.os400"; //$NON-NLS-1$
	
	private static final String PLG_BACKUPNSF_SCRIPT_FILENAME_PREFIX_UNIXDIST = "backupnsf.plg.unixdist.sh"; //$NON-NLS-1$
	
	private static final String PLG_BACKUPNSF_SCRIPT_FILENAME_PREFIX_OS400 = "backupnsf.plg.os400"; //$NON-NLS-1$
	
	private static final String PLG_BACKUPNSF_SCRIPT_FILENAME_PREFIX_ZOS = "backupnsf.plg.zos.sh"; //$NON-NLS-1$
	
	private static final String WCT_BACKUPNSF_SCRIPT_FILENAME_PREFIX_UNIXDIST = "backupnsf.wct.unixdist.sh"; //$NON-NLS-1$
	
	private static final String ZPMT_BACKUPNSF_SCRIPT_FILENAME_PREFIX_UNIXDIST = "backupnsf.wct.zpmt.unixdist.sh"; //$NON-NLS-1$

	/** The backup list filename. */
	private static String backupListFileName = ""; //$NON-NLS-1$

	/** The backup nsf script filename. */
	private static String backupNSFScriptFileName = ""; //$NON-NLS-1$
	
	/**
	 * This is the archive base name under properties/version/nsf/backup/. The ".tar" or ".zip"
	 * extension is appended depending on the platform.
	 */
	private static String backupNSFFileName = "backupnsf"; //$NON-NLS-1$
	
	/**
	 * All state is static, so values set by one run persist into the next run in the same JVM
	 * until they are overwritten.
	 */
	private static String INSTALL_LOCATION = ""; //$NON-NLS-1$
	
	private static File currentJarFile = null;
	
	

	/** The std out. */
	private static String stdOut = ""; //$NON-NLS-1$

	/** The std err. */
	private static String stdErr = ""; //$NON-NLS-1$

	/**
	 * Open API for calling NSF backup.
	 * 
	 * @param pParams
	 *            the params
	 * 
	 * @throws CoreException
	 *             the core exception
	 */
	public void run(String[] pParams) throws CoreException {

		// run never returns normally. The outcome of exec(), OK included, reaches the caller as
		// the status inside the thrown CoreException, so callers must read getStatus() instead of
		// treating the exception as a failure.
		Logger.getGlobalLogger().debug(getClass().getName()+" - run()"); //$NON-NLS-1$

		// Init execute parameters
		initExecParams(pParams);

		// Execute NSF backup
		throw new CoreException(exec());
	}

	/**
	 * Inits the exec params.
	 * 
	 * @param argv
	 *            the argv
	 * 
	 * @throws CoreException
	 *             the core exception
	 */
	private void initExecParams(String[] argv) throws CoreException {

		if (argv.length != 3) {
			Logger.getGlobalLogger().warning(getClass().getName()+" - initExecParams():\n" //$NON-NLS-1$
					+ "Usage: Java -cp <backupnsf jar file path> com.ibm.was.backup.nsf.BackupNSF WAS|IHS|CLT|PLG|WCT|ZPMT <installLocation> <artifact location>"); //$NON-NLS-1$
			return;
		}
		
		Logger.getGlobalLogger().debug(getClass().getName()+" - initExecParams(): String ARGS: "+argv[0]+", "+argv[1]+", "+argv[2]);

		
		// Select the backup list and script for the requested product
		backupNSFFileName = "backupnsf"; //$NON-NLS-1$
		// backupNSFFileName was just reset, so only ZPMT overrides it. An unrecognised product
		// name matches no branch and leaves the list and script names from any earlier call.
		if (argv[0].equals("WAS")) {
		
			backupListFileName = BackupNSF.WAS_FILELIST_FILENAME;

			// Decide on NSF script to use based on operating system
			if (CicCommonSettings.isOS400()) {
				backupNSFScriptFileName = BackupNSF.WAS_BACKUPNSF_SCRIPT_FILENAME_PREFIX_OS400;

			} else if (CicCommonSettings.isZOS()) {
				backupNSFScriptFileName = BackupNSF.WAS_BACKUPNSF_SCRIPT_FILENAME_PREFIX_ZOS;
			} else {

				// All other systems use the Unix distributed script.
				backupNSFScriptFileName = BackupNSF.WAS_BACKUPNSF_SCRIPT_FILENAME_PREFIX_UNIXDIST;

			}
		} 
		
		else if (argv[0].equals("IHS")) {
			
			backupListFileName = BackupNSF.IHS_FILELIST_FILENAME;
			
			if (CicCommonSettings.isZOS()) {
				backupNSFScriptFileName = BackupNSF.IHS_BACKUPNSF_SCRIPT_FILENAME_PREFIX_ZOS;
			}
			
			else backupNSFScriptFileName = BackupNSF.IHS_BACKUPNSF_SCRIPT_FILENAME_PREFIX_UNIXDIST;

		}
		
		else if (argv[0].equals("CLT")) {
			
			backupListFileName = BackupNSF.CLT_FILELIST_FILENAME;
			
			if (CicCommonSettings.isOS400())
				backupNSFScriptFileName = BackupNSF.CLT_BACKUPNSF_SCRIPT_FILENAME_PREFIX_OS400;
					
			else backupNSFScriptFileName = BackupNSF.CLT_BACKUPNSF_SCRIPT_FILENAME_PREFIX_UNIXDIST;

		}
		
		else if (argv[0].equals("PLG")) {
			
			backupListFileName = BackupNSF.PLG_FILELIST_FILENAME;

			// Decide on NSF script to use based on operating system
			if (CicCommonSettings.isOS400()) {
				backupNSFScriptFileName = BackupNSF.PLG_BACKUPNSF_SCRIPT_FILENAME_PREFIX_OS400;

			} else if (CicCommonSettings.isZOS()) {
				backupNSFScriptFileName = BackupNSF.PLG_BACKUPNSF_SCRIPT_FILENAME_PREFIX_ZOS;
			} else {

				// All other systems use the Unix distributed script.
				backupNSFScriptFileName = BackupNSF.PLG_BACKUPNSF_SCRIPT_FILENAME_PREFIX_UNIXDIST;

			}
		}
		
		else if (argv[0].equals("WCT")) {
			
			// WCT and ZPMT use the Unix distributed script on every operating system.
			backupListFileName = BackupNSF.WCT_FILELIST_FILENAME;

			backupNSFScriptFileName = BackupNSF.WCT_BACKUPNSF_SCRIPT_FILENAME_PREFIX_UNIXDIST;
		}
			
		else if (argv[0].equals("ZPMT")) {
			
			backupListFileName = BackupNSF.ZPMT_FILELIST_FILENAME;
			
			backupNSFScriptFileName = BackupNSF.ZPMT_BACKUPNSF_SCRIPT_FILENAME_PREFIX_UNIXDIST;
			
			backupNSFFileName = "backupnsf.wct.zpmt";
			
		}
		
		
		// INSTALL_LOCATION is the base for the installed list file, the archive path and the zip
		// entry names.
		INSTALL_LOCATION = argv[1];
		
		// The artifact jar supplies resources/<list> when no list file is installed, and it is
		// passed to the script runner.
		currentJarFile = new File(argv[2]);

		Logger.getGlobalLogger().debug(getClass().getName()+" - initExecParams(): " //$NON-NLS-1$
				+ "Backup list filename used = " + backupListFileName); //$NON-NLS-1$

		Logger.getGlobalLogger().debug(getClass().getName()+" - initExecParams():" //$NON-NLS-1$
				+ " Backup NSF script filename used = " + backupNSFScriptFileName); //$NON-NLS-1$

		Logger.getGlobalLogger().debug(getClass().getName()+" - initExecParams():" //$NON-NLS-1$
				+ " Backup NSF archive filename used = " + backupNSFFileName); //$NON-NLS-1$
		
		Logger.getGlobalLogger().debug(getClass().getName()+" - initExecParams():" //$NON-NLS-1$
				+ " Current jar location = " + argv[2]); //$NON-NLS-1$

	}

	/**
	 * Exec. Execute NSF backup.
	 * 
	 * @return the i status
	 * 
	 * @throws CoreException
	 *             the core exception
	 */
	private IStatus exec() throws CoreException {

		// 0 maps to OK, -1 maps to ERROR with stdErr bound into the message, and any other value
		// maps to WARNING. createZip only returns 0 or 1, so on Windows a failed backup is
		// reported as a warning. Only createTar can produce -1.
		int return_code = 0;
		
		// Execute the NSF backup. On Windows the files are zipped,
		// elsewhere the backup script creates a tar.

		if (CicCommonSettings.isWindows())
			 return_code = createZip();
		else return_code = createTar();

		// The following section is checked to determine the results of the
		// backup.

		if (return_code == 0) {
			Logger.getGlobalLogger().debug(getClass().getName()+" - exec(): " //$NON-NLS-1$
					+ "BackupNSF is completed."); //$NON-NLS-1$

			// Return Okay Status
			return new Status(Status.OK, "com.ibm.was.backup.nsf", //$NON-NLS-1$
					return_code, null, null);

		} else if (return_code == -1) {

			String errorString_backup_nsf = Messages.bind(
					Messages.cannot_backup_nsf_error_messages, stdErr);
			Logger.getGlobalLogger().error(getClass().getName()+" - exec(): " //$NON-NLS-1$
					+ errorString_backup_nsf);

			// Return Error Status
			return new Status(Status.ERROR, "com.ibm.was.backup.nsf", //$NON-NLS-1$
					return_code, errorString_backup_nsf, null);
		} else {

			// don't fail but return message
			Logger.getGlobalLogger().warning(getClass().getName()+" - exec(): " //$NON-NLS-1$
					+ stdErr);

			// return Warning Status
			return new Status(Status.WARNING, "com.ibm.was.backup.nsf", //$NON-NLS-1$
					return_code, stdErr, null);
		}

	}
	
	private int createTar() throws CoreException {

		// Check if file exists and backup if necessary
		File f = new File(INSTALL_LOCATION,"properties/version/nsf/backup/"+backupNSFFileName+".tar");

		// An existing archive is renamed rather than overwritten, with the timestamp inserted
		// before the extension: backupnsf.tar becomes backupnsf_<yyyyMMdd_HHmm>.tar. The name
		// always ends in ".tar", so lastIndexOf finds that dot.
		if (f.exists()) {
			String source = f.getAbsolutePath();

			String dest = source.substring(0, source.lastIndexOf("."))
					+ "_" + getTimeStamp()
					+ source.substring(source.lastIndexOf("."));

			File outf = new File(dest);
			f.renameTo(outf);
			Logger.getGlobalLogger().debug(
					getClass().getName()+" - createTar(): "
							+ f.getAbsolutePath()
							+ " exists, backing up to : " + dest);

		}

		UtilsNSF runscript = new UtilsNSF(INSTALL_LOCATION, backupNSFScriptFileName, currentJarFile);

		int return_code = runscript.runNSFScript();
		// The script's stderr becomes the text exec() reports for errors and warnings.
		stdOut = runscript.getScriptStdOut();
		stdErr = runscript.getScriptStdErr();

		// The following section is checked to determine the results from the
		// script file.
		Logger.getGlobalLogger().debug(getClass().getName()+" - createTar(): " //$NON-NLS-1$
				+ "StdOut from script:\n" + stdOut); //$NON-NLS-1$
		
		if (CicCommonSettings.isOS400()) {
			// On OS/400 the script's stderr is scanned for this message id. If it is present, the
			// result becomes -1, an error, whatever exit code the script returned.
			if (stdErr != null && stdErr.contains("0402-026"))
				return_code = -1;

		}
		
		return return_code;

	}

	
	private String[] getNSFFileListFiles() {
		
		InputStreamReader isr = null;
		BufferedReader br = null;
		InputStream is = null;
		ZipFile currentInstallerPackage = null;
		
		Vector<String> v = new Vector<String>();
		boolean error = false;

		// read from the filesList file
		try {
				
			String l = "";
			
			// A list file already present under the install location takes precedence over the
			// copy packaged in the artifact jar under resources/.
			if (UtilsNSF.doesNSFScriptsOrListPayloadExist(INSTALL_LOCATION, backupListFileName)){
			
				File f = new File(INSTALL_LOCATION,"properties/version/nsf/backup/"+backupListFileName);
				is = new FileInputStream(f);
				
			} else {
				
				currentInstallerPackage = new ZipFile(currentJarFile);
			
				is = UtilsNSF.getInputStreamFromZipResource(currentInstallerPackage, "resources/"+backupListFileName);
				
			}
			
			isr = new InputStreamReader(is);
			br = new BufferedReader(isr);

			// Reading stops at the first empty line as well as at end of stream, so entries after
			// a blank line are ignored.
			while( (l=br.readLine()) != null  && l.length() > 0){
				v.add(l);
				Logger.getGlobalLogger().debug(getClass().getName()+" - getNSFFileListFiles(): " //$NON-NLS-1$
						+ "Reading NSF file list : " + l); //$NON-NLS-1$
			}

		} catch (IOException e) {
			error = true;
			stdErr = e.getLocalizedMessage();
			Logger.getGlobalLogger().debug(getClass().getName()+" - getNSFFileListFiles(): " //$NON-NLS-1$
					+ e.getLocalizedMessage());
			Logger.getGlobalLogger().warning(e.getLocalizedMessage());
		} finally {
			
			if (br != null) {
				
				try {
					br.close();
					Logger.getGlobalLogger()
						.debug(getClass().getName()+" - getNSFFileListFiles(): " //$NON-NLS-1$
							+ "Close buffered reader."); //$NON-NLS-1$
				} catch (Exception e) {
					Logger.getGlobalLogger()
						.debug(getClass().getName()+" - getNSFFileListFiles(): "
						+ "got exception when closing buffered reader\n. +" //$NON-NLS-1$
						+ e.getLocalizedMessage());
				}
			}
			
			if (isr != null) {
				
				try {
					isr.close();
					Logger.getGlobalLogger()
						.debug(getClass().getName()+" - getNSFFileListFiles(): " //$NON-NLS-1$
							+ "Close input stream reader."); //$NON-NLS-1$
				} catch (Exception e) {
					Logger.getGlobalLogger()
						.debug(getClass().getName()+" - getNSFFileListFiles(): "
						+ "got exception when closing input stream reader\n. +" //$NON-NLS-1$
						+ e.getLocalizedMessage());
				}
			}
			
			if (is != null) {
				
				try {
					is.close();
					Logger.getGlobalLogger()
						.debug(getClass().getName()+" - getNSFFileListFiles(): " //$NON-NLS-1$
							+ "Close input streams."); //$NON-NLS-1$
				} catch (Exception e) {
					Logger.getGlobalLogger()
						.debug(getClass().getName()+" - getNSFFileListFiles(): "
						+ "got exception when closing input stream\n. +" //$NON-NLS-1$
						+ e.getLocalizedMessage());
				}
			}
			
			if (currentInstallerPackage != null) {
				
				try {
					currentInstallerPackage.close();
				} catch (Exception e) {
					Logger.getGlobalLogger()
						.debug(getClass().getName()+" - getNSFFileListFiles(): "
						+ "got exception when closing jar file: " //$NON-NLS-1$
						+ e.getLocalizedMessage());
				}
			}
		}

		// null signals a read failure, and stdErr then holds the reason. An empty array means the
		// list had no entries and is not an error.
		if (error)
			return null;
		else
			return v.toArray(new String[v.size()]);

	}

	private int createZip() {
		
		int return_code = 0;
		// stdErr must be cleared before zipping. addFileToZip reports failures only by appending
		// to it, and a non-empty stdErr afterwards is what turns the result into 1.
		stdErr = ""; //$NON-NLS-1$

		// Check if file exists and backup if necessary
		File f = new File(INSTALL_LOCATION,"properties/version/nsf/backup/"+backupNSFFileName+".zip");

		// This uses the same rename scheme as createTar, applied to the ".zip" archive.
		if (f.exists()) {
			String source = f.getAbsolutePath();

			String dest = source.substring(0, source.lastIndexOf("."))
					+ "_" + getTimeStamp()
					+ source.substring(source.lastIndexOf("."));

			File outf = new File(dest);
			f.renameTo(outf);
			Logger.getGlobalLogger().debug(
					getClass().getName()+" - createZip(): "
							+ f.getAbsolutePath()
							+ " exists, backing up to : " + dest);

		}

		// Get the NSF file list.
		String nsfFileList[] = getNSFFileListFiles();

		// Returning 1 here makes exec() report a warning with the read failure held in stdErr.
		if (nsfFileList == null) {

			return_code = 1;
			Logger.getGlobalLogger().debug(getClass().getName()+" - createZip(): " //$NON-NLS-1$
					+ "cannot read nsf file list."); //$NON-NLS-1$
			return return_code;
		}

		// If no listed file exists, zos stays null and no zip is written. The result is still 0,
		// and any earlier archive has already been renamed away.
		ZipOutputStream zos = null;
		try {
			// Create directories if need to.
			f.getParentFile().mkdirs();

			// Open the files to be backed up and add to zip
			// Note that the file list shall be relative to the
			// parent directory as listed in INSTALL_LOCATION.
			for (String filename : nsfFileList) {

				File file = new File(INSTALL_LOCATION, filename);

				if (file.exists()) {
					
					if (zos == null)
						// the zip is only created once a listed file exists
						zos = new ZipOutputStream(new FileOutputStream(f));
					
					addFileToZip(zos, file);
					
					Logger.getGlobalLogger().debug(getClass().getName()+" - createZip(): " //$NON-NLS-1$
							+ "Attempting to add file to zip : " + filename); //$NON-NLS-1$

				} else
					Logger.getGlobalLogger().debug(getClass().getName()+" - createZip(): " //$NON-NLS-1$
							+ "File relative to install root: " + filename
							+ ", does not exist."); //$NON-NLS-1$

			}
			
			// a listed file that could not be added leaves the backup incomplete
			if (stdErr.length() > 0)
				return_code = 1;

		} catch (IOException e) {
			return_code = 1;
			stdErr += e.getLocalizedMessage();
			Logger.getGlobalLogger().debug(getClass().getName()+" - createZip(): " //$NON-NLS-1$
					+ e.getLocalizedMessage());
			Logger.getGlobalLogger().warning(e.getLocalizedMessage());
		} finally {
		

			// Flush and close are tried separately so that a failed flush still closes the file.
			// Either failure marks the result as 1.
			if (zos != null ) {
				
				try {
							
					zos.flush();
					Logger.getGlobalLogger()
						.debug(getClass().getName()+" - createZip(): " //$NON-NLS-1$
							+ "Flush output stream."); //$NON-NLS-1$
				} catch (Exception e) {
					return_code = 1;
					Logger.getGlobalLogger()
						.debug(getClass().getName()+" - createZip(): "
						+ "got exception when flushing output stream\n. +" //$NON-NLS-1$
						+ e.getLocalizedMessage());
				}

				try {
					zos.close();
					Logger.getGlobalLogger()
						.debug(getClass().getName()+" - createZip(): " //$NON-NLS-1$
							+ "Close output streams."); //$NON-NLS-1$
				} catch (Exception e) {
					return_code = 1;
					Logger.getGlobalLogger()
						.debug(getClass().getName()+" - createZip(): "
						+ "got exception when closing output stream\n. +" //$NON-NLS-1$
						+ e.getLocalizedMessage());
				}
			}
		}
	
		return return_code;
	}
	
	private void addFileToZip(ZipOutputStream zos, File file){
		

		String entryName = "";
		FileInputStream fis = null;
	    try {
	        byte[] buffer = new byte[1024];

	        // Directories are walked recursively, and an empty directory adds no entry. A
	        // directory that cannot be listed is reported the same way as a missing file.
	        if(file.isDirectory()){
	           File[] childFileArray = file.listFiles();
	           if (childFileArray == null)
	        	   throw new FileNotFoundException(file.getPath());
	          
	           for(File childFile: childFileArray){
	        	   
	        	   addFileToZip(zos, childFile);
	           }
	          
	        }else{
	           fis = new FileInputStream(file);  // FileInputStream
	           // The entry name is the canonical path minus INSTALL_LOCATION and one separator, so
	           // INSTALL_LOCATION must equal the canonical prefix and have no trailing separator.
	           // For example, with INSTALL_LOCATION "C:\WAS" (6 characters) and file
	           // "C:\WAS\lib\a.jar", the entry is "lib\a.jar".
	           entryName = file.getCanonicalPath().substring(INSTALL_LOCATION.length()+1, file.getCanonicalPath().length());
	           Logger.getGlobalLogger().debug(getClass().getName()+" - addFileToZip(): " //$NON-NLS-1$
						+ "added file to zip : " + entryName); //$NON-NLS-1$
	           zos.putNextEntry(new ZipEntry(entryName));
	          
	           int len;
	           while ((len = fis.read(buffer)) > 0){ // FileInputStream
	        	   zos.write(buffer, 0, len); // ZipOutputStream
	           }

	           zos.closeEntry();  // ZipEntry
	           fis.close(); // FileInputStream
	        }
	     } catch (FileNotFoundException e) {
	        // Failures are collected in stdErr instead of being thrown, so one unreadable file
	        // does not stop the remaining files from being added.
	        stdErr += e.getLocalizedMessage() + "\n"; //$NON-NLS-1$
	        Logger.getGlobalLogger().debug(getClass().getName()+" - addFileToZip(): " //$NON-NLS-1$
						+ "File not found: "+ e.getLocalizedMessage()); //$NON-NLS-1$
	     } catch (IOException ioe) {
	           stdErr += ioe.getLocalizedMessage() + "\n"; //$NON-NLS-1$
	           Logger.getGlobalLogger().debug(getClass().getName()+" - addFileToZip(): " //$NON-NLS-1$
						+ "Exception adding file "+entryName+" to zip. "+ ioe.getLocalizedMessage()); //$NON-NLS-1$
			   Logger.getGlobalLogger().warning(ioe.getLocalizedMessage());
	      } finally {
	    	  try {
	    		  if (fis != null)
	    			  fis.close(); // FileInputStream
	    	  } catch (IOException e) {
	    		  Logger.getGlobalLogger().debug(getClass().getName()+" - addFileToZip(): " //$NON-NLS-1$
	    				  + "got exception when closing input stream: " + e.getLocalizedMessage()); //$NON-NLS-1$
	    	  }
	      }
	}

	/**
	 * Gets the time stamp.
	 * 
	 * @return the time stamp
	 */
	public String getTimeStamp() {

		Date today = new Date(System.currentTimeMillis());

		// The timestamp has minute resolution in the local time zone and is 13 characters long. It
		// is used only to name the renamed archive.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmm"); //$NON-NLS-1$

		return sdf.format(today);
	}
	
	
	
	
}
