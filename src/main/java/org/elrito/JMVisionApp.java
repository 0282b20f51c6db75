package org.elrito;

import java.io.File;

import org.elrito.config.IniProps;
import org.elrito.ui.GuiExecutor;

/**
 * Start class of the program.
 */
public class JMVisionApp {

	/** The version written into project files; a file of a later version is refused. */
	public static final Runtime.Version APP_VERSION = Runtime.Version.parse("1");

	public static final String APP_NAME_AND_VERSION = "JMVision " + APP_VERSION;

	/** Lower-case name of the operating system. */
	public static final String OPERATING_SYSTEM = System.getProperty("os.name").toLowerCase();

	/**
	 * The user's writable folder of the program: the settings file, the threshold and grain
	 * templates and the custom filters. It is created on the first run.
	 */
	public static final File APP_PATH = new File(System.getProperty("user.home"), ".jmvision");

	private JMVisionApp() {
	}

	/**
	 * The arguments are files opened at start: projects (.jmv) or images.
	 */
	public static void main(String[] args) {
		// Reads the settings (the licence on a first run), applies the look and feel and loads the
		// templates, filters and plug-ins. It waits on the GUI thread itself, so it runs here and
		// no window is built before it.
		IniProps.loadProperties(false);

		// The program waits here, so the window exists before any file named at start is opened.
		GuiExecutor.instance().invokeAndWait(() -> {
			JMVisionWin win = JMVisionWin.getInstance();
			win.setVisible(true);
			// Building the preferences view (hidden) applies the stored locale.
			win.getMenu().iniGeneralSettings();
		});

		// Queued after the window is shown; files open one by one in argument order.
		GuiExecutor.instance().execute(() -> {
			for (String arg : args) {
				JMVisionWin.getInstance().getImageFiler().openJMVisionArguments(arg);
			}
		});
	}
}
