/*
 * Holds the shared inputs of a classification: items to learn from, items to classify, selected
 * classes keyed by class id, and class parameters. Subclasses implement iniVariable and
 * computeClassification over these protected fields, and dispose sets all four to null.
 */
package org.elrito.classif;

import java.util.List;
import java.util.Map;

import org.elrito.classif.data.ClassData;
import org.elrito.classif.data.ClassParam;
import org.elrito.classif.data.LearningItem;

public abstract class AbstractClassifer {
	
	protected List<LearningItem> dataToLearn;
	protected List<ClassableItem> dataToClass;
	protected Map<Integer, ClassData> selectedClasses;
	protected List<ClassParam> parametersProps;
	
	
	public AbstractClassifer(List<LearningItem> dataToLearn, List<ClassableItem> dataToClass, Map<Integer, ClassData> selectedClasses,
			List<ClassParam> parametersProps) {
		super();
		// A null learning list leaves all four fields null, and the other arguments are then
		// ignored.
		if (dataToLearn == null)
			return;
		this.dataToLearn = dataToLearn;
		this.dataToClass = dataToClass;
		this.selectedClasses = selectedClasses;
		this.parametersProps = parametersProps;
	}

	/**
	 * Dispose all variables for garbage collector
	 */
	public void dispose() {
		parametersProps = null;
		dataToClass = null;
		dataToLearn = null;
		selectedClasses = null;
	}
	
	/**
	 * Initialises the classifier variables
	 */
	public abstract boolean iniVariable();
	
	/**
	 * Compute the classification
	 */
	public abstract boolean computeClassification();
	
}
