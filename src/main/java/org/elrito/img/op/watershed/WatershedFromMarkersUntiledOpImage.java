/*
 * Computes a marker-driven watershed over a byte image, working on the whole region in one pass.
 * Source 0 gives each pixel's grey value. The markers come from source 1 or, when there is only
 * one source, from source 0 itself. computeImage copies the marker image into the result and turns
 * it into labels, either in the result bytes or in an int array filled by the array form of
 * growingSize. It queues each labelled pixel that borders another label, then floods the
 * unlabelled pixels from an OrderedQueue keyed by grey value. Both growingSize methods rely on the
 * size and stride fields that computeImage sets first.
 */
package org.elrito.img.op.watershed;

import java.awt.Rectangle;
import java.awt.image.DataBuffer;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;
import java.util.Vector;

import javax.media.jai.ImageLayout;
import javax.media.jai.RasterAccessor;
import javax.media.jai.RasterFormatTag;
import javax.media.jai.UntiledOpImage;

import org.elrito.img.seg.data.Zone;
import org.elrito.tools.JmvThread;

public class WatershedFromMarkersUntiledOpImage extends UntiledOpImage {

	/**
	 * Pairs with filter8X at the same index to give the dy, dx of each of the eight neighbours,
	 * from (-1,-1) to (1,1) in row order.
	 */
	public static final int[] filter8Y = { -1, -1, -1, 0, 0, 1, 1, 1 };

	public static final int[] filter8X = { -1, 0, 1, -1, 1, -1, 0, 1 };

	/**
	 * With filter4X this gives the four direct neighbours: up, left, right, then down.
	 */
	public static final int[] filter4Y = { -1, 0, 0, 1 };

	public static final int[] filter4X = { 0, -1, 1, 0 };
	
	/** The way of connectivity to decide a neighborhood. */
	private boolean neighbourhood8;

	/** Flag for merged markers */
	private boolean mergedMarkers;

	/** Flag for separation line */
	private boolean separationLine;

	/** Flag to only process the non-zero source pixels */
	private boolean binary;

	/** Data arrays. */
	private byte[] dstData;

	/** Image width, height, bandOffset, pixelStride and scanLineStride. */
	private int dwidth, dheight;

	/**
	 * Band offset, pixel stride and line stride of the destination accessor, set by computeImage
	 * and read by both growingSize methods to address dstData, so they must be filled before any
	 * fill runs.
	 */
	private int offset;

	private int pixStride;

	private int lineStride;
	
	/**
	 * When set, computeImage narrows the requested region to its intersection with this zone; an
	 * empty intersection gives zero width and height and every loop is skipped.
	 */
	private Zone area = null;
	
	/**
	 * Set only when the constructor's last argument is a JmvThread; otherwise no stop checks run.
	 */
	private JmvThread process = null;

	public WatershedFromMarkersUntiledOpImage(Vector renderedimages, ImageLayout imagelayout, Map map, Zone area_arg,
			boolean neighbourhood8, boolean binary, boolean mergedMarkers, boolean separationLine, Object processarg) {
		super(renderedimages, map, imagelayout);

		this.neighbourhood8 = neighbourhood8;
		this.mergedMarkers = mergedMarkers;
		this.separationLine = separationLine;
		this.binary = binary;
		area = area_arg;
		
		if (processarg instanceof JmvThread)
			process = (JmvThread) processarg;
		
		setProperty("untiled operation", Boolean.valueOf(true));
	}

	/**
	 * Only TYPE_BYTE destinations are handled; any other type raises IllegalArgumentException.
	 * Marker values 0 and 1 are reserved: 0 means not labelled or a separation pixel and 1 means
	 * waiting to be flooded, so real labels start at 2.
	 */
	public void computeImage(Raster[] asource, WritableRaster resultat, Rectangle region) {
		if( area != null )
			region = (Rectangle) region.intersection( area );
		// With two sources, source 1 holds the markers; with one, markers are derived from source
		// 0 itself.
		boolean noUEP = asource.length > 1;

		RasterFormatTag[] aformattag = getFormatTags();
		// Source 0 gives the flooding key of each pixel; only band 0 is read.
		RasterAccessor srcBinary = new RasterAccessor(asource[0], mapDestRect(region, 0), aformattag[0],
				getSourceImage(0).getColorModel());

		// The marker image is copied into the result so the result bytes can serve as working
		// label storage.
		if( noUEP )
			getSourceImage(1).copyData( resultat );
		else
			getSourceImage(0).copyData( resultat );

		// getFormatTags lists the source tags first, so index asource.length is the destination's
		// tag.
		RasterAccessor dst = new RasterAccessor(resultat, region, aformattag[asource.length], getColorModel());
		
		int	src_offset;
		int val;
		int srcNum = 0, srcpixStride, srclineStride;
		int ison;
		
		SimplePoint pt;

		/** Neighborhood position */
		int[] filterY = neighbourhood8 ? filter8Y : filter4Y;
		// The chosen offsets drive seeding and flooding, while both growingSize methods always
		// look at all eight neighbours.
		int[] filterX = neighbourhood8 ? filter8X : filter4X;

		switch (dst.getDataType()) {
		case DataBuffer.TYPE_BYTE:
			dwidth = dst.getWidth();
			dheight = dst.getHeight();
			offset = dst.getBandOffsets()[0];
			pixStride = dst.getPixelStride();
			lineStride = dst.getScanlineStride();
			dstData = dst.getByteDataArray(0);
			
			byte[] srcData = srcBinary.getByteDataArrays()[srcNum];
			src_offset = srcBinary.getBandOffsets()[srcNum];
			srcpixStride = srcBinary.getPixelStride();
			srclineStride = srcBinary.getScanlineStride();
			
			/** Ordered list of points to mark the progression */
			OrderedQueue orderedqueue = new OrderedQueue(256);
			// Pixels with 1 <= x <= xmax and 1 <= y <= ymax have every neighbour inside the image,
			// so their bounds tests are skipped; for a width of 10, xmax is 8 and neighbours span
			// columns 0 to 9.
			int xmax = dwidth - 2;
			int ymax = dheight - 2;

			int i;
			int j1, k1;
			int dstPos;
			int nval, sval;
			int srcPixel;
			
			// Stop requests are polled here, once per seed and once per dequeued point; a stopped
			// thread ends the work with a RuntimeException.
			if( process != null )
				if( process.checkStoppedThread() )
				{
					throw new RuntimeException( "OFF" );
				}

			int[] ashort = null;
			HashMap<Integer,Byte> map = null;
			int level;
			ArrayList<Integer> al;
			
			byte valByte;
			int valMarker;
			// Separate int labels are used unless two sources are given with merged markers, in
			// which case the else branch uses the marker bytes as labels directly.
			if( !noUEP || !mergedMarkers )
			{
				if( !noUEP )
				{
					int idx;
					// (255 - v) & 0xff with v a signed byte yields 255 minus the unsigned value:
					// 200 is read as -56, 255 + 56 = 311, masked to 55; 255 becomes 0, and such
					// pixels are never used as seeds.
					for( int y = 0; y < dheight; y++ )
						for( int x = 0; x < dwidth; x++ )
						{
							idx = offset + y*lineStride  + x*pixStride;
							dstData[idx] = (byte)( 255 - ( (int)( dstData[idx] ) )&0xff );
						}

					// Each pixel whose inverted value is 1 starts a climb of one level per round:
					// growingSize floods the connected pixels at or below val, keeps them as a 255
					// marker if nothing higher borders them, and returns the higher border pixels
					// as the next round's seeds.
					ArrayList<Integer> toapply = new ArrayList<Integer>();
					for( int y = 0; y < dheight; y++ )
						for( int x = 0; x < dwidth; x++ )
							if( ( ( (int)( dstData[ offset + y*lineStride  + x*pixStride ]) )&0xff ) == 1 )
							{
								if( process != null )
									if( process.checkStoppedThread() )
									{
										throw new RuntimeException( "OFF" );
										
									}

								toapply.clear();
								toapply.add(x);
								toapply.add(y);

								val = 1;
								while( toapply.size() > 0 )
								{
								int i2;
									al = new ArrayList<Integer>();

									for( i = 0; i < toapply.size(); i++ )
									{
										// toapply holds flat x, y pairs, so each step reads two
										// entries and then skips past the y.
										i2 = i + 1;
										j1 = toapply.get( i );
										k1 = toapply.get( i2);

										dstPos = offset + k1*lineStride + j1*pixStride;
										ison = dstData[ dstPos ];
										// A seed is used only if it still holds exactly val;
										// pixels already flooded now read 0 or 255, so duplicates
										// returned by growingSize are skipped, as are border
										// pixels more than one level higher.
										if( (ison&0xff) == val )
										{
											al.addAll( growingSize( j1, k1, val ) );
										}
										i = i2;
									}
									val++;
									toapply = al;
								}
							}
				}

				// Labels start at 2 because 0 and 1 are reserved in ashort.
				level = 2;
				map = new HashMap<Integer,Byte>();
				// marker label of each pixel
				ashort = new int[dwidth * dheight];
				// Each nonzero result byte seeds an 8-connected fill that zeroes those bytes and
				// gives them the current label, so afterwards dstData is all zero and map keeps,
				// per label, the byte of its first pixel in scan order: a component of bytes 5 and
				// 7 reached first at 5 is written back as 5.
				for( int y = 0; y < dheight; y++ )
					for( int x = 0; x < dwidth; x++ )
					{
						valByte = dstData[ offset + y*lineStride + x*pixStride ];
						if (valByte != 0) {
							growingSize(ashort, x, y, level);
							map.put(level, valByte);
							level++;
						}
					}

				// Pixels excluded in binary mode keep label 0 and are never flooded, while
				// included unlabelled pixels become 1. A labelled pixel is queued once for each
				// neighbour whose label differs, so it can enter the queue several times.
				for( int y = 0; y < dheight; y++ )
					for( int x = 0; x < dwidth; x++ )
					{
						srcPixel = ((int) (srcData[ src_offset + x*srcpixStride + y*srclineStride])) & 0xff;
						if (!binary || srcPixel != 0) {
							valMarker = ashort[ x + y*dwidth ];
							if( valMarker != 0 )
							{
								if( process != null )
									if( process.checkStoppedThread() )
									{
										throw new RuntimeException( "OFF" );
									}

								if( x >=  1 && x <= xmax && y >=  1 && y <= ymax )
								{
									for( i = 0; i < filterY.length; i++ )
									{
										// Index in the compact ashort array, which uses x +
										// y*dwidth with no offset or strides.
										dstPos = x + filterX[i] + ( y + filterY[i] )*dwidth;
										if (valMarker != ashort[dstPos])
											orderedqueue.addPoint(x, y, srcPixel, valMarker);
									}
								}
								else
								{
									for( i = 0; i < filterY.length; i++ )
										if( ( x + filterX[i] ) >= 0 && ( x + filterX[i] ) < dwidth && ( y + filterY[i] ) >= 0 && ( y + filterY[i] ) < dheight )
										{
											dstPos = ( x + filterX[i] ) + ( y + filterY[i] )*dwidth;
											if (valMarker != ashort[dstPos])
												orderedqueue.addPoint(x, y, srcPixel, valMarker);
									}
								}
							}
							else
								ashort[ x  + y*dwidth ] = 1;//set at this index 1 to say we need to start at this index
						}
					}
			}
			else
			{
				// Merged case: the marker bytes themselves are the labels, so separate components
				// holding the same byte act as one marker. Bytes above 1 are markers, and included
				// pixels holding 0 or 1 become 1 and wait to be flooded.
				for( int y = 0; y < dheight; y++ )
					for( int x = 0; x < dwidth; x++ )
					{
						srcPixel = ( (int)( srcData[ src_offset + x*srcpixStride  + y*srclineStride ] ) )&0xff;
						if (!binary || srcPixel != 0) {
							valMarker = ( (int) dstData[ offset + y*lineStride  + x*pixStride ] )&0xff;
							if( valMarker > 1 )
							{
								if( process != null )
									if( process.checkStoppedThread() )
									{
										throw new RuntimeException( "OFF" );
										
									}

								if( x >=  1 && x <= xmax && y >=  1 && y <= ymax )
								{
									for( i = 0; i < filterY.length; i++ )
										if( valMarker != ( dstData[ offset + ( x + filterX[i] )*pixStride  + ( y + filterY[i] )*lineStride ] & 0xff ) )
											orderedqueue.addPoint(x, y, srcPixel, valMarker);
								}
								else
								{
									for( i = 0; i < filterY.length; i++ )
										if( ( x + filterX[i] ) >= 0 && ( x + filterX[i] ) < dwidth && ( y + filterY[i] ) >= 0 && ( y + filterY[i] ) < dheight )
										{
											dstPos = offset + ( x + filterX[i] )*pixStride  + ( y + filterY[i] )*lineStride;
											if ((dstData[dstPos] & 0xff) != valMarker)
												orderedqueue.addPoint(x, y, srcPixel, valMarker);
										}
								}
							}
							else
								dstData[ offset + y*lineStride  + x*pixStride ] = 1;//set at this index 1 to say we need to start at this index
						}
					}
			}
			// START PROPAGATION
			if( ashort == null )
				while ((pt = orderedqueue.remove() ) != null)
				{
					if( process != null )
						if( process.checkStoppedThread() )
						{
							throw new RuntimeException( "OFF" );
						}

					// Each dequeued point gives its label to every in-bounds neighbour still at 1
					// and queues it, keyed by that neighbour's grey value. With separationLine, a
					// neighbour holding a smaller label above 1 is set to 0 and never refilled:
					// where labels 3 and 5 meet, only the pixel labelled 3 is cleared, and only
					// when a point labelled 5 reaches it.
					for (i = 0; i < filterY.length; i++) {
						j1 = pt.x + filterX[i];
						k1 = pt.y + filterY[i];
						// dstPos can be out of range here; it is only used after the bounds test
						// below.
						dstPos = offset+ k1*lineStride  + j1*pixStride ;
						
						if (j1 >= 0 && j1 < dwidth && k1 >= 0 && k1 < dheight) {
	
							nval = ( (int)( dstData[ dstPos ] ) ) & 0xff;
							if (nval == 1) {
								dstData[ dstPos ] = (byte)pt.marker;
								orderedqueue.addPoint(j1, k1,
										(( (int)( srcData[ src_offset + j1*srcpixStride  + k1*srclineStride ] ) )&0xff),
										pt.marker);
							} else if (separationLine && nval > 1 && nval < pt.marker) {
								dstData[ dstPos ] = 0;
							}
						}					
					}
				}
			else
				while ((pt = orderedqueue.remove() ) != null)
				{
					if( process != null )
						if( process.checkStoppedThread() )
						{
							throw new RuntimeException( "OFF" );
							
						}

					// Same flooding as the byte path, but on the int labels in ashort, indexed
					// without offset or strides.
					for (i = 0; i < filterY.length; i++) {
						j1 = pt.x + filterX[i];
						k1 = pt.y + filterY[i];
						dstPos = (k1*dwidth   + j1) ;
	
						if (j1 >= 0 && j1 < dwidth && k1 >= 0 && k1 < dheight) {
	
							nval = ashort[dstPos];
							if (nval == 1) {
								ashort[dstPos] = pt.marker;
								orderedqueue.addPoint(j1, k1,
										(( (int)( srcData[ src_offset + j1*srcpixStride  + k1*srclineStride ] ) )&0xff),
										pt.marker);
							} else if (separationLine && nval > 1 && nval < pt.marker) {
								ashort[dstPos] = 0;
							}
						}					
					}
				}
			// Writes each label above 1 back as its marker byte; pixels left at 0 or 1 keep the 0
			// that labelling left in dstData.
			if( ashort != null )
				for( int y = 0; y < dheight; y++ )
					for( int x = 0; x < dwidth; x++ )
					{
						sval = ( (int) ( ashort[ y*dwidth +  x ] ) );
						if (sval > 1) {
							valByte = 0;
							// For a label with no map entry, unboxing the null result throws, the
							// exception is caught and the pixel gets 0.
							try {
								valByte = map.get(sval);
							} catch (Exception e1) {
							}
							dstData[offset + y*lineStride  + x*pixStride ] = valByte;
						}
					}
			// When the accessor worked on a copy, the results must be copied back to resultat or
			// they are lost.
			if (dst.isDataCopy()) {
				dst.clampDataArrays();
				dst.copyDataToRaster();
			}

			break;
		
		default:
			throw new IllegalArgumentException("Unsupported DataBuffer type.");
		}
		
	}

	/**
	 * Labels, with levu in markers, the 8-connected component of nonzero dstData bytes that
	 * contains (i, j), zeroing each byte as it is taken so that no pixel is pushed twice. An
	 * explicit stack replaces recursion, so large components do not deepen the call stack.
	 */
	protected void growingSize(int[] markers, int i, int j, int levu) {
		Stack<int[]> stack = new Stack<int[]>();
		
		// Colorier
		int pos = offset + j*lineStride  + i*pixStride;
		// The seed is indexed like the neighbours and is written to markers, so it gets levu
		// as well.
		dstData[ pos ] = 0;
		markers[ j*dwidth + i ] = levu;
		stack.push(new int[] { i, j });
		
		int cx, cy, x, y;
		int[] coord;
		while (!stack.empty()) {
			coord = stack.pop();
			x = coord[0];
			y = coord[1];
			
			// NORTH
			cx = x;
			cy = y - 1;
			if (cx >= 0 && cx < dwidth && cy >= 0 && cy < dheight)
			{
				pos = offset + cy*lineStride  + cx*pixStride ;
				// Zeroing before the push is what marks the pixel as visited.
				if (dstData[ pos ] != 0) {
					dstData[ pos ] = 0;
					markers[ cy*dwidth + cx] = levu;
					stack.push(new int[] { cx, cy });
				}
			}
			// SOUTH
			cx = x;
			cy = y + 1;
			if (cx >= 0 && cx < dwidth && cy >= 0 && cy < dheight)
			{
				pos = offset + cy*lineStride  + cx*pixStride ;
				if (dstData[ pos ] != 0) {
					dstData[ pos ] = 0;
					markers[ cy*dwidth + cx] = levu;
					stack.push(new int[] { cx, cy });
				}
			}
			// EAST
			cx = x + 1;
			cy = y;
			if (cx >= 0 && cx < dwidth && cy >= 0 && cy < dheight)
			{
				pos = offset + cy*lineStride  + cx*pixStride ;
				if (dstData[ pos ] != 0) {
					dstData[ pos ] = 0;
					markers[ cy*dwidth + cx] = levu;
					stack.push(new int[] { cx, cy });
				}
			}
			// WEST
			cx = x - 1;
			cy = y;
			if (cx >= 0 && cx < dwidth && cy >= 0 && cy < dheight)
			{
				pos = offset + cy*lineStride  + cx*pixStride ;
				if (dstData[ pos ] != 0) {
					dstData[ pos ] = 0;
					markers[ cy*dwidth + cx] = levu;
					stack.push(new int[] { cx, cy });
				}
			}
			// Diagonal steps are always followed, whatever neighbourhood8 says.
			cx = x + 1;
			cy = y - 1;
			// NORTH EAST
			if (cx >= 0 && cx < dwidth && cy >= 0 && cy < dheight)
			{
				pos = offset + cy*lineStride  + cx*pixStride ;
				if (dstData[ pos ] != 0) {
					dstData[ pos ] = 0;
					markers[ cy*dwidth + cx] = levu;
					stack.push(new int[] { cx, cy });
				}
			}
			cx = x - 1;
			cy = y + 1;
			// SOUTH WEST
			if (cx >= 0 && cx < dwidth && cy >= 0 && cy < dheight)
			{
				pos = offset + cy*lineStride  + cx*pixStride ;
				if (dstData[ pos ] != 0) {
					dstData[ pos ] = 0;
					markers[ cy*dwidth + cx] = levu;
					stack.push(new int[] { cx, cy });
				}
			}
			cx = x + 1;
			cy = y + 1;
			// SOUTH EAST
			if (cx >= 0 && cx < dwidth && cy >= 0 && cy < dheight)
			{
				pos = offset + cy*lineStride  + cx*pixStride ;
				if (dstData[ pos ] != 0) {
					dstData[ pos ] = 0;
					markers[ cy*dwidth + cx] = levu;
					stack.push(new int[] { cx, cy });
				}
			}
			cx = x - 1;
			cy = y - 1;
			// NORTH WEST
			if (cx >= 0 && cx < dwidth && cy >= 0 && cy < dheight)
			{
				pos = offset + cy*lineStride  + cx*pixStride ;
				if (dstData[ pos ] != 0) {
					dstData[ pos ] = 0;
					markers[ cy*dwidth + cx] = levu;
					stack.push(new int[] { cx, cy });
				}
			}
		}
	}

	/**
	 * Floods from (i, j) over connected pixels with bytes from 1 to levu in all eight directions,
	 * zeroing them. It returns, as flat x, y pairs, each border pixel above levu, once per
	 * contact, so duplicates occur. With levu 3, a region of bytes 3, 3, 2 bordered only by 0 ends
	 * with both 3s at 255 and the 2 at 0; a border pixel of 4 instead clears all three and is
	 * returned.
	 */
	protected ArrayList<Integer> growingSize(int i, int j, int levu) {
		Stack<int[]> stack = new Stack<int[]>();
		ArrayList<Integer> tograv = new ArrayList<Integer>();
		ArrayList<Integer> al = new ArrayList<Integer>();
		// Colorier
		int pos = offset + j*lineStride  + i*pixStride;
		int val = 0;
		// The seed is zeroed so no neighbour pushes it again, and it goes into tograv whatever its
		// value.
		dstData[ pos ] = 0;
		tograv.add(i);
		tograv.add(j);
		stack.push(new int[] { i, j });
		
		int cx, cy, x, y;
		int[] coord;
		while (!stack.empty()) {
			coord = stack.pop();
			x = coord[0];
			y = coord[1];
			
			// NORTH
			cx = x;
			cy = y - 1;
			if (cx >= 0 && cx < dwidth && cy >= 0 && cy < dheight)
			{
				// Neighbours here are indexed with the band offset, pixel stride and line
				// stride of dst.
				pos = offset + cy*lineStride  + cx*pixStride;
				val = ( (int)( dstData[ pos] ) ) & 0xff;
				// A byte of 0 is outside the search, whether it was never set or was already
				// flooded.
				if (val > 0) {
					if( val <= levu )
					{
						if( tograv != null && val == levu )
						{
							tograv.add(cx);
							tograv.add(cy);
						}
						dstData[ pos ] = 0;
						stack.push(new int[] { cx, cy });
					}
					else
					{
						// One higher neighbour is enough to drop the whole plateau as a marker,
						// including pixels already recorded in tograv.
						tograv =  null;
						al.add(cx);
						al.add(cy);
					}
				}

			}
			// SOUTH
			cx = x;
			cy = y + 1;
			if (cx >= 0 && cx < dwidth && cy >= 0 && cy < dheight)
			{
				pos = offset + cy*lineStride  + cx*pixStride;
				val = ( (int)( dstData[ pos] ) ) & 0xff;
				if (val > 0) {
					if( val <= levu )
					{
						if( tograv != null && val == levu )
						{
							tograv.add(cx);
							tograv.add(cy);
						}
						dstData[ pos ] = 0;
						stack.push(new int[] { cx, cy });
					}
					else
					{
						tograv =  null;
						al.add(cx);
						al.add(cy);
					}
				}

			}
			// EAST
			cx = x + 1;
			cy = y;
			if (cx >= 0 && cx < dwidth && cy >= 0 && cy < dheight)
			{
				pos = offset + cy*lineStride  + cx*pixStride;
				val = ( (int)( dstData[ pos] ) ) & 0xff;
				if (val > 0) {
					if( val <= levu )
					{
						if( tograv != null && val == levu )
						{
							tograv.add(cx);
							tograv.add(cy);
						}
						dstData[ pos ] = 0;
						stack.push(new int[] { cx, cy });
					}
					else
					{
						tograv =  null;
						al.add(cx);
						al.add(cy);
					}
				}

			}
			// WEST
			cx = x - 1;
			cy = y;
			if (cx >= 0 && cx < dwidth && cy >= 0 && cy < dheight)
			{
				pos = offset + cy*lineStride  + cx*pixStride;
				val = ( (int)( dstData[ pos] ) ) & 0xff;
				if (val > 0) {
					if( val <= levu )
					{
						if( tograv != null && val == levu )
						{
							tograv.add(cx);
							tograv.add(cy);
						}
						dstData[ pos ] = 0;
						stack.push(new int[] { cx, cy });
					}
					else
					{
						tograv =  null;
						al.add(cx);
						al.add(cy);
					}
				}

			}
			cx = x + 1;
			cy = y - 1;
			// NORTH EAST
			if (cx >= 0 && cx < dwidth && cy >= 0 && cy < dheight)
			{
				pos = offset + cy*lineStride  + cx*pixStride;
				val = ( (int)( dstData[ pos] ) ) & 0xff;
				if (val > 0) {
					if( val <= levu )
					{
						if( tograv != null && val == levu )
						{
							tograv.add(cx);
							tograv.add(cy);
						}
						dstData[ pos ] = 0;
						stack.push(new int[] { cx, cy });
					}
					else
					{
						tograv =  null;
						al.add(cx);
						al.add(cy);
					}
				}

			}
			cx = x - 1;
			cy = y + 1;
			// SOUTH WEST
			if (cx >= 0 && cx < dwidth && cy >= 0 && cy < dheight)
			{
				pos = offset + cy*lineStride  + cx*pixStride;
				val = ( (int)( dstData[ pos] ) ) & 0xff;
				if (val > 0) {
					if( val <= levu )
					{
						if( tograv != null && val == levu )
						{
							tograv.add(cx);
							tograv.add(cy);
						}
						dstData[ pos ] = 0;
						stack.push(new int[] { cx, cy });
					}
					else
					{
						tograv =  null;
						al.add(cx);
						al.add(cy);
					}
				}

			}
			cx = x + 1;
			cy = y + 1;
			// SOUTH EAST
			if (cx >= 0 && cx < dwidth && cy >= 0 && cy < dheight)
			{
				pos = offset + cy*lineStride  + cx*pixStride;
				val = ( (int)( dstData[ pos] ) ) & 0xff;
				if (val > 0) {
					if( val <= levu )
					{
						if( tograv != null && val == levu )
						{
							tograv.add(cx);
							tograv.add(cy);
						}
						dstData[ pos ] = 0;
						stack.push(new int[] { cx, cy });
					}
					else
					{
						tograv =  null;
						al.add(cx);
						al.add(cy);
					}
				}
			}
			cx = x - 1;
			cy = y - 1;
			// NORTH WEST
			if (cx >= 0 && cx < dwidth && cy >= 0 && cy < dheight)
			{
				pos = offset + cy*lineStride  + cx*pixStride;
				val = ( (int)( dstData[ pos] ) ) & 0xff;
				if (val > 0) {
					if( val <= levu )
					{
						if( tograv != null && val == levu )
						{
							tograv.add(cx);
							tograv.add(cy);
						}
						dstData[ pos ] = 0;
						stack.push(new int[] { cx, cy });
					}
					else
					{
						tograv =  null;
						al.add(cx);
						al.add(cy);
					}
				}
			}
		}
		// a plateau with no higher neighbour is kept as a marker
		if( tograv != null )
		{
			// -1 is stored as byte 255, which the labelling pass sees as nonzero and which any
			// later fill with a level below 255 reports as a higher border pixel instead of
			// crossing it.
			for( int k = 0; k < tograv.size(); k += 2 )
				dstData[ offset + tograv.get(k+1)*lineStride + tograv.get(k)*pixStride ] = -1;
		}
		return al;
	}
}
