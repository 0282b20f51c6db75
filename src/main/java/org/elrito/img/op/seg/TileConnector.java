package org.elrito.img.op.seg;

import java.util.Vector;

import org.elrito.graphic.measure.TempCutBlob;

/**
 * this class is used to store the result common for the 2 tiles that are
 * adjacents.
 * 
 * 
 */
public class TileConnector {

	// the line at the bottom of the tile
	private int[] bottom;

	// the line at the right side of the tile
	private int[] right;
	
	/**
	 * Each list holds a blob at most once, as the add methods check contains before adding.
	 */
	private Vector<TempCutBlob> tRight = new Vector<TempCutBlob>();
	private Vector<TempCutBlob> tBottom = new Vector<TempCutBlob>();

	public TileConnector() {
		// Both border lines hold 512 entries, matching the 512-pixel tile size used by
		// TileConnectorManager.
		bottom = new int[512];
		right = new int[512];
	}

	public int[] getBottom() {
		return bottom;
	}

	public int[] getRight() {
		return right;
	}

	public Vector<TempCutBlob> getTBottom() {
		return tBottom;
	}
	public Vector<TempCutBlob> getTRight() {
		return tRight;
	}
	
	public synchronized void addTRightCutBlob(TempCutBlob blob){
		if (tRight.contains(blob)) return;
		else tRight.add(blob);
	}
	public synchronized void addTBottomCutBlob(TempCutBlob blob){
		if (tBottom.contains(blob)) return;
		else tBottom.add(blob);
	}
	
	/**
	 * Scans from the newest blob back, so when several blobs carry the ID the most recently added
	 * one is returned; null when none does.
	 */
	public synchronized TempCutBlob getTRightCutBlob(int ID) {
		TempCutBlob blob;
		for (int i = tRight.size() - 1; i >= 0; i--) {
		    blob = tRight.get(i);
			for (int j = 0; j < blob.getIDs().size(); j++) {
				if (((Integer)blob.getIDs().get(j)).intValue() == ID) {
					return blob;
				}
			}
		}
		return null;
	}
	public synchronized TempCutBlob getTBottomCutBlob(int ID) {
		TempCutBlob blob;
		for (int i = tBottom.size() - 1; i >= 0; i--) {
		    blob = tBottom.get(i);
			for (int j = 0; j < blob.getIDs().size(); j++) {
				if (((Integer)blob.getIDs().get(j)).intValue() == ID) {
					return blob;
				}
			}
		}
		return null;
	}
}
