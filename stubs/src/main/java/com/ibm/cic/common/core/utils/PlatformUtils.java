/* Stand-in for IBM Installation Manager's platform helper (com.ibm.cic.common.core.utils.PlatformUtils). */
package com.ibm.cic.common.core.utils;

import java.io.File;
import java.io.IOException;
import java.nio.file.FileStore;
import java.nio.file.Files;

public class PlatformUtils {
	/**
	 * The device a location is on: on Windows its drive ("C:"), elsewhere the mount point of its file system
	 * (found from the nearest existing directory).
	 */
	public static String getLocationDevice(String location) {
		File f = new File(location).getAbsoluteFile();
		while (!f.exists() && f.getParentFile() != null)
			f = f.getParentFile();
		if (File.separatorChar == '\\')
			return f.getPath().substring(0, 2);
		try {
			FileStore store = Files.getFileStore(f.toPath());
			while (f.getParentFile() != null && Files.getFileStore(f.getParentFile().toPath()).equals(store))
				f = f.getParentFile();
		} catch (IOException e) {
			// the nearest existing directory stands for the device
		}
		return f.getPath();
	}
}
