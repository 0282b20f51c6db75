package org.elrito.img.op.seg;

import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;

import org.elrito.graphic.measure.TempCutBlob;

/**
 * It manage all TileConnectors of the image in order to optimize the access to
 * it.
 * 
 * 
 */
public class TileConnectorManager {

	/**
	 * Indexed [row][column], that is [y][x], with one connector per 512x512 tile.
	 */
	private TileConnector[][] tileJoint;

	public TileConnectorManager(int numXTiles, int numYTiles) {
		super();
		tileJoint = new TileConnector[numYTiles][numXTiles];
		for (int y = 0; y < numYTiles; y++)
			for (int x = 0; x < numXTiles; x++)
				tileJoint[y][x] = new TileConnector();
	}

	/**
	 * Return the TileConnector for a specific point
	 * 
	 * @param realCoord
	 * @return the connector TileConnector for the point
	 */
	public TileConnector getTileConnector(Point realCoord) {
		// Integer division maps a pixel coordinate to its tile, so x = 1030 gives column 2;
		// negative or out-of-image points throw ArrayIndexOutOfBoundsException.
		return tileJoint[realCoord.y / 512][realCoord.x / 512];
	}

	/**
	 * Collects each distinct blob once across all tiles and empties every connector's lists, so a
	 * second call returns only blobs added since.
	 */
	public ArrayList<TempCutBlob> getAllTempCutBlobToDisplay() {
		ArrayList<TempCutBlob> cutBlobs = new ArrayList<TempCutBlob>();
		TileConnector[] tileConnectors;
		TileConnector tileConnector;
		int listSize;
		int numXTiles;
		int numYTiles = tileJoint.length;
		if (numYTiles == 0)
			return cutBlobs;
		else
			numXTiles = tileJoint[0].length;

		for (int y = 0; y < tileJoint.length; y++) {
			tileConnectors = tileJoint[y];
			for (int x = 0; x < numXTiles; x++) {
				tileConnector = tileConnectors[x];
				listSize = tileConnector.getTBottom().size();
				for (int i = 0; i < listSize; i++) {
					TempCutBlob blob = tileConnector.getTBottom().get(i);
					if (!cutBlobs.contains(blob)) {
						cutBlobs.add(blob);
					}
				}
				// Cleared only after copying, because removing while iterating by index would skip
				// elements.
				tileConnector.getTBottom().removeAllElements();
				listSize = tileConnector.getTRight().size();
				for (int i = 0; i < listSize; i++) {
					TempCutBlob blob = tileConnector.getTRight().get(i);
					if (!cutBlobs.contains(blob)) {
						cutBlobs.add(blob);
					}
				}
				tileConnector.getTRight().removeAllElements();
			}
		}
		return cutBlobs;
	}

	/**
	 * replace one cutblob with another in all tileConnector this method is
	 * usefull for display cutblob only that represent the biggest portion
	 * inside the tile
	 * 
	 * @param blobToDelete
	 * @param blobToref
	 */
	public void removeCutBlob(TempCutBlob blobToDelete, TempCutBlob blobToref) {
		if (tileJoint.length < 1) return;
		Rectangle bound = blobToDelete.getBound();
		// Tile span of the bound: x = 500, width = 30 covers pixels 500 to 529, giving tiles 0 to
		// 1.
		int startXTile = bound.x / 512;
		int startYTile = bound.y / 512;
		int endXTile = (bound.x + bound.width - 1) / 512;
		int endYTile = (bound.y + bound.height - 1) / 512;

		// Turned into exclusive ends for the loops below.
		endXTile++;
		endYTile++;

		// A bound that reaches beyond the grid is ignored entirely rather than clipped.
		if (endYTile > tileJoint.length || endXTile > tileJoint[0].length) return;

		for (int y = startYTile; y < endYTile; y++) {
			for (int x = startXTile; x < endXTile; x++) {
				TileConnector tileConnector = tileJoint[y][x];
				// The replacement is added only where the old blob was present, and the add skips
				// duplicates.
				if (tileConnector.getTBottom().removeElement(blobToDelete)) {
					tileConnector.addTBottomCutBlob(blobToref);
				}
				if (tileConnector.getTRight().removeElement(blobToDelete)) {
					tileConnector.addTRightCutBlob(blobToref);
				}
			}
		}

	}
	
	public TileConnector getTileConnector(int tileIndexX, int tileIndexY) {
		// Out-of-range indices give null instead of throwing.
		if (tileIndexX < 0 || tileIndexY < 0 || tileIndexX >= this.tileJoint[0].length || tileIndexY >= this.tileJoint.length)
			return null;
		return this.tileJoint[tileIndexY][tileIndexX];
	}
}
