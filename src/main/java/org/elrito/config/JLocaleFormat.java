package org.elrito.config;

import java.awt.event.ItemEvent;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import javax.swing.JComboBox;

/**
 * Combo box of the regional formats (the available locales, sorted by name). A change of the
 * selection calls valueHasChanged.
 */
@SuppressWarnings("serial")
public class JLocaleFormat extends JComboBox<JLocale> implements Refreshable {

	public JLocaleFormat() {
		super();
		List<JLocale> list = new ArrayList<>();
		for (Locale l : Locale.getAvailableLocales()) {
			// Only the locales that the settings file gives back as they are (language, country
			// and variant, see IniProps.getPropertyLocale): no root locale, no script.
			if (l.getLanguage().length() > 0 && new Locale(l.getLanguage(), l.getCountry(), l.getVariant()).equals(l)) {
				list.add(new JLocale(l));
			}
		}
		// Sorted by the shown name, so the order depends on the display locale at creation.
		list.sort(Comparator.comparing(JLocale::toString));
		for (JLocale item : list) {
			addItem(item);
		}
		// Added after the items, so that filling the list does not report a change.
		addItemListener(e -> {
			if (e.getStateChange() == ItemEvent.SELECTED) {
				valueHasChanged();
			}
		});
	}

	/**
	 * Selects the item of this locale.
	 *
	 * @return true when the selection changed (valueHasChanged has then been called), false when
	 *         the locale was already selected or is not in the list
	 */
	public boolean selectLocale(Locale locale) {
		for (int i = 0; i < getItemCount(); i++) {
			if (getItemAt(i).getLocale().equals(locale)) {
				// The current item is left alone: selecting it again would not report a change.
				if (i == getSelectedIndex()) {
					return false;
				}
				setSelectedIndex(i);
				return true;
			}
		}
		// A locale not in the list leaves the selection as it was.
		return false;
	}
}
