package org.elrito.graphic.measure;

import java.util.ArrayList;

import javax.swing.SwingUtilities;

import org.elrito.graphic.AddParametersManager;

/**
 * One set of additional parameters of the objects (Feret diameters, context or texture): the
 * configuration of each parameter, whose toString is its name, and a configuration common to the
 * set. Each change refreshes the manager's list of parameter names.
 */
public class AddParameterData {

	private AddParametersManager manager;
	/**
	 * Raw list of each parameter's configuration, of any type; its toString is the parameter's
	 * name.
	 */
	private ArrayList configParamList = new ArrayList();
	private Object globalConfig;

	public AddParameterData(AddParametersManager manager) {
		this.manager = manager;
	}

	/**
	 * Whether the set is shown with the object measures: every set is.
	 */
	public boolean isSelected() {
		return true;
	}

	/**
	 * Number of parameters in the set.
	 */
	public int getNumber() {
		return configParamList.size();
	}

	public ArrayList getConfigParamList() {
		return configParamList;
	}

	/**
	 * Replaces the parameters of the set and its common configuration; a null list empties the
	 * set.
	 */
	public void setConfigParamList(ArrayList configParamList, Object globalConfig) {
		// A null list becomes an empty one, so getNumber and addConfigParam never meet null.
		this.configParamList = configParamList == null ? new ArrayList() : configParamList;
		this.globalConfig = globalConfig;
		updateManager();
	}

	public Object getGlobalConfif() {
		return globalConfig;
	}

	public void addConfigParam(Object config) {
		configParamList.add(config);
		updateManager();
	}

	public boolean removeConfigParam(Object config) {
		// The manager is refreshed even when nothing was removed.
		boolean removed = configParamList.remove(config);
		updateManager();
		return removed;
	}

	/**
	 * The sets are changed by computing threads; the list of names is a Swing component.
	 */
	private void updateManager() {
		// Each change queues its own refresh on the event thread, so several changes in a row
		// refresh the list several times.
		SwingUtilities.invokeLater(() -> manager.updateParametersList());
	}
}
