package org.elrito;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * File chooser filters of the program's file types. Each setter replaces the chooser's filters
 * and selects the first one. The flag of the setters that take one is true for an open dialog,
 * which then also offers "All Files"; a save dialog offers only the file type it writes.
 */
public class FileFormatFilter {

	private static final FileFilter PROJECT = new FileNameExtensionFilter("Projects (*.jmv)", "jmv");
	/**
	 * Also accepts .jpeg and .tiff, which the description does not list.
	 */
	private static final FileFilter IMAGE = new FileNameExtensionFilter(
			"Images (*.png, *.jpg, *.bmp, *.gif, *.tif)", "png", "jpg", "jpeg", "bmp", "gif", "tif", "tiff");
	private static final FileFilter PNG = new FileNameExtensionFilter("PNG Images (*.png)", "png");
	/**
	 * FileNameExtensionFilter compares extensions without regard to case, so .TIF matches too.
	 */
	private static final FileFilter TIFF = new FileNameExtensionFilter("TIFF Images (*.tif)", "tif", "tiff");
	private static final FileFilter SVG = new FileNameExtensionFilter("SVG Drawings (*.svg)", "svg");
	private static final FileFilter CALIBRATION = new FileNameExtensionFilter("Calibrations (*.cal)", "cal");
	private static final FileFilter CLASS_LIST = new FileNameExtensionFilter("Class Lists (*.pcl)", "pcl");
	private static final FileFilter DESCRIPTION_LIST = new FileNameExtensionFilter("Descriptions (*.gdl)", "gdl");
	private static final FileFilter LEARNING = new FileNameExtensionFilter("Learning Files (*.lrn)", "lrn");
	private static final FileFilter CSV = new FileNameExtensionFilter("CSV Files (*.csv)", "csv");
	private static final FileFilter TXT = new FileNameExtensionFilter("Text Files (*.txt)", "txt");
	private static final FileFilter XML = new FileNameExtensionFilter("XML Files (*.xml)", "xml");

	private FileFormatFilter() {
	}

	private static void setFilters(JFileChooser fc, boolean open, FileFilter... filters) {
		// Cleared first, since one chooser may be reused for several file types.
		fc.resetChoosableFileFilters();
		fc.setAcceptAllFileFilterUsed(open);
		for (FileFilter filter : filters) {
			fc.addChoosableFileFilter(filter);
		}
		// The first filter is preselected; at least one must be passed, or filters[0] throws
		// ArrayIndexOutOfBoundsException.
		fc.setFileFilter(filters[0]);
	}

	public static void setProjectFilters(JFileChooser fc, boolean open) {
		setFilters(fc, open, PROJECT);
	}

	/**
	 * The image formats the program reads.
	 */
	public static void setImageDecodeFilters(JFileChooser fc) {
		// Always an open dialog, so "All Files" is offered along with the image types.
		setFilters(fc, true, IMAGE);
	}

	/**
	 * The formats a project view is exported to as an image.
	 */
	public static void setImageEncodeFilters(JFileChooser fc) {
		// A save dialog with no "All Files" entry; PNG, the first, is preselected.
		setFilters(fc, false, PNG, TIFF);
	}

	public static void setPngFilters(JFileChooser fc, boolean open) {
		setFilters(fc, open, PNG);
	}

	public static void setTIFFFilters(JFileChooser fc, boolean open) {
		setFilters(fc, open, TIFF);
	}

	public static void setSVGFilters(JFileChooser fc, boolean open) {
		setFilters(fc, open, SVG);
	}

	public static void setCalibrationFilters(JFileChooser fc, boolean open) {
		setFilters(fc, open, CALIBRATION);
	}

	public static void setComponentListFilters(JFileChooser fc, boolean open) {
		setFilters(fc, open, CLASS_LIST);
	}

	public static void setG_DescriptionListFilters(JFileChooser fc, boolean open) {
		setFilters(fc, open, DESCRIPTION_LIST);
	}

	public static void setLearningListFilters(JFileChooser fc, boolean open) {
		setFilters(fc, open, LEARNING);
	}

	/**
	 * The table export formats; the writer is chosen by the extension of the file name.
	 */
	public static void setExportDataFilters(JFileChooser fc) {
		// Saving only, with no "All Files" entry; CSV, the first, is preselected.
		setFilters(fc, false, CSV, TXT, XML);
	}

	public static void setTXTFilters(JFileChooser fc, boolean open) {
		setFilters(fc, open, TXT);
	}
}
