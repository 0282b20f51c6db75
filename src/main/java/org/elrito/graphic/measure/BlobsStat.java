package org.elrito.graphic.measure;

import java.util.ArrayList;
import java.util.List;

import org.elrito.graphic.data.ClassGraphic;
import org.elrito.graphic.measure.data.Contour;

/**
 * The measures of an object (MeasureInfos.measure, same indices) from its contour: the Freeman
 * chain, the pixel area and the stored parameters (centroid, central moments, convex hull area and
 * perimeter). Positions, lengths and areas go through the measurements adapter.
 */
public class BlobsStat {

	private ClassGraphic graph;
	private Contour contour;
	private MeasurementsAdapter adapter;
	/** pixel extent of the outer contour */
	private int minX, minY, maxX, maxY;
	/** moments of the object, initialized from the contour parameters on first use */
	private ClassGraphicStat stat;

	public BlobsStat(ClassGraphic graph, MeasurementsAdapter adapter) {
		this.graph = graph;
		this.contour = graph.getContour();
		this.adapter = adapter;

		int x = contour.getCoordx();
		int y = contour.getCoordy();
		minX = maxX = x;
		minY = maxY = y;
		byte[] code = contour.getCodeFreeman();
		// With no chain, the extent is the start pixel alone.
		if (code != null) {
			for (byte c : code) {
				x += ClassGraphic.DIRX[c];
				y += ClassGraphic.DIRY[c];
				minX = Math.min(minX, x);
				maxX = Math.max(maxX, x);
				minY = Math.min(minY, y);
				maxY = Math.max(maxY, y);
			}
		}
	}

	/**
	 * Values of the selected measures, in index order.
	 * 
	 * @param selected
	 *            one flag per entry of MeasureInfos.measure
	 * @param capacity
	 *            initial capacity of the list; callers append their own values after the measures
	 */
	public List<Double> getMeasures(boolean[] selected, int capacity) {
		List<Double> list = new ArrayList<Double>(capacity);
		for (int i = 0; i < selected.length; i++) {
			if (selected[i]) {
				list.add(getOneMeasure(i));
			}
		}
		return list;
	}

	/**
	 * One measure: an index of MeasureInfos.measure, or past its end the position of an additional
	 * parameter (Feret, then context, then texture values).
	 */
	public double getOneMeasure(int index) {
		if (index >= MeasureInfos.measure.length) {
			// For example, index MeasureInfos.measure.length reads the first additional value,
			// which is the first Feret diameter.
			return contour.getOneParameterFromAdditional(index - MeasureInfos.measure.length);
		}
		List<Double> param = contour.getParameters();
		double area = contour.getArea();
		// The +1 counts pixels, so a one-pixel object is 1 by 1.
		double width = maxX - minX + 1;
		double height = maxY - minY + 1;
		switch (index) {
		case 0:
			// Taking the smaller of both calibrated ends keeps the result right even when
			// calibration runs an axis the other way. Cases 1 to 3 do the same.
			return Math.min(adapter.getXCalibratedValue(minX), adapter.getXCalibratedValue(maxX));
		case 1:
			return Math.min(adapter.getYCalibratedValue(minY), adapter.getYCalibratedValue(maxY));
		case 2:
			return Math.max(adapter.getXCalibratedValue(minX), adapter.getXCalibratedValue(maxX));
		case 3:
			return Math.max(adapter.getYCalibratedValue(minY), adapter.getYCalibratedValue(maxY));
		case 4:
			return adapter.getCalibratedLength(width);
		case 5:
			return adapter.getCalibratedLength(height);
		case 6:
			// the centroid is stored relative to the bounding box origin
			return adapter.getXCalibratedValue(minX + param.get(0));
		case 7:
			return adapter.getYCalibratedValue(minY + param.get(1));
		case 8:
			return graph.getContourInBlob() == null ? 0 : graph.getContourInBlob().size();
		case 9:
			return adapter.getCalibratedArea(graph.getHolesSurface());
		case 10:
			// Parameters 9 and 10 are the convex hull area and convex hull perimeter.
			return adapter.getCalibratedArea(param.get(9));
		case 11:
			return adapter.getCalibratedLength(param.get(10));
		case 12:
			return adapter.getCalibratedArea(area);
		case 13:
			return adapter.getCalibratedLength(computePerimeter(contour.getCodeFreeman()));
		case 14:
			// diameter of the disc of the same area
			return adapter.getCalibratedLength(Math.sqrt(4 * area / Math.PI));
		case 15:
			return adapter.getCalibratedLength(getAxisLength(param, area, true));
		case 16:
			return adapter.getCalibratedLength(getAxisLength(param, area, false));
		case 17:
			return ClassGraphicStat.convertOrientationToTrigoDegree(getStat().orientationInRadian());
		case 18:
			return getStat().getU20();
		case 19:
			return getStat().getU02();
		case 20:
			return getStat().getU11();
		case 21:
		case 22:
		case 23:
		case 24:
		case 25:
		case 26:
		case 27:
			return getStat().geometric7MomentsInvariant()[index - 21];
		case 28:
		case 29:
		case 30:
		case 31:
			return getStat().affine4MomentsInvariant()[index - 28];
		case 32: {
			// 4 pi area / perimeter^2, 1 for a disc
			double perimeter = computePerimeter(contour.getCodeFreeman());
			return 4 * Math.PI * area / (perimeter * perimeter);
		}
		case 33:
			return getStat().eccentricity();
		case 34:
			// area / convex hull area
			return area / param.get(9);
		case 35:
			// convex hull perimeter / perimeter
			return param.get(10) / computePerimeter(contour.getCodeFreeman());
		case 36:
			// area / bounding box area
			return area / (width * height);
		case 37:
			return width / height;
		case 38: {
			// holes area / area including the holes
			double holes = graph.getHolesSurface();
			return holes / (area + holes);
		}
		default:
			return 0;
		}
	}

	private ClassGraphicStat getStat() {
		// Built on first use, since only the moment measures need it.
		if (stat == null) {
			stat = new ClassGraphicStat(graph, ClassGraphicStat.ADVANCED_STAT);
			stat.initialize(contour.getParameters());
		}
		return stat;
	}

	/**
	 * Axis length of the ellipse with the same area and second central moments: 4 sqrt(lambda /
	 * area), lambda being the larger or smaller eigenvalue of the moment matrix.
	 */
	private static double getAxisLength(List<Double> param, double area, boolean major) {
		double u11 = param.get(2);
		double u20 = param.get(3);
		double u02 = param.get(4);
		double delta = Math.sqrt((u20 - u02) * (u20 - u02) + 4 * u11 * u11);
		double lambda = (u20 + u02 + (major ? delta : -delta)) / 2;
		// For example, u11 0, u20 8, u02 2 and area 2 give delta 6, a major axis of 4 * sqrt(8 /
		// 2) = 8 and a minor axis of 4. The max with 0 keeps a slightly negative rounded
		// eigenvalue out of sqrt.
		return 4 * Math.sqrt(Math.max(lambda, 0) / area);
	}

	/**
	 * Computes the Feret diameters of the object for the angles 0, step, ... below 180 degrees
	 * (counter-clockwise from the x axis, y axis to the top), then their min and max, and stores
	 * them in pixels as the object's additional Feret parameters. A diameter is the width of the
	 * object's pixels projected on the direction of the angle.
	 * 
	 * @param step
	 *            angle step in degrees
	 */
	public static void computeFeretDiameter(ClassGraphic graph, int step) {
		Contour contour = graph.getContour();
		byte[] code = contour.getCodeFreeman();
		// The points are the start plus one per chain step. Without a chain only the start is
		// used.
		int nb = code == null ? 1 : code.length + 1;
		int[] xs = new int[nb];
		int[] ys = new int[nb];
		xs[0] = contour.getCoordx();
		ys[0] = contour.getCoordy();
		for (int i = 1; i < nb; i++) {
			xs[i] = xs[i - 1] + ClassGraphic.DIRX[code[i - 1]];
			ys[i] = ys[i - 1] + ClassGraphic.DIRY[code[i - 1]];
		}

		ArrayList<Double> list = new ArrayList<Double>();
		double min = Double.MAX_VALUE;
		double max = 0;
		// step must be positive. Angles stop below 180 because 180 would repeat 0.
		for (int k = 0; k < 180; k += step) {
			double cos = Math.cos(Math.toRadians(k));
			double sin = Math.sin(Math.toRadians(k));
			double pmin = Double.MAX_VALUE;
			double pmax = -Double.MAX_VALUE;
			for (int i = 0; i < nb; i++) {
				// image y axis points down
				double p = xs[i] * cos - ys[i] * sin;
				pmin = Math.min(pmin, p);
				pmax = Math.max(pmax, p);
			}
			// the extreme pixel centres plus the projected width of one pixel
			double feret = pmax - pmin + Math.abs(cos) + Math.abs(sin);
			list.add(feret);
			min = Math.min(min, feret);
			max = Math.max(max, feret);
		}
		list.add(min);
		list.add(max);
		// The diameters are stored by angle, then min and max, from index 0 of the additional
		// parameters.
		contour.overWriteAddPArameters(list, 0);
	}

	/**
	 * Length of a Freeman chain: 1 for a horizontal or vertical step, sqrt(2) for a diagonal one.
	 */
	public static double computePerimeter(byte[] freeman) {
		double perimeter = 0;
		if (freeman != null) {
			for (byte code : freeman) {
				// Even codes are horizontal or vertical steps and odd codes are diagonal: the
				// chain 0, 1, 2 gives 1 + 1.414 + 1 = 3.414.
				perimeter += (code % 2 == 0) ? 1 : Math.sqrt(2);
			}
		}
		return perimeter;
	}
}
