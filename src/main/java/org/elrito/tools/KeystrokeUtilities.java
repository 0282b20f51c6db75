package org.elrito.tools;

import java.util.ArrayList;
import java.util.List;

/**
 * Keys that can be given to a class as keystroke. The names are those of
 * javax.swing.KeyStroke.getKeyStroke(String), e.g. "A", "5", "NUMPAD5" or "F5".
 */
public final class KeystrokeUtilities {

	private KeystrokeUtilities() {
	}

	/**
	 * @return the key names: letters, digits, keypad digits and function keys F1 to F12
	 */
	public static String[] getStringTableKeyStroke() {
		List<String> keys = new ArrayList<>();
		// Order: letters, digits, keypad digits, then F1 to F12; 26 + 10 + 10 + 12 = 58 names.
		for (char c = 'A'; c <= 'Z'; c++) {
			keys.add(String.valueOf(c));
		}
		for (char c = '0'; c <= '9'; c++) {
			keys.add(String.valueOf(c));
		}
		// Keypad names are kept apart from the top-row digits, so the two keys can be told apart.
		for (int i = 0; i <= 9; i++) {
			keys.add("NUMPAD" + i);
		}
		for (int i = 1; i <= 12; i++) {
			keys.add("F" + i);
		}
		return keys.toArray(new String[0]);
	}
}
