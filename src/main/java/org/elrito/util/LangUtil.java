package org.elrito.util;

/**
 * Helpers for the wrapper types of the language.
 */
public final class LangUtil {

	private LangUtil() {
	}

	/**
	 * Reads a Boolean that may be missing, a missing value counting as true.
	 * 
	 * @param b the value, may be null
	 * @return true when b is null or true
	 */
	public static boolean getNULLtoTrue(Boolean b) {
		// Only an explicit FALSE gives false.
		return b == null || b.booleanValue();
	}
}
