package org.elrito.graphic.measure;

import org.elrito.img.op.seg.Chain;
import org.elrito.img.op.seg.PolygonalPoint;

/**
 * Shape statistics of a closed polygon (the vertices of an approximated contour), from its area
 * and its second moments integrated over the polygon with Green's theorem.
 */
public class PolygonStat {

	private double area;
	/** second central moments */
	private double u20;
	private double u02;
	private double u11;

	public PolygonStat(Chain chain) {
		double a = 0, sx = 0, sy = 0, sxx = 0, syy = 0, sxy = 0;
		int n = chain.size();
		for (int i = 0; i < n; i++) {
			PolygonalPoint p = chain.get(i);
			// The modulo joins the last vertex back to the first, which closes the polygon. An
			// empty chain leaves every sum at 0, and the centroid and moments are then NaN.
			PolygonalPoint q = chain.get((i + 1) % n);
			double x0 = p.x, y0 = p.y, x1 = q.x, y1 = q.y;
			// Twice the signed area of the triangle (origin, p, q). For the unit square (0,0),
			// (1,0), (1,1), (0,1) the values are 0, 1, 1, 0, so a is 1 after the halving.
			double c = x0 * y1 - x1 * y0;
			a += c;
			sx += (x0 + x1) * c;
			sy += (y0 + y1) * c;
			sxx += (x0 * x0 + x0 * x1 + x1 * x1) * c;
			syy += (y0 * y0 + y0 * y1 + y1 * y1) * c;
			sxy += (x0 * y1 + 2 * x0 * y0 + 2 * x1 * y1 + x1 * y0) * c;
		}
		a /= 2;
		// The sums are signed by the direction of the vertices; the moments are made positive.
		double sign = a < 0 ? -1 : 1;
		area = a * sign;
		// The signed a cancels the sign of sx, so the centroid is the same for either vertex
		// order.
		double mx = sx / (6 * a);
		double my = sy / (6 * a);
		// Moment about the origin, moved to the centroid by subtracting the area times the squared
		// offset.
		u20 = sxx * sign / 12 - area * mx * mx;
		u02 = syy * sign / 12 - area * my * my;
		u11 = sxy * sign / 24 - area * mx * my;
	}

	/**
	 * Ratio of the larger to the smaller principal moment of inertia, from 1 (no elongation) to
	 * infinity, with the formula of ClassGraphicStat.eccentricity.
	 */
	public double eccentricity() {
		double delta = Math.sqrt((u20 - u02) * (u20 - u02) + 4 * u11 * u11);
		return (u20 + u02 + delta) / (u20 + u02 - delta);
	}

	/**
	 * Ratio of the polygon area to the area of the ellipse with the same second moments: 1 for an
	 * ellipse, lower the more the shape departs from its equivalent ellipse (about 0.95 for a
	 * rectangle).
	 */
	public double getEllipticity() {
		return area * area / (4 * Math.PI * Math.sqrt(u20 * u02 - u11 * u11));
	}

	/**
	 * Length of the major axis of the ellipse with the same area and second moments.
	 */
	public double getLength() {
		double delta = Math.sqrt((u20 - u02) * (u20 - u02) + 4 * u11 * u11);
		return 4 * Math.sqrt((u20 + u02 + delta) / 2 / area);
	}
}
