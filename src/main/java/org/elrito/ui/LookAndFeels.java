package org.elrito.ui;

import javax.swing.UIManager;

import org.elrito.config.IniProps;

/**
 * Installs the extra look-and-feels when they are on the class path.
 */
public final class LookAndFeels {

	private LookAndFeels() {
	}

	/**
	 * Registers the extra look-and-feel (the default of the settings) with the UIManager.
	 *
	 * @return false when it is not on the class path, so that the system look-and-feel is used
	 */
	public static boolean installSubstanceLookAndFeels() {
		String className = IniProps.UI_LOOK;
		try {
			// Loads without initializing the class, only to test that it is on the class path; a
			// broken jar gives a LinkageError.
			Class.forName(className, false, LookAndFeels.class.getClassLoader());
		} catch (ClassNotFoundException | LinkageError e) {
			return false;
		}
		// Already registered: installing it again would list it twice.
		for (UIManager.LookAndFeelInfo info : UIManager.getInstalledLookAndFeels()) {
			if (info.getClassName().equals(className)) {
				return true;
			}
		}
		// "org....SubstanceSaharaLookAndFeel" is listed as "Sahara".
		String name = className.substring(className.lastIndexOf('.') + 1).replace("Substance", "")
				.replace("LookAndFeel", "");
		UIManager.installLookAndFeel(name, className);
		return true;
	}
}
