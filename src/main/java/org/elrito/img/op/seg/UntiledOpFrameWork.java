package org.elrito.img.op.seg;

import java.util.ArrayList;
import java.util.List;

/**
 * provides tools to manage tile connection between tiles.
 * 
 * 
 */
public class UntiledOpFrameWork {

	/**
	 * Selects the connector class built by createtTileConnection; any value not listed here, INT
	 * included, gives an IntegerUntiledOpConnector.
	 */
	public final static int BINARY = 0;
	public final static int BYTE = 1;
	public final static int INT = 2;
	public final static int SHORT = 3;

	/**
	 * Stays 0, that is BINARY, when built from existing connectors.
	 */
	private int dataType;

	private AbstractUntiledOpConnector[][] tileJoint;

	/**
	 * create a FrameWork that can contains one connector for each tile
	 * 
	 * @param numXTiles
	 *            the number of tiles in x axia.
	 * @param numYTiles
	 *            the number of tiles in y axia.
	 */
	public UntiledOpFrameWork(int dataType, int numXTiles, int numYTiles) {
		super();
		this.dataType = dataType;

		// Starts with every slot null until createtTileConnection fills it.
		tileJoint = new AbstractUntiledOpConnector[numYTiles][numXTiles];

	}

	/**
	 * create a FrameWork around already existing connectors
	 */
	public UntiledOpFrameWork(AbstractUntiledOpConnector[][] tileJoint) {
		super();
		this.tileJoint = tileJoint;
	}

	/**
	 * create the specific connector for the indicate tile
	 * 
	 * @param tileIndexX
	 *            a tile index
	 * @param tileIndexY
	 *            a tile index
	 */
	public AbstractUntiledOpConnector createtTileConnection(int tileIndexX,
			int tileIndexY, int width, int height) {
		// Out-of-range indices return null without creating anything; an empty grid throws on
		// tileJoint[0].
		if (tileIndexX < 0 || tileIndexY < 0
				|| tileIndexX >= this.tileJoint[0].length
				|| tileIndexY >= this.tileJoint.length)
			return null;

		switch (this.dataType) {
		case BINARY:
			// Replaces any connector already stored at this index.
			tileJoint[tileIndexY][tileIndexX] = new BinaryUntiledOpConnector(
					width, height);
			break;
		case BYTE:
			tileJoint[tileIndexY][tileIndexX] = new ByteUntiledOpConnector(
					width, height);
			break;
		case SHORT:
			tileJoint[tileIndexY][tileIndexX] = new ShortUntiledOpConnector(
			        width, height);
			break;
		default:
    		tileJoint[tileIndexY][tileIndexX] = new IntegerUntiledOpConnector(
                    width, height);
		    break;
		}
		return tileJoint[tileIndexY][tileIndexX];
	}

	/**
	 * return the connector for a tile at a certain index. If no connection has
	 * been created considering the class that contain this method is supposed
	 * to be sub dived under the OpImage's implementation. The methid
	 * createtConnection should have been call considering the specific
	 * JAI_OperationThread
	 * 
	 * @param tileIndexX
	 *            a tile index
	 * @param tileIndexY
	 *            a tile index
	 * @return the connection between the tile or null if the tileIndex specify
	 *         for tile different of the one mention in the
	 *         AbstractUntiledOperation and a connector hasn't been created yet
	 *         by the specific class that construct the UntiledOperation.
	 */
	public AbstractUntiledOpConnector getTileConnector(int tileIndexX,
			int tileIndexY) {
		if (tileIndexX < 0 || tileIndexY < 0
				|| tileIndexX >= this.tileJoint[0].length
				|| tileIndexY >= this.tileJoint.length)
			return null;

		return this.tileJoint[tileIndexY][tileIndexX];
	}

	/**
	 * The first byte array represent the tileRight lines and the second the
	 * tileBottom lines, converted from short to byte
	 * 
	 * 
	 * @return
	 */
	public List getConvertShortToByte() {
		// The last column has no right neighbour and the last row no bottom neighbour, so the
		// arrays are one shorter on that axis; slots of null connectors stay null.
		byte[][][] tileRight = new byte[tileJoint.length][tileJoint[0].length - 1][];
		byte[][][] tileBottom = new byte[tileJoint.length - 1][tileJoint[0].length][];

		for (int y = 0; y < tileJoint.length; y++) {
			for (int x = 0; x < tileJoint[0].length; x++) {
				if (tileJoint[y][x] != null) {
					if (x < tileRight[0].length) {
						tileRight[y][x] = converShortToByte(this.tileJoint[y][x]
								.getShortRightLine());
					}
					if (y < tileBottom.length) {
						tileBottom[y][x] = converShortToByte(this.tileJoint[y][x]
								.getShortBottomLine());
					}
				}
			}
		}
		ArrayList list = new ArrayList(2);
		list.add(tileRight);
		list.add(tileBottom);

		return list;
	}

	/**
	 * The first boolean array represent the tilleRight map and the second the
	 * tileBottom map
	 * 
	 * @param map
	 *            a small map of int containing the value you want to register
	 * @return
	 */
	public List converIntToBinary(ArrayList<Integer> map) {
		// Same layout as getConvertShortToByte: right lines for all but the last column, bottom
		// lines for all but the last row.
		boolean[][][] tileRight = new boolean[tileJoint.length][tileJoint[0].length - 1][];
		boolean[][][] tileBottom = new boolean[tileJoint.length - 1][tileJoint[0].length][];

		for (int y = 0; y < tileJoint.length; y++) {
			for (int x = 0; x < tileJoint[0].length; x++) {
				if (tileJoint[y][x] != null) {
					if (x < tileRight[0].length) {
						tileRight[y][x] = converIntToBinary(tileJoint[y][x]
								.getIntRightLine(), map);
					}
					if (y < tileBottom.length) {
						tileBottom[y][x] = converIntToBinary(tileJoint[y][x]
								.getIntBottomLine(), map);
					}
				}
			}
		}
		ArrayList list = new ArrayList(2);
		list.add(tileRight);
		list.add(tileBottom);

		return list;
	}

	private byte[] converShortToByte(short[] line) {
		byte[] binaryline = new byte[line.length];
		int v;
		for (int i = 0; i < binaryline.length; i++) {
			// Scales a short down by about 41 with rounding, so 1000 gives 24; any nonzero input
			// from 1 to 20 gives 0, and results over 255 are clamped.
			v = (line[i] == 0) ? 0 : (line[i] + 20) / 41;
			// Values from 128 to 255 are stored as negative bytes, so readers must mask with 0xff.
			binaryline[i] = (v > 255) ? (byte) 255 : (byte) v;
		}
		return binaryline;
	}

	/**
	 * 
	 * @param line
	 * @param labeltoKeep
	 *            the non zero values to mark as true
	 * @return
	 */
	private boolean[] converIntToBinary(int[] line,
			ArrayList<Integer> labeltoKeep) {
		boolean[] binaryline = new boolean[line.length];
		int val;
		for (int i = 0; i < line.length; i++) {
			val = line[i];
			// Zero is never marked even if the list contains it.
			if (val != 0 && labeltoKeep.contains(val)) {
				binaryline[i] = (true);
			}
		}
		return binaryline;
	}

	public int getDataType() {
		return this.dataType;
	}
}
