package org.elrito.tools;

import java.awt.Polygon;

/**
 * Polygon with a fixed number of vertices that are set by index, in any order. CutPoint builds its
 * search area with it.
 */
public class SearchPolygon extends Polygon {

	/**
	 * Creates a polygon of nbPoints vertices, all at (0,0) until they are set.
	 *
	 * @param nbPoints number of vertices
	 */
	public SearchPolygon(int nbPoints) {
		// npoints is nbPoints from the start, so vertices not yet set count as (0,0) in contains
		// and getBounds.
		super(new int[nbPoints], new int[nbPoints], nbPoints);
	}

	/**
	 * Sets the vertex at index.
	 *
	 * @param x
	 * @param y
	 * @param index from 0 to the number of vertices - 1
	 */
	public void addPoint(int x, int y, int index) {
		// index must lie in 0..nbPoints-1; any other index throws ArrayIndexOutOfBoundsException.
		xpoints[index] = x;
		ypoints[index] = y;
		// The bounds cached by Polygon no longer match the vertices.
		invalidate();
	}
}
