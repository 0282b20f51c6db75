package org.elrito.graphic.measure;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import javax.media.jai.PlanarImage;
import javax.media.jai.ROIShape;
import javax.media.jai.iterator.RectIter;
import javax.media.jai.iterator.RectIterFactory;

import org.elrito.graphic.data.ClassGraphic;
import org.elrito.graphic.measure.data.Contour;

/**
 * Provide all statistic data from a ClassGraphic. You can compute different
 * centered or uncentered unit moments.
 */
public class ClassGraphicStat {
	/** compute only 2nd order basic geometric moments : m00,mx,my,n11,n20,n02 */
	public static final int BASIC_STAT = 0;
	/** compute on all order geometric moments : m21,m12,m30,m03 */
	public static final int ADVANCED_STAT = 1;
	private ClassGraphic graph;
	/* unit geometric moments results */
	/**
	 * <pre>
	 *          __
	 *   mij =  \   x^i * y^j * z(x,y)
	 *          /_
	 *          xy
	 * </pre>
	 */
	/** major moment */
	private double u00 = 0;
	/** barycenter x coord */
	private double mx = 0;
	/** barycenter y coord */
	private double my = 0;
	/** second moment along vertical axis */
	private double u20 = 0;
	/** second moment along horiziontal axis */
	private double u02 = 0;
	/** mixed second moment */
	private double u11 = 0;
	/** third moments */
	private double u21 = 0;
	private double u12 = 0;
	private double u30 = 0;
	private double u03 = 0;
	/** centered and normalized by uij / u00^(1+(i+j)/2) */
	private double n20 = 0;
	private double n02 = 0;
	private double n11 = 0;
	private double n21 = 0;
	private double n12 = 0;
	private double n30 = 0;
	private double n03 = 0;
	/** position list */
	private ArrayList<Integer> xpos;
	private ArrayList<Integer> ypos;
	private int mode = BASIC_STAT;

	/**
	 * Compute only data that corresponding to mode.
	 * 
	 * @param graph
	 *            the ClassGraphic from which data are extracted
	 * @param mode
	 *            see <code>BASIC_STAT | ADVANCED_STAT</code>
	 */
	public ClassGraphicStat(ClassGraphic graph, int mode) {
		this.graph = graph;
		this.mode = mode;
	}

	/**
	 * Initialize the class from a list using the statistics order below :
	 * <ol>
	 * <li>mx</li>
	 * <li>my</li>
	 * <li>u11 (2nd)</li>
	 * <li>u20 (2nd)</li>
	 * <li>u02 (2nd)</li>
	 * <li>u21 (3rd)</li>
	 * <li>u12 (3rd)</li>
	 * <li>u30 (3rd)</li>
	 * <li>u03 (3rd)</li>
	 * </ol>
	 * m00 is taken from the contour area.
	 */
	public void initialize(List<Double> param) {
		// The list needs at least 2 entries when the contour area is below 2, and 9 entries
		// otherwise. u00 always comes from the contour, never from the list.
		if (graph.getFillShape() == null)
			return;
		// Basic geometric moments
		mx = param.get(0);
		my = param.get(1);
		u00 = graph.getContour().getArea();
		if (graph.getContour().getArea() < 2)
			return;
		// second moments
		u11 = param.get(2);
		u20 = param.get(3);
		u02 = param.get(4);
		// third moments
		u21 = param.get(5);
		u12 = param.get(6);
		u30 = param.get(7);
		u03 = param.get(8);
		// find unit moments
		n11 = u11 / (u00 * u00);
		n20 = u20 / (u00 * u00);
		n02 = u02 / (u00 * u00);
		n21 = u21 / Math.pow(u00, 2.5);
		n12 = u12 / Math.pow(u00, 2.5);
		n30 = u30 / Math.pow(u00, 2.5);
		n03 = u03 / Math.pow(u00, 2.5);
	}

	/**
	 * Compute all statistic data.
	 * 
	 * @see #ADVANCED_STAT
	 * @see #BASIC_STAT
	 */
	public void initialize() {
		if (graph.getFillShape() == null)
			return;
		// ================================================================
		// find mean and unit centered moment
		xpos = new ArrayList<Integer>(graph.getSurface());
		ypos = new ArrayList<Integer>(graph.getSurface());
		addAllShapePoints();
		double x, y;
		// Basic geometric moments
		mx = this.mean(xpos);
		my = this.mean(ypos);
		u00 = xpos.size();
		// With fewer than two pixels, only mx, my and u00 are set and every other moment keeps its
		// value.
		if (xpos.size() < 2)
			return;
		if (mode == BASIC_STAT) {
			// std second centered moments
			for (int i = 0; (i < xpos.size()); i++) {
				x = (xpos.get(i)).doubleValue();
				y = (ypos.get(i)).doubleValue();
				u11 = u11 + (x - mx) * (y - my);
				u20 = u20 + (x - mx) * (x - mx);
				u02 = u02 + (y - my) * (y - my);
			}
			// Example: 4 pixels with u20 = 5 give n20 = 5 / 16.
			n11 = u11 / (u00 * u00);
			n20 = u20 / (u00 * u00);
			n02 = u02 / (u00 * u00);
		} else {
			// std and third centered moments
			for (int i = 0; (i < xpos.size()); i++) {
				x = (xpos.get(i)).doubleValue();
				y = (ypos.get(i)).doubleValue();
				// second moments
				u11 = u11 + (x - mx) * (y - my);
				u20 = u20 + (x - mx) * (x - mx);
				u02 = u02 + (y - my) * (y - my);
				// third moments
				u21 = u21 + (x - mx) * (x - mx) * (y - my);
				u12 = u12 + (x - mx) * (y - my) * (y - my);
				u30 = u30 + (x - mx) * (x - mx) * (x - mx);
				u03 = u03 + (y - my) * (y - my) * (y - my);
			}
			// find unit moments
			n11 = u11 / (u00 * u00);
			n20 = u20 / (u00 * u00);
			n02 = u02 / (u00 * u00);
			n21 = u21 / Math.pow(u00, 2.5);
			n12 = u12 / Math.pow(u00, 2.5);
			n30 = u30 / Math.pow(u00, 2.5);
			n03 = u03 / Math.pow(u00, 2.5);
		}
	}

	// =================================================================
	// DATA TOOLS
	// =================================================================
	/** return the arithmetic average */
	public double mean(double[] data) {
		if (data.length < 1)
			return 0;
		double sum = 0;
		for (double datum : data)
			sum += datum;
		return (sum / data.length);
	}

	/** return the arithmetic average */
	public double mean(int[] data) {
		if (data.length < 1)
			return 0;
		double sum = 0;
		for (int datum : data)
			sum += datum;
		return (sum / data.length);
	}

	/** return the arithmetic average */
	public double mean(List dataIteger) {
		if (dataIteger.size() < 1)
			return 0;
		// Only the first element is type-checked, so a later non-Integer element throws
		// ClassCastException.
		if (!(dataIteger.get(0) instanceof Integer))
			return 0;
		double sum = 0;
		for (Object datum : dataIteger)
			sum += ((Integer) datum).doubleValue();
		return (sum / dataIteger.size());
	}

	/**
	 * Return the main orientation of the axis of least inertie in radian from
	 * -PI/2 to PI/2.
	 * 
	 * @see #convertOrientationToTrigoDegree(double)
	 */
	public double orientationInRadian() {
		// atan2 returns -PI..PI, so halving it keeps the result in -PI/2..PI/2. When u11 is 0 and
		// u20 equals u02 (for example a square), the result is 0.
		return 0.5 * Math.atan2(2 * u11, u20 - u02);
	}

	/**
	 * Return the orientation in degrees from 0 to 180 with x axis to the right
	 * and y axis to the top.
	 * 
	 * @param tetaAngle
	 *            angle in radian as returned by {@link #orientationInRadian()}
	 */
	public static double convertOrientationToTrigoDegree(double tetaAngle) {
		double angle = Math.toDegrees(tetaAngle);
		// Negative angles flip sign and positive ones become 180 minus the angle, which turns the
		// downward image y axis upward. For example -30 gives 30, 30 gives 150, and 0 gives 180.
		if (angle < 0)
			angle = -1 * angle;
		else
			angle = 180 - angle;
		return angle;
	}

	/** return the eccentricity in [1 : +INF ] */
	public double eccentricity() {
		// The denominator is 0 when u20*u02 equals u11*u11, for instance when all pixels lie on
		// one line, so the result becomes Infinity or NaN. The same happens when every moment is
		// still 0.
		double sum = (u20 + u02 + Math.sqrt((u20 - u02) * (u20 - u02) + 4 * u11
				* u11))
				/ (u20 + u02 - Math
						.sqrt((u20 - u02) * (u20 - u02) + 4 * u11 * u11));
		return sum;
	}

	/**
	 * Return the 7 geometrics invariant moments corresponding to : <li>moment[0]
	 * (2 order)<li>moment[1] (2 order)<li>moment[2] (3 order) <li>moment[3] (3
	 * order)<li>moment[4] (3 order)<li>moment[5] (3 order)<li>moment[6] (3 order)
	 * <br>
	 * Where : << m_pq = (x-uu_x)^p * .(y-uu_y)^q .dx.dy with u_pq = m_pq / m_oo
	 * ^(1 + (p+q)/2) >>
	 */
	public double[] geometric7MomentsInvariant() {
		double[] moment = new double[7];
		// In BASIC_STAT the third-order n values stay 0, so only moment[0] and moment[1] carry
		// data.
		moment[0] = n20 + n02;
		moment[1] = (n20 - n02) * (n20 - n02) + 4 * n11 * n11;
		moment[2] = (n30 - 3 * n12) * (n30 - 3 * n12) + (3 * n21 - n03)
				* (3 * n21 - n03);
		moment[3] = (n30 + n12) * (n30 + n12) + (n21 + n03) * (n21 + n03);
		moment[4] = (n30 - 3 * n12)
				* (n30 + n12)
				* ((n30 + n12) * (n30 + n12) - 3 * (n21 + n03) * (n21 + n03))
				+ (n03 - 3 * n21)
				* (n03 + n21)
				* ((n03 + n21) * (n03 + n21) - 3 * (n12 + n30) * (n12 + n30));
		moment[5] = (n20 - n02) * ((n30 + n12) * (n30 + n12) - (n21 + n03)
				* (n21 + n03)) + 4 * n11 * (n30 + n12) * (n21 + n03);
		moment[6] = (3 * n21 - n03)
				* (n30 + n12)
				* ((n30 + n12) * (n30 + n12) - 3 * (n21 + n03) * (n21 + n03))
				- (3 * n12 - n30)
				* (n03 + n21)
				* ((n03 + n21) * (n03 + n21) - 3 * (n12 + n30) * (n12 + n30));
		return moment;
	}

	/**
	 * Return 4 affine transforms invariants. The four moments are respectively :
	 * <li>I1<li>I2<li>I3<li>I4<br>
	 * <<I1 = 1/u00^4 . (u20*u02 - u11*u11)>><br>
	 * <<I2 = 1/u00^10 . ((u30*u30*u03*u03) - (6*u30*u21*u12*u03) +
	 * (4*u30*u12*u12*u12) + (4*u21*u21*u21*u03) - (3*u21*u21*u12*u12) )>><br>
	 * <<I3 = 1/u00^7. ( u20*(u21*u03-u12*u12) - u11*(u30*u03-u21*u12) -
	 * u02*(u30*u12-u21*u21)) >><br>
	 * <<
	 * I4=1/u00^11.(u20*u20*u20*u03*u03-6*u20*u20*u11*u12*u03-6*u20*u20*u02*u21*u03
	 * +9*u20*u20*u02*u12*u12+12*u20*u11*u11*u21*u03+6*u20*u11*u02*u30*u03
	 * -18*u20*u11*u02*u21*u12 -8*u11*u11*u11*u30*u03-6*u20*u02*u02*u30*u12
	 * +9*u20*u02*u02*u21*u21+12*u11*u11*u02*u30*u12
	 * -6*u11*u02*u02*u30*u21+u02*u02*u02*u30*u30)>><br>
	 * with u_pq = m_pq / m_oo ^(1 + (p+q)/2)
	 */
	public double[] affine4MomentsInvariant() {
		double[] moment = new double[4];
		// These use the centered sums u, not n, so the powers of u00 here do the scaling.
		moment[0] = (u20 * u02 - u11 * u11) / (Math.pow(u00, (double) 4));
		moment[1] = ((u30 * u30 * u03 * u03) - (6 * u30 * u21 * u12 * u03)
				+ (4 * u30 * u12 * u12 * u12) + (4 * u21 * u21 * u21 * u03) - (3
				* u21 * u21 * u12 * u12))
				/ (Math.pow(u00, (double) 10));

		moment[2] = (u20 * (u21 * u03 - u12 * u12) - u11 * (u30 * u03 - u21
				* u12) - u02 * (u30 * u12 - u21 * u21))
				/ (Math.pow(u00, (double) 7));
		moment[3] = (u20 * u20 * u20 * u03 * u03 - 6 * u20 * u20 * u11 * u12
				* u03 - 6 * u20 * u20 * u02 * u21 * u03 + 9 * u20 * u20 * u02
				* u12 * u12 + 12 * u20 * u11 * u11 * u21 * u03 + 6 * u20 * u11
				* u02 * u30 * u03 - 18 * u20 * u11 * u02 * u21 * u12 - 8 * u11
				* u11 * u11 * u30 * u03 - 6 * u20 * u02 * u02 * u30 * u12 + 9
				* u20 * u02 * u02 * u21 * u21 + 12 * u11 * u11 * u02 * u30 * u12
				- 6 * u11 * u02 * u02 * u30 * u21 + u02 * u02 * u02 * u30 * u30)
				/ (Math.pow(u00, (double) 11));
		return moment;
	}

	public double getBarycenterX() {
		return mx;
	}

	public double getBarycentery() {
		return my;
	}

	public double getU02() {
		// These getters return the normalized n values, not the raw sums u.
		return n02;
	}

	public double getU11() {
		return n11;
	}

	public double getU20() {
		return n20;
	}

	public void dispose() {
		// Only the point lists are released, and the computed moments stay usable.
		xpos = null;
		ypos = null;
	}

	// =============================================================
	private void addAllShapePoints() {
		ROIShape roi = new ROIShape(graph.getShape());
		PlanarImage img = roi.getAsImage();
		RectIter iter = RectIterFactory.create(img, img.getBounds());
		int x = 0;
		int y = 0;
		iter.startBands();
		iter.startLines();
		while (!iter.finishedLines()) {
			iter.startPixels();
			x = 0;
			while (!iter.finishedPixels()) {
				// Only the first band is read. x and y count from the first pixel of the iterated
				// bounds, so the barycentre is relative to that corner.
				if (iter.getSample() != 0) {
					xpos.add(x);
					ypos.add(y);
				}
				x++;
				iter.nextPixel();
			}
			y++;
			iter.nextLine();
		}
	}

	/**
	 * Return the shape of the graph into a binary map.
	 * 
	 * @return the binary map in the image coordinate (from the upper-left corner
	 *         to the lower right corner) or null if the graph has no fill shape
	 */
	public boolean[] recreateMatrixFromContour() {
		if (graph.getFillShape() == null)
			return null;

		Rectangle bounds = graph.getBounds();
		bounds.height += 1;
		bounds.width += 1; // add some border
		// fill the contour as an extra border
		Contour contour = graph.getContour();
		// Hole coordinates below add 1 to match the one-cell border that countBlobSize skips on
		// every side.
		byte[][] matrix = contour.dilate(1);
		// mark blob pixels == 1
		markInsideBlob(matrix, 1, 0);
		// mark hole == 2
		List<Contour> contourInBlob = graph.getContourInBlob();
		if (contourInBlob != null) {
			for (Contour hole : contourInBlob) {
				int xdir = hole.getCoordx() - bounds.x + 1;
				int ydir = hole.getCoordy() - bounds.y + 1;
				// The hole outline is painted 2 first, because growingHole stops only at cells
				// equal to its limit. An outline that is not closed lets the fill leak over blob
				// cells as well.
				matrix[ydir][xdir] = 2; // start point
				if (hole.getCodeFreeman() != null) {
					byte[] code = (hole.getCodeFreeman());
					for (int path : code) {
						xdir += ClassGraphic.DIRX[path];
						ydir += ClassGraphic.DIRY[path];
						matrix[ydir][xdir] = 2;
					}
					// The walk restarts from the start point. The fill seeds one row below it,
					// then the outline is repainted 1 so border pixels of the hole still count as
					// blob.
					xdir = hole.getCoordx() - bounds.x + 1;
					ydir = hole.getCoordy() - bounds.y + 1;
					// paint the hole as a blob with marker 2
					growingHole(xdir, ydir + 1, matrix, 2);
					// mark the hole border with the marker 1
					for (int path : code) {
						xdir += ClassGraphic.DIRX[path];
						ydir += ClassGraphic.DIRY[path];
						matrix[ydir][xdir] = 1;
					}
				}
			}
		}
		// transfer data
		boolean[] tab = new boolean[(matrix.length - 2) * (matrix[0].length - 2)];
		int size = countBlobSize(matrix, 1, tab);
		if (size != contour.getArea())
			System.out.println("blob :" + contour.getArea() + " " + size);
		return tab;
	}

	/**
	 * Go through the binary map make the frontier pixels to be set to the same
	 * value as the interior pixels. A pixel is filled with pos if its left
	 * neighbour has the value pos and its own value is nextPos.
	 * 
	 * @param blob
	 *            map in the image coordinate (upper left corner, down to the right
	 *            corner)
	 * @param pos
	 *            the pixel's value within the blob
	 * @param nextPos
	 *            the pixel's value to be changed to pos.
	 */
	private void markInsideBlob(byte[][] blob, int pos, int nextPos) {
		for (int j = 0; j < blob.length; j++) {
			for (int i = 1; i < blob[0].length; i++) {
				// Rows are scanned left to right, so a run of nextPos cells after a pos cell
				// becomes pos until another value is met. Column 0 is never changed.
				if (blob[j][i - 1] == pos && blob[j][i] == nextPos) {
					blob[j][i] = (byte) pos; // fill the frontier
				}
			}
		}
	}

	/**
	 * Return the size of a contour enclosed in a blob and fill the binary map
	 * components of val.
	 * 
	 * @param blob
	 *            the map of the blob, contour set to val and 0 elsewhere.
	 * @param val
	 *            the value to processed
	 * @param tab
	 *            the binary result.
	 * @return size of val component.
	 */
	private int countBlobSize(byte[][] blob, int val, boolean[] tab) {
		int width = blob[0].length - 2;
		int size = 0;
		for (int j = 1; j < blob.length - 1; j++) {
			for (int i = 1; i < blob[0].length - 1; i++) {
				if (blob[j][i] == val) {
					// Example: with width 5, cell j=2, i=3 goes to index 1*5 + 2 = 7.
					tab[(j - 1) * width + i - 1] = true;
					size++;
				}
			}
		}
		return size;
	}

	/**
	 * Flood fill from (i, j) until pixels already set to limit are reached.
	 * 
	 * @param i
	 * @param j
	 * @param blob
	 * @param limit
	 *            the value to fill
	 * @return size of hole
	 */
	private int growingHole(int i, int j, byte[][] blob, int limit) {
		Stack<Integer[]> stack = new Stack<Integer[]>();
		int size = 1;
		Integer[] pos = null;
		int x = 0, y = 0;
		int dwidth = blob[0].length, dheight = blob.length;
		// This is a 4-connected fill. Each cell is marked before it is pushed, so it is pushed at
		// most once, and size counts the seed plus every newly marked cell.
		blob[j][i] = (byte) limit;
		pos = new Integer[2];
		pos[0] = i;
		pos[1] = j;
		stack.push(pos);
		int xp = 0, yp = 0;
		while (!stack.empty()) {
			pos = stack.pop();
			x = pos[0];
			y = pos[1];
			// North direction
			xp = x;
			yp = y - 1;
			// The bounds test keeps the fill inside the matrix, even when the seed lies next to
			// its edge.
			if (xp >= 0 && xp < dwidth && yp >= 0 && yp < dheight) {
				if (blob[yp][xp] != limit) {
					size++;
					blob[yp][xp] = (byte) limit;
					pos = new Integer[2];
					pos[0] = xp;
					pos[1] = yp;
					stack.push(pos);
				}
			}
			// South direction
			xp = x;
			yp = y + 1;
			if (xp >= 0 && xp < dwidth && yp >= 0 && yp < dheight) {
				if (blob[yp][xp] != limit) {
					size++;
					blob[yp][xp] = (byte) limit;
					pos = new Integer[2];
					pos[0] = xp;
					pos[1] = yp;
					stack.push(pos);
				}
			}
			// East direction
			xp = x + 1;
			yp = y;
			if (xp >= 0 && xp < dwidth && yp >= 0 && yp < dheight) {
				if (blob[yp][xp] != limit) {
					size++;
					blob[yp][xp] = (byte) limit;
					pos = new Integer[2];
					pos[0] = xp;
					pos[1] = yp;
					stack.push(pos);
				}
			}
			// West direction
			xp = x - 1;
			yp = y;
			if (xp >= 0 && xp < dwidth && yp >= 0 && yp < dheight) {
				if (blob[yp][xp] != limit) {
					size++;
					blob[yp][xp] = (byte) limit;
					pos = new Integer[2];
					pos[0] = xp;
					pos[1] = yp;
					stack.push(pos);
				}
			}
		}
		return size;
	}
}
