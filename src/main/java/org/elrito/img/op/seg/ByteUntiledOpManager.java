package org.elrito.img.op.seg;

import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.image.DataBuffer;
import java.awt.image.renderable.ParameterBlock;
import java.util.ArrayList;
import java.util.Arrays;

import javax.media.jai.JAI;
import javax.media.jai.PlanarImage;
import javax.media.jai.RasterAccessor;
import javax.media.jai.RasterFormatTag;
import javax.media.jai.TiledImage;

import org.elrito.img.op.binary.DistanceOpImage;
import org.elrito.img.op.factory.BinaryOpEnum;
import org.elrito.img.seg.data.Zone;
import org.elrito.tools.JMVUtils;
import org.elrito.tools.JmvThread;
import org.elrito.tools.JmvThreadProgress;

/**
 * ByteUntiledOpManager is used to compute a Euclidian Distance Map on an image.<br>
 * The method used is an existing EDM computation algorithm called Chamfer Distance 
 * Algorithm, adapted for the creation of Untiled OPs.
 */
public class ByteUntiledOpManager 
{
	private UntiledOpFrameWork tileFrameWork;
	/** Id counter */
	private int id = 1;
	/** Source image of the Op */
	private PlanarImage source;
	/** Tile coordinate of the 1st tile [TileX][TileY] */
	private int minTileIndexX, minTileIndexY;
	/** DIstance Op operation */
	private BinaryOpEnum op;
	
	private byte[] src2 = null;	
	/* Data Source2 */
	protected int src2offset;			      /** Offset off the first band of image data */
	protected int src2pixStride;	     	  /** Column offset in data array */
	protected int src2lineStride;      		  /** Row offset in data array */
	
	// dest frameBuffer variables
	protected int dwidth;          /** width of frameBuffer */
	protected int dheight;         /** height of frameBuffer */

	
	/** Right boundary data table for the labeled Op */
	private short outRightLine[] = null;
	/** boundary data table for the labeled Op */
	private short curOutAllBottomLine[][] = null;
	private short lastOutAllBottomLine[][] = null;
	/** Bottom boundary data table for the labeled Op */
	private short outBottomLine[] = null;
	/** Top boundary data table built from the bottom boundary of Op located upward */
	private short topLine[]=null;
	/** Left boundary data table built from the right boundary of Op located on the left */
	private short leftLine[]=null;

	/** Value of corner top left for the labeled Op */
	private short cornerTopLeft = 0;
	/** Value of corner bottom right for the labeled Op */
	private short cornerBottomRight = 0;


	/* Values stored to compute tile position and button without area mask */
	private int[] tileWidth = null;
	private int[] tilePosX = null;
	private int[] tileHeight = null;	
	
	/** data buffer of the short frameBuffer used by the distance transform */
	private short[] distBuffer;

	/** max value of the EDM analysis */
	private int maxEDM=-1;
	
	TiledImage image;
	
	
	/**
	 * Main constructor
	 * @param source Tiled image to convert
	 * @param op distance operation
	 */
	public ByteUntiledOpManager (PlanarImage source, BinaryOpEnum op)
	{
		this.source = source;
        minTileIndexX = source.getMinTileX();
        minTileIndexY = source.getMinTileY();
        this.op = op;
        resetIDCount();       
        int dataType;
        // DISTANCE tiles are built with int data; every other operation uses short.
        if (op.equals(BinaryOpEnum.DISTANCE))
			dataType = DataBuffer.TYPE_INT;
		else
			dataType = DataBuffer.TYPE_SHORT;        
        tileFrameWork = new UntiledOpFrameWork(dataType, source.getNumXTiles(), source.getNumYTiles());
	}
	
	/* Private method used to reset the id counter */
	private void resetIDCount()
	{
		id = 1;
	}
	
	/**
	 * Method to get an new alone id's particle when an getTile is generated
	 * @return a new count int
	 */
	public int newIDCount()
	{
		// Returns the current id, then increments it; ids start at 1 after resetIDCount.
		return id++;
	}

	
	/**
	 * Distance marker method uses the distance method of the native JAI
	 * opImage. The difference is that input image can be untiled
	 * 
	 * @return PlanarImage created by the distance method
	 */
	public PlanarImage distanceMarkers(JmvThread process, ParameterBlock pb, Zone area, int maxEDM)
	{
		JmvThreadProgress status = process.getStatusBar();
		this.maxEDM = maxEDM;
        // The converter and the area, or null when the area is the whole image, are appended in
        // the order the registered operation reads its parameters.
        pb.add(tileFrameWork.getConvertShortToByte());
        if (source.getBounds().equals(area)) pb.add(null);
        else pb.add(area);
        pb.add(this.maxEDM);        
		PlanarImage dst = JAI.create(op.getOperation(), pb, null);                
		status.setProgress(100);
		return dst;
	}
	
	
	/**
	 * distanceTransform is loops on all the tile 2times in order to compute them for a distance operation
	 * using the Chamfer Distance Algorighm.<br>
	 * The first pass is a bottom to top pass to construct the top part of the distance tile.
	 * The second pass is a top to bottom pass to construct the bottom part of the distance tile.
	 * @param process JmvThread used to show progressive status
	 * @param pb Filter Opertion
	 */
	public PlanarImage distanceTransform(JmvThread process, ParameterBlock pb, Zone area)
	{
		JmvThreadProgress status = process.getStatusBar();
		int nbXTiles = source.getNumXTiles();
		int nbYTiles = source.getNumYTiles();
		int nbTiles = JMVUtils.getNumberOfInvolvedTiles(source, area);
		int nbXTilesFromArea = JMVUtils.getNumberOfInvolvedTilesOnXaxis(source, area);
		int curTile = 0;

		status.setMessage(op.getFullName()+"...");		
		
		if (nbTiles > 1)
		{
			curOutAllBottomLine = new short[nbXTiles][];
			lastOutAllBottomLine = new short[nbXTiles][];
			/* Bottom to Top pass */
			for(int tj = nbYTiles-1; tj >= 0; tj--) {
				for(int ti = (nbXTiles-1); ti >= 0; ti--) {
					if (area.intersects(source.getTileRect(ti+minTileIndexX, tj+minTileIndexY)))
					{
						/* use 2 pass for distance operation */
						computeDistanceBottomToTop(ti,tj, area);
						// After a tile is processed, ti is moved one more step here; the loop's
						// own decrement adds the second, so tiles already merged into the previous
						// call are skipped.
						if ((--ti >= 1) && (tileWidth.length == 3)
								&& !area.intersects(source.getTileRect(ti-2+minTileIndexX, tj+minTileIndexY)))
						{
							ti--;
							curTile ++;
						}
						curTile ++;
						status.setProgress(100*curTile/nbTiles);
						if (process.checkStoppedThread()) return null;				
					}
				}
				// With two tile rows merged, the next row has already been processed, so its tiles
				// are counted and tj skips it.
				if ((tileHeight != null) && (tileHeight.length == 2) )
				{
					curTile += nbXTilesFromArea;
					tj--;
				}
			}
			// These buffers carry bottom and right boundaries of the bottom-to-top pass only;
			// clearing them means the second pass reads its boundaries from the tile connectors
			// instead.
			curOutAllBottomLine = null;
			lastOutAllBottomLine = null;
			outBottomLine = null;
			outRightLine = null;
			// maxEDM is reset so the value kept at the end comes only from the top-to-bottom pass.
			maxEDM = 0;
			/* Top to Bottom pass */
			for(int tj = 0; tj < nbYTiles; tj++) {
				for(int ti = 0; ti <= (nbXTiles-1); ti++) {			
					if (area.intersects(source.getTileRect(ti+minTileIndexX, tj+minTileIndexY)))
					{
						computeDistanceTopToBottom(ti,tj, area);
						if (++ti == nbXTiles-2)
							curTile ++;
						curTile ++;
						status.setProgress(100*curTile/nbTiles);
						if (process.checkStoppedThread()) return null;
					}
				}
				if ((tileHeight != null) && (tileHeight.length == 2) )
				{
					curTile += nbXTilesFromArea;
					tj++;
				}
			}
		}
        pb.add(tileFrameWork.getConvertShortToByte());
        if (source.getBounds().equals(area)) pb.add(null);
        else pb.add(area);
		PlanarImage dst = JAI.create(op.getOperation(), pb, null);
		status.setProgress(100);	
		return dst;
		
	}
	
		
	/* The bottom part of the distance tile will be done from the top to the bottom
	 * (We have to construct the top part of the tile before)
	 * Internally 3 tiles are merged in a single linear table coded in short
	 * 
	 */
	public void computeDistanceTopToBottom(int tileX, int tileY, Zone area)
	{	
		// get tile info, tilePosX and tileWidth are filled
		initTilesToRead(tileX, tileY, area, 1);	
		int offset = 0; // x offset
		short[] mergeBottomLine; // take care local bottom line only for merged tile
		for (int k=0; k<tilePosX.length; k++)
		{
			tilePosX[k] = offset;
			offset += tileWidth[k];
		}
		
		topLine = getBottomLine(tileX-1, tileY-1);
		if (topLine != null)		
			cornerTopLeft = topLine[topLine.length-1];

		// for x=0 -> tileX-1, lefLine depends of the tilePattern
        leftLine = getRightLine(tileX-1, tileY);
		
		// build the top
		topLine = mergeThreeLines(getBottomLine(tileX, tileY-1), getBottomLine(tileX+1, tileY-1), getBottomLine(tileX+2, tileY-1));
		// lastRightLine belongs to the rightmost merged tile.
		short[] lastRightLine = getRightLine(tileX+tileWidth.length-1, tileY);
		// build the rightLine
		int i = dwidth-1;
		// The right boundary saved by the first pass is written into the last column before the
		// sweep, so values carry over between merged buffers.
		for (int j=0; j<tileHeight[0]; j++)
			distBuffer[i+j*dwidth] = lastRightLine[j];
		if (tileHeight.length == 2)
		{
			lastRightLine = getRightLine(tileX+tileWidth.length-1, tileY+1);
			i = dwidth-1 + tileHeight[0]*dwidth;
			for (int j=0; j<tileHeight[1]; j++)
				distBuffer[i+j*dwidth] = lastRightLine[j];
			leftLine = mergeThreeLines(leftLine, getRightLine(tileX-1, tileY+1), null);
		}

				
		int nextTileY = tileY+tileHeight.length-1;
		// for y=0 -> dheight-1, bottomLine could depends of the tileHeisght
		mergeBottomLine = mergeThreeLines(getBottomLine(tileX, nextTileY), getBottomLine(tileX+1, nextTileY), getBottomLine(tileX+2, nextTileY));
		
 		// The last row is seeded from the bottom lines of the first pass in the same way.
 		int j = dheight-1;
		for (i=0; i<dwidth; i++)
			distBuffer[j*dwidth+i] = mergeBottomLine[i];
		
		// meke distance transform
		makeEDM(distBuffer);

		//	Now duplicate the new lines from the merged tile to the original tiles
		boolean hasMoreXtile = area.intersects(source.getTileRect(tileX+tileWidth.length+minTileIndexX, tileY+minTileIndexY));
		for (int k = 0; k < tileWidth.length; k++)
		{
			// Same rule in this direction: the third merged tile is not written back when more
			// tiles follow on the right, because the next call starts from it.
			if ((k != tileWidth.length-1) || (tileWidth.length != 3) || !hasMoreXtile)
			{
					short[] rightLine = getRightLine(tileX+k, tileY);
					short[] bottomLine = getBottomLine(tileX+k, tileY);
					int jx = (tileHeight[0]-1)*dwidth+tilePosX[k];
					for (int ix=0; ix<tileWidth[k]; ix++)
						bottomLine[ix] = distBuffer[jx+ix];
					int ix = tilePosX[k]+tileWidth[k]-1;
					for (int jy=0; jy<tileHeight[0]; jy++)
						rightLine[jy] = distBuffer[ix + jy*dwidth];
					if (tileHeight.length == 2)
					{
						rightLine = getRightLine(tileX+k, tileY+1);
						ix = tilePosX[k]+tileWidth[k]-1 + tileHeight[0]*dwidth;
						for (int jy=0; jy<tileHeight[1]; jy++)
							rightLine[jy] = distBuffer[ix + jy*dwidth];

						bottomLine = getBottomLine(tileX+k, tileY+1);
						jx = (dheight-1)*dwidth+tilePosX[k];
						for (int iy=0; iy<tileWidth[k]; iy++)
							bottomLine[iy] = distBuffer[jx+iy];
					}
			}
		}
	}


	/* The top part of the distance tile will be done from the bottom to the top.
	 * (We have to construct the bottom part of the tile before)
	 */	
	public void computeDistanceBottomToTop(int tileX, int tileY, Zone area)
	{
		// get tile info, tilePosX and tileWidth are filled
		initTilesToRead(tileX, tileY, area, -1);
		
		boolean hasMoreXtile;
		hasMoreXtile = area.intersects(source.getTileRect(tileX-tileWidth.length+minTileIndexX, tileY+minTileIndexY));
		
		
		if (tileWidth.length > 1)
		{
			// In the bottom-to-top pass, tiles are gathered leftwards from tileX, so the widths
			// are reversed to give left-to-right order in the buffer.
			int[] reverseTileWidth = new int[tileWidth.length];
			int J = tileWidth.length-1; 
			for (int k=0; k<=J; k++)
				reverseTileWidth[k] = tileWidth[J-k];
			tileWidth = reverseTileWidth;
		}	
		
		int offset = 0; // x offset
		for (int k=0; k<tilePosX.length; k++)
		{
			tilePosX[k] = offset;
			offset += tileWidth[k];
		}

		
		for (int k = tileWidth.length-1; k >= 0; k--)
		{
			int tx = tileX - (tileWidth.length-1 - k);
			tileFrameWork.createtTileConnection(tx, tileY, tileWidth[k], tileHeight[0]);
			if (tileHeight.length == 2)
				tileFrameWork.createtTileConnection(tx, tileY-1, tileWidth[k], tileHeight[1]);
			
			curOutAllBottomLine[tx] = new short[tileWidth[k]];						
			// When three tiles are merged and more area remains to the left, the leftmost tile is
			// only borrowed as context; it is handled again as the first tile of the next call.
			if ((k-1 == 0) &&(tileWidth.length == 3) && hasMoreXtile)
				break;
		}
		
		if ((tileX+1 < lastOutAllBottomLine.length) && (lastOutAllBottomLine[tileX+1] != null))
			cornerBottomRight = lastOutAllBottomLine[tileX+1][0];	
		// build bottom line
		outBottomLine = mergeThreeLines(tileWidth.length < 3?null:lastOutAllBottomLine[tileX-2], tileWidth.length < 2?null:lastOutAllBottomLine[tileX-1], lastOutAllBottomLine[tileX]);

		// meke distance transform
		makeEDM(distBuffer);
		// Now duplicate the new lines from the merged tile to the original tiles
		for (int k = tileWidth.length-1; k >= 0; k--)
		{
			int tx = tileX - (tileWidth.length-1 - k);
			short[] rightLine = getRightLine(tx, tileY);
			short[] bottomLine = getBottomLine(tx, tileY);
			int j = (dheight-1)*dwidth+tilePosX[k];
			for (int i=0; i<tileWidth[k]; i++)
				bottomLine[i] = distBuffer[j+i];
			int i = tilePosX[k]+tileWidth[k]-1;
			if (tileHeight.length == 2)
				i += tileHeight[1]*dwidth;
			for (int jx=0; jx<tileHeight[0]; jx++)
				rightLine[jx] = distBuffer[i + jx*dwidth];
			if (tileHeight.length == 2)
			{
				rightLine = getRightLine(tx, tileY-1);
				int ix = tilePosX[k]+tileWidth[k]-1;
				for (int jx=0; jx<tileHeight[1]; jx++)
					rightLine[jx] = distBuffer[ix + jx*dwidth];
				bottomLine = getBottomLine(tx, tileY-1);
				int jx = (tileHeight[1]-1)*dwidth+tilePosX[k];
				for (int iy=0; iy<tileWidth[k]; iy++)
					bottomLine[iy] = distBuffer[jx+iy];
			}
			j = tilePosX[k];
			for (int i2=0; i2<tileWidth[k]; i2++)
				curOutAllBottomLine[tx][i2] = distBuffer[j+i2];
			if ((k-1 == 0) &&(tileWidth.length == 3) && hasMoreXtile)
				break;
		}
		
		if (hasMoreXtile)
		{
			// save the left column as right boundary of the next tile on the left
			outRightLine = new short[dheight];
			// The left column, or the middle tile's first column when three tiles are merged,
			// becomes the right boundary for the next call further left.
			int i = tileWidth.length == 3?tilePosX[1]:0;
			for (int j=0; j<dheight; j++)
				outRightLine[j] = distBuffer[j*dwidth+i];
		}
		else outRightLine = null;
		
		// Once no area tile remains on the left, the row is finished, so its bottom lines become
		// the lower boundary for the row above.
		if (!area.intersects(source.getTileRect(tileX-(tileWidth.length == 3?2:tileWidth.length)+minTileIndexX, tileY+minTileIndexY)))
		{
			for (int k=0; k<curOutAllBottomLine.length; k++)
			{
				lastOutAllBottomLine[k] = curOutAllBottomLine[k];
				curOutAllBottomLine[k] = null;
			}
		}
	}
		

	/**
	 * Method used to gather up to 3 tiles info. to merge them in a standard linear short table.
	 * @param tileX, tileY X or Y tile indices of the first tile
	 * @param nextTile index used to get the next 2  tile on x or y axis from the first tile.
	 * nextTile = 1 for top to bottom pass, nextTile = -1 for bottom to top pass
	 */
	public void initTilesToRead(int tileX, int tileY, Zone area, int nextTile)
	{		
		Rectangle rect, destRect;
		
		ArrayList<Rectangle> rectList = new ArrayList<Rectangle>(3);
		// Up to three neighbouring tiles along x, each clipped to the area, are joined into one
		// rectangle; empty intersections are dropped, so the arrays hold 1 to 3 entries.
		rectList.add(source.getTileRect(tileX+minTileIndexX, tileY+minTileIndexY).intersection(area));
		rectList.add(source.getTileRect(tileX+nextTile+minTileIndexX, tileY+minTileIndexY).intersection(area));
		rectList.add(source.getTileRect(tileX+nextTile+nextTile+minTileIndexX, tileY+minTileIndexY).intersection(area));
		for (int i=rectList.size()-1; i>=0; i--)
		{
			rect = (Rectangle)rectList.get(i);
			if ((rect.width < 1) || (rect.height < 1))
				rectList.remove(i);
		}
		tileWidth = new int[rectList.size()];
		tilePosX = new int[rectList.size()];
	
		// destRect is the first intersection itself, so add() grows that Rectangle in place to
		// cover the joined tiles.
		destRect = (Rectangle)rectList.get(0);
		tileWidth[0] = destRect.width;
		for (int i=1; i<rectList.size(); i++)
		{
			rect = (Rectangle)rectList.get(i);
			tileWidth[i] = rect.width;
			destRect.add((Rectangle)rectList.get(i));
		}
		
		rect = source.getTileRect(tileX+minTileIndexX, tileY+nextTile+minTileIndexY).intersection(area);
		// Two tile rows are merged into one buffer unless the next tile row is outside the area,
		// or both rows are at least 512 pixels high.
		if ((rect.height <= 0) || ((((Rectangle)rectList.get(0)).height >= 512) && (rect.height >= 512)))
		{
			tileHeight = new int[1];
			tileHeight[0] = destRect.height;
		}
		else
		{
			tileHeight = new int[2];
			tileHeight[0] = destRect.height;
			tileHeight[1] = rect.height;
			destRect.height = tileHeight[0] + tileHeight[1];
			if (rect.y < destRect.y) destRect.y = rect.y;
		}	

		RasterFormatTag rasterFormatTag = new RasterFormatTag(source.getSampleModel(), RasterAccessor.findCompatibleTag(null, source.getSampleModel()));
		RasterAccessor src1Ak = new RasterAccessor(source.getData(destRect), destRect, rasterFormatTag, source.getColorModel());
        
		if(src1Ak.getDataType() == DataBuffer.TYPE_BYTE) {
			byte[] srcData = src1Ak.getByteDataArray(0);
			dwidth = src1Ak.getWidth();
			dheight = src1Ak.getHeight();
			int srcoffset =  src1Ak.getBandOffsets()[0];
			int srcpixStride = src1Ak.getPixelStride();
			int srclineStride = src1Ak.getScanlineStride();      	
			this.distBuffer = new short[dwidth*dheight];
			int i, j;
			if (source.getBounds().equals(area))
			{
				for (j=0; j<dheight; j++)
					for (i=0; i<dwidth; i++)
						if (srcData[srcoffset + i*srcpixStride + j*srclineStride] != 0)
							distBuffer[j*dwidth+i] = 10455;
			}
			else
			{
				// With a partial area, every pixel starts as foreground; only zero source pixels
				// inside the area shape are set to 0, so pixels outside the shape never act as
				// background.
				Arrays.fill(this.distBuffer, (short)10455);
				Shape shape = area.createShape();
				for (j=0; j<dheight; j++)
					for (i=0; i<dwidth; i++)
						if ((srcData[srcoffset + i*srcpixStride + j*srclineStride] == 0)
								&& shape.contains(i + destRect.x, j + destRect.y))
						{
							distBuffer[j*dwidth+i] = 0;
						}
			}
		}		
	}
	
	
	/* Distance processes :
	 * val == 0 background => no action
	 * distance value needs the 20 neighbouring pixels value + the filterValue
	 * Critical point here, due to actual formula to compute maxEDM, the maxValue of the filter 
	 * must be less than 41.
	 */
	private void setValue(int offset, short[] image16, int[] filterPos, int[] filterVal)
	{
		int min=Short.MAX_VALUE, v;
		for (int i=0; i<20; i++)
		{
			v = image16[filterPos[i]] + filterVal[i];
			if (v < min)
			{
				min =v;
				// 41 is the smallest result the method accepts as final, so the search over the 20
				// neighbours stops early once it is reached.
				if (v == 41) break;
			}
		}
		image16[offset] = (short)min;
	}
	
	/* Distance processes Edge management :
	 * val == 0 background => no action
	 * Value is the 20 neighbouring pixels value + the filterValue.
	 * The value used is from the current merged tile or in edge the value of the preceding tile
	 * Critical point here, due to actual formula to compute maxEDM, the maxValue of the filter 
	 * must be less than 41.
	 */	
	private void setEdgeValue(int offset, short[] image16, int x, int y, int[] filterPos, int[] filterVal, int[] posX, int[] posY)
	{
		int min=Short.MAX_VALUE, v;
		int xp, yp;		
		if ((x==664) && (y==510))
		{
			x = 664;
		}	
		for (int i=0; i<20; i++)
		{
			xp = x+posX[i];
			yp = y+posY[i];
			// Neighbours outside the merged buffer are read from the boundary lines saved from
			// adjacent tiles; where no line applies, the pixel's own value is used, so that
			// neighbour adds only its filter weight.
			if ((xp < 0) || (yp < 0) || (yp >= dheight) || (xp >= dwidth))
			{
				// The row just below the buffer comes from outBottomLine; the bottom-right
				// diagonal comes from cornerBottomRight only when a right line also exists.
				if ((yp == dheight) && (outBottomLine != null))
				{
					if ((xp == dwidth) && (outRightLine != null))
						v = cornerBottomRight;		
					else v = (xp < 0) || (xp >= dwidth)?image16[offset]:outBottomLine[xp];
				}
				else if ((xp == dwidth) && (outRightLine != null) && (yp >= 0) && (yp < dheight))
					v = outRightLine[yp];
				else if ((yp == -1) && (topLine != null))
				{
					// The top-left diagonal comes from cornerTopLeft only when both a top and a
					// left boundary line exist.
					if ((xp == -1) && (leftLine != null))
						v = cornerTopLeft;		
					else v = (xp < 0) || (xp >= dwidth)?image16[offset]:topLine[xp];
				}
				else if ((xp == -1) && (leftLine != null) && (yp >= 0) && (yp < dheight))
					v = leftLine[yp];
				else v = image16[offset];
			}
			else
				v = image16[filterPos[i]];
			v += filterVal[i];
			if (v < min)
			{
				min =v;
				// Same early stop as in setValue: a result of 41 ends the search over the
				// neighbours.
				if (v == 41) break;
			}
		}
 		image16[offset] = (short)min;
	}
	
	/* Distance processes :
	 * filterVal is used here to process distance on a frameBuffer merged of 3 images
	 * No area mask is used to speed up  
	 * 
	 */	
	private void makeEDM(short[] image16)
	{
		
		int xmax = dwidth-3;
		int ymax = dheight-3;
		int twoRow = dwidth << 1;
		int offset;
		
		int[] filterVal = DistanceOpImage.filterVal;
		int[] posX = DistanceOpImage.filterPosX;
		int[] posY = DistanceOpImage.filterPosY; 
		
		for (int y=0; y<dheight; y++)
			for (int x=0; x<dwidth; x++)
			{
				offset = x+y*dwidth;
				if (image16[offset] > 0)
				{
					// The 20 offsets give the 5x5 neighbourhood minus its corners, in the same
					// order as DistanceOpImage.filterPosX/filterPosY, so that filterVal[i] matches
					// each position.
					int[] filterPos = {offset-twoRow-1, offset-twoRow, offset-twoRow+1,
							offset-dwidth-2,offset-dwidth+2,offset-2,offset+2,
							offset+dwidth-2,offset+dwidth+2,
							offset+twoRow-1, offset+twoRow, offset+twoRow+1,
							offset-dwidth-1, offset-dwidth, offset-dwidth+1,
							offset-1, offset+1,
							offset+dwidth-1, offset+dwidth, offset+dwidth+1};

					// Pixels at least two from every edge have all 20 neighbours inside the
					// buffer, so they take the fast path without bounds checks.
					if ((x >= 2) && (x <= xmax) && (y >= 2) && (y <= ymax))
						setValue(offset, image16, filterPos, filterVal);
					else
					{
						try {
						setEdgeValue(offset, image16, x, y, filterPos, filterVal, posX, posY);
						} catch (Exception ex) { ex.printStackTrace(); }
					}
				}
			}

		// The second sweep runs in reverse raster order, so distances spread from the bottom-right
		// as well; maxEDM is updated only in this pass, after both sweeps.
		for (int y=dheight-1; y>=0; y--)
			for (int x=dwidth-1; x>=0; x--)
			{
				offset = x+y*dwidth;
				if (image16[offset] > 0)
				{
					int[] filterPos = {offset-twoRow-1, offset-twoRow, offset-twoRow+1,
							offset-dwidth-2,offset-dwidth+2,offset-2,offset+2,
							offset+dwidth-2,offset+dwidth+2,
							offset+twoRow-1, offset+twoRow, offset+twoRow+1,
							offset-dwidth-1, offset-dwidth, offset-dwidth+1,
							offset-1, offset+1,
							offset+dwidth-1, offset+dwidth, offset+dwidth+1};
					if ((x >= 2) && (x <= xmax) && (y >= 2) && (y <= ymax))
						setValue(offset, image16, filterPos, filterVal);
					else
						setEdgeValue(offset, image16, x, y, filterPos, filterVal, posX, posY);
					if (image16[offset] > maxEDM)
						maxEDM = image16[offset];
				}
			}
	}

	private  short[] mergeThreeLines(short[] part1, short[] part2, short[] part3)
	{
		if ((part1 == null) && (part2 == null) && (part3 == null))
			return null;
		
		int part1Width = 0, part2Width=0, part3Width=0;
		if (part1 != null) part1Width = part1.length; 
		if (part2 != null) part2Width = part2.length; 
		if (part3 != null) part3Width = part3.length; 

		short[] mergeLine = new short[part1Width +part2Width +part3Width];
		if (part1 != null)
			System.arraycopy(part1, 0, mergeLine, 0, part1Width);
		if (part2 != null)
			System.arraycopy(part2, 0, mergeLine, part1Width, part2Width);
		if (part3 != null)
		{
			// The third part is copied with a loop, not System.arraycopy; the result is the same
			// concatenation.
			int offset = part1Width +part2Width;
			for (int i=0; i<part3Width; i++)
				mergeLine[offset+i] = part3[i];
		}
		return mergeLine;
	}
	
	private short[] getRightLine(int tileX, int tileY)
	{
		AbstractUntiledOpConnector tile = tileFrameWork.getTileConnector(tileX, tileY);
		return tile==null?null: tile.getShortRightLine();
	}
	
	private short[] getBottomLine(int tileX, int tileY)
	{
		AbstractUntiledOpConnector tile = tileFrameWork.getTileConnector(tileX, tileY);
		return tile==null?null: tile.getShortBottomLine();
	}

	
	public int getMaxEDM()
	{
		// Rounds maxEDM to the nearest whole multiple of 41, then clamps to the byte range; e.g.
		// maxEDM 430 gives (430+20)/41 = 10, and 0 stays 0 instead of becoming 20/41.
		int v = maxEDM==0?0:(maxEDM+20)/41;
		return v > 255?255:v;
	}
}
