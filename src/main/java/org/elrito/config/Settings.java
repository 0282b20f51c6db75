package org.elrito.config;

/**
 * Contract for a preference page: apply, restore to default or previous values, and describe the
 * page in the tree.
 */
public interface Settings {

	/**
	 * Action to perform when preference changes are applied
	 */
	public void applyChange();
	
	/**
	 * Reset preferences to their default values (internal)
	 */
	public void resetSettingsToDefault();
	
	/**
	 * Reset preferences to their previous values
	 */
	public void resetSettingsToPrevious();
	
	/**
	 * Load the value of the preferences in the settings pages
	 */
	public void loadSettings();
	
	/**
	 * Get the label of the page for the preference tree
	 * @return the label of the page 
	 */
	public String getKey();
	
	/**
	 * Get the title of the page to display in the dialog
	 * @return the title of the page
	 */
	public String getTitle();
	
	/**
	 * Return the list of pages which are below the current page in the settings tree
	 * @return the array of setting pages
	 */
	public Settings[] getSubPages();
	
	/**
	 * Check if the content has to be saved
	 *
	 * @return true if the page is modified
	 */
	public boolean isModified();
	
}
