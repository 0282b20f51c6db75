package org.elrito.config;

/**
 * A plug-in found in a jar of the plugins folder: the name shown in the operator combo box and
 * the fully qualified name of its class.
 */
public class PluginEntry {

	private final String name;
	private final String classEntry;

	public PluginEntry(String name, String classEntry) {
		this.name = name;
		this.classEntry = classEntry;
	}

	public String getClassEntry() {
		return classEntry;
	}

	/**
	 * The operator combo box shows toString, so the entry displays the plug-in name.
	 */
	@Override
	public String toString() {
		return name;
	}
}
