package org.elrito.classif.data;

import java.util.List;
import java.util.Map;

/**
 * Content of a learning file: the learned objects, the parameters they were measured with and
 * their classes by id. The field names are the tags of the saved XML.
 */
public class LearningData {

	private List<LearningItem> curObjectToLearn;

	private List<ClassParam> curParametersProps;

	private Map<Integer, ClassData> curSelectedClasses;

	public LearningData(List<LearningItem> curObjectToLearn, List<ClassParam> curParametersProps,
			Map<Integer, ClassData> curSelectedClasses) {
		// The list, the parameters and the map are stored as given, not copied. Changes made to
		// them later show in the saved data.
		this.curObjectToLearn = curObjectToLearn;
		this.curParametersProps = curParametersProps;
		this.curSelectedClasses = curSelectedClasses;
	}

	public List<LearningItem> getCurObjectToLearn() {
		return curObjectToLearn;
	}

	public List<ClassParam> getCurParametersProps() {
		return curParametersProps;
	}

	public Map<Integer, ClassData> getCurSelectedClasses() {
		return curSelectedClasses;
	}
}
