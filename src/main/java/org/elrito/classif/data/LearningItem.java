package org.elrito.classif.data;

import java.util.List;

/**
 * One learned object: its measured parameters, in the order of the classifier's parameters, and
 * the id of its class.
 */
public class LearningItem {

	private List<Double> params;

	private int classID;

	public LearningItem(List<Double> params, int classID) {
		// The list is stored as given. Value j belongs to parameter j of the classifier.
		this.params = params;
		this.classID = classID;
	}

	public List<Double> getParams() {
		return params;
	}

	public int getClassID() {
		return classID;
	}

	/**
	 * Changed when the class of the item is merged into another one or renumbered.
	 */
	public void setClassID(int classID) {
		this.classID = classID;
	}
}
