/* Stand-in for IBM Installation Manager's size formatting (com.ibm.cic.common.downloads.FormatUtil). */
package com.ibm.cic.common.downloads;

public class FormatUtil {
	/** The size in B, KB, MB, GB or TB, with one decimal above bytes. */
	public static String formatBytes(long bytes) {
		if (bytes < 1024)
			return bytes + " B";
		int exp = (int) (Math.log(bytes) / Math.log(1024));
		return String.format("%.1f %cB", bytes / Math.pow(1024, exp), "KMGTPE".charAt(exp - 1));
	}
}
