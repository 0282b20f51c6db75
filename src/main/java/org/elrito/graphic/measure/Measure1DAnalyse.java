package org.elrito.graphic.measure;

import java.awt.Color;
import java.awt.geom.PathIterator;
import java.util.ArrayList;
import java.util.List;

import org.elrito.graphic.data.AbstractDragGraphic;
import org.elrito.tools.JMVUtils;

/**
 * Measures of a 1D drawing (line, polyline, freehand line), from the vertices of its outline.
 */
public class Measure1DAnalyse {

	/**
	 * Display names for each measure; index i here matches selected[i] in getMeasure1DAnalyse, so
	 * labels and values line up only while both keep this order.
	 */
	public static final String[] measurList = { "Start X", "Start Y", "End X", "End Y", "Length",
			"Length (pixels)", "Start-end distance", "Straightness", "Orientation (degrees)",
			"Box X width", "Box Y height", "Color (RGB)" };

	/**
	 * Indices into measurList of the end points.
	 */
	public static final int[] positionParameters = { 0, 1, 2, 3 };

	/**
	 * Indices into measurList of the lengths, direction, box size and colour.
	 */
	public static final int[] basicParameters = { 4, 5, 6, 7, 8, 9, 10, 11 };

	private AbstractDragGraphic graph;
	private MeasurementsAdapter adapter;
	/** vertices, each {x, y} */
	private List<double[]> points = new ArrayList<double[]>();
	/** length in pixels */
	private double length;

	public Measure1DAnalyse(AbstractDragGraphic graph, MeasurementsAdapter adapter) {
		this.graph = graph;
		this.adapter = adapter;

		double[] coords = new double[6];
		double[] start = null;
		// Curves are flattened to lines within 0.1 pixel, so the length of a curved drawing is
		// that of the flattened polyline.
		for (PathIterator it = graph.getShape().getPathIterator(null, 0.1); !it.isDone(); it.next()) {
			int type = it.currentSegment(coords);
			// A close adds the subpath start again, so the closing segment counts in the length
			// and the last point equals the first.
			if (type == PathIterator.SEG_CLOSE) {
				if (start != null) {
					addPoint(start[0], start[1]);
				}
			} else {
				if (type == PathIterator.SEG_MOVETO) {
					start = new double[] { coords[0], coords[1] };
				}
				addPoint(coords[0], coords[1]);
			}
		}
	}

	private void addPoint(double x, double y) {
		// The first point adds no length.
		if (!points.isEmpty()) {
			double[] last = points.get(points.size() - 1);
			length += Math.hypot(x - last[0], y - last[1]);
		}
		points.add(new double[] { x, y });
	}

	/**
	 * Length of the drawing in pixels.
	 */
	public double getSegmentLength() {
		return length;
	}

	/**
	 * selected needs 12 entries. Values are added in measurList order.
	 * 
	 * @param capacity
	 *            initial capacity of the list; callers append their own values after the measures
	 */
	public ArrayList getMeasure1DAnalyse(boolean[] selected, int capacity) {
		ArrayList values = new ArrayList(capacity);
		// Needs at least one vertex: a shape with no segment leaves points empty, and get(0)
		// throws.
		double[] first = points.get(0);
		double[] last = points.get(points.size() - 1);
		double minX = first[0], maxX = first[0], minY = first[1], maxY = first[1];
		for (double[] p : points) {
			minX = Math.min(minX, p[0]);
			maxX = Math.max(maxX, p[0]);
			minY = Math.min(minY, p[1]);
			maxY = Math.max(maxY, p[1]);
		}
		// For a closed drawing, first and last points coincide, so the distance is 0.
		double distance = Math.hypot(last[0] - first[0], last[1] - first[1]);

		if (selected[0]) {
			values.add(adapter.getXCalibratedValue(first[0]));
		}
		if (selected[1]) {
			values.add(adapter.getYCalibratedValue(first[1]));
		}
		if (selected[2]) {
			values.add(adapter.getXCalibratedValue(last[0]));
		}
		if (selected[3]) {
			values.add(adapter.getYCalibratedValue(last[1]));
		}
		if (selected[4]) {
			values.add(adapter.getCalibratedLength(length));
		}
		if (selected[5]) {
			values.add(length);
		}
		if (selected[6]) {
			values.add(adapter.getCalibratedLength(distance));
		}
		// A single point has length 0, and 0 / 0 gives NaN.
		if (selected[7]) {
			// start-end distance / length, 1 for a straight line
			values.add(distance / length);
		}
		if (selected[8]) {
			// direction from the start to the end point, counter-clockwise from the x axis with the
			// y axis to the top, from 0 to 360
			double angle = Math.toDegrees(Math.atan2(first[1] - last[1], last[0] - first[0]));
			// atan2 lies in -180 to 180, so negative angles are shifted into 0 to 360.
			values.add(angle < 0 ? angle + 360 : angle);
		}
		if (selected[9]) {
			// The width is the distance between extreme vertices, not a pixel count as in the 2D
			// measures.
			values.add(adapter.getCalibratedLength(maxX - minX));
		}
		if (selected[10]) {
			values.add(adapter.getCalibratedLength(maxY - minY));
		}
		if (selected[11]) {
			// A paint that is not a Color makes this cast throw.
			values.add(JMVUtils.getValueRGBasText2((Color) graph.getPaint()));
		}
		return values;
	}

	public static List<String> getObjectMeasureList(boolean[] selected) {
		return MeasureInfos.selectedNames(measurList, selected);
	}

	public static String[] createHeaders(boolean[] selected) {
		return getObjectMeasureList(selected).toArray(new String[0]);
	}
}
