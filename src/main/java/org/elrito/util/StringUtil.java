package org.elrito.util;

/**
 * String helpers.
 */
public final class StringUtil {

	private StringUtil() {
	}

	/**
	 * Tells whether the string holds at least one character that is not white space.
	 * 
	 * @param s the string, may be null
	 * @return false for null, empty or whitespace-only strings
	 */
	public static boolean hasText(String s) {
		// isBlank counts every Character.isWhitespace code point, so a string of spaces, tabs and
		// newlines gives false.
		return s != null && !s.isBlank();
	}
}
