package org.elrito.tools;

import java.util.ArrayList;
import java.util.List;

/**
 * Length units of the calibration. Each unit knows its length in metres (the calibration ratio is
 * kept in metres per pixel) and an id, which is what the calibration data stores.
 */
public enum Unit {

	/** The image pixel: no conversion. */
	PIXEL(0, "Pixel", "pix", 1.0),

	/**
	 * METER has factor 1, so a ratio already in metres passes through unchanged.
	 */
	METER(1, "Meter", "m", 1.0),

	CENTIMETER(2, "Centimeter", "cm", 1.0e-2),

	MILLIMETER(3, "Millimeter", "mm", 1.0e-3),

	MICROMETER(4, "Micrometer", "\u00b5m", 1.0e-6),

	NANOMETER(5, "Nanometer", "nm", 1.0e-9),

	/**
	 * e.g. a pixel of 2.54E-4 m is 2.54E-4 / 0.0254 = 0.01 in.
	 */
	INCH(6, "Inch", "in", 0.0254);

	/**
	 * The calibration data stores this id, so changing the id of a unit makes stored calibrations
	 * read as another unit.
	 */
	private final int id;
	private final String fullName;
	private final String abbreviation;
	/** Length of one unit in metres. */
	private final double convFactor;

	private Unit(int id, String fullName, String abbreviation, double convFactor) {
		this.id = id;
		this.fullName = fullName;
		this.abbreviation = abbreviation;
		this.convFactor = convFactor;
	}

	/**
	 * @return the id stored in the calibration data
	 */
	public int getId() {
		return id;
	}

	public String getAbbreviation() {
		return abbreviation;
	}

	/**
	 * @return the length of one unit in metres (1 for the pixel)
	 */
	public double getConvFactor() {
		return convFactor;
	}

	/**
	 * Converts a pixel size given in metres into this unit, e.g. 2.0E-6 m per pixel is 2.0 in
	 * micrometres.
	 * 
	 * @param ratioInMeter size of one pixel in metres
	 * @return size of one pixel in this unit
	 */
	public double getConversionRatio(double ratioInMeter) {
		// For PIXEL and METER the factor is 1, so the value comes back unchanged.
		return ratioInMeter / convFactor;
	}

	/**
	 * @return the unit of this id, or null when no unit has it
	 */
	public static Unit getCurrentIdUnit(int id) {
		for (Unit unit : values()) {
			if (unit.id == id) {
				return unit;
			}
		}
		// An id stored by the calibration but unknown here gives null, which callers must handle.
		return null;
	}

	/**
	 * The units in which a known distance can be given, i.e. every unit but the pixel, wrapped so
	 * that lists show their abbreviation.
	 */
	public static List<AbbreviationUnit> getAbbreviationUnits() {
		List<AbbreviationUnit> list = new ArrayList<>();
		for (Unit unit : values()) {
			if (unit != PIXEL) {
				list.add(new AbbreviationUnit(unit));
			}
		}
		return list;
	}

	@Override
	public String toString() {
		return fullName;
	}
}
