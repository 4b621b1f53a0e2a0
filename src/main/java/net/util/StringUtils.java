/*
 * Null-tolerant string checks where empty means null or zero length, so whitespace counts as
 * content.
 */
package net.util;

public final class StringUtils {

	private StringUtils() {
	}

	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	public static boolean isNotEmpty(String s) {
		return !isEmpty(s);
	}

	public static boolean areStringsEqual(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}
}
