/* Stand-in for IBM Installation Manager's common settings: the operating system IM runs on, from os.name. */
package com.ibm.cic.common.core.preferences;

public class CicCommonSettings {
	private static String os() {
		return System.getProperty("os.name").toLowerCase();
	}

	public static boolean isWindows() {
		return os().startsWith("windows");
	}

	public static boolean isOS400() {
		return os().contains("os/400");
	}

	public static boolean isZOS() {
		return os().contains("z/os");
	}
}
