/*
 * Drives the preference dialogs on the event thread through the ProgramFixture helpers and checks
 * their effect on the program's state. Before all tests, the bytes of the settings file are kept
 * (or an empty file is created) and the properties are loaded. After all tests, the file is
 * written back or deleted, and the stored locale and the JVM and Swing default locales are put
 * back. One test chooses a locale in Options ▸ Preferences, saves and reloads the settings, and
 * checks that the locale returns only when the general settings are built again. The other checks
 * that Apply on a project page reaches both the settings data and the object layer, and that
 * Cancel restores the opening values.
 */
package org.elrito.config;

import static org.elrito.ProgramFixture.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Rectangle;
import java.io.File;
import java.nio.file.Files;
import java.util.Locale;

import javax.swing.JComponent;
import javax.swing.JSpinner;

import org.elrito.ImageFiler;
import org.elrito.ImageFrame;
import org.elrito.JMVisionApp;
import org.elrito.JMVisionWin;
import org.elrito.MenuAction;
import org.elrito.ProjetPropsView;
import org.elrito.Tools;
import org.elrito.config.data.ProjectSettingsData;
import org.elrito.graphic.data.ObjectLayer;
import org.elrito.img.data.ProjetPropsData;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The preference dialogs as the program opens them: Options ▸ Preferences and a project's
 * preferences.
 */
class SettingsViewTest {

	private static File file;
	/**
	 * Null when the file did not exist before the tests, so that putBack deletes the file created
	 * here instead of writing it back.
	 */
	private static byte[] saved;
	private static Locale defaultLocale;
	/**
	 * The locale in the settings before any test; the locale test chooses a different one and
	 * putBack stores this one again.
	 */
	private static Locale storedLocale;

	@BeforeAll
	static void loadSettings() throws Exception {
		defaultLocale = Locale.getDefault();
		// The program's settings file is put back as it was after the tests. An existing file
		// (even empty) means no first-run licence dialog.
		file = new File(JMVisionApp.APP_PATH, IniProps.JMVISION_PROPERTY_FILE);
		saved = file.exists() ? Files.readAllBytes(file.toPath()) : null;
		if (saved == null) {
			file.getParentFile().mkdirs();
			file.createNewFile();
		}
		IniProps.loadProperties(true);
		storedLocale = IniProps.getPropertyLocale("locale");
	}

	@AfterAll
	static void putBack() throws Exception {
		if (saved == null) {
			Files.deleteIfExists(file.toPath());
		} else {
			Files.write(file.toPath(), saved);
		}
		// Written through IniProps because the locale test saved its own choice into the
		// properties.
		IniProps.setProperty("locale", storedLocale);
		Locale.setDefault(defaultLocale);
		JComponent.setDefaultLocale(defaultLocale);
	}

	@Test
	void preferencesLocaleIsInForceAfterRestart() throws Exception {
		// The choice must differ from the stored locale for the change to be visible: France, or
		// Germany when France is already stored.
		Locale chosen = storedLocale.equals(Locale.FRANCE) ? Locale.GERMANY : Locale.FRANCE;
		onEdt(() -> {
			MenuAction menu = JMVisionWin.getInstance().getMenu();
			// As at start-up: the view is built hidden; Options ▸ Preferences must show it.
			menu.iniGeneralSettings();
			menu.openPreferencesDialog();
			GeneralSettingsView view = showing(GeneralSettingsView.class);
			assertNotNull(view);
			view.showPage(LocaleSetting.pageName);
			// selectLocale returns true only when the chosen locale is found in the list.
			assertTrue(find(view, JLocaleFormat.class).selectLocale(chosen));
			click(view, "OK");
			assertNull(showing(GeneralSettingsView.class));
		});
		// OK applies the locale to the JVM default at once, not only at the next start.
		assertEquals(chosen, Locale.getDefault());

		// Exit saves the settings file; the next start reads it (English until then) and applies
		// the stored locale when it builds the general settings.
		IniProps.saveProperties();
		IniProps.loadProperties(true);
		// Reading the file alone leaves the default at English; the stored locale is not applied
		// yet.
		assertEquals(Locale.ENGLISH, Locale.getDefault());
		onEdt(() -> JMVisionWin.getInstance().getMenu().iniGeneralSettings());
		// Only building the general settings applies the locale that was read from the file.
		assertEquals(chosen, Locale.getDefault());
		onEdt(() -> JMVisionWin.getInstance().getMenu().disposeSettingView());
	}

	@Test
	void projectPageApplyReachesTheToolAndCancelPutsBackTheOpeningValues() throws Exception {
		ImageFrame[] frame = new ImageFrame[1];
		onEdt(() -> {
			ProjetPropsData data = new ProjetPropsData();
			data.setMainImage(ProjetPropsView.createWhiteImage(new Rectangle(0, 0, 64, 64)));
			frame[0] = ImageFiler.createImageFrame(data);
		});
		// The same settings and layer objects are checked after Apply and again after Cancel.
		ProjectSettingsData settings = frame[0].getSettingsData();
		ObjectLayer layer = frame[0].getDrawObject().getCanvas().getObjectExtractLayer();
		// These are the values the dialog opens with, which Cancel must restore.
		boolean filled = settings.isObj2filled();
		int maxLength = settings.getCal2maxLength();

		onEdt(() -> {
			// What the Options button of the object extraction panel does.
			frame[0].showOptionsDialog(Tools.OBJECTEXTRACT.getTitle());
			ProjectSettingsView view = showing(ProjectSettingsView.class);
			ObjectExtractSetting page = find(view, ObjectExtractSetting.class);
			assertTrue(page.isShowing());
			// click returns true when a control with that label was found, so this toggles the
			// fill.
			assertTrue(click(page, "Fill objects"));
			click(view, "Apply");
		});
		assertEquals(!filled, settings.isObj2filled());
		// Apply reaches the layer that draws the objects, not only the settings data.
		assertEquals(!filled, layer.isFilled());

		onEdt(() -> {
			ProjectSettingsView view = showing(ProjectSettingsView.class);
			view.showPage(Tools.CALIBRATION.getTitle());
			// The value is 100 above the opening one and is never applied.
			find(find(view, CalibrationSetting.class), JSpinner.class).setValue(maxLength + 100);
			click(view, "Cancel");
			assertNull(showing(ProjectSettingsView.class));
		});
		assertEquals(maxLength, settings.getCal2maxLength());
		// Cancel reverts the fill change too, even though that change had already been applied.
		assertEquals(filled, settings.isObj2filled());
		assertEquals(filled, layer.isFilled());
	}
}
