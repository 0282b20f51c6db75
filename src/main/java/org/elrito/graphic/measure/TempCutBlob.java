package org.elrito.graphic.measure;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

/**
 * A blob cut by tile borders while objects are extracted tile by tile: its pixel mask and bounds
 * in the image, kept until the pieces from the neighbouring tiles are merged into it. Equality is
 * identity, as the merging code looks pieces up by reference.
 */
public class TempCutBlob {

	/** the first id is the blob's own, the others are those of the pieces merged into it */
	private List<Integer> ids = new ArrayList<Integer>();
	/** column of the start pixel on the top row of the mask */
	private int relativeCoordx;
	/** mask of the blob, row by row, bound.width per row */
	private boolean[] matrix;
	private int area;
	/** bounds of the mask in the image */
	private Rectangle bound;

	/**
	 * The matrix and the bound are kept as given, not copied, so later changes made by the caller
	 * show here.
	 */
	public TempCutBlob(int id, int relativeCoordx, boolean[] matrix, int area, Rectangle bound) {
		ids.add(id);
		this.relativeCoordx = relativeCoordx;
		this.matrix = matrix;
		this.area = area;
		this.bound = bound;
	}

	/**
	 * The live list: ids added through it become part of the blob.
	 */
	public List<Integer> getIDs() {
		return ids;
	}

	/**
	 * There is no check for an id already present, so merging the same piece twice lists it twice.
	 */
	public void addMergeID(Integer id) {
		ids.add(id);
	}

	public int getArea() {
		return area;
	}

	public void setArea(int area) {
		this.area = area;
	}

	public Rectangle getBound() {
		return bound;
	}

	public void setBound(Rectangle bound) {
		this.bound = bound;
	}

	public boolean[] getMatrix() {
		return matrix;
	}

	public void setMatrix(boolean[] matrix) {
		this.matrix = matrix;
	}

	public int getRelativeCoordx() {
		return relativeCoordx;
	}

	public void setRelativeCoordx(int relativeCoordx) {
		this.relativeCoordx = relativeCoordx;
	}
}
