package org.elrito.config;

import org.elrito.ImageFrame;
import org.elrito.Tools;

/**
 * Settings page of the background tool. The tool reads no project settings, so the page has no
 * values: applying, resetting or restoring it changes nothing.
 */
@SuppressWarnings("serial")
public class BackgroundSetting extends DefaultSettingPage {

	/**
	 * Constructor.
	 * @param imageFrame The associated image window
	 */
	BackgroundSetting(ImageFrame imageFrame) {
		// The title is also the key that names this page in the settings tree.
		setTitle(Tools.BACKGROUND.getTitle());
		setOpaque(false);
	}

	@Override
	protected void initialize(boolean afirst) {
	}

	@Override
	public void resetSettingsToDefault() {
	}

	@Override
	public void applyChange() {
	}

	@Override
	protected void updateChanges() {
		// Nothing reaches the views; only the flag is cleared, so the page never stays marked
		// modified.
		setModified(false);
	}

	@Override
	public void resetSettingsToPrevious() {
	}

	@Override
	public String getHelpMap() {
		return "tools/background.htm#pref";
	}
}
