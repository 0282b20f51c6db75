package org.elrito.graphic.measure;

/**
 * The calibration applied to a measure: positions are shifted by the image origin (offset), the y
 * axis may point up, and values are scaled by the calibration ratio into the output unit.
 * Positions follow ImageGridOffsetDialog's conversion of a pixel to the shifted origin.
 */
public class MeasurementsAdapter {

	/** size of one pixel in the output unit */
	private double calibRatio;
	/** positions stay in pixels (shifted origin only), lengths and areas are calibrated */
	private boolean keepPosInPixels;
	private int offsetX;
	private int offsetY;
	private boolean upYaxis;
	private int imageHeight;
	private String unit;

	/**
	 * @param calibRatio
	 *            size of one pixel in the output unit
	 * @param keepPosInPixels
	 *            positions are given in pixels, not in the output unit
	 * @param offsetX
	 *            x offset of the image origin in pixels
	 * @param offsetY
	 *            y offset of the image origin in pixels
	 * @param upYaxis
	 *            the y axis points to the top of the image
	 * @param imageHeight
	 *            height of the image in pixels, used to turn the y axis up
	 * @param unit
	 *            abbreviation of the output unit
	 */
	public MeasurementsAdapter(double calibRatio, boolean keepPosInPixels, int offsetX, int offsetY,
			boolean upYaxis, int imageHeight, String unit) {
		this.calibRatio = calibRatio;
		this.keepPosInPixels = keepPosInPixels;
		this.offsetX = offsetX;
		this.offsetY = offsetY;
		this.upYaxis = upYaxis;
		this.imageHeight = imageHeight;
		this.unit = unit;
	}

	/**
	 * Image x position to the shifted origin, then to the output unit unless positions are kept in
	 * pixels.
	 */
	public double getXCalibratedValue(double x) {
		double val = x + offsetX;
		// The offset applies even when positions are kept in pixels.
		return keepPosInPixels ? val : val * calibRatio;
	}

	/**
	 * Image y position to the shifted origin, counted from the bottom row when the y axis points
	 * up, then to the output unit unless positions are kept in pixels.
	 */
	public double getYCalibratedValue(double y) {
		// The flip comes before the offset, so offsetY counts along the upward axis. With
		// imageHeight 100, row 0 becomes 99 and row 99 becomes 0.
		double val = upYaxis ? imageHeight - 1 - y : y;
		val += offsetY;
		return keepPosInPixels ? val : val * calibRatio;
	}

	/**
	 * A length in pixels (width, distance, perimeter) in the output unit; origin and axis direction
	 * do not apply.
	 */
	public double getCalibratedLength(double length) {
		// The offset, the flip and keepPosInPixels never apply to lengths.
		return length * calibRatio;
	}

	/**
	 * An area in square pixels in the square output unit.
	 */
	public double getCalibratedArea(double area) {
		// The area is scaled by the ratio squared. A ratio of 0.5 turns 100 pixels into 25.
		return area * calibRatio * calibRatio;
	}
}
