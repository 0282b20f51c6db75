/*
 * Settings page that lets the user pick one of the installed Swing look and feels and stores the
 * choice under the "UILookFeel" property of IniProps. The constructor fills the combo box from
 * UIManager, lays it out, selects the stored class name through initialize, and then calls
 * updateChanges, which installs the selection when its name differs from the current look and
 * feel. applyChange only writes the chosen class name back. updateUILook installs a look on the
 * GuiExecutor and refreshes the main window and its owned windows, and falls back to
 * resetSettingsToPrevious when the install ends on another class. The static helpers resolve a
 * class name, install it and force one default font.
 */
package org.elrito.config;

import java.awt.Component;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ItemListener;
import java.util.Enumeration;

import javax.swing.Box;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.plaf.FontUIResource;

import org.elrito.JMVisionApp;
import org.elrito.JMVisionWin;
import org.elrito.ui.GuiExecutor;

public class LookSetting extends DefaultSettingPage {

	public static final String pageName = "Look & Feel";

	/**
	 * Entry selected by the first initialize call; resetSettingsToPrevious restores it.
	 */
	private LookInfo oldUILook;
	/**
	 * Any selection change in the combo marks the page modified. initialize detaches this listener
	 * while it selects the stored value.
	 */
	private ItemListener itemListener = e -> {
		e.getStateChange();
		setModified(true);
	};

	/**
	 * Construct
	 */
	public LookSetting() {
		setTitle(pageName);

		// series of LookAndFeel to ComboBox
		setList(jComboBoxlnf, UIManager.getInstalledLookAndFeels());
		jbInit();
		initialize(true);
		// At construction this installs the stored look if it is not already the active one, and
		// clears the modified flag.
		updateChanges();
	}

	/**
	 * Component initialization.
	 */
	private void jbInit() {
		component1 = Box.createHorizontalStrut(8);
		this.setLayout(gridBagLayout1);
		setOpaque(false);
		jLabelMLook.setText("Look and Feel :");
		jLabelinfo.setText("Note: Changing L&F requires to restart the application");
		// The strut in column 2, row 2 is the only component with non-zero weights, so it takes
		// the spare space and keeps the label and combo at the top left.
		this.add(component1, new GridBagConstraints(2, 2, 1, 1, 1.0, 1.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		this.add(jLabelMLook, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(15, 10, 0, 0), 0, 0));
		this.add(jComboBoxlnf, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(15, 2, 0, 15), 5, -2));

		this.add(jLabelinfo, new GridBagConstraints(0, 1, 2, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(5, 10, 0, 0), 0, 0));
	}

	/**
	 * Resolves the stored class name to a combo entry by comparing class names. When the name is
	 * null or matches no entry, the first installed entry is chosen. Only a call with afirst true
	 * records the result in oldUILook.
	 */
	protected void initialize(boolean afirst) {
		String className = IniProps.getProperty("UILookFeel");
		// select without notifying the item listener
		jComboBoxlnf.removeItemListener(itemListener);
		jComboBoxlnf.setSelectedItem(className);
		jComboBoxlnf.addItemListener(itemListener);

		LookInfo oldLaf = null;
		if (className != null) {
			// Linear scan by class name. For example, a stored
			// "javax.swing.plaf.metal.MetalLookAndFeel" stops at the entry whose getClassName
			// returns that string.
			for (int i = 0; i < jComboBoxlnf.getItemCount(); i++) {
				final LookInfo look = (LookInfo) jComboBoxlnf.getItemAt(i);
				if (className.equals(look.getClassName())) {
					oldLaf = look;
					break;
				}
			}
		}
		// These selections happen after the listener is attached again, so changing the selection
		// here marks the page modified.
		if (oldLaf == null) {
			jComboBoxlnf.setSelectedIndex(0);
			oldLaf = (LookInfo) jComboBoxlnf.getSelectedItem();
		} else {
			jComboBoxlnf.setSelectedItem(oldLaf);
		}
		if (afirst)
			oldUILook = oldLaf;
	}

	public void resetSettingsToDefault() {
		IniProps.resetLookSettings();
		loadSettings();
	}

	/**
	 * Execute when "OK" to confirm the setting changes
	 */
	public void applyChange() {
		// Only the property is written here; the look is installed by updateChanges.
		if (isModified()) {
			final LookInfo look = (LookInfo) jComboBoxlnf.getSelectedItem();
			if (look != null) {
				IniProps.setProperty("UILookFeel", look.getClassName());
			}
			loadSettings();
		}
	}

	/**
	 * Execute when "Apply" to active the setting changes
	 */
	protected void updateChanges() {
		final LookInfo look = (LookInfo) jComboBoxlnf.getSelectedItem();
		// Display names are compared case-insensitively with the active look. If they are equal,
		// for example "Metal" and "metal", nothing is reinstalled.
		if (!look.getName().equalsIgnoreCase(UIManager.getLookAndFeel().getName())) {
			updateUILook(look);
		}
		setModified(false);
	}

	private void updateUILook(LookInfo look) {
		final String finalLafClassName = look.getClassName();
		// Runs through GuiExecutor, so installing and refreshing happen off this call.
		Runnable runnable = () -> {
			try {
				String lookName = setLookAndFeel(finalLafClassName);
				// setLookAndFeel returns a different class name when the requested class is not
				// installed or fails to install. Such a mismatch restores the look captured at the
				// first initialize.
				if (!finalLafClassName.equals(lookName)) {
					// requested look and feel can't be installed;
					System.err.println("The Look and Feel (" + finalLafClassName + ") can not be applied");
					resetSettingsToPrevious();
					return;
				}

				JMVisionWin application = JMVisionWin.getInstance();
				// updateComponentTreeUI is called on the main window and on every window it owns,
				// so open dialogs also switch to the new UI delegates.
				SwingUtilities.updateComponentTreeUI(application);
				Window[] wins = application.getOwnedWindows();
				for (Window win : wins) {
					SwingUtilities.updateComponentTreeUI(win);
				}
				setModified(false);

			} catch (Exception ex) {
				System.err.println("The Look and Feel (" + finalLafClassName + ") can not be applied");
			}
		};
		GuiExecutor.instance().execute(runnable);
	}

	/**
	 * Clears the combo, then adds one LookInfo per installed look in array order.
	 */
	public void setList(JComboBox<LookInfo> jComboBox, UIManager.LookAndFeelInfo[] look) {
		jComboBox.removeAllItems();
		for (UIManager.LookAndFeelInfo lookAndFeelInfo : look) {
			jComboBox.addItem(new LookInfo(lookAndFeelInfo.getName(), lookAndFeelInfo.getClassName()));
		}
	}

	public void resetSettingsToPrevious() {
		IniProps.setProperty("UILookFeel", oldUILook.getClassName());
		// LookInfo keeps Object.equals, so this is an identity check against the combo entry
		// captured by initialize.
		if (!oldUILook.equals(jComboBoxlnf.getSelectedItem())) {
			jComboBoxlnf.setSelectedItem(oldUILook);
			updateUILook((LookInfo) jComboBoxlnf.getSelectedItem());
		}
	}

	public String getHelpMap() {
		return "user_interface" + "/main_options_menu.htm" + "#LookandFeel";
	}

	/** PRIVATE ATTRIBUTES**********************************************/
	private Component component1;
	/**
	 * Field initializers run before the constructor body, so these components exist when setList
	 * and jbInit use them.
	 */
	private GridBagLayout gridBagLayout1 = new GridBagLayout();
	private JLabel jLabelMLook = new JLabel();
	private final JComboBox<LookInfo> jComboBoxlnf = new JComboBox<>();
	private JLabel jLabelinfo = new JLabel();

	/**
	 * Name and class name of an installed look and feel
	 *
	 */
	static class LookInfo {
		private final String name;
		private final String className;

		public LookInfo(String name, String className) {
			this.name = name;
			this.className = className;
		}

		public String getName() {
			return name;
		}

		public String getClassName() {
			return className;
		}

		public String toString() {
			return name;
		}
	}

	/**
	 * Set the look and feel using the string representing the class to use.
	 *
	 * @param look the look representing the class to use
	 */
	public static String setLookAndFeel(String look) {
		UIManager.put("swing.boldMetal", Boolean.FALSE);
		UIManager.put("Slider.paintValue", false);
		String laf = getAvailableLookAndFeel(look);

		boolean substance = laf.startsWith("org.pushingpixels");
		if (substance) {
			JDialog.setDefaultLookAndFeelDecorated(true);
		}
		if (JMVisionApp.OPERATING_SYSTEM.startsWith("mac")) {
			System.setProperty("apple.laf.useScreenMenuBar", String.valueOf(laf.startsWith("com.apple")));
		}
		try {
			UIManager.setLookAndFeel(laf);
		} catch (Exception e) {
			System.err.println("The Look and Feel (" + laf + ") can not be applied");
			laf = UIManager.getSystemLookAndFeelClassName();
		}
		// Runs after the install so that it overrides the fonts of the defaults just loaded.
		setUIFont(new FontUIResource("SansSerif", Font.PLAIN, 12));

		return laf;
	}

	/**
	 * Set UI default font
	 * 
	 * @param font
	 */
	public static void setUIFont(FontUIResource font) {
		// Walks every key of the UIManager defaults and replaces only values that are
		// FontUIResource. Other values are left as they are. The replacements stay marked as UI
		// resources, so a later look-and-feel change can swap them.
		Enumeration<Object> keys = UIManager.getDefaults().keys();
		while (keys.hasMoreElements()) {
			Object key = keys.nextElement();
			if (UIManager.get(key) instanceof FontUIResource) {
				UIManager.put(key, font);
			}
		}
	}

	/**
	 * Returns the given look and feel class name if it is installed, otherwise the default one for the platform.
	 *
	 * @return the look and feel class name to use
	 */
	public static String getAvailableLookAndFeel(final String look) {
		final UIManager.LookAndFeelInfo[] lafs = UIManager.getInstalledLookAndFeels();
		String laf = null;
		if (look != null) {
			// check look is available
			for (UIManager.LookAndFeelInfo lookAndFeelInfo : lafs) {
				if (lookAndFeelInfo.getClassName().equals(look)) {
					laf = look;
					break;
				}
			}
		}
		if (laf == null) {
			if (JMVisionApp.OPERATING_SYSTEM.startsWith("mac")) {
				laf = "com.apple.laf.AquaLookAndFeel";
			} else {
				laf = "org.pushingpixels.substance.api.skin.SubstanceSaharaLookAndFeel";
			}
		}
		return laf;
	}
}
