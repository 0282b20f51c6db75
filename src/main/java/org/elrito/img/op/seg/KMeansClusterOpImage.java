package org.elrito.img.op.seg;

import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.image.DataBuffer;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.awt.image.WritableRaster;
import java.util.Map;

import javax.media.jai.ImageLayout;
import javax.media.jai.PointOpImage;
import javax.media.jai.RasterAccessor;
import javax.media.jai.RasterFormatTag;

import org.elrito.img.seg.data.Zone;

/**
 * Point operation that replaces each byte pixel by the nearest of the given cluster centers,
 * measured by Manhattan distance over all bands. Only TYPE_BYTE destinations are handled.
 */
public class KMeansClusterOpImage extends PointOpImage {
        
    private double[][] clusterCenters;
    private Zone area = null;

    /**
     * Creates the <code>KMeansClusterOpImage</code>.
     *
     */
    public KMeansClusterOpImage(RenderedImage renderedimage, 
                          ImageLayout imagelayout, 
                          Map map,
                          double[][] clusterCenters,         
                          Zone area) {
        // The final true lets the destination share the source layout cropping; pixels outside the
        // zone keep whatever the accessor already holds.
        super(renderedimage, imagelayout, map, true);
        this.clusterCenters = clusterCenters;
        this.area = area;
    }

    /**
     * Replaces each pixel of an area of the image by its nearest cluster
     * center, given the source rasters, the destination raster, and the
     * destination rectangle.
     */
    protected void computeRect(Raster[] araster, 
                               WritableRaster writableraster,
                               Rectangle destRect) {
        
        // if an area is defined
        boolean instersect = false;
        // When a zone is given, work is narrowed to its bounding box; a tile that misses it
        // entirely is only copied back and left unchanged.
        if (area != null) {
            // get intersection rectangle
            Rectangle rect = destRect.intersection(area);
            if ((rect.width >= 1) && (rect.height >= 1)) {
                instersect = true;
                destRect = rect;                
            }            
        }
        
        // Get rectangle for source[0] which corresponds to destination
        // rectangle for dest.
        RasterFormatTag[] formatTags = getFormatTags();

        // The source accessor is built after destRect may have been narrowed, so both accessors
        // cover the same rectangle.
        RasterAccessor src = new RasterAccessor(araster[0],
                mapDestRect(destRect, 0),
                formatTags[0],
                getSourceImage(0).getColorModel());

        RasterAccessor dst = new RasterAccessor(writableraster,
                destRect,
                formatTags[1],
                getColorModel());
        int numBands, dwidth, dheight;

        switch (dst.getDataType()) {
        case DataBuffer.TYPE_BYTE:
            byte[][] data = src.getByteDataArrays();

            // Get band count
            numBands = src.getNumBands();

            // Get image dimensions.
            dwidth = dst.getWidth();
            dheight = dst.getHeight();        
            
            // in case no intersection
            if ( (area != null) &&
                 (!instersect)
               ) {
                // The accessor may hold a private copy of the raster; it must be written back or
                // the tile would keep stale data.
                if (dst.isDataCopy()) {
                    dst.copyDataToRaster();
                } 

                // no data available return destination raster
                return;             
            }

            // Set up accessor variables
            byte[][] dstData = dst.getByteDataArrays();

            int[] dstBandOffsets = dst.getBandOffsets();
            int dstPixelStride = dst.getPixelStride();
            int dstScanlineStride = dst.getScanlineStride();

            int[] srcBandOffsets = src.getBandOffsets();

            int srcPixelStride = src.getPixelStride();
            int srcScanlineStride = src.getScanlineStride();

            // Initialize local variables.
            int dstPixelOffset;
            int srcPixelOffset;

            // Pixel read.
            int[] read = new int[numBands];      

            double error;
            // The shape test below still runs per pixel, because the zone's shape can be smaller
            // than its bounding rectangle.
            Shape shape = area != null ? area.createShape() : null;

            // Loop through the rows.
            for (int j = 0; j < dheight; j++) {
                // Start loop throw the columns.
                for (int i = 0; i < dwidth; i++) {
                    // check if pixel is inside the zone (if defined)
                    if ( shape != null ) {

                        // Shape coordinates are in image space, so the loop indices are shifted by
                        // the rectangle origin.
                        if (!shape.contains(i + destRect.x, j + destRect.y)) {
                            // jump if the current pixel is not in the zone
                            continue;
                        }
                    }

                    // Calculate the index in the source pixel.
                    srcPixelOffset = j * srcScanlineStride + i * srcPixelStride;

                    // Read pixel.
                    for (int k = 0; k < numBands; k++) {
                        read[k] = (data[k][srcPixelOffset + srcBandOffsets[k]] & 0xFF);
                    }

                    // Finds the minimal distance between
                    // centers
                    double minDistance = Double.MAX_VALUE;
                    // Ties keep the lower cluster index, since only a strictly smaller distance
                    // replaces the current best.
                    int indexMinDistance = 0;
                    for (int clusterIndex = 0; clusterIndex < clusterCenters.length; clusterIndex++) {
                        error = 0;
                        // create a Manhattan distance
                        for (int k = 0; k < numBands; k++) {
                            error += Math.abs(clusterCenters[clusterIndex][k] - read[k]);
                        }

                        // found new minimal distance
                        if (error < minDistance) {
                            minDistance = error;
                            indexMinDistance = clusterIndex;
                        }
                    }

                    // write result to destination raster                 
                    for (int k = 0; k < numBands; k++) {

                        // Calculate the index in the destination pixel.
                        dstPixelOffset = j * dstScanlineStride + i * dstPixelStride;
                        // The center is cast straight to byte, so a center of 200.7 is written as
                        // 200; values are assumed to lie in 0 to 255.
                        dstData[k][dstPixelOffset + dstBandOffsets[k]] = (byte)clusterCenters[indexMinDistance][k];
                    }
                    
                }
            }                
            break;
                

        default:
            String className = this.getClass().getName();
            throw new RuntimeException(className +
                    " does not implement computeRect for " +
                    "int/short/float/double data");
        }
    }
}
