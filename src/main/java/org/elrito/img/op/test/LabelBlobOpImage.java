/*
 * Labels connected regions of positive source pixels in an int destination, giving each region
 * whose pixel count lies within [min, max] a label counting up from 1 and setting rejected regions
 * to 0. It also records statistics that are exposed as properties. computeImage marks background
 * pixels as already visited, then scans row by row, and each unvisited pixel starts growingSize, a
 * stack-based flood fill that labels and counts its region. A region outside the size limits is
 * cleared by eraseSize and its label is reused; an accepted one advances the label counter and
 * adds its seed point to coord. The fill helpers rely on fields that computeImage sets first: the
 * destination array, visited, size and index geometry.
 */
package org.elrito.img.op.test;

import java.awt.Rectangle;
import java.awt.image.DataBuffer;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.awt.image.WritableRaster;
import java.util.Map;
import java.util.Stack;
import java.util.Vector;

import javax.media.jai.ImageLayout;
import javax.media.jai.RasterAccessor;
import javax.media.jai.RasterFormatTag;
import javax.media.jai.UntiledOpImage;

public class LabelBlobOpImage extends UntiledOpImage {

    /**
     * Band 0 of the destination accessor; the fill helpers write labels straight into it.
     */
    private int[] dstData;
    private int min;
    private int max;
    private int connectivity;
    /**
     * Next free label, reset to 1 on each computation, so the count of accepted regions so far is
     * color-1.
     */
    private int color;
    /**
     * visited[y][x] is true for background pixels and for pixels already claimed by a fill; it is
     * indexed row first, relative to destRect.
     */
    private boolean[][] visited;
    private int dwidth;
    private int dheight;
    /**
     * offset, pixStride and lineStride turn an (x, y) pair into an array index; they hold source
     * geometry while visited is built and destination geometry afterwards.
     */
    private int offset;
    private int pixStride;
    private int lineStride;
    /**
     * Total pixel count of accepted regions, used for BlobsPercentage.
     */
    private int allSsize;
    /**
     * Stores one {x, y} seed point per accepted blob, in label order; it is replaced at the start
     * of each computation.
     */
    private Vector coord;

    public LabelBlobOpImage(RenderedImage img,
			    ImageLayout layout,
			    Map config,
			    Integer connectivity,
			    Integer min,
			    Integer max) {

	super(img, config, layout);
	this.connectivity = connectivity;
	this.min = min;
	this.max = max;
	coord = new Vector();
    }

    /**
     * Source and destination are both accessed over destRect, so a pixel's (x, y) means the same
     * place in both arrays.
     */
    public void computeImage(Raster srcs[], WritableRaster dst, Rectangle destRect) {

        RasterFormatTag[] formatTags = getFormatTags();

	RasterAccessor src = new RasterAccessor(srcs[0], destRect, formatTags[0], getSourceImage(0).getColorModel());
        RasterAccessor dst1 = new RasterAccessor(dst, destRect, formatTags[1], getColorModel());

	int dataType = dst1.getDataType();

        // Destination image size
	dwidth = dst1.getWidth();
	dheight = dst1.getHeight();
        // A max of 0 means no upper limit: it becomes the image area, e.g. 640*480 = 307200, and
        // the field keeps that value for later computations.
        if (max == 0)
            max = dwidth * dheight;
	// source pixel access parameters
	offset   = src.getBandOffset(0);
    	pixStride  = src.getPixelStride();
   	lineStride = src.getScanlineStride();
        allSsize = 0;
        // Statistics restart on every computation, so the properties describe the latest one.
        coord = new Vector();
	color = 1;

	switch (dataType) {

	case DataBuffer.TYPE_INT:
	    int[] srcBand = src.getIntDataArray(0);
	    dstData = dst1.getIntDataArray(0);
	    int index;
	    // A pixel is foreground only if its source value is above 0; marking the rest visited
	    // keeps each flood fill inside the foreground.
	    visited = new boolean[dheight][dwidth];
            for (int y1 = 0; y1 < dheight; y1++)
                for (int x1 = 0; x1 < dwidth; x1++) {
		    index  = offset + y1 * lineStride  + x1 * pixStride;
		    if (srcBand[index] > 0)
                        visited[y1][x1] = false;
		    else
                        visited[y1][x1] = true;
		}
	    // Switches the index fields to destination geometry, which growingSize and eraseSize need
	    // because they address dstData.
	    offset   = dst1.getBandOffset(0);
    	    pixStride  = dst1.getPixelStride();
   	    lineStride = dst1.getScanlineStride();
            for (int y1 = 0; y1 < dheight; y1++)
                for (int x1 = 0; x1 < dwidth; x1++) {
		    // Because the scan is row-major, the first pixel reached in a region is its topmost,
		    // then leftmost pixel; that point is the seed stored in coord.
		    if (visited[y1][x1] != true) {
                        int size  = growingSize(x1, y1, color);
                        int[] upPoint = { x1, y1 };
			// Rejected regions are zeroed but stay visited, and color does not advance, so the
			// next region reuses the label. With min 10, a 5-pixel region labelled 1 is erased, a
			// following 20-pixel region also gets 1, and color ends at 2.
			if (size < min || size > max) {
                            eraseSize(x1, y1, color);
                        } else {
                            allSsize += size;
                            color ++;
                            coord.addElement(upPoint);
                        }
                    }
                }
	    // When the accessor worked on a copy, the labels must be clamped and copied back into dst
	    // or they would not reach the raster.
	    if(dst1.isDataCopy()) {
		dst1.clampDataArrays();
		dst1.copyDataToRaster();
	    }
	    break;
	default:
	    // Only an int destination is handled; the descriptor's create always asks for an int
	    // sample model.
	    throw new IllegalArgumentException("Unsupported DataBuffer type.");
	}
    }


    /**
     * Flood fills the region containing (startX, startY), writing label into each of its pixels
     * and returning the pixel count. A pixel is marked visited and counted when pushed, not when
     * popped, so no pixel is pushed or counted twice. An explicit stack replaces recursion, so
     * region size is not bounded by call-stack depth.
     */
    int growingSize(int startX, int startY, int label) {
	int size = 1;
	Stack stack = new Stack();
	int index = offset + startY * lineStride  + startX * pixStride;
	dstData[index] = label;
	visited[startY][startX] = true;
        stack.push(new int[] {startX, startY});
	while (!stack.empty()) {
            int [] point = (int[]) stack.pop();
	    int x = point[0];
	    int y = point[1];
            // case up point
	    int upX = x;
	    int upY = y - 1;
	    if ((upX >= 0) && (upX < dwidth) && (upY >= 0) && (upY < dheight)) {
		if (visited[upY][upX] != true) {
		    size++;
		    visited[upY][upX] = true;
		    index = offset + upY * lineStride  + upX * pixStride;
		    dstData[index] = label;
		    stack.push(new int[] {upX, upY});
                }
	    }
            // case down point
	    int downX = x;
	    int downY = y + 1;
	    if ((downX >= 0) && (downX < dwidth) && (downY >= 0) && (downY < dheight)) {
		if (visited[downY][downX] != true) {
		    size++;
		    visited[downY][downX] = true;
		    index = offset + downY * lineStride  + downX * pixStride;
		    dstData[index] = label;
		    stack.push(new int[] {downX, downY});
                }
	    }
            // case right point
	    int rightX = x + 1;
	    int rightY = y;
	    if ((rightX >= 0) && (rightX < dwidth) && (rightY >= 0) && (rightY < dheight)) {
		if (visited[rightY][rightX] != true) {
		    size++;
		    visited[rightY][rightX] = true;
		    index = offset + rightY * lineStride  + rightX * pixStride;
		    dstData[index] = label;
		    stack.push(new int[] {rightX, rightY});
                }
	    }
            // case left point
	    int leftX = x - 1;
	    int leftY = y;
	    if ((leftX >= 0) && (leftX < dwidth) && (leftY >= 0) && (leftY < dheight)) {
		if (visited[leftY][leftX] != true) {
		    size++;
		    visited[leftY][leftX] = true;
		    index = offset + leftY * lineStride  + leftX * pixStride;
		    dstData[index] = label;
		    stack.push(new int[] {leftX, leftY});
                }
	    }
	    // Diagonal neighbours are added only for a connectivity of exactly 8; any other value
	    // behaves as 4-connectivity.
	    if (connectivity == 8) {
	    // case up right point
	    int upRightX = x + 1;
	    int upRightY = y - 1;
	    if ((upRightX >= 0) && (upRightX < dwidth) && (upRightY >= 0) && (upRightY < dheight)) {
		if (visited[upRightY][upRightX] != true) {
		    size++;
		    visited[upRightY][upRightX] = true;
		    index = offset + upRightY * lineStride  + upRightX * pixStride;
		    dstData[index] = label;
		    stack.push(new int[] {upRightX, upRightY});
                }
	    }
            // case down left
	    int downLeftX = x - 1;
	    int downLeftY = y + 1;
	    if ((downLeftX >= 0) && (downLeftX < dwidth) && (downLeftY >= 0) && (downLeftY < dheight)) {
		if (visited[downLeftY][downLeftX] != true) {
		    size++;
		    visited[downLeftY][downLeftX] = true;
		    index = offset + downLeftY * lineStride  + downLeftX * pixStride;
		    dstData[index] = label;
		    stack.push(new int[] {downLeftX, downLeftY});
                }
	    }
            // case down right point
	    int downRightX = x + 1;
	    int downRightY = y + 1;
	    if ((downRightX >= 0) && (downRightX < dwidth) && (downRightY >= 0) && (downRightY < dheight)) {
		if (visited[downRightY][downRightX] != true) {
		    size++;
		    visited[downRightY][downRightX] = true;
		    index = offset + downRightY * lineStride  + downRightX * pixStride;
		    dstData[index] = label;
		    stack.push(new int[] {downRightX, downRightY});
                }
	    }
            // case up left point
	    int upLeftX = x - 1;
	    int upLeftY = y - 1;
	    if ((upLeftX >= 0) && (upLeftX < dwidth) && (upLeftY >= 0) && (upLeftY < dheight)) {
		if (visited[upLeftY][upLeftX] != true) {
		    size++;
		    visited[upLeftY][upLeftX] = true;
		    index = offset + upLeftY * lineStride  + upLeftX * pixStride;
		    dstData[index] = label;
		    stack.push(new int[] {upLeftX, upLeftY});
                }
	    }
            }
        }
	return size;
    }


    /**
     * Clears to 0 a region that growingSize has just labelled. Those pixels are already visited,
     * so it follows pixels equal to label instead, using the same neighbours as growingSize so it
     * reaches the whole region.
     */
    void eraseSize(int startX, int startY, int label) {
	Stack stack = new Stack();
	int index = offset + startY * lineStride  + startX * pixStride;
	// Zeroing a pixel when it is pushed serves as its visited mark: label is at least 1, so a
	// zeroed pixel no longer matches.
	dstData[index] = 0;
        stack.push(new int[] {startX, startY});
	while (!stack.empty()) {
            int [] point = (int[]) stack.pop();
	    int x = point[0];
	    int y = point[1];
            // case up point
	    int upX = x;
	    int upY = y - 1;
	    if ((upX >= 0) && (upX < dwidth) && (upY >= 0) && (upY < dheight)) {
		index = offset + upY * lineStride  + upX * pixStride;
		if (dstData[index] == label) {
		    dstData[index] = 0;
		    stack.push(new int[] {upX, upY});
                }
	    }
            // case down point
	    int downX = x;
	    int downY = y + 1;
	    if ((downX >= 0) && (downX < dwidth) && (downY >= 0) && (downY < dheight)) {
		index = offset + downY * lineStride  + downX * pixStride;
		if (dstData[index] == label) {
		    dstData[index] = 0;
		    stack.push(new int[] {downX, downY});
                }
	    }
            // case right point
	    int rightX = x + 1;
	    int rightY = y;
	    if ((rightX >= 0) && (rightX < dwidth) && (rightY >= 0) && (rightY < dheight)) {
		index = offset + rightY * lineStride  + rightX * pixStride;
		if (dstData[index] == label) {
		    dstData[index] = 0;
		    stack.push(new int[] {rightX, rightY});
                }
	    }
            // case left point
	    int leftX = x - 1;
	    int leftY = y;
	    if ((leftX >= 0) && (leftX < dwidth) && (leftY >= 0) && (leftY < dheight)) {
		index = offset + leftY * lineStride  + leftX * pixStride;
		if (dstData[index] == label) {
		    dstData[index] = 0;
		    stack.push(new int[] {leftX, leftY});
                }
	    }
	    if (connectivity == 8) {
	    // case up right point
	    int upRightX = x + 1;
	    int upRightY = y - 1;
	    if ((upRightX >= 0) && (upRightX < dwidth) && (upRightY >= 0) && (upRightY < dheight)) {
		index = offset + upRightY * lineStride  + upRightX * pixStride;
		if (dstData[index] == label) {
		    dstData[index] = 0;
		    stack.push(new int[] {upRightX, upRightY});
                }
	    }
            // case down left
	    int downLeftX = x - 1;
	    int downLeftY = y + 1;
	    if ((downLeftX >= 0) && (downLeftX < dwidth) && (downLeftY >= 0) && (downLeftY < dheight)) {
		index = offset + downLeftY * lineStride  + downLeftX * pixStride;
		if (dstData[index] == label) {
		    dstData[index] = 0;
		    stack.push(new int[] {downLeftX, downLeftY});
                }
	    }
            // case down right point
	    int downRightX = x + 1;
	    int downRightY = y + 1;
	    if ((downRightX >= 0) && (downRightX < dwidth) && (downRightY >= 0) && (downRightY < dheight)) {
		index = offset + downRightY * lineStride  + downRightX * pixStride;
		if (dstData[index] == label) {
		    dstData[index] = 0;
		    stack.push(new int[] {downRightX, downRightY});
                }
	    }
            // case up left point
	    int upLeftX = x - 1;
	    int upLeftY = y - 1;
	    if ((upLeftX >= 0) && (upLeftX < dwidth) && (upLeftY >= 0) && (upLeftY < dheight)) {
		index = offset + upLeftY * lineStride  + upLeftX * pixStride;
		if (dstData[index] == label) {
		    dstData[index] = 0;
		    stack.push(new int[] {upLeftX, upLeftY});
                }
	    }
            }
        }
    }


    // Properties

    public Object getProperty(String name) {
        // Each recognised name first calls getData, which computes the image so the statistics are
        // filled before they are read; names match case-insensitively and any other name gives
        // null.
        if (name.equalsIgnoreCase("NumberBlobs")) {      
            getData();
            return getNumberBlobs();
	} else if(name.equalsIgnoreCase("BlobsPercentage")) {      
            getData();
            return getPercentage();
	} else if(name.equalsIgnoreCase("BlobsCoord")) {      
            getData();
            return getCoord();
        } else
	    return null;
    }

    public String[] getPropertyNames() {
        String[] propNames = { "NumberBlobs", "BlobsPercentage", "BlobsCoord" };
        return propNames;
    }

    public Integer getNumberBlobs() {
	// color is one past the last accepted label: after labels 1 to 3 it is 4, and 3 is returned.
	return color-1;
    }

    public Double getPercentage() {
	double val;
	// Share of the image covered by accepted regions: 500 labelled pixels in a 100x50 image give
	// 100.0*500/5000 = 10.0.
	val = 100.0 * allSsize / (dwidth * dheight);
	return val;
    }

    public Vector getCoord() {
	// Returns the live Vector; each new computation replaces it with a fresh one rather than
	// clearing it.
	return coord;
    }
}
