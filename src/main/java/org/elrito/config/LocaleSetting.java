/*
 * A settings page that picks the regional-format locale, stored in IniProps under "locale", and
 * previews localized sample dates and a number. Choosing a locale marks the page modified and
 * refreshes the preview. applyChange stores the selection, and updateChanges makes the stored
 * locale the JVM default. The constructor calls updateChanges straight away, so building the page
 * already applies the stored locale. The locale read on the first initialize is kept for
 * resetSettingsToPrevious.
 */
package org.elrito.config;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.text.NumberFormat;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;
import java.util.Locale;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JTextPane;

import org.elrito.tools.JMVUtils;

public class LocaleSetting extends DefaultSettingPage {

	public static final String pageName = "Localization";


	LocaleSetting() {
		setTitle(pageName);
		jbInit();
		initialize(true);
		// The stored locale becomes the default as soon as the page is constructed, not only after
		// an apply.
		updateChanges();
	}

	private void jbInit() {
		setLayout(gridBagLayout1);
		setOpaque(false);

		jLabelMLook1.setText("Regional Format: ");
		txtpnNote.setEditorKit(JMVUtils.buildHTMLEditorKit(txtpnNote));
		txtpnNote.setContentType("text/html");
		txtpnNote.setEditable(false);

		add(component1, new GridBagConstraints(2, 4, 1, 1, 1.0, 1.0
				, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		add(jLabelMLook1, new GridBagConstraints(0, 0, 2, 1, 0.0, 0.0
				,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(15, 10, 0, 0), 0, 0));
		add(comboBoxFormat, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0
				,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(15, 2, 0, 0), 5, -2));
		add(txtpnNote, new GridBagConstraints(0, 3, 3, 1, 0.0, 0.0
				,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 10, 0, 10), 0, 0));
	}	

	private final JTextPane txtpnNote = new JTextPane();
	private Locale oldLocale;


	protected void initialize(boolean afirst) {
			Locale l = IniProps.getPropertyLocale("locale");
			if (afirst) {
				// Only the first call records the locale that resetSettingsToPrevious restores.
				oldLocale = l;
			}
			// The note text is set here only when selectLocale returns false.
			if (!comboBoxFormat.selectLocale(l)) {
				comboBoxFormat.repaint();
				txtpnNote.setText(getText(l));
			}

	}

	public void resetSettingsToDefault() {
		IniProps.resetLocaleSettings();
		loadSettings();
	}

	public void applyChange() {
		if (isModified()) {
			// The cast requires every combo item to be a JLocale.
			IniProps.setProperty("locale", ((JLocale) comboBoxFormat.getSelectedItem()).getLocale());
			loadSettings();
		}
	}

	@Override
	protected void updateChanges() {
		applyLocalSetting(IniProps.getPropertyLocale("locale"));
		setModified(false);
	}

	/**
	 * Locale.setDefault throws a NullPointerException for null. In that case IniProps.LOCALE is
	 * both stored and applied, so the property and the default stay in step.
	 */
	public static void applyLocalSetting(Locale val) {
		try {
			Locale.setDefault(val);
		} catch(Exception ex) {
			IniProps.setProperty("locale",IniProps.LOCALE);
			Locale.setDefault(IniProps.LOCALE);
		}
	}

	public void resetSettingsToPrevious() {
		// Only the stored property goes back. The JVM default is not changed until updateChanges
		// runs.
		IniProps.setProperty("locale",oldLocale);
	}
	
	private static String getText(final Locale loc) {
		// A ZonedDateTime is required because the LONG and FULL localized styles print a time
		// zone. One timestamp keeps all four samples on the same instant.
		ZonedDateTime now = ZonedDateTime.now();
		return String.format("<HTML><B>Regional number and date format. Examples:</B><BR>Date (short): %s<BR>Date (medium): \n %s<BR>Date (long): %s<BR>Date (full): %s<BR>Number: %s<P>",
			getDateTimeFormatter(FormatStyle.SHORT,loc).format(now),
			getDateTimeFormatter(FormatStyle.MEDIUM,loc).format(now),
			getDateTimeFormatter(FormatStyle.LONG,loc).format(now),
			getDateTimeFormatter(FormatStyle.FULL,loc).format(now),
			getNumberInstance(loc).format(2543456.3465d));
	}
	public static DateTimeFormatter getDateTimeFormatter(FormatStyle style, Locale loc) {return DateTimeFormatter.ofLocalizedDateTime(style).withLocale(loc);}
	public static NumberFormat getNumberInstance(Locale loc) {return NumberFormat.getNumberInstance(loc);}
	
	/**
	 * An anonymous subclass, so that every selection change marks the page modified and rebuilds
	 * the preview for the newly selected locale.
	 */
	private final JLocaleFormat comboBoxFormat = new JLocaleFormat() {
		@Override
		public void valueHasChanged() {	
			setModified(true);
			txtpnNote.setText(getText(((JLocale) comboBoxFormat.getSelectedItem()).getLocale()));
		}
	};
	
	@Override
	public String getHelpMap() {
		return "user_interface/main_options_menu.htm#loc";
	}

	private GridBagLayout gridBagLayout1 = new GridBagLayout();
	private Component component1 = Box.createHorizontalStrut(8);
	private JLabel jLabelMLook1 = new JLabel();
}
