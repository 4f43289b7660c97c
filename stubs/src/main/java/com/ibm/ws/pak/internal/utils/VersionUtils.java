/*
 * Stand-in for the WebSphere installer's version comparisons. A version is compared by its numbers (the runs of digits
 * in it) from the left; a missing number counts as 0. Results are -1, 0 or 1.
 */
package com.ibm.ws.pak.internal.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VersionUtils {
	/** Compares all the numbers of the two versions. */
	public static int compareVersions(String version1, String version2) {
		return compareVersionsUpToDigit(version1, version2, Integer.MAX_VALUE);
	}

	/** Compares the first {@code digits} numbers of the two versions (e.g. 1: only the major version). */
	public static int compareVersionsUpToDigit(String version1, String version2, int digits) {
		String[] a = numbers(version1), b = numbers(version2);
		for (int i = 0; i < digits && (i < a.length || i < b.length); i++) {
			long x = i < a.length ? Long.parseLong(a[i]) : 0, y = i < b.length ? Long.parseLong(b[i]) : 0;
			if (x != y)
				return x < y ? -1 : 1;
		}
		return 0;
	}

	/**
	 * Compares the parts of the two versions that match the pattern (the whole version where it does not match),
	 * split at the separator, e.g. AIX levels 6100-04 with pattern \d+[-]\d+ and separator -.
	 */
	public static int compareVersions(String version1, String version2, String pattern, String separator) {
		return compareVersions(part(version1, pattern).replace(separator, "."), part(version2, pattern).replace(separator, "."));
	}

	private static String part(String version, String pattern) {
		Matcher m = Pattern.compile(pattern).matcher(version == null ? "" : version);
		return m.find() ? m.group() : version == null ? "" : version;
	}

	private static String[] numbers(String version) {
		String digits = version == null ? "" : version.replaceAll("^\\D+|\\D+$", "");
		return digits.length() == 0 ? new String[0] : digits.split("\\D+");
	}
}
