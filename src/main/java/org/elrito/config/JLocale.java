package org.elrito.config;

import java.util.Locale;

/**
 * Item of the locale combo box: a locale shown by its display name.
 */
public class JLocale {

	private final Locale locale;

	public JLocale(Locale locale) {
		this.locale = locale;
	}

	public Locale getLocale() {
		return locale;
	}

	@Override
	public String toString() {
		// Named in the default display locale, so the list text follows the language of the
		// interface.
		return locale.getDisplayName();
	}
}
