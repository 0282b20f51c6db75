package org.elrito.graphic.measure;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.PathIterator;
import java.awt.image.BufferedImage;
import java.awt.image.Raster;
import java.util.ArrayList;
import java.util.List;

import javax.media.jai.ROIShape;

import org.elrito.tools.JMVUtils;

/**
 * Measures of a 2D drawing (rectangle, circle, polygon, freehand area). The pixel (x, y) covers the
 * square from (x, y) to (x + 1, y + 1) and belongs to the drawing when its centre lies inside the
 * shape. The area counts these pixels; the box, centroid and moments are those of these pixels, in
 * pixel positions like the objects' measures; the perimeter is the length of the outline.
 */
public class Measure2DAnalyse {

	/**
	 * Display names for each measure; index i here matches selected[i] in getAnalyse, so labels and
	 * values line up only while both keep this order.
	 */
	public static final String[] measurList = { "Centroid X", "Centroid Y", "Box X min", "Box Y min",
			"Area", "Perimeter", "Box X width", "Box Y height", "Equivalent diameter", "Circularity",
			"Orientation (degrees)", "Eccentricity", "Color (RGB)" };

	/**
	 * Indices into measurList of the centroid and the box origin.
	 */
	public static final int[] positionParameters = { 0, 1, 2, 3 };

	/**
	 * Indices into measurList of the sizes, shape ratios and colour.
	 */
	public static final int[] basicParameters = { 4, 5, 6, 7, 8, 9, 10, 11, 12 };

	/** rows rendered at once, so that a large zone needs no image of its full size */
	private static final int STRIP_PIXELS = 1 << 22;

	private MeasurementsAdapter adapter;
	private Color paint;
	/** pixel extent */
	private int minX, minY, maxX = -1, maxY = -1;
	/** number of pixels */
	private double area;
	private double perimeter;
	/** centroid of the pixels */
	private double mx;
	private double my;
	/** second central moments of the pixels */
	private double u20;
	private double u02;
	private double u11;

	/**
	 * @param paint
	 *            colour of the drawing, or null for a zone
	 */
	public Measure2DAnalyse(Shape fill, MeasurementsAdapter adapter, Color paint) {
		this.adapter = adapter;
		this.paint = paint;
		countPixels(fill);
		perimeter = getOutlineLength(fill);
	}

	private void countPixels(Shape fill) {
		Rectangle box = fill.getBounds();
		if (box.width <= 0 || box.height <= 0) {
			return;
		}
		// Strips hold about 1 << 22 = 4194304 pixels. A width of 1000 gives strips of 4194 rows,
		// and a width above that limit still gives one row per strip.
		int stripHeight = Math.max(1, Math.min(box.height, STRIP_PIXELS / box.width));
		// sums relative to the box origin
		double sx = 0, sy = 0, sxx = 0, syy = 0, sxy = 0;
		// Starting bounds lie outside the box, so the first pixel found replaces them.
		int firstI = box.width, firstJ = box.height, lastI = -1, lastJ = -1;
		for (int top = 0; top < box.height; top += stripHeight) {
			int rows = Math.min(stripHeight, box.height - top);
			boolean[] pixels = getPixels(fill, box.x, box.y + top, box.width, rows);
			for (int j = 0; j < rows; j++) {
				// x and y are relative to the box origin, so the sums stay small for a zone far
				// from the image origin.
				double y = top + j;
				for (int i = 0; i < box.width; i++) {
					if (pixels[j * box.width + i]) {
						double x = i;
						area++;
						firstI = Math.min(firstI, i);
						lastI = Math.max(lastI, i);
						firstJ = Math.min(firstJ, top + j);
						lastJ = Math.max(lastJ, top + j);
						sx += x;
						sy += y;
						sxx += x * x;
						syy += y * y;
						sxy += x * y;
					}
				}
			}
		}
		if (area > 0) {
			double cx = sx / area;
			double cy = sy / area;
			// Central moments from the raw sums, u20 = sxx - n * cx^2. Pixels at x = 0, 1, 2 give
			// sxx = 5, n = 3, cx = 1, so u20 = 2.
			u20 = sxx - area * cx * cx;
			u02 = syy - area * cy * cy;
			u11 = sxy - area * cx * cy;
			// Moments do not depend on translation, so only the centroid and the box are shifted
			// back to image positions.
			mx = box.x + cx;
			my = box.y + cy;
			minX = box.x + firstI;
			maxX = box.x + lastI;
			minY = box.y + firstJ;
			maxY = box.y + lastJ;
		}
	}

	/**
	 * The pixels of a drawing in the box (x, y, width, height), row by row: those whose centre is
	 * inside the shape.
	 */
	static boolean[] getPixels(Shape fill, int x, int y, int width, int height) {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_BYTE_GRAY);
		Graphics2D g = image.createGraphics();
		// Without antialiasing, only 0, the gray value and 255 appear, which the test on the
		// raster relies on.
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
		g.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_PURE);
		// The box origin becomes pixel (0, 0) of the strip image.
		g.translate(-x, -y);
		g.setColor(Color.white);
		g.fill(fill);
		// the fill is only near the exact shape (its curves are flattened coarsely): the pixels
		// along the outline are tested one by one
		g.setColor(Color.gray);
		// Gray is drawn after white, so every pixel within the 3-pixel outline band is retested,
		// even inside the fill.
		g.setStroke(new BasicStroke(3));
		g.draw(fill);
		g.dispose();

		boolean[] pixels = new boolean[width * height];
		Raster raster = image.getRaster();
		for (int j = 0; j < height; j++) {
			for (int i = 0; i < width; i++) {
				int v = raster.getSample(i, j, 0);
				// && binds before ||: a white pixel counts, a gray one counts when its centre is
				// inside the shape, and a black one never counts.
				pixels[j * width + i] = v == 255 || v != 0 && fill.contains(x + i + 0.5, y + j + 0.5);
			}
		}
		return pixels;
	}

	/**
	 * The region of the pixels of a drawing, for its histogram: those whose centre is inside the
	 * shape.
	 */
	public static ROIShape createROI(Shape fill) {
		return new ROIShape(fill) {
			@Override
			public boolean contains(int x, int y) {
				// This uses the same centre test as getPixels, so the histogram uses the pixels
				// that the area counts.
				return fill.contains(x + 0.5, y + 0.5);
			}
		};
	}

	private static double getOutlineLength(Shape fill) {
		double length = 0;
		double[] coords = new double[6];
		double startX = 0, startY = 0, lastX = 0, lastY = 0;
		// Curves are flattened within 0.01 pixel, finer than the 1D measures, for the outline
		// length.
		for (PathIterator it = fill.getPathIterator(null, 0.01); !it.isDone(); it.next()) {
			int type = it.currentSegment(coords);
			if (type == PathIterator.SEG_MOVETO) {
				startX = lastX = coords[0];
				startY = lastY = coords[1];
			} else if (type == PathIterator.SEG_LINETO) {
				length += Math.hypot(coords[0] - lastX, coords[1] - lastY);
				lastX = coords[0];
				lastY = coords[1];
			} else if (type == PathIterator.SEG_CLOSE) {
				length += Math.hypot(startX - lastX, startY - lastY);
				lastX = startX;
				lastY = startY;
			}
		}
		return length;
	}

	/**
	 * selected needs 13 entries. Values are added in measurList order; the area (index 4) is the
	 * number of pixels converted by the adapter.
	 * 
	 * @param capacity
	 *            initial capacity of the list; callers append their own values after the measures
	 */
	public List getAnalyse(boolean[] selected, int capacity) {
		ArrayList values = new ArrayList(capacity);
		if (selected[0]) {
			values.add(adapter.getXCalibratedValue(mx));
		}
		if (selected[1]) {
			values.add(adapter.getYCalibratedValue(my));
		}
		if (selected[2]) {
			values.add(Math.min(adapter.getXCalibratedValue(minX), adapter.getXCalibratedValue(maxX)));
		}
		if (selected[3]) {
			// with the y axis up, the lowest value is at the bottom of the box
			values.add(Math.min(adapter.getYCalibratedValue(minY), adapter.getYCalibratedValue(maxY)));
		}
		if (selected[4]) {
			values.add(adapter.getCalibratedArea(area));
		}
		if (selected[5]) {
			values.add(adapter.getCalibratedLength(perimeter));
		}
		if (selected[6]) {
			// The width and height count pixels inclusively: minX 3 and maxX 5 give 3. With no
			// pixel, minX 0 and maxX -1 give 0.
			values.add(adapter.getCalibratedLength(maxX - minX + 1));
		}
		if (selected[7]) {
			values.add(adapter.getCalibratedLength(maxY - minY + 1));
		}
		// An area of 100 pixels gives a diameter of about 11.28 pixels before calibration.
		if (selected[8]) {
			// diameter of the disc of the same area
			values.add(adapter.getCalibratedLength(Math.sqrt(4 * area / Math.PI)));
		}
		// With no pixel and no outline, this is 0 / 0 and gives NaN.
		if (selected[9]) {
			// 4 pi area / perimeter^2, 1 for a disc
			values.add(4 * Math.PI * area / (perimeter * perimeter));
		}
		if (selected[10]) {
			// This is the principal axis angle of the pixel moments, converted to degrees by
			// ClassGraphicStat.
			values.add(ClassGraphicStat.convertOrientationToTrigoDegree(0.5 * Math.atan2(2 * u11, u20 - u02)));
		}
		if (selected[11]) {
			// ratio of the principal moments of inertia, as ClassGraphicStat.eccentricity
			double delta = Math.sqrt((u20 - u02) * (u20 - u02) + 4 * u11 * u11);
			// For a disc, u20 = u02 and u11 = 0, so delta is 0 and the ratio is 1. For pixels on
			// one line, the denominator is 0.
			values.add((u20 + u02 + delta) / (u20 + u02 - delta));
		}
		if (selected[12]) {
			// A zone gives an empty string, so the column still holds one value.
			values.add(paint == null ? "" : JMVUtils.getValueRGBasText2(paint));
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
