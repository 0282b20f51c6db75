package org.elrito.config;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;

/**
 * Base of the preference pages: a panel with a title, optional sub-pages shown below it in the
 * settings tree, and a modified flag. A page keeps its values in its widgets until applyChange
 * writes them to the settings it edits.
 */
@SuppressWarnings("serial")
public abstract class DefaultSettingPage extends JPanel implements Settings, Refreshable {

	/**
	 * Starts empty rather than null, so a page that never calls setTitle has an empty key.
	 */
	private String title = "";
	private final List<Settings> subPages = new ArrayList<>();
	private boolean modified = false;

	public DefaultSettingPage() {
		super();
	}

	public void setTitle(String title) {
		this.title = title;
	}

	@Override
	public String getTitle() {
		return title;
	}

	/**
	 * The tree shows the title of the page.
	 */
	@Override
	public String getKey() {
		return title;
	}

	public void addSubPage(Settings page) {
		subPages.add(page);
	}

	@Override
	public Settings[] getSubPages() {
		// A new array on each call; changing it leaves the page's own list of sub-pages as it is.
		return subPages.toArray(new Settings[subPages.size()]);
	}

	public void setModified(boolean modified) {
		this.modified = modified;
	}

	@Override
	public boolean isModified() {
		return modified;
	}

	/**
	 * Refreshes the widgets from the settings (the first snapshot is kept), then pushes the
	 * settings to the views that use them.
	 */
	@Override
	public void loadSettings() {
		initialize(false);
		// Runs after initialize, so the views get the same values the widgets now show.
		updateChanges();
	}

	/**
	 * Sets the widgets from the settings.
	 *
	 * @param afirst true only when the page is built: the values are also kept for
	 *            resetSettingsToPrevious
	 */
	protected abstract void initialize(boolean afirst);

	/**
	 * Pushes the settings to the views that use them and clears the modified flag.
	 */
	protected abstract void updateChanges();

	/**
	 * @return the help page of this page, relative to the help folder, with its anchor
	 */
	public abstract String getHelpMap();

	/**
	 * A component of the page (e.g. a check tree) reports a change.
	 */
	@Override
	public void valueHasChanged() {
		setModified(true);
	}

	@Override
	public String toString() {
		// Same text as getKey, so the page reads the same wherever it is shown as a string.
		return getKey();
	}
}
