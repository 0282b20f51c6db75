/*
 * Finds the 8-connected groups of non-zero pixels in a byte binary image, one tile at a time, and
 * turns each group into a ClassGraphic with a chain-coded outer contour, its area, hole contours
 * or filled-hole area, and moment statistics. For each tile, computeTile first runs chain8 to
 * trace a group's boundary and set boxInTile, then growingBlobSize to fill a mask of that box,
 * then either finishes the group or records it as a TempCutBlob. A group that touches an edge
 * shared with a neighbouring tile is stored in that tile's TileConnector. Groups reaching up or
 * left are merged into blobs already recorded by the tiles above and to the left.
 * createClassGraphicFromCutBlob later traces the merged masks with chainMergeBlob8 and builds
 * their graphics. The per-tile fields (visited, boxInTile, strides, sizes) are overwritten on
 * every call and read by the private helpers.
 */
package org.elrito.img.op.seg;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.image.DataBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;
import java.util.Vector;

import javax.media.jai.PlanarImage;
import javax.media.jai.RasterAccessor;
import javax.media.jai.RasterFormatTag;

import org.elrito.classif.data.ClassData;
import org.elrito.graphic.data.ClassGraphic;
import org.elrito.graphic.data.Graphic;
import org.elrito.graphic.data.ObjectLayer;
import org.elrito.graphic.measure.ConvexHullManager;
import org.elrito.graphic.measure.TempCutBlob;
import org.elrito.graphic.measure.data.Contour;
import org.elrito.img.seg.data.Zone;

public class MakeClassGraphic{


	/**
	 * One flag per tile pixel, indexed y * dwidth + x in tile coordinates; true for zero pixels,
	 * pixels already grown into a blob and, in filled mode, pixels inside a filled hole.
	 */
	private boolean[] visited;
	private int dwidth;
	private int dheight;
	private int offset;
	private int pixStride;
	private int lineStride;
	/**
	 * Inclusive area range a blob must fall in to become a graphic; min is clamped to at least 1
	 * by the constructor.
	 */
	private int min;
	private int max;
	/**
	 * Hole-area threshold used by fillHoles; a filled hole larger than this sets the flag that
	 * createClassGraphicFromCutBlob uses to look for objects inside the hole.
	 */
	private int minPossibleBlobInHole;
	private boolean[] borders;
	/**
	 * -1 means no border test; 0 tests the rectangle edges chosen in borders against borderShape's
	 * bounds; any other value (a zone type) tests the contour against borderShape itself.
	 */
	private int borderType = -1;
	private Shape borderShape;
	private boolean filled;
	private ClassData classData;
	private Point tileOffset;
	private BlobMergingManager mergeManager;
	/**
	 * Bounding box, in tile coordinates, of the blob whose contour chain8 traced last; particule
	 * masks are laid out row-major over this box.
	 */
	private Rectangle boxInTile;
	private PlanarImage binary;
	private ObjectLayer layer;
	/**
	 * Every graphic built by this instance, whether from a tile or from merged cut blobs, except
	 * the oversized ones returned by createClassGraphicFromCutBlob.
	 */
	private ArrayList<ClassGraphic> newObjects = new ArrayList<ClassGraphic> ();

	
	public MakeClassGraphic (BlobMergingManager mergeManager, PlanarImage binary, int min, int max, boolean[] borders, Zone zone, boolean filled, ClassData classData){
		
		this.binary = binary;
		this.mergeManager = mergeManager;
		// Clamping to 1 keeps the square root in the threshold below from receiving a negative
		// argument.
		if (min < 1)
			min = 1;
		this.min = min;
		// Worked example: min = 10 gives 4 * 3 + 10 - 2 = 20; min = 1 gives -1, so any enclosed
		// hole passes the test in fillHoles.
		minPossibleBlobInHole = (int) ((4 * Math.sqrt (min - 1)) +  min - 2);
		this.max = max;
		this.borders = borders;
		this.filled = filled;
		this.classData = classData;
		
		layer = mergeManager.getImageFrame ().getDrawObject ().getCanvas ().getObjectExtractLayer ();

		// Without a borders array, borderType stays -1 and ishittingBorder never rejects anything;
		// with one but no zone, the main image bounds are tested edge by edge.
		if (borders != null){
			if (zone != null){
				borderType = zone.getType ();
				borderShape = zone.createShape ();

			}
			else{
				borderType = 0;
				borderShape = mergeManager.getImageFrame ().getMainImgBound ();
			}
		}
	
	}

	
	/**
	 * Labels every non-zero group of one tile and appends finished graphics to list, while groups
	 * crossing into neighbouring tiles go to the TileConnector records. It reads the bottom and
	 * right records of the tiles above and to the left, so it joins only with what those tiles
	 * have already stored.
	 */
	public void computeTile (int tileX, int tileY, List<Graphic> list){        

		int maxTileIndexX = binary.getMinTileX () + binary.getNumXTiles () - 1;           
		int maxTileIndexY = binary.getMinTileY () + binary.getNumYTiles () - 1;           
		int minTileIndexX = binary.getMinTileX ();           
		int minTileIndexY = binary.getMinTileY ();           


		boolean leftTile = false;
		boolean rightTile = false;
		boolean topTile = false;
		boolean bottomTile = false;
		
		// Each flag is true when a neighbouring tile exists on that side; a blob is treated as cut
		// only on such sides, so blobs touching the outer image edge are finished here.
		if (tileX > minTileIndexX)
			leftTile = true;
		if (tileX < maxTileIndexX)
			rightTile = true;
		if (tileY > minTileIndexY)
			topTile = true;
		if (tileY < maxTileIndexY)
			bottomTile = true;

		// Image coordinates of the tile origin; adding it converts tile-local box and start
		// positions into image coordinates.
		tileOffset = new Point (binary.tileXToX (tileX), binary.tileYToY (tileY));

		// Edge tiles can extend past the image, so the tile rectangle is clipped to the image
		// bounds and dwidth and dheight cover only real pixels.
		Rectangle rectangle = binary.getTileRect (tileX,tileY).intersection (binary.getBounds ()); 

		RasterFormatTag rasterformattag = new RasterFormatTag (binary.getSampleModel (), RasterAccessor.findCompatibleTag (null, binary.getSampleModel ()));
		RasterAccessor src = new RasterAccessor (binary.getTile (tileX, tileY), rectangle, rasterformattag, binary.getColorModel ());

		TileConnector tileJoint = mergeManager.getTileConnectorManager ().getTileConnector (tileX, tileY);

		int dataType = src.getDataType ();        

		dwidth = src.getWidth ();        
		dheight = src.getHeight ();

		// Only band 0 is read; a pixel (x, y) is at offset + y * lineStride + x * pixStride in the
		// byte array.
		offset = src.getBandOffsets ()[0];
		pixStride = src.getPixelStride ();
		lineStride = src.getScanlineStride ();


		switch (dataType) {

		case DataBuffer.TYPE_BYTE:
			byte[] contour;
			byte[] srcData = src.getByteDataArray (0);
			visited = new boolean[dheight * dwidth]; 

			// First pass: marking zero pixels visited up front means the labelling pass below only
			// has to test one array.
			for (int j = 0; j < dheight; j++) {
				for (int i = 0; i < dwidth; i++) {
					int index = offset + (j * lineStride) + (i * pixStride);
					if ((srcData[index]  & 0xFF) == 0 ) //excludes black pixels
						visited[j*dwidth+i] = true;
				}
			}

			List<Contour> holes = null;

			// Second pass in raster order: the first unvisited pixel of a group is its top-most,
			// then left-most pixel, which is the start pixel chain8 and the TempCutBlob relative x
			// both assume.
			for (int j = 0; j < dheight; j++) {
				for (int i = 0; i < dwidth; i++) {
					if (!visited[j*dwidth+i]){

						// chain8 must run before the mask is allocated, because it sets boxInTile,
						// which gives the mask size.
						contour = chain8 (i, j, srcData);
						boolean[] particule = new boolean[boxInTile.width * boxInTile.height];
						// Grows the whole 8-connected group from the start pixel, marks it visited
						// and returns its pixel count.
						int area = growingBlobSize (i, j, particule);		
						
						//cut blobs

						if ((leftTile && boxInTile.x == 0) ||
								(topTile && boxInTile.y == 0) ||
								(rightTile && boxInTile.x + boxInTile.width == dwidth) ||
								(bottomTile && boxInTile.y + boxInTile.height == dheight)){							

							// The blob touches at least one side shared with another tile; cutBlob
							// becomes the record this blob has been merged into, if any.
							TempCutBlob cutBlob = null;

							boolean notConnected = true;

							// The box starts on tile row 0, so mask row 0 is the tile's top row
							// and is compared with the bottom-edge IDs recorded by the tile above.
							if (topTile && boxInTile.y == 0){

								TileConnector tileUp = mergeManager.getTileConnectorManager ().getTileConnector (tileX, tileY - 1);
								int upID = -1;

								for (int t = 0; t < boxInTile.width; t++){									
									if (particule [t]){
										// s from -1 to 1 looks at the pixel above and its two
										// diagonals, matching 8-connectivity across the tile seam.
										for (int s = -1; s < 2; s++){
											int indexTile = boxInTile.x + t + s;

											if (indexTile >= 0 && indexTile < dwidth){
												// upID only skips a repeat of the ID just seen; an
												// ID met again later is caught by the equals test on
												// the stored blob.
												if (tileUp.getBottom ()[indexTile] != 0 &&	tileUp.getBottom ()[indexTile] != upID){
													upID = tileUp.getBottom ()[indexTile];
													TempCutBlob upBlob = null;
													upBlob = tileUp.getTBottomCutBlob (upID);
													// Once this blob is already part of one upper blob,
													// reaching a second upper blob joins the two: the
													// IDs and mask of the first move into the second and
													// the first is dropped from the connector manager.
													if (cutBlob != null){
														if (cutBlob.equals (upBlob)){
															notConnected = false;											
														}
														else{
															for (int z = 0; z < cutBlob.getIDs ().size (); z++)
																upBlob.addMergeID ((Integer) cutBlob.getIDs ().get (z));
															upBlob = mergeBlobContour (cutBlob.getMatrix (), cutBlob.getArea (), cutBlob.getBound (), upBlob);
															mergeManager.getTileConnectorManager ().removeCutBlob (cutBlob, upBlob);//remove a blob if a contour is merged with another
															cutBlob = upBlob;
														}
													}
													else{
														// First connection: this tile's mask is added into
														// the upper blob, whose bound grows to cover both.
														Rectangle blobBound = new Rectangle (tileOffset.x + boxInTile.x, tileOffset.y + boxInTile.y, boxInTile.width, boxInTile.height);
														cutBlob = mergeBlobContour (particule, area, blobBound, upBlob);
													}
													notConnected = false;

												}
											}
										}
									}
								}
							}
							if (leftTile && boxInTile.x == 0){
								TileConnector tileLeft = mergeManager.getTileConnectorManager ().getTileConnector (tileX - 1, tileY);
								int upID = -1;
								for (int t = 0; t < boxInTile.height; t++){
									// particule[t * width] is column 0 of mask row t, the tile's
									// left column, compared with the right-edge IDs of the left
									// tile.
									if (particule [t * boxInTile.width]){
										for (int s = -1; s < 2; s++){
											int indexTile = boxInTile.y + t + s;
											if (indexTile >= 0 && indexTile < dheight){
												if (tileLeft.getRight ()[indexTile] != 0 &&	tileLeft.getRight ()[indexTile] != upID){
													upID = tileLeft.getRight ()[indexTile];
													TempCutBlob leftBlob = null;
													leftBlob = tileLeft.getTRightCutBlob (upID);
													if (cutBlob != null){
														if (cutBlob.equals (leftBlob)){
															notConnected = false;											
														}
														else{
															for (int z = 0; z < cutBlob.getIDs ().size (); z++)
																leftBlob.addMergeID ((Integer) cutBlob.getIDs ().get (z));
															leftBlob = mergeBlobContour (cutBlob.getMatrix (), cutBlob.getArea (), cutBlob.getBound (), leftBlob);
															mergeManager.getTileConnectorManager ().removeCutBlob (cutBlob, leftBlob);//remove a blob if a contour is merged with another
															cutBlob = leftBlob;
														}														
													}
													else{
														Rectangle blobBound = new Rectangle (tileOffset.x + boxInTile.x, tileOffset.y + boxInTile.y, boxInTile.width, boxInTile.height);
														cutBlob = mergeBlobContour (particule, area, blobBound, leftBlob);
													}
													notConnected = false;
												}
											}
										}
									}
								}
							}
							// The blob is finished here when it touches only the top or left seam,
							// found no blob to join there and does not continue down or right into
							// a later tile.
							if (notConnected && ((leftTile && boxInTile.x == 0) || (topTile && boxInTile.y == 0)) && 
									(!rightTile || boxInTile.x + boxInTile.width != dwidth) && (!bottomTile || boxInTile.y + boxInTile.height != dheight)){

								if (!hasCorrectSurface (area))//verify if the region contour satisfies area requirements 
									continue;	
								
								Rectangle realBounds = new Rectangle (boxInTile.x + tileOffset.x, boxInTile.y + tileOffset.y, boxInTile.width, boxInTile.height);
								// The border test works in image coordinates, so the start pixel
								// and box are shifted by tileOffset.
								if (ishittingBorder (tileOffset.x + i, tileOffset.y + j, contour, realBounds))
									continue;	

								// Filled mode adds enclosed hole pixels to the area; otherwise
								// each hole is traced into a separate contour.
								if (filled)
									area += fillHoles (particule, realBounds, true)[0];
								else{
									holes = new ArrayList<Contour> ();
									addHolesToBlob (holes, particule, realBounds);						
								}

								// The contour starts at the blob's top-most, left-most pixel in
								// image coordinates; statistics are taken over the tile mask.
								Contour contour1 = new Contour (tileOffset.x + i, tileOffset.y + j, contour, area, getStatValue (particule, area, boxInTile));
								
								createNewClassGraphic (contour1, holes, list);

							}
							
							// A blob reaching the bottom seam is stored for the tile below, using
							// the blob it joined or a new one with a fresh ID.
							if (bottomTile && boxInTile.y + boxInTile.height == dheight){						
								if (cutBlob == null){
									Rectangle blobBound = new Rectangle (tileOffset.x + boxInTile.x, tileOffset.y + boxInTile.y, boxInTile.width, boxInTile.height);
									// i - boxInTile.x is the start pixel's column in the mask; its
									// row is 0, so chainMergeBlob8 can later start there.
									cutBlob =  new TempCutBlob (mergeManager.newIDCount (), i - boxInTile.x, particule, area, blobBound);
								}
								tileJoint.addTBottomCutBlob (cutBlob);		
								int idBlob = (Integer) cutBlob.getIDs ().get (0);
								// Mask columns set in the box's last row write the blob's first ID
								// into the tile-wide bottom array at their tile x.
								for (int t = 0; t < boxInTile.width; t++){									
									if (particule [(boxInTile.height - 1) * boxInTile.width + t])
										tileJoint.getBottom ()[boxInTile.x + t] = idBlob;
								}
							}
							// The same cutBlob can be stored on both the bottom and right seams
							// when the blob touches both.
							if (rightTile && boxInTile.x + boxInTile.width == dwidth){
								if (cutBlob == null){
									Rectangle blobBound = new Rectangle (tileOffset.x + boxInTile.x, tileOffset.y + boxInTile.y, boxInTile.width, boxInTile.height);
									cutBlob =  new TempCutBlob (mergeManager.newIDCount (), i - boxInTile.x, particule, area, blobBound);
								}
								tileJoint.addTRightCutBlob (cutBlob);		
								int idBlob = (Integer) cutBlob.getIDs ().get (0);								
								for (int t = 0; t < boxInTile.height; t++){
									// width * (t + 1) - 1 is the last column of mask row t; with
									// the box on the tile's right edge this is tile column dwidth
									// - 1.
									if (particule [boxInTile.width * (t + 1) - 1])
										tileJoint.getRight ()[boxInTile.y + t] = idBlob;
								}
							}

						}//tiles must not intersect on all sides

						else{

							// The blob touches no shared seam, so it is finished at once, with the
							// same area, border and hole steps as above.
							if (!hasCorrectSurface (area))//verify if the region contour satisfies area requirements 
								continue;	

							Rectangle realBounds = new Rectangle (boxInTile.x + tileOffset.x, boxInTile.y + tileOffset.y, boxInTile.width, boxInTile.height);

							if (ishittingBorder (tileOffset.x + i, tileOffset.y + j, contour, realBounds))
								continue;	
							if (filled)
								area += fillHoles (particule, realBounds, true)[0];
							else{
								holes = new Vector<Contour> ();
								addHolesToBlob (holes, particule, realBounds);						
							}

							Contour contour1 = new Contour (tileOffset.x + i, tileOffset.y + j, contour, area, getStatValue (particule, area, boxInTile));
							
							createNewClassGraphic (contour1, holes, list);
						}
					}
				}	
			}
			break;

		// Only byte data is labelled; any other sample type is rejected.
		default:
			throw new IllegalArgumentException ("Unsupported DataBuffer type.");

		}
	}

	
	
	/**
	 * Stack-based 8-connected flood from (i, j) over unvisited tile pixels; each pixel is counted
	 * and marked once, when first pushed, so the returned size equals the number of pixels set in
	 * blob.
	 */
	private int growingBlobSize (int i, int j, boolean[] blob){

		int xp1, yp1, xp2, yp2, xp3, yp3, xp4, yp4, xp5, yp5, xp6, yp6, xp7, yp7, xp8, yp8;
		Stack<Integer[]> stack = new Stack<Integer[]> ();		
		int size = 1;

		visited [j * dwidth+i] = true;
		
		// The mask is indexed relative to boxInTile, so the box from chain8 must contain the whole
		// group; a pixel outside it would index the wrong cell or fall outside the array.
		blob [(j - boxInTile.y) * boxInTile.width + i - boxInTile.x] = true;
		stack.push (new Integer [] {i, j});

		while (!stack.empty ()){
			Integer[] ai = stack.pop ();
			int x = ai [0];
			int y = ai [1];

			xp1 = x;
			yp1 = y - 1;
			if ((xp1 >= 0) && (xp1 < dwidth) && (yp1 >= 0) && (yp1 < dheight) && (!visited [yp1 * dwidth + xp1])){
				size++;
				visited [yp1 * dwidth + xp1] = true;				
				blob [(yp1 - boxInTile.y) * boxInTile.width + xp1 - boxInTile.x] = true;
				stack.push (new Integer [] {xp1, yp1});
			}
			xp2 = x;
			yp2 = y + 1;
			if ((xp2 >= 0) && (xp2 < dwidth) && (yp2 >= 0) && (yp2 < dheight) && (!visited [yp2 * dwidth + xp2])){
				size++; 
				visited [yp2 * dwidth + xp2] = true;
				blob [(yp2 - boxInTile.y) * boxInTile.width + xp2 - boxInTile.x] = true;
				stack.push (new Integer [] {xp2, yp2});
			}
			xp3 = x + 1;
			yp3 = y;
			if ((xp3 >= 0) && (xp3 < dwidth) && (yp3 >= 0) && (yp3 < dheight) && (!visited [yp3 * dwidth + xp3])){
				size++; 
				visited [yp3 * dwidth + xp3] = true;
				blob [(yp3 - boxInTile.y) * boxInTile.width + xp3 - boxInTile.x] = true;
				stack.push (new Integer [] {xp3, yp3});
			}
			xp4 = x - 1;
			yp4 = y;
			if ((xp4 >= 0) && (xp4 < dwidth) && (yp4 >= 0) && (yp4 < dheight) && (!visited [yp4 * dwidth + xp4])){
				size++; 
				visited [yp4 * dwidth + xp4] = true;
				blob [(yp4 - boxInTile.y) * boxInTile.width + xp4 - boxInTile.x] = true;
				stack.push (new Integer [] {xp4, yp4});
			}
			xp5 = x + 1;
			yp5 = y - 1;  
			if ((xp5 >= 0) && (xp5 < dwidth) && (yp5 >= 0) && (yp5 < dheight) && (!visited [yp5 * dwidth + xp5])){
				size++; 
				visited [yp5 * dwidth + xp5] = true;
				blob [(yp5 - boxInTile.y) * boxInTile.width + xp5 - boxInTile.x] = true;
				stack.push (new Integer [] {xp5, yp5});
			}
			xp6 = x - 1;
			yp6 = y + 1;
			if ((xp6 >= 0) && (xp6 < dwidth) && (yp6 >= 0) && (yp6 < dheight) && (!visited [yp6 * dwidth + xp6])){
				size++; 
				visited [yp6 * dwidth + xp6] = true;
				blob [(yp6 - boxInTile.y) * boxInTile.width + xp6 - boxInTile.x] = true;
				stack.push (new Integer [] {xp6, yp6});
			}
			xp7 = x + 1;
			yp7 = y + 1;
			if ((xp7 >= 0) && (xp7 < dwidth) && (yp7 >= 0) && (yp7 < dheight) && (!visited [yp7 * dwidth + xp7])){
				size++; 
				visited [yp7 * dwidth + xp7] = true;
				blob [(yp7 - boxInTile.y) * boxInTile.width + xp7 - boxInTile.x] = true;
				stack.push (new Integer [] {xp7, yp7});
			}
			xp8 = x - 1;
			yp8 = y - 1;
			if ((xp8 >= 0) && (xp8 < dwidth) && (yp8 >= 0) && (yp8 < dheight) && (!visited [yp8 * dwidth + xp8])){
				size++; 
				visited [yp8 * dwidth + xp8] = true;
				blob [(yp8 - boxInTile.y) * boxInTile.width + xp8 - boxInTile.x] = true;
				stack.push (new Integer [] {xp8, yp8});
			}
		}
		return (size);
	}

	
	/**
	 * Traces the outer boundary of the group starting at its top-most, left-most pixel (x, y) by
	 * turning through the eight directions of ClassGraphic.DIRX and DIRY. It returns one direction
	 * code per step and updates boxInTile from every boundary pixel visited.
	 */
	private byte[] chain8 (int x, int y, byte[] srcData){

		int[] dx = ClassGraphic.DIRX;
		int[] dy = ClassGraphic.DIRY;

		int i;
		// The box starts as the single start pixel and grows as boundary pixels are found; a
		// group's extreme pixels lie on its outer boundary.
		boxInTile = new Rectangle ();
		boxInTile.x = x;
		boxInTile.y = y;
		int boxInTileMaxX = x;
		int boxInTileMaxY = y;

		Byte direction = null;
		int row = y;
		int col = x;
		// With lastdir 4 the first search begins at direction 5.
		int lastdir = 4;
		ArrayList<Byte> chain = new ArrayList<Byte> ();
		int val = (srcData [offset + (y * lineStride) + (x * pixStride)] & 0xFF);
		int indexCurrent = 0;
		
		//SPECIAL CASE

		boolean isSpecialCase = false;
		byte nextDir;
		boolean addPixel;
		int index5 = 0;

		// Special-case test at the start pixel: it holds when the lower-left neighbour matches,
		// the pixel below does not, and the right or lower-right neighbour matches. It is only
		// tested when the row below and both side columns are inside the tile.
		if ((row + 1 < dheight) && (col + 1 < dwidth) && ((col - 1 >= 0))){//verify if diagonal look up below is not out of bound
			int xp5, yp5, xp6, yp6, xp7, yp7, xp0, yp0;
			xp5 = dx [5] + col;
			yp5 = dy [5] + row;
			xp6 = dx [6] + col;
			yp6 = dy [6] + row;
			xp0 = dx [0] + col;
			yp0 = dy [0] + row;
			xp7 = dx [7] + col;
			yp7 = dy [7] + row;
			index5 = offset + (yp5 * lineStride) + (xp5 * pixStride);
			int index6 = offset + (yp6 * lineStride) + (xp6 * pixStride);
			int index0 = offset + (yp0 * lineStride) + (xp0 * pixStride);
			int index7 = offset + (yp7 * lineStride) + (xp7 * pixStride);
			if (((srcData [index5] & 0xFF) == val) && ((srcData [index6] & 0xFF) != val) && (((srcData [index0] & 0xFF) == val) || ((srcData [index7] & 0xFF)) == val)) 
				isSpecialCase = true;
		}
		
		// NORMAL CASE

		do {
			int dirTemp;
			boolean foundPix = false;
			// Tries seven directions in turn, starting one past lastdir and never trying lastdir
			// itself; the first in-tile pixel with the start pixel's value is the next step.
			for (i = lastdir + 1; i < lastdir + 8; i++){
				dirTemp = (byte) (i % 8);			
				int xp4 = dx [dirTemp] + col;
				int yp4 = dy [dirTemp] + row;
				if ((xp4 >= 0) && (xp4 < dwidth) && (yp4 >= 0) && (yp4 < dheight)){
					indexCurrent = offset + (yp4 * lineStride) + (xp4 * pixStride);
					int val2 = (srcData [indexCurrent] & 0xFF);
					if (val2 == val){
						direction = (byte) dirTemp;
						foundPix = true;

						if (xp4 < boxInTile.x) boxInTile.x = xp4; //offset of cutblob
						if (yp4 < boxInTile.y) boxInTile.y = yp4;
						if (xp4 > boxInTileMaxX) boxInTileMaxX = xp4; // width of cutblob
						if (yp4 > boxInTileMaxY) boxInTileMaxY = yp4; //height of cutblob
						
						break;						
					}	
				}
			}
			// A lone pixel finds no neighbour, so the position never moves, the loop ends at once
			// and the chain is empty.
			if (foundPix) { 
				chain.add (direction);
				row += dy [direction];
				col += dx [direction];
				
				// On reaching the start's lower-left neighbour in the special case, the arrival
				// direction picks which neighbours to check. If none match, an extra step in
				// direction 0 is added and the search goes on as if the last move were direction
				// 2.
				if (isSpecialCase && indexCurrent == index5){
					addPixel = true;
					nextDir = 0;
					switch (direction) {
					case 0:
						nextDir = 6;
						break;
					case 1:
						nextDir = 7;
						break;
					case 2:
					case 3:
						addPixel = true;
						nextDir = 8;
						break;
					case 5:
						nextDir = 4;
						break;
					default:
						addPixel = false;
						nextDir = 8;
						break;
					}

					for (int k=nextDir ; k<8 ; k++) {
						int xp7=col+dx [k];
						int yp7=row+dy [k];
						if ((xp7>=0) && (yp7<dheight)) {
							int index7=offset + (yp7 * lineStride) + (xp7 * pixStride);
							if ((srcData [index7] & 0xFF)==val)
								addPixel=false;
						}
					}
					if (addPixel) {
						direction = 0;
						chain.add (direction);
						row += dy [direction];
						col += dx [direction];
						direction=2;
					}
				}
				
				// Next search starts at direction + 6, one step past the direction pointing back
				// along the move just made.
				lastdir = ((direction + 5) % 8);
			}			
		} 
		while ((row != y || col != x));

		// Width and height are inclusive spans: a box from x = 3 to x = 7 is 5 pixels wide.
		boxInTile.width = boxInTileMaxX - boxInTile.x + 1;
		boxInTile.height = boxInTileMaxY - boxInTile.y + 1;

		byte tab[] = new byte[chain.size ()];
		for (int i1 = 0; i1 < tab.length; i1++)
			tab[i1] = chain.get (i1);

		return (tab);

	}
	




	/**
	 * 4-connected flood over cells not yet set in the mask copy, starting at (i, j). area[0]
	 * counts the start cell plus reached cells off the box border. The result is true when the
	 * region touches the box border, meaning it is outside the blob rather than a hole. Reached
	 * cells are set in the mask, so a later scan skips them.
	 */
	private boolean growingBHoleSize (int i, int j, boolean[] paticule, Rectangle realBounds, int[] area, boolean modeFilled){
		
		int xp1, yp1, xp2, yp2, xp3, yp3, xp4, yp4;
		int pwidth = realBounds.width;
		int pheight = realBounds.height;
		// Hole cells are mapped back to tile visited indices through boxInTile, so this mapping is
		// only meaningful during computeTile.
		int yoffset = boxInTile.y * dwidth;
		ArrayList<Integer> holePos = new ArrayList<Integer> ();
		Stack<Integer []> stack = new Stack<Integer[]> ();		
		area [0] = 1;
		boolean borderHit = false;
		
		// A start cell on the box border already marks the region as open background.
		if ((i == 0) || (i == pwidth - 1) || (j == 0) || (j == pheight - 1))
			borderHit = true;		
		
		paticule [j * pwidth + i] = true;
		stack.push (new Integer [] {i, j});

		while (!stack.empty ()){
			Integer[] ai = stack.pop ();
			int x = ai [0];
			int y = ai [1];
			
			xp1 = x;
			yp1 = y - 1;
			// Background is flooded with 4-connectivity, the usual pair for an 8-connected
			// foreground, so diagonal gaps between blob pixels do not leak a hole outward.
			if ((xp1 >= 0) && (xp1 < pwidth) && (yp1 >= 0) && (yp1 < pheight) && (!paticule [yp1 * pwidth + xp1])){					
				if ((xp1 == 0) || (xp1 == pwidth - 1) || (yp1 == 0) || (yp1 == pheight - 1))
					borderHit = true;
				else {
					area [0] ++; 
					if (modeFilled)
						holePos.add (yoffset + yp1 * dwidth + boxInTile.x + xp1);
				}
				paticule [yp1 * pwidth + xp1] = true;
				stack.push (new Integer [] {xp1, yp1});
			}
			
			xp2 = x;
			yp2 = y + 1;
			if ((xp2 >= 0) && (xp2 < pwidth) && (yp2 >= 0) && (yp2 < pheight) && (!paticule [yp2 * pwidth + xp2])){
				if ((xp2 == 0) || (xp2 == pwidth - 1) || (yp2 == 0) || (yp2 == pheight - 1))
					borderHit = true;
				else {
					area [0] ++; 
					if (modeFilled)
						holePos.add (yoffset + yp2 * dwidth + boxInTile.x + xp2);
				}
				paticule [yp2 * pwidth + xp2] = true;
				stack.push (new Integer [] {xp2, yp2});

			}
			xp3 = x + 1;
			yp3 = y;
			if ((xp3 >= 0) && (xp3 < pwidth) && (yp3 >= 0) && (yp3 < pheight) && (!paticule [yp3 * pwidth + xp3])){
				if ((xp3 == 0) || (xp3 == pwidth - 1) || (yp3 == 0) || (yp3 == pheight - 1))
					borderHit = true;
				else {
					area [0] ++;
					if (modeFilled)
						holePos.add (yoffset + yp3 * dwidth + boxInTile.x + xp3);
				}
				paticule [yp3 * pwidth + xp3] = true;
				stack.push (new Integer [] {xp3, yp3});

			}
			xp4 = x - 1;
			yp4 = y;
			if ((xp4 >= 0) && (xp4 < pwidth) && (yp4 >= 0) && (yp4 < pheight) && (!paticule [yp4 * pwidth + xp4])){
				if ((xp4 == 0) || (xp4 == pwidth - 1) || (yp4 == 0) || (yp4 == pheight - 1))
					borderHit = true;
				else {
					area [0] ++;  
					if (modeFilled)
						holePos.add (yoffset + yp4 * dwidth + boxInTile.x + xp4);
				}
				paticule [yp4 * pwidth + xp4] = true;
				stack.push (new Integer [] {xp4, yp4});
			}
		}
		// Pixels inside an enclosed, filled hole are marked visited, so groups lying inside the
		// hole are not labelled as separate objects.
		if ((modeFilled) && (!borderHit))
			for (Integer holePo : holePos)
				visited [holePo] = true;
		
		return (borderHit);
	}
	

	/*
	 * get the chain code of a hole contour
	 * */

	public static byte[] chainHole8 (int x, int y, boolean[] paticule, int pwidth, int pheight){

		// Direction tables: 0 east, then counter-clockwise on screen, with negative dy meaning up.
		int[] dx = {1, 1, 0, -1, -1, -1, 0, 1};
		int[] dy = {0, -1, -1, -1, 0, 1, 1, 1};

		int i;

		Byte direction = null;
		int row = y;
		int col = x;
		// The start pixel sits directly above the hole, whose first cell is at direction 6, so the
		// search begins at direction 7.
		int lastdir = 6;
		ArrayList<Byte> chain = new ArrayList<Byte> ();

		do {
			byte dirTemp;
			boolean foundPix = false;
			for (i = lastdir + 1; i < lastdir + 8; i++){
				dirTemp = (byte) (i % 8);
				int xp4 = dx [dirTemp] + col;
				int yp4 = dy [dirTemp] + row;
				if ((xp4 >= 0) && (xp4 < pwidth) && (yp4 >= 0) && (yp4 < pheight)){
					boolean val2 = paticule [yp4 * pwidth + xp4];
					if (val2){
						direction = dirTemp;
						foundPix = true;
						break;
					}
					
				}
			}
			if (foundPix) { 
				chain.add (direction);
				row += dy [direction];
				col += dx [direction];		

				lastdir = ((direction + 5) % 8);
			}	

		} 
		while ((row != y || col != x));


		byte tab2[] = new byte[chain.size ()];
		for (int i1 = 0; i1 < tab2.length; i1++)
			tab2[i1] = chain.get (i1);

		return (tab2);

	}



	
	/**
	 * Returns true when a blob must be dropped for touching the limit: in rectangle mode its
	 * bounds meet a chosen edge line, in shape mode its contour leaves the shape.
	 */
	private boolean ishittingBorder (int x, int y, byte [] chain, Rectangle realBounds){

		if (borderType < 0)
			return (false);
		else if (borderType == 0){

			Rectangle bound = borderShape.getBounds ();

			// borders[0] to [3] select the left, top, right and bottom edges of the limit bounds,
			// in that order.
			if (borders [0] && realBounds.intersectsLine (bound.x, bound.y, bound.x, bound.y + bound.height)) 
				return (true);					
			else if (borders [1] && realBounds.intersectsLine (bound.x, bound.y, bound.x + bound.width, bound.y))
				return (true);					
			else if (borders [2] && realBounds.intersectsLine (bound.x + bound.width, bound.y, bound.x + bound.width, bound.y + bound.height))
				return (true);					
			else if (borders [3] && realBounds.intersectsLine (bound.x, bound.y + bound.height, bound.x + bound.width, bound.y + bound.height))
				return (true);					
		}
		else{
			if (isShapeContains (x, y, chain))
				return (true);	
		}
		return (false);

	}
	
	
	
	/**
	 * Returns true as soon as a tested point lies outside borderShape: first four points 0.6
	 * around the start pixel, then one point per chain step.
	 */
	private boolean isShapeContains (int x, int y, byte[] chain){

		double[] fx = {1.6, 1.6, 0.0, -0.6, -0.6, -0.6, 0.0, 1.6};
		double[] fy = {0., -0.6, -0.6, -0.6, 0, 1.6, 1.6, 1.6};
		int px = x;
		int py = y;

		if (!borderShape.contains (px - 0.6, py - 0.6) || !borderShape.contains (px + 0.6, py - 0.6) ||
				!borderShape.contains (px - 0.6, py + 0.6) || !borderShape.contains (px + 0.6, py + 0.6))
			return (true);

		for (int b : chain){
			int index = b;
			px += ClassGraphic.DIRX [index];
			py += ClassGraphic.DIRY [index];
			// The point tested after each step is offset from the new pixel by entry (dir + 6) %
			// 8; for a step in direction 0 this is entry 6, the point (px, py + 1.6).
			index = (index + 6) % 8;
			if (!borderShape.contains (px + fx [index], py + fy [index]))
				return (true);
		}
		return (false);
	}
	
	
	/**
	 * ORs a mask laid over cutbound into a mask laid over bound, shifting each cell by the
	 * difference of the two origins; bound must contain cutbound. Example: cutbound.x = 10 and
	 * bound.x = 8 put column n at column n + 2.
	 */
	private boolean[] mergeBlobMatrix (boolean[] cutParticule, Rectangle cutbound, boolean[] mergeParticule, Rectangle bound){

		for (int m = 0; m < cutbound.height; m++){
			for (int n = 0; n < cutbound.width; n++){
				if (cutParticule [m * cutbound.width + n])
					mergeParticule [(m + cutbound.y - bound.y) * bound.width + (n + cutbound.x - bound.x)] =  true;
			}
		}
		return (mergeParticule);
	}
	
	
	/**
	 * Joins a mask into recordCutBlob in place: the bound becomes the union, both masks are copied
	 * into a new matrix and the areas are added, which takes the two pixel sets as disjoint.
	 */
	private TempCutBlob mergeBlobContour (boolean[] particule, int area, Rectangle cutBlobbound, TempCutBlob recordCutBlob){

		Rectangle bound = recordCutBlob.getBound ().union (cutBlobbound);
		boolean[] mergeParticule = new boolean[bound.width * bound.height];

		mergeParticule = mergeBlobMatrix (recordCutBlob.getMatrix (), recordCutBlob.getBound (), mergeParticule, bound);
		mergeParticule = mergeBlobMatrix (particule, cutBlobbound, mergeParticule, bound);

		area = recordCutBlob.getArea () + area;

		int mergeStartX = -1;
		int limit;

		// Merged bounds are tight, so row 0 holds the top-most pixels; the first set cell there is
		// the top-most, left-most pixel where chainMergeBlob8 starts. -1 is left only if row 0 is
		// empty.
		for (int n = 0; n < bound.width; n++){
			if (mergeParticule [n]){
				mergeStartX = n;
				break;
			}
		}

		limit = cutBlobbound.y;

		// The stored blob itself is changed and returned, so every connector entry holding it sees
		// the merged mask.
		recordCutBlob.setArea (area);
		recordCutBlob.setBound (bound);
		recordCutBlob.setMatrix (mergeParticule);
		recordCutBlob.setRelativeCoordx (mergeStartX);

		return (recordCutBlob);
	}
	
	
	/**
	 * Adds one contour per enclosed hole of the mask, each with its pixel area and no statistics.
	 */
	private void addHolesToBlob (List<Contour> holes, boolean[] particule, Rectangle realBounds){

		boolean[] particuleCopy = new boolean[realBounds.height * realBounds.width];
		// Flooding marks cells in the mask, so a copy is flooded while hole contours are traced on
		// the untouched mask.
		System.arraycopy (particule, 0, particuleCopy, 0, realBounds.height * realBounds.width);
		int[] area = {0};
		for (int m = 0; m < realBounds.height; m++){
			for (int n = 0; n < realBounds.width; n++){
				if (!particuleCopy [m * realBounds.width + n] &&  !growingBHoleSize (n, m, particuleCopy, realBounds, area, false)) {					
					// Holes are found in raster order, so the cell above a hole's first cell is a
					// blob pixel and the tracing start; an enclosed hole is never on row 0, so m -
					// 1 is valid.
					byte[] holeChain = chainHole8 (n, m - 1, particule, realBounds.width, realBounds.height);
					Contour contour = new Contour (realBounds.x + n, realBounds.y + m - 1, holeChain, area [0], null);	
					holes.add (contour);
				}
			}
		}
	}
	
	
	/**
	 * Returns {total area of enclosed holes, 1 if any one hole exceeds minPossibleBlobInHole else
	 * 0}; open background regions that reach the box border are not counted.
	 */
	private int[] fillHoles (boolean[] particule, Rectangle realBounds, boolean modeFilled){

		boolean[] particuleCopy = new boolean[realBounds.height * realBounds.width];
		System.arraycopy (particule, 0, particuleCopy, 0, realBounds.height * realBounds.width);
		int[] fillArea = {0, 0};
		int[] area = {0};

		for (int m = 0; m < realBounds.height; m++){
			for (int n = 0; n < realBounds.width; n++){
				if (!particuleCopy [m * realBounds.width + n] &&  !growingBHoleSize (n, m, particuleCopy, realBounds, area, modeFilled)) {

					// With min = 10 the threshold is 20, so a 25-pixel hole sets the flag and a
					// 20-pixel hole does not.
					if (area [0] > minPossibleBlobInHole)
						fillArea [1] = 1;

					fillArea [0] += area [0];	


				}
			}
		}
		return (fillArea);
	}
	


	/**
	 * Same boundary trace and special case as chain8, but over a row-major boolean mask of size
	 * pwidth by pheight, without tracking a bounding box; used on merged cut-blob masks.
	 */
	public static byte[] chainMergeBlob8 (int x, int y, boolean[] particule, int pwidth, int pheight){

		int[] dx = {1, 1, 0, -1, -1, -1, 0, 1};		
		int[] dy = {0, -1, -1, -1, 0, 1, 1, 1};

		int i, xp4, yp4;

		int direction = 0;
		int row = y;
		int col = x;
		int lastdir = 4;

		ArrayList<Byte> chain = new ArrayList<Byte> ();
		int indexCurrent = 0;

		boolean isSpecialCase = false;
		int nextDir;
		boolean addPixel;
		int index5 = 0;

		if ((row + 1 < pheight) && (col + 1 < pwidth) && ((col - 1 >= 0))){
			int xp5, yp5, xp6, yp6, xp7, yp7, xp0, yp0;
			xp5 = dx [5] + col;
			yp5 = dy [5] + row;
			xp6 = dx [6] + col;
			yp6 = dy [6] + row;
			xp0 = dx [0] + col;
			yp0 = dy [0] + row;
			xp7 = dx [7] + col;
			yp7 = dy [7] + row;
			index5 = yp5 * pwidth + xp5;
			int index6 = yp6 * pwidth + xp6;
			int index0 = yp0 * pwidth + xp0;
			int index7 = yp7 * pwidth + xp7;
			if ((particule [index5]) && !(particule [index6]) && ((particule [index0]) || (particule [index7])))
				isSpecialCase = true;
		}
		
		do {
			int dirTemp;
			boolean foundPix = false;
			for (i = lastdir + 1; i < lastdir + 8; i++) {
				dirTemp = (byte) (i % 8);			
				xp4 = dx [dirTemp] + col;
				yp4 = dy [dirTemp] + row;
				if ((xp4 >= 0) && (xp4 < pwidth) && (yp4 >= 0) && (yp4 < pheight)) {
					indexCurrent = yp4 * pwidth + xp4;
					boolean val2 = particule [indexCurrent];
					if (val2) {
						direction = dirTemp;
						foundPix = true;
						break;
					}
				}
			}
			if (foundPix) { 
				chain.add ((byte) direction);
				row += dy [direction];
				col += dx [direction];
				if (isSpecialCase && indexCurrent == index5) {
					addPixel = true;
					nextDir = 0;
					switch (direction) {
					case 0:
						nextDir = 6;
						break;
					case 1:
						nextDir = 7;
						break;
					case 2:
					case 3:
						addPixel = true;
						nextDir = 8;
						break;
					case 5:
						nextDir = 4;
						break;
					default:
						addPixel = false;
						nextDir = 8;
						break;
					}
					for (int k = nextDir; k < 8; k++) {
						int xp7 = col + dx [k];
						int yp7 = row + dy [k];
						if ((xp7 >= 0) && (yp7 < pheight)) {
							int index7 = yp7 * pwidth + xp7;
							if (particule [index7])
								addPixel = false;
						}
					}
					if (addPixel) {
						direction = 0;
						chain.add ((byte) direction);
						row += dy [direction];
						col += dx [direction];
						direction = 2;
					}
				}
				lastdir = ((direction + 5) % 8);
			}	
		} while ((row != y || col != x));

		byte tab[] = new byte[chain.size ()];
		for (int i1 = 0; i1 < tab.length; i1++)
			tab[i1] = chain.get (i1);

		return (tab);
	}


	
	
	/**
	 * Builds a graphic for a blob finished inside a tile, formats it through the object layer and
	 * records it in both newObjects and the caller's list.
	 */
	private void createNewClassGraphic (Contour contour, List<Contour> holes, List<Graphic> list){
		
		ClassGraphic object = new ClassGraphic (classData, contour, holes);
		layer.formatClassGraphic (object);

		// Convex hull area and perimeter are appended to the contour's parameters after the
		// graphic is formatted.
		ConvexHullManager hull = new ConvexHullManager (object);
		object.getContour ().getParameters ().add (hull.getArea ());
		object.getContour ().getParameters ().add (hull.getPerimeter ());

		newObjects.add (object);
		list.add (object);
	
	}
	
	
	
	

	/**
	 * Turns merged cut blobs into graphics after all tiles are done. Blobs outside the area range
	 * or hitting the limit are skipped. In filled mode, graphics lying inside a large filled hole
	 * of a merged blob are then removed from the layer. Graphics with contour area above 250000
	 * are returned instead of being registered.
	 */
	public List<ClassGraphic> createClassGraphicFromCutBlob (List<TempCutBlob> cutBlobList){

		ArrayList<ClassGraphic> bigGraph = new ArrayList<ClassGraphic> ();
		List<Contour> holes = null;
		for (TempCutBlob cutBlob : cutBlobList) {

			int area = cutBlob.getArea ();	

			if ((area < min) || (area > max))
				continue;

			// Each merged mask is traced from its top-most, left-most pixel at (relative x, 0).
			byte[] mergeChain = chainMergeBlob8 (cutBlob.getRelativeCoordx (), 0, cutBlob.getMatrix (), cutBlob.getBound ().width, cutBlob.getBound ().height);

			if (ishittingBorder (cutBlob.getBound ().x + cutBlob.getRelativeCoordx (), cutBlob.getBound ().y, mergeChain, cutBlob.getBound ())) 
				continue;

			int[] fillarea = {0, 0};

			if (filled){
				// modeFilled is false because visited and boxInTile describe the last tile, not
				// this merged mask; nested objects are handled by the selection pass below.
				fillarea = fillHoles (cutBlob.getMatrix (), cutBlob.getBound (), false);
				area += fillarea [0];
			}						
			else{
				holes = new ArrayList<Contour> ();
				addHolesToBlob (holes, cutBlob.getMatrix (), cutBlob.getBound ());						
			}

			Contour contour = new Contour (cutBlob.getBound ().x + cutBlob.getRelativeCoordx (), cutBlob.getBound ().y, mergeChain, area, getStatValue (cutBlob.getMatrix (), area, cutBlob.getBound ()));
			ClassGraphic object = new ClassGraphic (classData, contour, holes);

			// Selection is used here only as a marker that the blob has a hole above the
			// threshold.
			if (filled && fillarea [1] == 1)
				object.setSelected (true);

			layer.formatClassGraphic (object);

			ConvexHullManager hull = new ConvexHullManager (object);
			object.getContour ().getParameters ().add (hull.getArea ());
			object.getContour ().getParameters ().add (hull.getPerimeter ());

			// These graphics are returned to the caller and are not added to newObjects or the
			// layer's intersect graphics.
			if (object.getContour ().getArea () > 250000){
				bigGraph.add (object);
				continue;
			}

			newObjects.add (object);


			layer.getIntersectGraphics ().add (object);
		}

		// For each marked graphic, every tile area overlapping its bounds is searched, and tile
		// graphics whose contour start lies inside its fill shape are marked; all marked graphics
		// are then removed from the layer.
		if (filled){

			List<Graphic>[][] tileGraphics = layer.getTileGraphics ();

			List<Graphic> list2 = layer.getIntersectGraphics ();
			for (int i = list2.size () - 1 ; i >= 0 ; i--){
				ClassGraphic object = (ClassGraphic) list2.get (i);
				if (object.isSelected ()){

					object.setSelected (false);
					if (tileGraphics != null){

						for(int tj = 0 ; tj < tileGraphics.length ; tj++){
							for(int ti = 0 ; ti < tileGraphics [0].length ; ti++){

								if (layer.getTileArea (ti, tj).intersects (object.getBounds ())) { 

									for(int k = 0 ; k < tileGraphics [tj][ti].size () ; k++){

										ClassGraphic object2 = (ClassGraphic) tileGraphics [tj][ti].get (k);
										double x = object2.getContour ().getCoordx ();
										double y = object2.getContour ().getCoordy ();

										// The cheap bounds test runs before the shape test; only
										// the contour start point of the other graphic is tested.
										if (object.getBounds ().contains (x, y) && object.getFillShape ().contains (x, y)){
											object2.setSelected (true);
										}
									}
								}
							}
						}
					}
				}
			}
			// Iterates backwards so removing a graphic does not shift the items still to visit.
			List list = layer.getGraphics ();
			for (int i = list.size () - 1 ; i >= 0 ; i--){
				ClassGraphic object = (ClassGraphic) list.get (i);
				if (object.isSelected ())
					layer.removeGraphic (object);  	
			}
		}
		return (bigGraph);
	}
	
	
	
	/**
	 * Both limits are inclusive: with min 10 and max 100, areas 10 and 100 pass.
	 */
	private boolean hasCorrectSurface (int area){
		
		if (area >= min && area <= max)
			return (true);
		else
			return (false);
		
	}
	


	/**
	 * Returns the live list, so later calls on this instance keep adding to what the caller holds.
	 */
	public List<ClassGraphic> getNewObjects (){
		return (newObjects);
	}


	/**
	 * Returns nine values: the centroid mx, my in mask coordinates, then the central moments u11,
	 * u20, u02, u21, u12, u30 and u03 over the set cells.
	 */
	public static List<Double> getStatValue (boolean[] particule, int area, Rectangle bound){

		ArrayList<Double> list = new ArrayList<Double> (11);
		ArrayList<Integer> xpos = new ArrayList<Integer> (area);
		ArrayList<Integer> ypos = new ArrayList<Integer> (area);

		double mx, my;
		int sumX = 0, sumY = 0;

		for (int m = 0; m < bound.height; m++){
			for (int n = 0; n < bound.width; n++){
				if (particule [m * bound.width + n]){
					sumX += n;
					sumY += m;
					xpos.add (n);
					ypos.add (m);
				}
			}
		}

		// A mask with no set cells divides zero by zero, so both means and every moment come out
		// NaN.
		mx = sumX / (double) xpos.size ();
		my = sumY / (double) ypos.size ();

		double u20 = 0.0, u02 = 0.0, u11 = 0.0, u21 = 0.0, u12 = 0.0, u30 = 0.0, u03 = 0.0;
		for (int i = 0; i < xpos.size (); i++) {
			double x = xpos.get (i);
			double y = ypos.get (i);

			// Example: cells (0, 0) and (2, 0) give mx = 1, my = 0, u20 = 1 + 1 = 2 and every
			// other moment 0.
			u11 += (x - mx) * (y - my);
			u20 += (x - mx) * (x - mx);
			u02 += (y - my) * (y - my);
			u21 += (x - mx) * (x - mx) * (y - my);
			u12 += (x - mx) * (y - my) * (y - my);
			u30 += (x - mx) * (x - mx) * (x - mx);
			u03 += (y - my) * (y - my) * (y - my);

		}

		list.add (mx);
		list.add (my);
		list.add (u11);
		list.add (u20);
		list.add (u02);
		list.add (u21);
		list.add (u12);
		list.add (u30);
		list.add (u03);

		return (list);
	}

}
