package org.elrito.classif.data;

/**
 * A parameter used by a supervised classifier: a measure of the objects, its weight in the
 * distance, and the range of its values over the learning objects. The range starts empty (min
 * at +MAX, max at -MAX) and the classifiers widen it to cover every learning value; it is saved
 * with the learning file.
 */
public class ClassParam {

	private String name;

	/**
	 * Index of the measure in MeasureInfos.measure, or for an additional parameter its position
	 * among the additional parameters put end to end.
	 */
	private int index;

	/**
	 * Weight of the parameter in the distance, from 0.01 to 1.
	 */
	private float weight = 1.0f;

	/**
	 * Starting at the extreme values means the first learning value sets both min and max.
	 */
	private double min = Double.MAX_VALUE;

	private double max = -Double.MAX_VALUE;

	public ClassParam(String name, int index) {
		this.name = name;
		this.index = index;
	}

	public String getName() {
		return name;
	}

	public int getIndex() {
		return index;
	}

	public float getWeight() {
		return weight;
	}

	public void setWeight(float weight) {
		this.weight = weight;
	}

	public double getMin() {
		return min;
	}

	/**
	 * Min and max are not checked against each other; the classifiers widen them one value at a
	 * time.
	 */
	public void setMin(double min) {
		this.min = min;
	}

	public double getMax() {
		return max;
	}

	public void setMax(double max) {
		this.max = max;
	}

	/**
	 * The parameter tree and the learning statistics show the name.
	 */
	@Override
	public String toString() {
		return name;
	}
}
