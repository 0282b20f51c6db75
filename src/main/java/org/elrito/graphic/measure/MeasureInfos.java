package org.elrito.graphic.measure;

import java.util.ArrayList;
import java.util.List;

import org.elrito.classif.data.ClassParam;

/**
 * Names and categories of the object measures computed by BlobsStat, and the lists of selected
 * measures. Index i here is index i of the selection arrays and of BlobsStat.getOneMeasure, so
 * names and values line up only while both keep this order.
 */
public class MeasureInfos {

	/**
	 * Display names of the object measures. Positions and lengths are in the calibration unit,
	 * areas in its square; moments and ratios have no unit.
	 */
	public static final String[] measure = { "Box X min", "Box Y min", "Box X max", "Box Y max",
			"Box X width", "Box Y height", "Centroid X", "Centroid Y",
			"Holes number", "Holes area", "Convex hull area", "Convex hull perimeter", "Area",
			"Perimeter", "Equivalent diameter", "Major axis", "Minor axis", "Orientation (degrees)",
			"Moment n20", "Moment n02", "Moment n11",
			"Hu moment 1", "Hu moment 2", "Hu moment 3", "Hu moment 4", "Hu moment 5",
			"Hu moment 6", "Hu moment 7",
			"Affine moment 1", "Affine moment 2", "Affine moment 3", "Affine moment 4",
			"Circularity", "Eccentricity", "Solidity", "Convexity", "Extent",
			"Box aspect ratio", "Holes ratio" };

	/** Indices into measure of the bounding box and centroid. */
	public static final int[] positionParameters = { 0, 1, 2, 3, 4, 5, 6, 7 };

	/** Indices into measure of the sizes. */
	public static final int[] basicParameters = { 8, 9, 10, 11, 12, 13, 14, 15, 16, 17 };

	/** Indices into measure of the normalized moments and the moment invariants. */
	public static final int[] momentsParameters = { 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29,
			30, 31 };

	/** Indices into measure of the shape ratios. */
	public static final int[] moreParameters = { 32, 33, 34, 35, 36, 37, 38 };

	/**
	 * Number of selected entries.
	 */
	public static int getNumberOfMeasures(boolean[] selected) {
		int nb = 0;
		for (boolean sel : selected) {
			if (sel) {
				nb++;
			}
		}
		return nb;
	}

	/**
	 * Names of the selected measures in index order.
	 */
	public static ArrayList<String> getObjectMeasureList(boolean[] selected) {
		return selectedNames(measure, selected);
	}

	/**
	 * The names whose index is selected, in index order (the 1D, 2D and object measure lists).
	 */
	static ArrayList<String> selectedNames(String[] names, boolean[] selected) {
		// Only indices below selected.length are listed. A selection longer than names makes
		// names[i] throw.
		ArrayList<String> list = new ArrayList<String>(selected.length);
		for (int i = 0; i < selected.length; i++) {
			if (selected[i]) {
				list.add(names[i]);
			}
		}
		return list;
	}

	/**
	 * Selection array of the measures a classifier uses, from the measure index of each parameter.
	 */
	public static boolean[] createListFromClassifParameterList(List<ClassParam> parameters) {
		// measure holds 39 names, and the four index groups together cover 0 to 38 once each. An
		// index from a parameter outside that range throws.
		boolean[] selected = new boolean[measure.length];
		for (ClassParam param : parameters) {
			selected[param.getIndex()] = true;
		}
		return selected;
	}

	/**
	 * Weight of each measure a classifier uses, at its measure index; 0 for the measures it does
	 * not use.
	 */
	public static float[] createListFromClassifParameterWeight(List<ClassParam> parameters) {
		float[] weights = new float[measure.length];
		for (ClassParam param : parameters) {
			// When a parameter index appears twice, the last weight wins.
			weights[param.getIndex()] = param.getWeight();
		}
		return weights;
	}
}
