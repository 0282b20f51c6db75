/*
 * Computes a marker-controlled watershed over destination rectangles, flooding a grey-level image
 * (source 0) from a marker image (source 1). computeRect queues each marker pixel that touches a
 * different marker in an OrderedQueue keyed by its grey level. It then pops points lowest level
 * first, giving each unlabelled neighbour the popped marker and queueing it in turn. With merged
 * markers the flood runs directly on destination bytes. Otherwise growingSize first gives each
 * 8-connected marker region its own short label from 2 up, the flood runs on those labels, and a
 * map turns them back into marker bytes.
 */
package org.elrito.img.op.watershed;

import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.image.DataBuffer;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.Vector;

import javax.media.jai.ImageLayout;
import javax.media.jai.RasterAccessor;
import javax.media.jai.RasterFormatTag;

import org.elrito.img.op.binary.ByteFrameworkOpImage;
import org.elrito.img.seg.data.Zone;

public class WatershedFromMarkersOpImage extends ByteFrameworkOpImage {

    /**
     * Neighbour offsets paired by index: the 8-version lists the surrounding pixels row by row
     * without the centre, and the 4-version lists up, left, right and down.
     */
    public static final int[] filter8Y = {-1,-1,-1,0,0, 1,1,1};
    public static final int[] filter8X = {-1,0,1,-1,1, -1,0,1};
    public static final int[] filter4Y = {-1,0,0,1};
    public static final int[] filter4X = {0,-1,1,0};
   
    private byte[] topLine = null;
    private byte[] leftLine = null;
    private int cornerPoint3=0;
    /**
     * Set once by the constructor and read by computeRect to pick the neighbourhood, the seeding
     * branch, separation marking and binary masking.
     */
    private boolean neighbourhood8, mergedMarkers, separationLine, binary;

    public WatershedFromMarkersOpImage(Vector sources, ImageLayout layout,
            Map configuration, List tileFramework, Zone area, 
            boolean connectivity8, boolean binary, boolean mergedMarkers, boolean separationLine) {
        super(sources, layout, configuration, tileFramework,
             area);

        neighbourhood8 = connectivity8;
        this.mergedMarkers = mergedMarkers;
        this.separationLine = separationLine;
        this.binary = binary;
        setProperty("tiled framework", true);
    }
     
    /**
     * Synchronized because the work goes through instance fields such as dstData, offset, the
     * strides and sizes, which concurrent tile requests would otherwise overwrite.
     */
    protected synchronized void computeRect(Raster[] sources, WritableRaster dest,
            Rectangle destRect) {
        boolean instersect = false;
        // Zone is used as a Rectangle here. For example, destRect (0,0,256,256) and area
        // (200,100,500,500) give (200,100,56,156); with no overlap destRect stays whole and the
        // tile is skipped below.
        if (area != null) {
            // The intersection of the area with destRect make the destination rectangle
            // smaller or equal to the rectangle to compute
            Rectangle r = destRect.intersection(area);
            if ( r.width >= 1 && r.height >= 1 ) {
                instersect = true;
                destRect = r;
            }
        }

        // Format tags of the sources and of the destination
        RasterFormatTag[] formatTags = getFormatTags();

        // Both source accessors use the rectangle mapped for source 0, so markers are read over
        // the same area as the grey image.
        RasterAccessor src2 = new RasterAccessor(
                sources[1], mapDestRect(destRect, 0),
                formatTags[1],getSourceImage(1).getColorModel());
        RasterAccessor src0 = new RasterAccessor(sources[0], mapDestRect(destRect, 0),
                formatTags[0], getSourceImage(0).getColorModel());
        RasterAccessor dst = new RasterAccessor(dest, destRect,
                formatTags[2], getColorModel());

        switch (dst.getDataType()) {
            case DataBuffer.TYPE_BYTE:
                // Runs for every byte tile before the area test, so the early-return branch below
                // also copies back whatever dst holds after it.
                initializeGrowingProcess(dst);
                if (area == null || instersect) {                    
                    byte src2Data[] = src2.getByteDataArrays()[0];
                    int src2BandOffset = src2.getBandOffsets()[0];
                    int src2PixelStride = src2.getPixelStride();
                    int src2ScanlineStride = src2.getScanlineStride();
                    byte srcData[] = src0.getByteDataArrays()[0];
                    int srcBandOffset = src0.getBandOffsets()[0];
                    int srcPixelStride = src0.getPixelStride();
                    int srcScanlineStride = src0.getScanlineStride();  
                    Shape shape = area != null? area.createShape():null;
                    
                    // One level per 8-bit grey value, since priorities are source samples masked
                    // with 0xFF.
                    OrderedQueue orderedqueue = new OrderedQueue(256);
                    // Pixels with 1 <= i <= xmax and 1 <= j <= ymax have every neighbour inside
                    // the grid, so their loops skip bounds checks; dwidth 256 gives interior
                    // columns 1 to 254.
                    int xmax = dwidth-2;
                    int ymax = dheight-2;
                    int filterY[],filterX[];
                    filterY = neighbourhood8 ? filter8Y: filter4Y;
                    filterX = neighbourhood8 ? filter8X: filter4X;
                    short[] labels = null;
                    int markPix,srcPix;
                    // In case the marks are not merged together
                    HashMap<Short,Byte> map = null;
                    // Merged mode copies nonzero marker samples into the destination as labels and
                    // writes 1 for every other visited pixel; the flood below only ever claims
                    // pixels holding 1.
                    if (mergedMarkers) {
                        for (int j = 0; j<dheight; j++) 
                            for (int i = 0; i<dwidth; i++) { 
                                srcPix = srcData[srcBandOffset+i*srcPixelStride+j*srcScanlineStride] & 0xFF;
                                // In binary mode, pixels whose grey sample is 0 are neither seeded
                                // nor set to 1 here.
                                if (binary && srcPix == 0)
                                    continue;
                                markPix = src2Data[src2BandOffset+i*src2PixelStride+j*src2ScanlineStride] & 0xFF;
                                if (markPix != 0) {
                                    dstData[offset+j*lineStride+i*pixStride] = (byte)markPix;
                                    if (i>=1 && i<=xmax && j>=1 && j<=ymax) {
                                        for (int k = 0; k< filterY.length; k++) {
                                            int v = src2Data[src2BandOffset+(i+filterX[k])*src2PixelStride+(j+filterY[k])*src2ScanlineStride] & 0xFF;


                                            if (markPix != v) {
                                                // A marker pixel is queued at its own grey level
                                                // once for each neighbour with a different marker
                                                // value, so a border pixel may be queued several
                                                // times; pixels surrounded by their own marker are
                                                // not queued.
                                                orderedqueue.addPoint(i,j,srcPix, markPix);
                                            }
                                        }
                                    } else {
                                        for (int k = 0; k< filterY.length; k++) {
                                            if (i + filterX[k] >= 0 && i + filterX[k] < dwidth && 
                                                    j + filterY[k] >= 0 && j + filterY[k] < dheight) {
                                                int v = src2Data[src2BandOffset+(i+filterX[k])*src2PixelStride+(j+filterY[k])*src2ScanlineStride] & 0xFF;
                                                if (markPix != v) {
                                                    orderedqueue.addPoint(i,j,srcPix, markPix);
                                                }
                                            }
                                        }
                                        
                                    }
                                }
                                else 
                                    dstData[offset+j*lineStride+i*pixStride] = (byte)1;
                            }
                    } else {
                        // Non-merged mode first copies nonzero marker bytes into the destination
                        // so growingSize can find each connected marker region there.
                        byte val;
                        for (int j = 0; j<dheight; j++)  
                            for (int i = 0; i<dwidth; i++) { 
                            if ( (val = src2Data[src2BandOffset+i*src2PixelStride+j*src2ScanlineStride])!= 0)
                                dstData[offset+j*lineStride+i*pixStride] = val;
                        }
                        // Labels start at 2 so that 0 and 1 keep their merged-mode meanings. For
                        // example, two separate regions of marker 7, found first and second,
                        // become labels 2 and 3, both mapped to 7.
                        short level = 2;
                        map = new HashMap<Short, Byte>();
                        labels = new short[dwidth*dheight];
                        // Grows the continue areas.
                        for (int j = 0; j<dheight; j++)  
                            for (int i = 0; i<dwidth; i++) { 
                                if ( (val = dstData[offset+j*lineStride+i*pixStride])!= 0) {
                                    // growingSize zeroes the destination pixels it labels, so this
                                    // scan starts a new label only on a pixel not yet grown.
                                    growingSize(labels, i, j,level);
                                    map.put(level, val);
                                    level++;
                                }
                            }
                        for (int j = 0; j<dheight; j++) 
                            for (int i = 0; i<dwidth; i++) { 
                            srcPix = srcData[srcBandOffset+i*srcPixelStride+j*srcScanlineStride] & 0xFF;
                            if (binary && srcPix == 0)
                                continue;
                            // Here labels takes the role dstData has in merged mode: seeds come
                            // from comparing labels, unmarked pixels get 1, and pixels skipped in
                            // binary mode keep label 0.
                            markPix = labels[i+j*dwidth];
                            if (markPix != 0) {                                    
                                if (i>=1 && i<=xmax && j>=1 && j<=ymax) {
                                    for (int k = 0; k< filterY.length; k++) {
                                        int v = labels[i+filterX[k]+(j+filterY[k])*dwidth] & 0xFF;
                                        if (markPix != v) {
                                            orderedqueue.addPoint(i,j,srcPix, markPix);
                                        }
                                    }
                                } else {
                                    for (int k = 0; k< filterY.length; k++) {
                                        if (i + filterX[k] >= 0 && i + filterX[k] < dwidth && 
                                                j + filterY[k] >= 0 && j + filterY[k] < dheight) {
                                            int v = labels[i+filterX[k]+(j+filterY[k])*dwidth] & 0xFF;
                                            if (markPix != v) {
                                                orderedqueue.addPoint(i,j,srcPix, markPix);
                                            }
                                        }
                                    }

                                }
                            }
                            else 
                                labels[i+j*dwidth] = (byte)1;
                        }                        
                    }
                    
                    /***
                     * 
                     * We using informations from the neighbour tiles.
                     * 
                     */
                    int tilex = XToTileX(destRect.x)-getMinTileX();
                    int tiley = YToTileY(destRect.y)-getMinTileY();
                    topLine = getBottomLine(tilex-1, tiley-1);

                    SimplePoint pt;
                    int nval;
                    // labels is null only in merged mode, so this loop floods destination bytes.
                    // Each popped point gives its marker to every in-bounds neighbour still at 1
                    // and queues that neighbour at the neighbour's own grey level.
                    if (labels == null) {
                        int px,py;
                        while ( (pt = orderedqueue.remove())!= null) {
                            for (int i = 0; i< filterY.length; i++) {
                                px = pt.x+filterX[i];
                                py = pt.y+filterY[i];
                                int dstOffset = offset+py*lineStride+px*pixStride;
                                if (px>=0 && px<dwidth && py>=0 && py<dheight) { 
                                    nval = dstData[dstOffset]& 0xFF;
                                    // Only pixels at 1 are claimed, so the first marker to reach a
                                    // pixel keeps it. With separation lines on, marker 5 reaching
                                    // a pixel of marker 3 blackens it, while marker 3 reaching a
                                    // pixel of marker 5 leaves it alone.
                                    if (nval == 1) {
                                        dstData[dstOffset] = (byte)pt.marker;
                                        // A neighbour below the level being served joins the
                                        // current list: while level 40 is served, a neighbour with
                                        // grey 10 is queued at 40.
                                        orderedqueue.addPoint(px,py, srcData[srcBandOffset+px*srcPixelStride+py*srcScanlineStride]& 0xFF, pt.marker);                                
                                    } else
                                        // Mark the separation line by black
                                        if (separationLine && nval>1 && nval < pt.marker)
                                            dstData[dstOffset] = (byte)0;
                                }
                            }
                        }
                    } else {
                        // For non mergged markers
                        int px,py;
                        short sval;
                        while ( (pt = orderedqueue.remove())!= null) {
                            for (int i = 0; i< filterY.length; i++) {
                                px = pt.x+filterX[i];
                                py = pt.y+filterY[i];
                                // labels is a plain dwidth-wide array, so its index ignores offset
                                // and the destination strides.
                                int dstOffset = py*dwidth+px;
                                if (px>=0 && px<dwidth && py>=0 && py<dheight) { 
                                    sval = (short)labels[dstOffset];
                                    if (sval == 1) {
                                        labels[dstOffset] = (short)pt.marker;
                                        orderedqueue.addPoint(px,py, srcData[srcBandOffset+px*srcPixelStride+py*srcScanlineStride]& 0xFF, pt.marker);                                
                                    } else
                                        // Mark the separation line by black
                                        if (separationLine && sval>1 && sval < pt.marker)
                                            labels[dstOffset] = (byte)0;
                                }
                            }
                        }
                        // Turns each label above 1 back into the marker byte recorded in map;
                        // pixels labelled 0 or 1 keep their current destination value.
                        for (int j = 0; j<dheight; j++) 
                            for (int i = 0; i<dwidth; i++) { 
                                if ( (sval = labels[j*dwidth+i])> 1) {
                                    byte val = 0;
                                    // A label absent from map makes unboxing the null result
                                    // throw; the exception is caught and printed, and the pixel is
                                    // written as 0.
                                    try {
                                        val = map.get(sval);
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                    dstData[offset+j*lineStride+i*pixStride] = val;
                                }
                            }
                    }
                } else {
                    // The rectangle misses area, so nothing is computed and the tile is written
                    // back as dst holds it.
                    if (dst.isDataCopy()) {
                        dst.copyDataToRaster();
                    }
                    return;
                }

                // When RasterAccessor worked on a copy of the tile data, the results are clamped
                // to the byte range and copied into dest, or the computed tile would be lost.
                if (dst.isDataCopy()) {
                    dst.clampDataArrays();
                    dst.copyDataToRaster();
                }

                return;
            default:
                throw new IllegalArgumentException(
                        "Unsupported DataBuffer type.");
        }
    }
    
    /**
     * Labels with level the region of nonzero destination pixels 8-connected to (startX, startY),
     * whatever neighbourhood8 says. Each pixel is zeroed and labelled when pushed, which stops it
     * being pushed twice and ends the loop. An explicit stack replaces recursion, so a large
     * region is limited by heap rather than call depth.
     */
    protected void growingSize (short[] labels, int startX, int startY, short level) {
        Stack<int[]> stack = new Stack();
        int index = offset+startY*lineStride+startX*pixStride;
        // Starting pixel is indexed with offset, lineStride and pixStride, like its
        // neighbours, and gets its label here.
        dstData[index]= (byte) 0;  
        labels[startY*dwidth+startX] = level;
        stack.push(new int[]{startX,startY});
        while(!stack.empty()) {
            int[] p = stack.pop();
            int x = p[0];
            int y = p[1];
            int xp, yp;
            // The eight blocks below each test one neighbour (up, down, right, left, then the four
            // diagonals) and differ only in the offset.
            xp = x; yp = y-1;
            if (xp >=0 && xp < dwidth && yp >=0 && yp < dheight) {
                index = offset+yp*lineStride+xp*pixStride;
                if (dstData[index] != 0) {
                    dstData[index]= (byte) 0;
                    labels[yp*dwidth+xp] = level;
                    stack.push(new int[]{xp,yp});
                }
            }
            xp = x; yp = y+1;            
            if (xp >=0 && xp < dwidth && yp >=0 && yp < dheight) {
                index = offset+yp*lineStride+xp*pixStride;
                if (dstData[index] != 0) {
                    dstData[index]= (byte) 0;
                    labels[yp*dwidth+xp] = level;
                    stack.push(new int[]{xp,yp});
                }
            }
            xp = x+1; yp = y;
            if (xp >=0 && xp < dwidth && yp >=0 && yp < dheight) {
                index = offset+yp*lineStride+xp*pixStride;
                if (dstData[index] != 0) {
                    dstData[index]= (byte) 0;
                    labels[yp*dwidth+xp] = level;
                    stack.push(new int[]{xp,yp});
                }
            }
            xp = x-1; yp = y;
            if (xp >=0 && xp < dwidth && yp >=0 && yp < dheight) {
                index = offset+yp*lineStride+xp*pixStride;
                if (dstData[index] != 0) {
                    dstData[index]= (byte) 0;
                    labels[yp*dwidth+xp] = level;
                    stack.push(new int[]{xp,yp});
                }
            }
            xp = x+1; yp = y-1;
            if (xp >=0 && xp < dwidth && yp >=0 && yp < dheight) {
                index = offset+yp*lineStride+xp*pixStride;
                if (dstData[index] != 0) {
                    dstData[index]= (byte) 0;
                    labels[yp*dwidth+xp] = level;
                    stack.push(new int[]{xp,yp});
                }
            }
            xp = x-1; yp = y+1;
            if (xp >=0 && xp < dwidth && yp >=0 && yp < dheight) {
                index = offset+yp*lineStride+xp*pixStride;
                if (dstData[index] != 0) {
                    dstData[index]= (byte) 0;
                    labels[yp*dwidth+xp] = level;
                    stack.push(new int[]{xp,yp});
                }
            }
            xp = x+1; yp = y+1;
            if (xp >=0 && xp < dwidth && yp >=0 && yp < dheight) {
                index = offset+yp*lineStride+xp*pixStride;
                if (dstData[index] != 0) {
                    dstData[index]= (byte) 0;
                    labels[yp*dwidth+xp] = level;
                    stack.push(new int[]{xp,yp});
                }
            }
            xp = x-1; yp = y-1;
            if (xp >=0 && xp < dwidth && yp >=0 && yp < dheight) {
                index = offset+yp*lineStride+xp*pixStride;
                if (dstData[index] != 0) {
                    dstData[index]= (byte) 0;
                    labels[yp*dwidth+xp] = level;
                    stack.push(new int[]{xp,yp});
                }
            }
        }
    }
}
