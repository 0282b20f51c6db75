package org.elrito.img.op.seg;

import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.image.DataBuffer;
import java.awt.image.renderable.ParameterBlock;
import java.util.Arrays;

import javax.media.jai.JAI;
import javax.media.jai.PlanarImage;
import javax.media.jai.RasterAccessor;
import javax.media.jai.RasterFormatTag;

import org.elrito.img.seg.data.Zone;
import org.elrito.tools.JMVUtils;
import org.elrito.tools.JmvThread;
import org.elrito.tools.JmvThreadProgress;

/**
 * This class implements KMeans Clustering with Manhattan distance
 * 
 */
public class KMeansClusterUntiledOp {

    /**
     * Source image.
     */
    private PlanarImage source;
    /**
     * Minimal tile index x of source image
     */
    private int minTileIndexX;
    /**
     * Minimal tile index y of source image
     */
    private int minTileIndexY;

    /**
     * Maximum iterations.
     */
    private int maxIterations;
    /**
     * Number of clusters.
     */
    private int nbClusters;
    /**
     * Epsilon value.
     */
    private double epsilon;
    /**
     * Cluster centers.
     */
    private double[][] clusterCenters;
    /**
     * Per-iteration accumulators: band sums and pixel counts per cluster, reset at the start of
     * each iteration.
     */
    private double[][] newclusterCenters;
    private long[] clusterAssignmentCount;
    /**
     * Number of images bands.
     */
    private int numBands;
    /**
     * delta color value
     */
    private double delta;

    /**
     * Shape used for uniform zone processing
     */
    private Shape shape = null;

    /**
     * Constructor.
     *
     * @param source Source image.
     * @param nbClusters Number of clusters.
     * @param maxIterations Maximum number of iterations.
     * @param epsilon Epsilon.
     */
    public KMeansClusterUntiledOp(PlanarImage source,
            int nbClusters, int maxIterations, double epsilon) {
        this.source = source;
        this.minTileIndexX = source.getMinTileX();
        this.minTileIndexY = source.getMinTileY();

        this.nbClusters = nbClusters;
        this.maxIterations = maxIterations;
        this.epsilon = epsilon;

        // Centers hold one value per band; they start spread evenly along the grey diagonal from 0
        // to 255.
        this.numBands = source.getSampleModel().getNumBands();
        this.clusterCenters = new double[nbClusters][numBands];
        this.newclusterCenters = new double[nbClusters][numBands];
        this.clusterAssignmentCount = new long[nbClusters];

        // compute delta with a 256 color palette
        delta = 255 / (double) (nbClusters - 1);
    }

    /**
     * Process untiled operation
     *
     * @param process JmvThread instance
     * @param area Zone instance containing the data where the algorithm will
     * apply
     * @return PlanarImage final image created
     */
    public PlanarImage processUntiledOp(JmvThread process, Zone area) {

        JmvThreadProgress status = process.getStatusBar();

        // get the number of tile in x and y axis
        int nbXTiles = source.getNumXTiles();
        int nbYTiles = source.getNumYTiles();

        int curTile = 0;
        int nbTiles = JMVUtils.getNumberOfInvolvedTiles(source, area);

        // init centers
        for (int clusterIndex = 0; clusterIndex < nbClusters; clusterIndex++) {
            for (int k = 0; k < numBands; k++) {
                // With 5 clusters delta is 63.75, giving starting centers 0, 63.75, 127.5, 191.25
                // and 255 in every band. A single cluster makes delta infinite.
                clusterCenters[clusterIndex][k] = delta * clusterIndex;
            }
        }

        double sumOfDistances = 0;
        double lastSumOfDistances = 0;
        int iteration = 0;
        // The per-pixel shape test is skipped when the zone is exactly the image bounds; the zone
        // must not be null here.
        shape = !source.getBounds().equals(area) ? area.createShape() : null;

        // loop throw the iterations
        for (iteration = 0; iteration < maxIterations; iteration++) {

            curTile = 0;
            // nbTiles of zero would throw on this division, so the zone must touch at least one
            // tile.
            status.setProgress(100 * curTile / nbTiles);
            status.setMessage("Clustering...  iteration " + (iteration + 1));

            // initialize cluster counts and centers, for the current
            // iteration
            Arrays.fill(clusterAssignmentCount, 0);
            for (int clusterIndex = 0; clusterIndex < nbClusters; clusterIndex++) {
                Arrays.fill(newclusterCenters[clusterIndex], 0.0f);
            }
            sumOfDistances = 0;

            // process the tile
            for (int ty = 0; ty < nbYTiles; ty++) {
                for (int tx = 0; tx < nbXTiles; tx++) {

                    // Tiles outside the zone contribute nothing to sums or counts.
                    if (area.intersects(source.getTileRect(tx + minTileIndexX, ty + minTileIndexY))) {
                        // process the current tile
                        sumOfDistances += kmeansLoop(tx, ty, area);

                        // verify if the thread have been stopped
                        if (process.checkStoppedThread()) {
                            // Stopping returns null instead of an image, so callers must check the
                            // result.
                            return null;
                        }

                        // set progressing
                        curTile++;
                        status.setProgress(100 * curTile / nbTiles);
                    }
                }
            }

            // normalize the cluster centers
            for (int clusterIndex = 0; clusterIndex < nbClusters; clusterIndex++) {
                // A cluster that received no pixels keeps its previous center rather than being
                // divided by zero.
                if (clusterAssignmentCount[clusterIndex] > 0) {
                    for (int k = 0; k < numBands; k++) {
                        clusterCenters[clusterIndex][k] = newclusterCenters[clusterIndex][k]
                                / clusterAssignmentCount[clusterIndex];
                    }
                }
            }
            // The mean is over the zone's bounding box area, not the number of pixels inside its
            // shape.
            sumOfDistances /= (area.width * area.height);

            // Check for convergence.
            if (iteration > 0
                    && Math.abs(lastSumOfDistances - sumOfDistances) < epsilon) {
                break;
            } // Set last iteration.
            else {
                lastSumOfDistances = sumOfDistances;
            }
        }

        // ================================
        // KMeans cluster image creation
        // ================================        
        // Set ParameterBlock.
        ParameterBlock pb = new ParameterBlock();
        pb.addSource(source);
        pb.add(clusterCenters);
        if (source.getBounds().equals(area)) {
            // A null zone tells the image operation to process every pixel without a shape test.
            pb.add(null);
        } else {
            pb.add(area);
        }
        // Create final KMeans cluster image.
        PlanarImage dst = JAI.create("KMeansCluster", pb, null);

        status.setProgress(100);

        return dst;
    }

    /**
     * Apply k-means clustering to pixels.
     *
     * @param indexX X index.
     * @param indexY Y index
     * @param area Zone instance
     * @return double
     */
    private double kmeansLoop(int indexX, int indexY,
            Zone area) {

        // One tile's contribution to an iteration: adds each in-zone pixel to its nearest center's
        // sums and returns the summed distances.
        Rectangle destRect = source.getTileRect(indexX + minTileIndexX, indexY + minTileIndexY).intersection(area);

        // Create rater formats.
        RasterFormatTag rasterformattag = new RasterFormatTag(source.getSampleModel(),
                RasterAccessor.findCompatibleTag(null, source.getSampleModel()));

        // Create raster accessors for source image.
        RasterAccessor src = new RasterAccessor(source.getTile(indexX + minTileIndexX, indexY + minTileIndexY), destRect,
                rasterformattag, source.getColorModel());

        double sumOfDistances = 0;

        // Switch by source image type.
        switch (src.getDataType()) {
            case DataBuffer.TYPE_BYTE:

                // Source image size.
                int dwidth = src.getWidth();
                int dheight = src.getHeight();

                // Source image data.
                byte[][] srcDataArrays = src.getByteDataArrays();

                int[] srcBandOffsets = src.getBandOffsets();

                int srcPixelStride = src.getPixelStride();
                int srcScanlineStride = src.getScanlineStride();

                // dstData holds each pixel's cluster once it is assigned, so the reported distance
                // is measured to the center of the pixel's own cluster.
                byte[] dstData = new byte[dheight * dwidth];

                // Initialize local variables.
                int srcPixelOffset;

                // Pixel read.
                int[] read = new int[numBands];

                double error;
                int dstValue;
                // Loop through the rows
                for (int j = 0; j < dheight; j++) {
                    // Start loop through the columns.
                    for (int i = 0; i < dwidth; i++) {
                        // check if pixel is inside the zone (if defined)
                        if (shape != null) {
                            if (!shape.contains(i + destRect.x, j + destRect.y)) {
                                // jump if the current pixel is not in the zone
                                continue;
                            }
                        }

                        // Calculate the index in the source pixel.
                        srcPixelOffset = j * srcScanlineStride + i * srcPixelStride;

                        // Read pixel.
                        for (int k = 0; k < read.length; k++) {
                            read[k] = (srcDataArrays[k][srcPixelOffset + srcBandOffsets[k]] & 0xFF);
                        }

                        // get the cluster index with the nearest center value
                        // compute distance and get pixel index
                        double minDistance = Double.MAX_VALUE;
                        int indexMinDistance = 0;
                        for (int clusterIndex = 0; clusterIndex < nbClusters; clusterIndex++) {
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
                        // update destination raster
                        dstData[j * dwidth + i] = (byte) indexMinDistance;

                        // compute the distance between the current value compare
                        // to the pixel value in the image destination
                        error = 0;
                        // get current pixel data in destination image
                        dstValue = (dstData[j * dwidth + i] & 0xFF);

                        // create a Euclidean distance
                        for (int k = 0; k < numBands; k++) {
                            // The reported distance is Euclidean, while the assignment above uses
                            // Manhattan distance.
                            double centerBuff = read[k] - clusterCenters[dstValue][k];
                            error += centerBuff * centerBuff;
                        }
                        sumOfDistances += Math.sqrt(error);

                        // store new centers values and the assignment count
                        for (int k = 0; k < numBands; k++) {
                            newclusterCenters[indexMinDistance][k] += read[k];
                        }
                        clusterAssignmentCount[indexMinDistance]++;
                    }
                }

                break;

            default:
                throw new IllegalArgumentException("Unsupported DataBuffer type.");
        }

        return sumOfDistances;
    }
}
