/*
 * Splits touching particles in a binary byte image into separate grains and writes the result as a
 * 0/255 mask. computeImage first relabels the destination buffer with small pixel codes
 * (background reached from the image edge, large and small holes, grain, traced border), using
 * flood fills that share the visited grid and dstData. Each remaining blob is traced into a pixel
 * contour and reduced to an outer polygon with hole polygons, and its sharp vertices become cut
 * point candidates. grainSeparation runs each region through a stack and up to three search passes
 * that choose straight cut lines between cut points, draw them into dstData as background and push
 * the remaining piece back on the stack; regions whose perimeter or shape falls outside the limits
 * are erased. The helpers read the buffer, geometry and stacks that computeImage sets up, so they
 * only work during that call.
 */
package org.elrito.img.op.seg;

import java.awt.Color;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.geom.Line2D;
import java.awt.image.DataBuffer;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.awt.image.WritableRaster;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Stack;
import java.util.Vector;
import java.util.concurrent.ArrayBlockingQueue;

import javax.media.jai.ImageLayout;
import javax.media.jai.RasterAccessor;
import javax.media.jai.RasterFormatTag;
import javax.media.jai.UntiledOpImage;

import org.elrito.ImageFrame;
import org.elrito.graphic.data.ClassGraphic;
import org.elrito.graphic.data.DragLayer;
import org.elrito.graphic.data.LineGraphic;
import org.elrito.graphic.data.PolygonGraphic;
import org.elrito.graphic.measure.PolygonStat;
import org.elrito.tools.JmvThread;

/**
 * Grain spliting operator.
 *
 * This algorithm implements the following steps:
 * 1. Growing: Each blob is defined by a polygonal segment
 * 2. Segmentation Approximation : The shape is approximated by a polygon.
 * 3. Edge Recognition : Detection of the points that have a significant geometric value and noise reduction.
 * 4. Split Line Detection : Detection of the hidden split lines.
 * 5. Recursive Grain Separation : If the blob isn't ok then the split point is selected and the grains are separated along the split line.
 * [Repeat from 2. step]
 * 6. Return the output image: Write the final binary image.
 */
public class GrainCuttingOpImage extends UntiledOpImage {

    /**
     * Codes 255 and 128 both exceed 3, which is the test deleteGrowing and polygonalChain8 use to
     * recognise grain pixels, so a traced border pixel still counts as grain.
     */
    public static final byte GRAIN_BORDER = (byte) 255;
    public static final byte GRAIN = (byte) 128; // does not use 0 - visited pixel - and 255 - border-
    /**
     * BACK marks background reached from the image edge, erased grains and drawn cut lines;
     * HOLE_BACK marks hole pixels; HOLE marks holes of at most holeSize pixels. All three are
     * below 128, so the final binarization turns them into 0.
     */
    public static final byte BACK = 1;
    public static final byte HOLE_BACK = 2;
    public static final byte HOLE = 3;

    public static final double DIR0 = 0;   //east
    public static final double DIR2 = Math.PI / 2; //north
    public static final double DIR4 = Math.PI;   //west
    public static final double DIR6 = 3 * Math.PI / 2; //south
    /**
     * Used as the modulus that keeps every computed vertex angle in [0, 2π).
     */
    public static final double PI2 = 2*Math.PI;

    /**
     * isAcceptableAngleCounterClockwise uses these two bounds as the open range an angle at a
     * bridge end must fall in.
     */
    public static final double PEAK_ANGLE = 5.026548245743669; //upper bound of an acceptable angle at a bridge end
    public static final double HOLLOW_ANGLE = 2.5; //lower bound of an acceptable angle at a bridge end

    /**
     * Band 0 of the destination, used as a working buffer of pixel codes until the final
     * binarization; pixel (x, y) is at offset + y * lineStride + x * pixStride.
     */
    private byte[] dstData;
    /**
     * Indexed [row][column]; its meaning changes between the pixel phases of computeImage, and it
     * is set to null before polygon processing starts.
     */
    boolean[][] visited;
    private int dwidth, dheight, offset, pixStride, lineStride;
    /**
     * Source geometry, read only by the first pass of computeImage.
     */
    private int srcoffset, srcpixStride, srclineStride;
    /**
     * Maximum distance handed to PolygonalApproximation when a pixel contour is reduced to a
     * polygon.
     */
    private final int ApproximationError;
    /**
     * Holes with at most this many pixels are coded HOLE and are not traced as hole chains.
     */
    private final int holeSize; // maximum holeSize filled
    private boolean holeIsInterParticle; // true if the inter-particle holes have to be filled.
    private boolean cutOnlyTwoCutPoints;
    /**
     * Upper bound on the length of a cut line; also passed to CutPoint.getPolygon to size the area
     * where partner points are searched.
     */
    private float bridgeLength;
    /**
     * The two perimeter bounds are inclusive in hasCorrectPrimeter; minPerimeter also decides
     * whether a blob polygon is kept and whether a region is worth splitting.
     */
    private double minPerimeter;
    private double maxPerimeter;
    /**
     * cutAngle is the vertex angle below which a vertex becomes a cut point; tolAngle is the
     * deviation from exactly opposite directions under which a long bridge is rejected.
     */
    private double cutAngle;
    private double tolAngle;

    private RenderedImage gradient;
    private ImageFrame imageFrame;

    /**
     * One entry per blob accepted by growingSize; computeImage pops them in LIFO order.
     */
    private Stack<PolygonalSegment> segList;
    /**
     * Regions waiting in grainSeparation; extractGrain and separtionAndReconstruction push regions
     * back here for another round.
     */
    private Stack<PolygonalChain> chainStack = new Stack<PolygonalChain>();
    private ArrayList<Point> grainCoord;
    private ArrayList<PolygonalChain> finalGrains;

    /**
     * Four values read by hasCorrectShape: eccentricity min and max, then ellipticity min and max;
     * null turns the shape test off.
     */
    private double[] shapeLimit = null;


    /**
     * Polled for cancellation in computeImage, grainSeparation and polyChainSeparation; when null
     * the work is never cancelled.
     */
    private JmvThread process = null;

    /**
     *
     * @param source the source binary image
     * @param gradient the gradient of the source image
     * @param layout
     * @param map
     * @param minPerimeter minimal perimeter of the final particle
     * @param maxPerimeter maximal perimeter of the final particle
     * @param bridgeLength maximal length of a cut line
     * @param holeSize The maximum hole size that is filled
     * @param ApproximationError The error distance allowed in the polygonal approximation
     * @param cutAngle the minimum angle to search cut points.
     * @param shapeLimit eccentricity (min, max) and ellipticity (min, max) limits of the final particle shape, -1 disables a limit
     * @param bar the running thread, used to check cancellation
     * @param imageFrame
     */
    public GrainCuttingOpImage(RenderedImage source,
            RenderedImage gradient,
            ImageLayout layout,
            Map map,
            Integer minPerimeter,
            Integer maxPerimeter,
            Float bridgeLength,
            Integer holeSize,
            Integer ApproximationError,
            Double cutAngle,
            double[] shapeLimit,
            Object bar,
            ImageFrame imageFrame) {

        super(source,
                map,
                layout);
        this.gradient = gradient;
        this.bridgeLength = bridgeLength;

        // π / 2.2 ≈ 1.43 rad, the tolerance used in searchPossibleBridgeCutPoints.
        tolAngle = Math.PI / 2.2;
        this.ApproximationError = ApproximationError;
        this.cutAngle = cutAngle;
        this.minPerimeter = minPerimeter;
        this.maxPerimeter = maxPerimeter;
        this.holeSize = holeSize;
        holeIsInterParticle = true;
        cutOnlyTwoCutPoints = false;
        this.imageFrame = imageFrame;
        // Only a JmvThread enables cancellation; any other object passed as bar is ignored.
        if (bar instanceof JmvThread) {
            this.process = (JmvThread) bar;
        }

        grainCoord = new ArrayList<Point>(50);
        setProperty("grainCoordinates", grainCoord);
        setProperty("untiled operation", true);
        this.shapeLimit = shapeLimit;
    }

    /**
     *
     * @param sources
     * @param dest
     * @param destRect
     */
    protected void computeImage(Raster[] sources, WritableRaster dest, Rectangle destRect) {
        // UntiledOpImage computes the whole image in one call, so destRect covers the full raster
        // and the flood fills below can reach every pixel.
        RasterFormatTag[] formatTags = getFormatTags();

        RasterAccessor src = new RasterAccessor(sources[0],
                mapDestRect(destRect, 0),
                formatTags[0],
                getSourceImage(0).getColorModel());
        RasterAccessor dst = new RasterAccessor(dest,
                destRect,
                formatTags[1],
                getColorModel());
        int i, j;
        int dp, sp;
        byte[] srcData;
        // The geometry is stored in fields because every helper indexes dstData through offset,
        // pixStride and lineStride.
        int dataType = dst.getDataType();
        dwidth = dst.getWidth();
        dheight = dst.getHeight();
        offset = dst.getBandOffsets()[0];
        pixStride = dst.getPixelStride();
        lineStride = dst.getScanlineStride();
        srcoffset = src.getBandOffsets()[0];
        srcpixStride = src.getPixelStride();
        srclineStride = src.getScanlineStride();
        // Only TYPE_BYTE data is processed, and only band 0 is read and written.
        switch (dataType) {
            case DataBuffer.TYPE_BYTE:
                srcData = src.getByteDataArray(0);
                dstData = dst.getByteDataArray(0);

                visited = new boolean[dheight][dwidth];
                for (j = 0; j < dheight; j++) {
                    for (i = 0; i < dwidth; i++) {
                        sp = srcoffset + j * srclineStride + i * srcpixStride;
                        // A zero source pixel is left unvisited and its destination byte is not
                        // written here, so the edge fill below can claim it.
                        if ((srcData[sp] & 0xff) == 0) {
                            visited[j][i] = false;
                            continue;
                        }
                        
                        visited[j][i] = true;
                        dp = offset + j * lineStride + i * pixStride;
                        //border of the image
                        if (i <= 0 || i >= dwidth - 1 || j <= 0 || j >= dheight - 1) {
                            dstData[dp] = (byte) GRAIN;
                            continue;
                        }
                        // Neighbours come from srcData, not dstData, so clearing one pixel does
                        // not change the decision for pixels visited later in the scan.
                        int n = srcData[sp - srclineStride] & 0xff;
                        int ne = srcData[sp - srclineStride + srcpixStride] & 0xff;
                        int nw = srcData[sp - srclineStride - srcpixStride] & 0xff;

                        int w = srcData[sp - srcpixStride] & 0xff;

                        int s = srcData[sp + srclineStride] & 0xff;
                        int se = srcData[sp + srclineStride + srcpixStride] & 0xff;
                        int sw = srcData[sp + srclineStride - srcpixStride] & 0xff;

                        int e = srcData[sp + srcpixStride] & 0xff;

                        //eliminate thin connections
                        if (n == 0 && s == 0 && w != 0 && e != 0) {
                            dstData[dp] = 0;
                            visited[j][i] = false;
                        } else if (e == 0 && w == 0 && n != 0 && s != 0) {
                            dstData[dp] = 0;
                            visited[j][i] = false;
                        } else if (n == 0 && e == 0 && ne != 0) {
                            dstData[dp] = 0;
                            visited[j][i] = false;
                        } else if (e == 0 && s == 0 && se != 0) {
                            dstData[dp] = 0;
                            visited[j][i] = false;
                        } else if (s == 0 && w == 0 && sw != 0) {
                            dstData[dp] = 0;
                            visited[j][i] = false;
                        } else if (w == 0 && n == 0 && nw != 0) {
                            dstData[dp] = 0;
                            visited[j][i] = false;
                        } else {
                            dstData[dp] = (byte) GRAIN;
                        }
                    }
                }
                //second step: segmentation of each grain (particle)
                //back ground pixels.
                i = 0;
                for (j = 0; j < dheight; j++) {
                    if (!visited[j][i]) {
                        growingBackground(i, j);
                    }
                }
                i = dwidth - 1;
                for (j = 0; j < dheight; j++) {
                    if (!visited[j][i]) {
                        growingBackground(i, j);
                    }
                }
                j = 0;
                for (i = 0; i < dwidth; i++) {
                    if (!visited[j][i]) {
                        growingBackground(i, j);
                    }
                }
                j = dheight - 1;
                for (i = 0; i < dwidth; i++) {
                    if (!visited[j][i]) {
                        growingBackground(i, j);
                    }
                }


                // visited is rebuilt so that only BACK pixels count as visited; grain pixels and
                // enclosed background are then reachable by growingSize.
                for (j = 0; j < dheight; j++) {
                    for (i = 0; i < dwidth; i++) {
                        dp = offset + j * lineStride + i * pixStride;
                        if ((dstData[dp] & 0xff) == 1) // background pixel
                        {
                            visited[j][i] = true;
                        } else {
                            visited[j][i] = false;
                        }
                    }
                }
                // The scan runs in row-major order, so each blob's seed is its first pixel in that
                // order; polygonalChain8 later starts its trace there.
                segList = new Stack<PolygonalSegment>();
                for (j = 0; j < dheight; j++) {
                    for (i = 0; i < dwidth; i++) {
                        if (!visited[j][i]) {
                            growingSize(i, j);
                        }
                    }
                }
                // growingHoleSize is the only later user of visited and it is called only from
                // growingSize, so the grid can be released here.
                visited = null;

                while (!segList.isEmpty()) {
                    // Cancellation is signalled by a RuntimeException with message "OFF".
                    if (process != null && process.checkStoppedThread()) {
                        throw new RuntimeException("OFF");
                    }

                    PolygonalSegment seg = segList.pop();
                    // Tracing sets the contour pixels to GRAIN_BORDER and stores the corner points
                    // in seg.
                    polygonalChain8(seg);

                    PolygonalChain polyseg = polygonalApproximation(seg);

                    // null means the blob was rejected and its pixels were already erased by
                    // polygonalApproximation.
                    if (polyseg != null) {

                        findEdge(polyseg);

                        grainSeparation(polyseg);


                    }
                }
                //binarize the output
                for (i = 0; i < dstData.length; i++) {
                    if ((dstData[i]&0xff) < 128) {
                        dstData[i] = 0;
                    }
                    else {
                        dstData[i] = (byte) 255;
                    }
                }

                // When the RasterAccessor worked on a copy of the raster data, the result must be
                // copied back or it would be lost.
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
     * Analyses PolygonalPoint and creates a PolygonalChain for a PolygonalSegment.
     *
     * This method is called during the computeImage method.
     *
     *
     * @param seg the PolygonalSegment (in)
     * @return the corresponding PolygonalChain for a PolygonalSegment
     */
    private PolygonalChain polygonalApproximation(PolygonalSegment seg) {
        // A rejected outer contour erases the whole blob, starting the fill from the seed pixel.
        Chain polychain = segmentApproximation(seg, false);
        if (polychain == null) {
            deleteGrowing(seg.x, seg.y);
            return null;
        }
        ArrayList<Chain> holes = new ArrayList<Chain>();
        ArrayList<PolygonalSegment> list = seg.getHoles();
        // Each hole is approximated as well; holes that yield no chain are dropped.
        for (PolygonalSegment polygonalSegment : list) {
            Chain polyHolechain = segmentApproximation(polygonalSegment, true);
            if (polyHolechain != null) {
                holes.add(polyHolechain);
            }
        }
        return new PolygonalChain(polychain, holes);
    }

    /**
     * This method works on a polygonal segment. It approximates the outline
     * by a polygon within the allowed approximation error.
     *
     * The parameter hole is a boolean value which is true if the segment is a hole
     * or false if it is a blob segment
     *
     * @param seg
     * @param hole
     * @return the polygonal chain, or null if the chain is too short or the blob perimeter is too small
     */
    private Chain segmentApproximation(PolygonalSegment seg, boolean hole) {

        Chain polychain = null;
        ArrayList<ChainPoint> chain = seg.getChain();
        // Fewer than three contour points cannot form a polygon, so null is returned.
        if (chain.size() < 3) {
            return polychain;
        }
        PolygonalApproximation approx = new PolygonalApproximation(chain, ApproximationError);
        // The result is a list of indices into chain; the polygon vertices are the chain points at
        // those indices.
        Vector<PolygonalApproximation.ChainIndex> approxchain = approx.runApproximation();
        // If the last vertex lies within 1.5 px of the first, it is dropped; for example (10,5)
        // and (11,5) are 1 px apart, so the closing duplicate disappears.
        ChainPoint pt = chain.get(approxchain.get(approxchain.size() - 1).index);
        ChainPoint pt2 = chain.get(approxchain.get(0).index);
        float dist = (float) Math.sqrt((pt.x - pt2.x) * (pt.x - pt2.x) + (pt.y - pt2.y) * (pt.y - pt2.y));
        if (dist < 1.5f) {
            approxchain.remove(approxchain.size() - 1);
        }

        float perimeter = 0;
        polychain = new Chain();
        // Each vertex gets the length of the edge to the next vertex, the last one wrapping to
        // vertex 0, and the lengths sum to the perimeter.
        for (int i = 0; i < approxchain.size(); i++) {
            pt = chain.get(approxchain.get(i).index - 0);
            pt2 = chain.get(approxchain.get((i + 1 == approxchain.size()) ? 0 : i + 1).index - 0);
            dist = (float) Math.sqrt((pt.x - pt2.x) * (pt.x - pt2.x) + (pt.y - pt2.y) * (pt.y - pt2.y));
            perimeter += dist;
            PolygonalPoint pc = new PolygonalPoint(pt.x, pt.y);
            pc.setSegLength(dist);
            polychain.add(pc);
        }
        polychain.trimToSize();
        // The raw contour points are cleared from seg once the polygon exists.
        seg.clearChainPoint();
        // Hole chains are always returned; an outer chain needs perimeter ≥ minPerimeter, so with
        // minPerimeter 40 a perimeter of 38.2 gives null.
        if ((hole || perimeter >= minPerimeter)) {
        } else {
            return null;
        }
        return polychain;
    }

    /**
     * This method searches the candidate cut points of an approximated
     * polygonal segment seg.
     * This method works on the outer chain and on all hole chains.
     *
     *
     * @param seg (instance of PolygonalChain)
     */
    private void findEdge(PolygonalChain seg) {

        // Cut points are marked on the outer chain first and then on each hole, and each chain
        // recalculates its cut points right after marking.
        findEdgeSegment(seg.getPolychain(), cutAngle, false);
        seg.getPolychain().recalculateCutPoints();

        ArrayList<Chain> holes = seg.getHoles();
        for (Chain hole : holes) {
            findEdgeSegment(hole, cutAngle, true);
            hole.recalculateCutPoints();
        }
    }

    /**
     *
     * @param polyseg
     * @param maxAngle
     * @param hole
     * @return number of cut points
     */
    private int findEdgeSegment(Chain polyseg, double maxAngle, boolean hole) {

        int nbCutPoint = 0;
        double segA, segB;
        double angle;

        // A queue of capacity 3 is a sliding window over three consecutive vertices (previous,
        // centre, next).
        ArrayBlockingQueue<PolygonalPoint> queue = new ArrayBlockingQueue<PolygonalPoint>(3);
        int last = polyseg.size() - 1;

        // Pre-filling with the last two vertices makes the first window (last-1, last, 0), so
        // every vertex is once the centre, including the wrap-around ones.
        queue.offer(polyseg.get(last - 1));
        queue.offer(polyseg.get(last));

        for (int j = 0; j < polyseg.size(); j++) {
            queue.offer(polyseg.get(j)); //0,1,2,3,... then 0,1 ...

            PolygonalPoint[] borders = queue.toArray(new PolygonalPoint[3]);

            PolygonalPoint pa = borders[0];
            PolygonalPoint pc = borders[1];
            PolygonalPoint pb = borders[2];

            // The y difference is negated because image rows grow downward, which gives atan2 the
            // usual counterclockwise orientation.
            segA = Math.atan2(-(pa.y - pc.y), pa.x - pc.x);
            segB = Math.atan2(-(pb.y - pc.y), pb.x - pc.x);

            // The angle is swept from the edge toward pa to the edge toward pb, in [0, 2π); with
            // segA = π and segB = π/2 it is (π/2 + 2π − π) mod 2π = 3π/2.
            angle = (segB + PI2 - segA) % PI2;

            // A vertex whose next edge is shorter than 5 px is marked weak only if neither
            // neighbour is already weak, so two adjacent vertices are not both marked.
            if (pc.getSegLength() < 5 && pa.isWeakAngle() == false  && pb.isWeakAngle() == false) {
                pc.setWeakAngle(true);
            }
            pc.setAngle(angle);

            if (angle < maxAngle) {
                // dir is the bisector of the swept angle, stored in the CutPoint as its direction.
                double dir = segA + angle / 2;
                //test if the point is on the grain border
                if (angle < 0.3) {
                    int x = pc.x - (int) Math.floor(Math.cos(dir) + 0.5);
                    int y = pc.y + (int) Math.floor(Math.sin(dir) + 0.5);
                    int back = hole ? HOLE_BACK : BACK;
                    if (x < 0 || y < 0 || x >= dwidth || y >= dheight ||
                            (dstData[offset + y * lineStride + x * pixStride] & 0xff) == back) {
                        // The window must be shortened before continue, otherwise the next offer
                        // fails on the full queue and the window stops moving.
                        queue.poll();
                        continue;
                    }
                }
                CutPoint cutPoint = new CutPoint(pc.x, pc.y, angle, dir, hole, pc);
                pc.setCutPoint(cutPoint);
                nbCutPoint++;
            }
            queue.poll();
        }
        //recalculate the angle of the weak angle points
        for (int j = 0; j < polyseg.size(); j++) {
            PolygonalPoint p = polyseg.get(j);
            if (p.isWeakAngle()) {
                angle = angleBetweenTwoSegments(polyseg.getPreviousMainPoint(j), polyseg.getMainPoint(j), polyseg.getNextMainPoint(j));
                p.setAngle(angle);
                polyseg.getNext(j).setAngle(angle);

            }
        }
        return nbCutPoint;
    }

    private PolygonGraphic writePolygonGraphic(PolygonalChain region) {
        ArrayList<Float> list = new ArrayList<Float>();
        Chain polyChain = region.getPolychain();
        PolygonalPoint next;
        for (int i = 0; i < polyChain.size(); i++) {
            next = polyChain.get(i);
            list.add((float) next.x);
            list.add((float) next.y);
        }
        float[] pts = new float[list.size()];
        for (int i = 0; i < list.size(); i++) {
            pts[i] = list.get(i);
        }

        Random rand = new Random();
        byte[] c = new byte[3];
        rand.nextBytes(c);

        PolygonGraphic graph = new PolygonGraphic(2, new Color(c[0] & 0xff, c[1] & 0xff, c[2] & 0xff), false, true);
        graph.setPoints(pts);
        imageFrame.getDrawObject().getCanvas().getMeasure2DLayer().addGraphic(graph);

        ArrayList<Chain> holes = region.getHoles();
        for (Chain hole : holes) {
            polyChain = hole;

            list.clear();
            for (int i = 0; i < polyChain.size(); i++) {
                next = polyChain.get(i);
                list.add((float) next.x);
                list.add((float) next.y);
            }
            float[] pts2 = new float[list.size()];
            for (int i = 0; i < list.size(); i++) {
                pts2[i] = list.get(i);
            }

            graph = new PolygonGraphic(2, new Color(c[0] & 0xff, c[1] & 0xff, c[2] & 0xff), false, true);
            graph.setPoints(pts2);
            imageFrame.getDrawObject().getCanvas().getMeasure2DLayer().addGraphic(graph);
        }
        return graph;
    }

    /**
     * Draw a line into a graphic layer
     *
     * @param cutPoint
     * @param layer
     */
    private static void writeLine(CutPoint cutPoint, DragLayer layer) {
        Color color = cutPoint.isHole() ? Color.yellow : Color.orange;

        double seglg = 10d;
        double x2 = seglg * Math.cos(cutPoint.getDirection());
        double y2 = seglg * Math.sin(cutPoint.getDirection());
        LineGraphic line = new LineGraphic(1, color, cutPoint.x, cutPoint.y, (float) (x2 + cutPoint.x), (float) (cutPoint.y - y2));
        layer.addGraphic(line);
    }

    /**
     * Compute the Euclidean distance between two point
     * @param pt
     * @param pt2
     * @return the Euclidean distance between two point
     */
    private static float distance(PolygonalPoint pt, PolygonalPoint pt2) {
        return (float) Math.sqrt((pt.x - pt2.x) * (pt.x - pt2.x) + (pt.y - pt2.y) * (pt.y - pt2.y));
    }

    /**
     * Check if a point is connected to a previous point with an
     * acceptable angle
     * @param p1
     * @param p2
     * @param p3
     * @param p4
     * @return true if there is an acceptable angle
     */
    private static boolean isAcceptableAngleCounterClockwise(PolygonalPoint p1, PolygonalPoint p2, PolygonalPoint p3, PolygonalPoint p4) {
        double angle;
        // Ends closer than 3 px are treated as one joint, so only the angle p1-p2-p4 is checked;
        // otherwise both the angle at p2 and the angle at p3 must lie between HOLLOW_ANGLE and
        // PEAK_ANGLE.
        if (distance(p2, p3) < 3f) {
            angle = GrainCuttingOpImage.angleBetweenTwoSegments(p1, p2, p4);
            return angle > HOLLOW_ANGLE && angle < PEAK_ANGLE;
        } else {
            angle = GrainCuttingOpImage.angleBetweenTwoSegments(p1, p2, p3);
            if ((angle < GrainCuttingOpImage.HOLLOW_ANGLE)
                    || (angle > GrainCuttingOpImage.PEAK_ANGLE)) {
                return false;
            }

            angle = GrainCuttingOpImage.angleBetweenTwoSegments(p2, p3, p4);
            return angle > GrainCuttingOpImage.HOLLOW_ANGLE && angle < GrainCuttingOpImage.PEAK_ANGLE;
        }
    }

    /**
     * Search possible cut
     * @param pIndex
     * @param pChain
     * @param region
     * @param clockwise
     * @return the candidate points sorted by relevance
     */
    private ArrayList<PointRelevance> searchPossibleBridgeCutPoints(int pIndex, Chain pChain, PolygonalChain region, boolean clockwise) {

        // The partner search is limited to cut points inside the polygon CutPoint builds for
        // bridgeLength around p1.
        CutPoint cp1 = pChain.get(pIndex).getCutPoint();
        Polygon polygon = cp1.getPolygon(bridgeLength);
        ArrayList<PointRelevance> links = new ArrayList<PointRelevance>(3);

        float len;
        double angle;
        PolygonalPoint p1 = null, p2, p3, p4;
        // The search keeps p1's own side fixed: clockwise fixes p3, p4 at p1 and fills p1, p2 from
        // each candidate; counterclockwise does the reverse.
        if (clockwise) {
            p1 = null;
            p2 = null;
            p3 = pChain.getMainPoint(pIndex);
            p4 = pChain.getNextMainPoint(pIndex);
        } else {
            p1 = pChain.getPreviousMainPoint(pIndex);
            p2 = pChain.getMainPoint(pIndex);
            p3 = null;
            p4 = null;
        }

        // search among polygon chain
        Chain border = region.getPolychain();
        for (int i = 0; i < border.size(); i++) {
            CutPoint next = border.get(i).getCutPoint();
            if (next != null && polygon.contains(next.x, next.y) && next != cp1) {
                len = distance(cp1.getParent(), next.getParent());
                // angle is how far the two bisector directions are from exactly opposite;
                // directions 0 and π give 0.
                angle = Math.abs(Math.PI - Math.abs(cp1.getDirection() - next.getDirection()));
                // A nearly opposite pair is rejected when longer than bridgeLength; with
                // directions 0 and π and len 30 against bridgeLength 20 the candidate is skipped.
                if (angle < tolAngle && len > bridgeLength) {
                    continue;
                } else if (isCutLineHitBackground(cp1.getParent(), next.getParent())) //test if cut is hidden in border of particle
                {
                    continue;
                } else {
                    if (clockwise) {
                        p1 = border.getPreviousMainPoint(i);
                        p2 = border.getMainPoint(i);
                    } else {
                        p3 = border.getMainPoint(i);
                        p4 = border.getNextMainPoint(i);
                    }
                    if (isAcceptableAngleCounterClockwise(p1, p2, p3, p4)) {
                        links.add(new PointRelevance(border, i, len));
                    }
                }
            }

        }
        ArrayList<Chain> holes = region.getHoles();
        for (Chain hole : holes) {
            // Holes whose bounds do not touch the search polygon are skipped, as is the chain p
            // itself lies on.
            if (!polygon.intersects(hole.getBounds()) || (hole == pChain)) {
                continue;
            }
            for (int i = 0; i < hole.size(); i++) {
                CutPoint next = hole.get(i).getCutPoint();
                if (next != null && polygon.contains(next.x, next.y)) {
                    len = distance(cp1.getParent(), next.getParent());
                    angle = Math.abs(Math.PI - Math.abs(cp1.getDirection() - next.getDirection()));
                    if (angle < tolAngle && len > bridgeLength) {
                        continue;
                    } else if (isCutLineHitBackground(cp1.getParent(), next.getParent())) //test if cut is hidden in border of particle
                    {
                        continue;
                    } else {
                        if (clockwise) {
                            p1 = hole.getPreviousMainPoint(i);
                            p2 = hole.getMainPoint(i);
                        } else {
                            p3 = hole.getMainPoint(i);
                            p4 = hole.getNextMainPoint(i);
                        }
                        if (isAcceptableAngleCounterClockwise(p1, p2, p3, p4)) {
                            links.add(new PointRelevance(hole, i, len));
                        }
                    }
                }
            }
        }
        // Sorted by PointRelevance's natural order; callers treat element 0 as the best partner.
        Collections.sort(links);
        return links;
    }

    /**
     * Search Possible Bridge Points of the region
     * @param p1Index
     * @param region
     * @return the two points of the cut, or null
     */
    private ArrayList<PointRelevance> searchPossibleBridgePoints(int p1Index, Chain region) {
        CutPoint cp1 = region.get(p1Index).getCutPoint();
        Polygon polygon = cp1.getPolygon(bridgeLength);

        // turn records which walk found the best point and decides its position in the returned
        // pair.
        int turn = 0;

        float bestDist = Float.MAX_VALUE;
        int bestIndex = -1;

        // Backward walk: the start length is the edge from p1's predecessor to p1, and each step
        // adds the edge leaving the new vertex, so perimeter is the path length from the current
        // vertex to p1.
        int p1aIndex = region.getPreviousIndex(p1Index);
        float perimeter = region.get(p1aIndex).getSegLength();
        Chain chainArea = new Chain(10);
        chainArea.add(region.get(p1aIndex));
        chainArea.add(cp1.getParent()); 
        // The walk ends by visiting p1 itself, at distance 0, which can become the best point;
        // that case is rejected at the end.
        while(p1aIndex!=p1Index) {            
            p1aIndex = region.getPreviousIndex(p1aIndex);
            PolygonalPoint p = region.get(p1aIndex);
            chainArea.add(p);            
            perimeter += p.getSegLength();

            if (polygon.contains(p.x, p.y)) {
                float dist = distance(cp1.getParent(), p);
                // A vertex wins when it is closer than the best so far, within bridgeLength, the
                // closed piece (path plus cut) has a valid perimeter and shape, and the cut stays
                // inside the grain.
                if (dist<bestDist && dist<=bridgeLength
                        && hasCorrectPrimeter(perimeter+dist) && hasCorrectShape(chainArea) &&
                        !isCutLineHitBackground(cp1.getParent(), p)) {
                    bestIndex = p1aIndex;
                    bestDist = dist;
                    turn = 1;
                }
            }
        }
        // Forward walk: perimeter starts as the path p1 to the second following vertex, and each
        // vertex's own edge is added only after it has been tested.
        p1aIndex = region.getNextIndex(p1Index);
        perimeter = region.get(p1Index).getSegLength()+region.get(p1aIndex).getSegLength();
        chainArea = new Chain(10);
        chainArea.add(cp1.getParent());
        chainArea.add(region.get(p1aIndex));
        p1aIndex = region.getNextIndex(p1aIndex);        
        while(p1aIndex!=p1Index) {
            PolygonalPoint p = region.get(p1aIndex);                        
            chainArea.add(p);            
            if (polygon.contains(p.x, p.y)) {
                float dist = distance(cp1.getParent(), p);
                if (dist<bestDist && dist<=bridgeLength
                        && hasCorrectPrimeter(perimeter+dist) && hasCorrectShape(chainArea) &&
                        !isCutLineHitBackground(cp1.getParent(), p)) {
                    bestIndex = p1aIndex;
                    bestDist = dist;
                    turn = 0;
                }
            }
            perimeter += p.getSegLength();
            p1aIndex = region.getNextIndex(p1aIndex);            
        }
        // No valid vertex, or only p1 itself, means no cut for this point.
        if (bestIndex == -1 || bestIndex == p1Index) {
            return null;
        } else {
            ArrayList<PointRelevance> pts = new ArrayList<PointRelevance>(2);
            pts.add(new PointRelevance(region, p1Index, cp1.getParent().getSegLength()));
            // Inserting at turn puts the best point first when it came from the forward walk and
            // second when it came from the backward walk.
            pts.add(turn, new PointRelevance(region, bestIndex, bestDist));
            return pts;
        }
    }

    /**
     * Walks startChain forward from startIndex and stops before endIndex, adding edge lengths to
     * length[0]; returns the first vertex with a cut point, -1 once maxPerimeter would be
     * exceeded, or endIndex. Vertices passed without a cut point are added to chainArea.
     */
    private int gotoNextP2(Chain startChain, int startIndex, int endIndex, float[] length, Chain chainArea) {
        // end index excluded
        PolygonalPoint p2;
        length[0] += startChain.get(startIndex).getSegLength();
        for (int p2Index = startChain.getNextIndex(startIndex);
                p2Index != endIndex;
                p2Index = startChain.getNextIndex(p2Index)) {
            p2 = startChain.get(p2Index);
            if ((length[0] + p2.getSegLength()) > maxPerimeter) {
                return -1; // no more P2 available.
            }
            if (p2.getCutPoint() != null) {
                return p2Index;
            } else {
                chainArea.add(p2);
                length[0] += p2.getSegLength();
            }
        }
        return endIndex;
    }

    /**
     * Starts with startIndex's edge plus the bridge, walks forward to end.index adding edges, and
     * returns true once minPerimeter is reached; e.g. bridge 10 and edges 15, 15, 15 reach 55 ≥
     * 50.
     */
    private boolean isUpperThanMinPerimeterCounterclockwise(int startIndex, PointRelevance end) {
        Chain polyChain = end.chain;
        float dist = polyChain.get(startIndex).getSegLength() + end.distance;
        for (int p2Index = polyChain.getNextIndex(startIndex); p2Index != end.index; p2Index = polyChain.getNextIndex(p2Index)) {
            dist = dist + polyChain.get(p2Index).getSegLength();
            if (dist >= minPerimeter) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same test walking backward from startIndex, starting with the edge of end's vertex plus the
     * bridge; false if the walk reaches end before minPerimeter.
     */
    private boolean isUpperThanMinPerimeterClockwise(int startIndex, PointRelevance end) {
        Chain polyChain = end.chain;
        float dist = polyChain.get(end.index).getSegLength() + end.distance;
        for (int p2Index = polyChain.getPreviousIndex(startIndex); p2Index != end.index; p2Index = polyChain.getPreviousIndex(p2Index)) {
            dist = dist + polyChain.get(p2Index).getSegLength();
            if (dist >= minPerimeter) {
                return true;
            }
        }
        return false;
    }


    /**
     * Extract grain along a hidden split line.
     * @param region
     * @return true if the region has been separated or queued again
     */
    private boolean extractGrain(PolygonalChain region) {
        // Passes 1 and 3 turn an exception into false, which sends the region to the plain
        // perimeter and shape check in grainSeparation; any pass number other than 1, 2 or 3 runs
        // the second pass.
        switch(region.getPass()) {
            case 1:
                try {
                return extractGrainFirstPass(region);
                }
                catch(Exception ex) {
                    return false;
                }
            case 2:
                return extractGrainSecondPass(region);
            case 3:
                try {
                return extractGrainThirddPass(region);
                }
                catch(Exception ex) {
                    return false;
                }
            default: //second pass
                return extractGrainSecondPass(region);
        }
    }

    /**
     * Extract single grain.
     *  - We search the two corrects points that construct the reflex line and separate the grain into two parts.
     * @param region
     * @return true
     */
    private boolean extractGrainFirstPass(PolygonalChain region) {
        Chain polyChain = region.getPolychain();
        PolygonalPoint p1;

        // Every outer-chain vertex with a cut point is tried as the start p1 of a closed cut path.
        for (int p1Index = 0; p1Index < polyChain.size(); p1Index++) {
            p1 = polyChain.get(p1Index);
            if (p1.getCutPoint() == null) {
                continue;
            }

            // The best clockwise partner of p1 is taken; if it lies on the outer chain, the arc
            // walked backward from p1 to it, closed by the bridge, must reach minPerimeter.
            ArrayList<PointRelevance> linksP1 = searchPossibleBridgeCutPoints(p1Index, polyChain, region, true);
            if (linksP1.isEmpty()) {
                continue;
            }

            PointRelevance pr1a = linksP1.get(0);
            if (pr1a.chain == polyChain && !isUpperThanMinPerimeterClockwise(p1Index, pr1a)) {
                continue;
            }

            // The first pass insists on mutual choice: p1 must also be the best counterclockwise
            // partner of pr1a.
            ArrayList<PointRelevance> linksP1a = searchPossibleBridgeCutPoints(pr1a.index, pr1a.chain, region, false);
            if (!isTheBestReflectingPoint(linksP1a, p1Index, polyChain)) {
                continue;
            }  // pass to next point if this is not the best one

            {   // both first points have been founded
                // pts holds cut lines as pairs (0,1), (2,3), …; each pair's two points are the
                // ends of one straight cut.
                ArrayList<PointRelevance> pts = new ArrayList<PointRelevance>(4);
                pts.add(pr1a);
                pts.add(linksP1a.get(0));

                // length is a one-element array so gotoNextP2 can add the walked edges to it.
                float[] length = new float[]{pr1a.distance};
                int startIndex = p1Index;
                // The walk on the outer chain stops at pr1a when pr1a is on the outer chain,
                // otherwise after a full turn back to p1.
                int polyChainEndIndex = polyChain == pr1a.chain ? pr1a.index : p1Index;
                Chain curChain = polyChain;
                int endIndex;
                Chain chainArea = new Chain(10);
                chainArea.add(pr1a.getPolygonalPoint());
                chainArea.add(p1);

                while (true) {
                    // On a hole that is not pr1a's chain, endIndex is the start index, so the walk
                    // can go once around that hole.
                    endIndex = (curChain == polyChain) ? polyChainEndIndex : ((curChain == pr1a.chain) ? pr1a.index : startIndex);
                    // next P2
                    int p2Index = gotoNextP2(curChain, startIndex, endIndex, length, chainArea);
                    // Reaching pr1a on its own chain closes the path; the cut set is applied only
                    // if the enclosed piece has a valid perimeter and shape.
                    if ((p2Index == pr1a.index) && (curChain == pr1a.chain)) {
                        // cut of the main chain at p2Index and pr1Index
                        if (hasCorrectPrimeter(length[0]) && hasCorrectShape(chainArea)) {
                            polyChainSeparation(pts, region);
                            return true;
                        } else {
                            break; // cut not valid
                        }
                    } else if ((p2Index == -1) || ((p2Index == polyChainEndIndex) && (curChain == polyChain))) {
                        break; // cut not valid
                    }

                    // startIndex moves to p2 first, so every continue below resumes the walk from
                    // p2 to the next cut point.
                    startIndex = p2Index;

                    ArrayList<PointRelevance> linksP2 = searchPossibleBridgeCutPoints(p2Index, curChain, region, false);

                    // getBestPoint drops partners that would fall back into the part already
                    // walked or onto a hole already used.
                    PointRelevance pr2a = getBestPoint(linksP2, pts, polyChainEndIndex, p2Index);
                    if (pr2a == null) {
                        continue; // no follow-up point
                    }
                    // A new cut that intersects a cut already in pts is rejected.
                    if (isCutCrossing(curChain.get(p2Index), pr2a.getPolygonalPoint(), pts)) {
                        continue; // path crossed a precedent one
                    }
                    if (pr2a.chain == polyChain && !isUpperThanMinPerimeterCounterclockwise(p2Index, pr2a)) {
                        continue;
                    }

                    // As with p1, the partner must in turn choose p2 as its best clockwise
                    // partner.
                    ArrayList<PointRelevance> linksP2a = searchPossibleBridgeCutPoints(pr2a.index, pr2a.chain, region, true);
                    if (!isTheBestReflectingPoint(linksP2a, p2Index, curChain)) {
                        continue;
                    }
                    // second points founded
                    pts.add(linksP2a.get(0));
                    pts.add(pr2a);

                    chainArea.add(curChain.get(p2Index));
                    chainArea.add(pr2a.getPolygonalPoint());
                    length[0] += pr2a.distance;
                    startIndex = pr2a.index;
                    curChain = pr2a.chain;
                }
            }
        }        
        // No p1 produced a cut: the region is queued again for the second pass, and true keeps
        // grainSeparation from judging it now.
        region.setPass(2);
        chainStack.push(region);
        return true; // assume it is good to run it again
    }

    /**
     * this function is invoked if first pass was not successful.
     * @param region
     * @return true
     */
    private boolean extractGrainSecondPass(PolygonalChain region) {
        Chain polyChain = region.getPolychain();
        PolygonalPoint p1;

        // Same search as the first pass, except that partners do not have to choose each other; p1
        // and p2 are paired directly with their best partner.
        for (int p1Index = 0; p1Index < polyChain.size(); p1Index++) {
            p1 = polyChain.get(p1Index);
            if (p1.getCutPoint() == null) {
                continue;
            }

            ArrayList<PointRelevance> linksP1 = searchPossibleBridgeCutPoints(p1Index, polyChain, region, true);
            if (linksP1.isEmpty()) {
                continue;
            }

            PointRelevance pr1a = linksP1.get(0);
            if ((pr1a.chain == polyChain) && !isUpperThanMinPerimeterClockwise(p1Index, pr1a)) {
                continue;
            }

            {   // first point founded
                ArrayList<PointRelevance> pts = new ArrayList<PointRelevance>(4);
                pts.add(pr1a);
                pts.add(new PointRelevance(polyChain, p1Index, pr1a.distance));

                float[] length = new float[]{pr1a.distance};
                int startIndex = p1Index;
                int polyChainEndIndex = polyChain == pr1a.chain ? pr1a.index : p1Index;
                Chain curChain = polyChain;
                int endIndex;
                Chain chainArea = new Chain(10);
                chainArea.add(pr1a.getPolygonalPoint());
                chainArea.add(p1);

                while (true) {
                    endIndex = (curChain == polyChain) ? polyChainEndIndex : ((curChain == pr1a.chain) ? pr1a.index : startIndex);
                    // next P2
                    int p2Index = gotoNextP2(curChain, startIndex, endIndex, length, chainArea);
                    if ((p2Index == pr1a.index) && (curChain == pr1a.chain)) {
                        // cut of the main chain at p2Index and pr1Index
                        if (hasCorrectPrimeter(length[0]) && hasCorrectShape(chainArea)) {
                            polyChainSeparation(pts, region);
                            return true;
                        } else {
                            break; // cut not valid
                        }
                    } else if ((p2Index == -1) || ((p2Index == polyChainEndIndex) && (curChain == polyChain))) {
                        break; // cut not valid
                    }

                    startIndex = p2Index;

                    ArrayList<PointRelevance> linksP2 = searchPossibleBridgeCutPoints(p2Index, curChain , region, false);

                    PointRelevance pr2a = getBestPoint(linksP2, pts, polyChainEndIndex, p2Index);
                    if (pr2a == null) {
                        continue; // no follow-up point
                    }
                    if (isCutCrossing(curChain.get(p2Index), pr2a.getPolygonalPoint(), pts)) {
                        continue; // path crossed a precedent one
                    }
                    if ((pr2a.chain == polyChain) && !isUpperThanMinPerimeterCounterclockwise(p2Index, pr2a)) {
                        continue;
                    }

                    // The pair is built from p2's own index and the partner's distance, since no
                    // reverse search was made.
                    pts.add(new PointRelevance(curChain, p2Index, pr2a.distance));
                    pts.add(pr2a);

                    chainArea.add(curChain.get(p2Index));
                    chainArea.add(pr2a.getPolygonalPoint());

                    length[0] += pr2a.distance;
                    startIndex = pr2a.index;
                    curChain = pr2a.chain;
                }

            }
        }
        // Nothing found: the region is queued once more for the third pass.
        region.setPass(3);
        chainStack.push(region);
        return true; // assume it is good to run it again
    }

    /**
     * Third pass: for each cut-point vertex of the outer chain, searchPossibleBridgePoints looks
     * for a single straight cut to another vertex of the same chain; false when none is found, so
     * the region is judged as it stands.
     */
    private boolean extractGrainThirddPass(PolygonalChain region) {
        Chain polyChain = region.getPolychain();
        PolygonalPoint p1;

        for (int p1Index = 0; p1Index < polyChain.size(); p1Index++) {
            p1 = polyChain.get(p1Index);
            if (p1.getCutPoint() == null) {
                continue;
            }
            ArrayList<PointRelevance> pts = searchPossibleBridgePoints(p1Index, polyChain);
            if (pts != null) {
                // Two points of ths cutting line founded
                polyChainSeparation(pts, region);
                return true;
            }
        }
        return false;
    }

    private boolean hasCorrectPrimeter(float perimeter) {
        if (perimeter <= maxPerimeter && perimeter >= minPerimeter) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * The polygon is judged by its eccentricity and ellipticity from PolygonStat against
     * shapeLimit.
     */
    private boolean hasCorrectShape(Chain chainArea) {
        if(shapeLimit == null) return true;
        PolygonStat stat = new PolygonStat(chainArea);
        double el = stat.getEllipticity();
        double ex = stat.eccentricity();
        // a limit of -1 disables the check; NaN values fail the check
        if ((shapeLimit[0]!=-1 && (!(ex>=shapeLimit[0]) || !(ex<=shapeLimit[1])))||(shapeLimit[2]!=-1 && (!(el>=shapeLimit[2]) || !(el<=shapeLimit[3])))) {
            return false;
        }
        else {
            return true;
        }
    }

    /**
     * True only when the top-ranked partner in list is exactly vertex pIndex of pChain, the
     * mutual-choice test of the first pass.
     */
    private static boolean isTheBestReflectingPoint(ArrayList<PointRelevance> list, int pIndex, Chain pChain) {
        if (!list.isEmpty()) {
            PointRelevance best = list.get(0);
            if (best.chain == pChain && best.index == pIndex) {
                return true;
            }
        }
        return false;
    }

    private static boolean containPointRelevance(ArrayList<PointRelevance> list, Chain curChain, int p2Index) {
        if (!list.isEmpty()) {
            int i=0;
            for(i=0;i<list.size();i++) {
            PointRelevance best = list.get(i);
            if (best.chain == curChain && best.index == p2Index) {
                return true;
            }
            }
        }
        return false;
    }

    /**
     * Get the best point and return this point if it is valid.
     * @param linksP
     * @param list
     * @param min
     * @param p2Index
     * @return best cut point or null
     */
    private static PointRelevance getBestPoint(ArrayList<PointRelevance> linksP, ArrayList<PointRelevance> list, int min, int p2Index) {
        // list.get(1) is p1's entry, which in both passes lies on the outer chain.
        if(linksP.size()==0) return null;
        Chain polyChain = list.get(1).chain;
        int max = p2Index;
        //we compute the last index of the cut if necessary
        if(polyChain == list.get(list.size()-1).chain) {
            max = p2Index;
        }
        else { //the current cut don't finish on the current chain. search the last cut.
            for(int i=list.size()-2;i>=0;i--) {
                if(list.get(i).chain == polyChain) {
                    max = list.get(i).index;
                    break;
                }
            }
        }
        // An outer-chain candidate is accepted only outside the range set by min and max: with min
        // 3 and max 8, indices 2 and 9 pass and 5 fails; with min 8 and max 3, only 4 to 7 pass. A
        // hole candidate passes only if no entry from position 1 onward is on that hole.
        pts_loop:
        for(PointRelevance best : linksP) {
            if(polyChain == best.chain) {
                if(min<max) {
                    if(best.index<min || best.index>max) {
                        return best;
                    }
                }
                else {
                    if(best.index>max && best.index<min) {
                        return best;
                    }
                }
            }
            else {
                for(int i=1;i<list.size();i++) {
                    if(list.get(i).chain == best.chain) {
                        continue pts_loop;
                    }
                }
                return best;
            }
        }
        return null;
    }

    

    /**
     * Once hole.setToFirstElement(start + 1) has been applied, the first getPointNumber(start,
     * end, size) points of hole are moved to the end of hole2 and removed from hole.
     */
    private void holeSeparation(Chain hole, int start, int end, Chain hole2) {
        hole.setToFirstElement(start + 1);
        List<PolygonalPoint> p2HoleList = hole.subList(0, getPointNumber(start, end, hole.size()));
        hole2.addAll(p2HoleList);
        p2HoleList.clear();
    }

    /**
     * True if the straight cut between p1 and p2 passes over a background pixel (outside the grain
     * or in a hole's background).
     */
    private boolean isCutLineHitBackground(PolygonalPoint p1, PolygonalPoint p2) {
        // Samples the cut strictly between its ends at Chebyshev-distance steps; (0,0) to (4,2)
        // probes (1,1), (2,1), (3,2). Only codes BACK and HOLE_BACK count as background, so a
        // small filled hole (HOLE) does not block a cut.
        int steps = Math.max(Math.abs(p2.x - p1.x), Math.abs(p2.y - p1.y));
        for (int k = 1; k < steps; k++) {
            int x = p1.x + Math.round((float) (p2.x - p1.x) * k / steps);
            int y = p1.y + Math.round((float) (p2.y - p1.y) * k / steps);
            int v = dstData[offset + y * lineStride + x * pixStride];
            if (v == BACK || v == HOLE_BACK) {
                return true;
            }
        }
        return false;
    }

    /**
     * Compares the proposed segment with each stored pair (pts[i], pts[i+1]) using
     * Line2D.intersectsLine.
     */
    private static boolean isCutCrossing(PolygonalPoint p1, PolygonalPoint p2, ArrayList<PointRelevance> pts){
        Line2D line = new Line2D.Float(p1.x, p1.y, p2.x, p2.y);
        PolygonalPoint p3, p4;
        for(int i = 0; i<pts.size(); i+=2) {
            p3 = pts.get(i).getPolygonalPoint();
            p4 = pts.get(i +1).getPolygonalPoint();
            if(line.intersectsLine(p3.x, p3.y, p4.x, p4.y)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Works off chainStack until it is empty; seg is the starting region and every piece split
     * from it comes back through the same stack.
     */
    private void grainSeparation(PolygonalChain seg) {

        float perimeter;
        int nbCut;
        chainStack.push(seg);

        grain_loop:
        while (!chainStack.isEmpty()) {

            if (process != null && process.checkStoppedThread()) {
                throw new RuntimeException("OFF");
            }

            PolygonalChain region = chainStack.pop();
            perimeter = region.getPolychain().getPerimeter();
            // Only regions longer than minPerimeter that still have cut points are tried for a
            // split; a true result means the region was split or re-queued for a later pass.
            if (perimeter > minPerimeter) {
                nbCut = region.getPolychain().getCutPointNumber();
                if (nbCut > 0) {
                    if(extractGrain(region)) {
                        continue grain_loop;
                    }
                }
            }
            
            // A region that was not split is kept if its perimeter and shape are valid, otherwise
            // its pixels are erased.
            if (hasCorrectPrimeter(perimeter) && hasCorrectShape(region.getPolychain())) {
                continue grain_loop;
            }
            deleteGrain(region);
        }
    }

    /**
     * Remove the grain of the region from the output image
     * @param region
     */
    private void deleteGrain(PolygonalChain region) {
        
        // Vertices may already sit on erased pixels or drawn cut lines, so the first vertex still
        // holding a grain code (≥ 10) seeds the erase fill; if none does, nothing is erased.
        int index;
        for (int i = 0; i < region.getPolychain().size(); i++) {
            PolygonalPoint p = region.getPolychain().get(i);
            index = offset + p.y * lineStride + p.x * pixStride;
            if ((dstData[index] & 0xff) >= 10) {
                deleteGrowing(p.x, p.y);
                break;
            }
        }
    }

    /**
     * After each diagonal step an extra pixel (p1.x, p2.y) is added, so the line becomes
     * 4-connected: (1,0) to (2,1) also yields (1,1). An 8-connected trace or fill then cannot slip
     * through the cut diagonally.
     */
    public static ArrayList<Point> convertToBackgroundLine(ArrayList<Point> points) {
        int size = points.size();
        ArrayList<Point> bckPts = new ArrayList<Point>(size);
        if(size>0) {
            Point p1, p2;
            bckPts.add(points.get(0));
            for(int i=1; i<size; i++) {
                p1 = points.get(i-1);
                p2 = points.get(i);
                bckPts.add(p2);
                if((p2.x-p1.x)*(p2.y-p1.y)!=0) {
                    bckPts.add(new Point(p1.x, p2.y));                    
                }
            }
        }
        return bckPts;
    }

    private void polyChainSeparation(ArrayList<PointRelevance> pts, PolygonalChain region) {
        PointRelevance pr;
        PolygonalPoint nextPt;

        if (process != null && process.checkStoppedThread()) {
            throw new RuntimeException("OFF");

        }

        //Copy connection point to a new list
        ArrayList<PolygonalPoint> newpts = new ArrayList<PolygonalPoint>(pts.size());
        // Cut points at the chosen ends are cleared so those vertices cannot be used for another
        // cut; new copies of the points are built for the new chains.
        for (int i = 0; i < pts.size(); i++) {
            pr = pts.get(i);
            PolygonalPoint p = pr.getPolygonalPoint();
            p.setCutPoint(null);
            PolygonalPoint newp = new PolygonalPoint(p.x, p.y);

            // Each even entry starts a cut line; its pixels are written as BACK so the two pieces
            // become separate in the image.
            if (i % 2 == 0) {
            // draw the cut line as background
            nextPt = pts.get(i + 1).getPolygonalPoint();
            ArrayList<Point> points = drawline(p.x, p.y, nextPt.x, nextPt.y);
            points = convertToBackgroundLine(points);
            for(Point pt: points) {
                int index = offset + pt.y * lineStride + pt.x * pixStride;
                dstData[index] = 1;
            }
                // An even copy gets the cut length as its edge length; an odd copy keeps the
                // vertex's old edge length, while the vertex in the chain takes the cut length.
                newp.setSegLength(pr.distance);
            } else {
                newp.setSegLength(p.getSegLength());
                p.setSegLength(pr.distance);
            }
            newpts.add(newp);
        }

        //Separation of polychains.
        ArrayList<Chain> newSegListA = new ArrayList<Chain>(pts.size() / 2);
        ArrayList<Chain> newSegListB = new ArrayList<Chain>(newSegListA.size());
        ArrayList<Extremity> newSegListLimit = new ArrayList<Extremity>(newSegListA.size());

        // When the first cut starts on a hole, no chain is built for it here; the hole walk below
        // closes onto entry 1 instead.
        boolean startWithHole = pts.get(0).chain != region.getPolychain();

        if (!startWithHole) {
            Chain newSegA = new Chain(2);
            newSegA.add(newpts.get(0));
            newSegA.add(newpts.get(1));
            newSegListA.add(newSegA);
            newSegListB.add(new Chain(0));
            // An Extremity records the outer-chain indices where a new chain leaves and rejoins
            // the outer chain.
            newSegListLimit.add(new Extremity(pts.get(0).index, pts.get(1).index));
        }
        int i = 2;

        // construct one polygonal chain per cut
        while (i < pts.size()) {            
            PointRelevance pra = pts.get(i + 1);            
            Chain newSegA = new Chain(2);
            Chain newSegB = new Chain(2);
            int min = pts.get(i).index;
            int max = pts.get(1).index;

            int lastIndex;
            newSegA.add(newpts.get(i));            
            // A cut that ends on a hole is followed through consecutive hole entries: each hole is
            // split with holeSeparation, the arc between its entry and exit joins newSegA, the
            // rest of the hole is prepended to newSegB, and the hole is removed from region.
            if (pra.chain != region.getPolychain()) {
                int holeSegIndex = i + 1;
                 lastIndex = holeSegIndex;
                while ((holeSegIndex < pts.size()) && (pts.get(holeSegIndex).chain != region.getPolychain())) {
                    PointRelevance prh = pts.get(holeSegIndex);
                    // The exit index wraps to entry 0 when the hole entry is the last one in pts.
                    lastIndex = (holeSegIndex == pts.size() - 1) ? 0 : (holeSegIndex + 1);
                    newSegA.add(newpts.get(holeSegIndex));
                    holeSeparation(prh.chain, prh.index, pts.get(lastIndex).index, newSegA);
                    newSegB.addAll(0, prh.chain);
                    // contruct new segB for hole separation
                    region.getHoles().remove(prh.chain);
                    newSegA.add(newpts.get(lastIndex));
                    holeSegIndex += 2;
                }
               
                // Running past the end of pts means the path closes on entry 1 (p1's point);
                // otherwise it closes on the entry after the exit.
                if (holeSegIndex > pts.size()) {
                    newSegA.add(newpts.get(1));
                    max = 1;
                } else {
                    newSegA.add(newpts.get(lastIndex + 1));
                    max = lastIndex + 1;
                    
                }
                i = holeSegIndex - 1;
            } else {
                newSegA.add(newpts.get(i + 1));
                max = i + 1;
            }
            newSegListA.add(newSegA);
            newSegListB.add(newSegB);
            newSegListLimit.add(new Extremity(min,pts.get(max).index));
            i += 2;
        }
        // sort list of polygonal chain
        int turnIndex = 0;
        int lastIndex = newSegListLimit.get(newSegListLimit.size() - 1).max;
        for (i = newSegListA.size() - 2; i >= 0; i--) {
            int tempindex = newSegListLimit.get(i).max;
            if (lastIndex < tempindex) {
                turnIndex = i + 1;
                break;
            }
        }
        if (turnIndex > 0) {
            newSegListA = getSortSeglist(newSegListA, turnIndex); //sort list of polygonal chain
            newSegListB = getSortSeglist(newSegListB, turnIndex);
            newSegListLimit = getSortSeglist(newSegListLimit, turnIndex);
        }
        // separate region for each chain
        int r = 0;
        for (i = 0; i < newSegListA.size(); i++) {
            
            // Each separation shifts later indices in the shrinking chain, so the running sum r is
            // subtracted from each Extremity first; an exception only skips that one piece.
            try {
            Extremity ex = newSegListLimit.get(i);
            ex.min-=r;
            ex.max-=r;
            int indexOffset = separtionAndReconstruction(region,
                newSegListA.get(i),
                newSegListB.get(i),
                ex);
            r += indexOffset;
            }
            catch(Exception ex) {
                ex.printStackTrace();
            }
        }
        // Cut points on the holes of region are recomputed after all chains have been rebuilt.
        region.recalculateCutPointsInHoles();
    }

    /**
     * separate PolygonalChain and construct the new region
     * @param region
     * @param newSegA
     * @param newSegB
     * @param extremity
     * @return index offset
     */
    private int separtionAndReconstruction(PolygonalChain region,
            Chain newSegA,
            Chain newSegB,
            Extremity extremity) {
        //segmentation's limits
        Chain polychain = region.getPolychain();
        // pIndex and paIndex are the outer-chain indices where newSegA leaves and rejoins the
        // chain.
        int pIndex = extremity.min;
        int paIndex = extremity.max;

        if (!polychain.get(extremity.min).equals(newSegA.firstElement()) ||
                !polychain.get(extremity.max).equals(newSegA.lastElement())) {
            pIndex = extremity.min;
        }
        Chain grain = new Chain();
        // If pIndex < paIndex, the vertices before pIndex and after paIndex go into grain around
        // newSegA and the chain keeps [pIndex..paIndex]; otherwise grain is newSegA plus the
        // vertices between paIndex and pIndex, and the chain keeps both wrapped ends.
        boolean twoLimit = pIndex < paIndex;
        List<PolygonalPoint> p2List;
// get polygonal chain start
        if (twoLimit) {
            p2List = polychain.subList(0, pIndex);
            grain.addAll(p2List);
            p2List.clear();
            paIndex -= pIndex;
            pIndex = polychain.size();
        }
// get chain
        grain.addAll(newSegA);
// get polygonal chain end
        p2List = polychain.subList(paIndex + 1, pIndex);
        grain.addAll(p2List);

        p2List.clear();
// remain polygonal chain
        if (newSegB.size() > 0) {
            polychain.addAll(paIndex + 1, newSegB);
        }

        polychain.trimToSize();
// set cut points of remain polygonal chain
        polychain.recalculateCutPoints();
// set cut points of the grain polygonal chain
        grain.recalculateCutPoints();
// set the holes in the grain
        ArrayList<Chain> holes = new ArrayList<Chain>();
        ArrayList<Chain> list = region.getHoles();
        // Holes that grain contains move with it; the others stay with the remainder.
        for (int k = list.size() - 1; k >= 0; k--) {
            if (grain.contains(list.get(k))) {
                holes.add(list.remove(k));
            }
        }
        // region now holds the cut-off piece, which is not pushed again; only the remainder goes
        // back on chainStack.
        region.setPolychain(grain);
        region.setHoles(holes);
// push to stack the remain region
        PolygonalChain region1 = new PolygonalChain(polychain, list);
        region1.recalculateCutPointsInHoles();
        chainStack.push(region1);
        // A vertex after paIndex moves to its old index minus this value: with pIndex 2, paIndex
        // 6, newSegA of 2 points and 10 vertices, grain is 0,1,A,A,7,8,9, so old index 7 becomes 4
        // and the value is 4 − 2 + 1 = 3.
        return paIndex - newSegA.size() + 1;
    }

    /**
     * Index limits of a polygonal segment
     *
     */
    private class Extremity {

        /**
         * Outer-chain indices of the two ends of a new chain, shifted by polyChainSeparation
         * before use.
         */
        private int min,  max;

        Extremity(int min, int max) {
            this.min = min;
            this.max = max;
        }
    }

    /**
     * Returns a rotated copy that starts at index and wraps: [a, b, c, d] with index 2 gives [c,
     * d, a, b].
     */
    private static ArrayList getSortSeglist(ArrayList newSegList, int index) {
        int length = newSegList.size();
        ArrayList segList = new ArrayList(length);
        for (int i = index; i < length; i++) {
            segList.add(newSegList.get(i));
        }
        for (int i = 0; i < index; i++) {
            segList.add(newSegList.get(i));
        }
        return segList;
    }

    /**
     * Counts the vertices strictly between start and end going forward around a chain: start 2,
     * end 6 gives 3; start 7, end 2 in a chain of 10 gives 4 (8, 9, 0, 1).
     */
    private static int getPointNumber(int start, int end, int chainSize) {
        if (start > end) {

            return chainSize - start + end - 1;
        } else {
            return end - start - 1;
        }
    }

    private static void angleBetweenTwoSegments(Chain chain, int pos) {
        PolygonalPoint pc = chain.get(pos);
        pc.setAngle(angleBetweenTwoSegments(chain.getPrevious(pos), pc, chain.getNext(pos)));
    }

    /**
     * Same angle as in findEdgeSegment: swept from the edge toward pa to the edge toward pb, y
     * negated, result in [0, 2π).
     */
    private static double angleBetweenTwoSegments(PolygonalPoint pa, PolygonalPoint pc, PolygonalPoint pb) {
        double segA = Math.atan2(-(pa.y - pc.y), pa.x - pc.x);
        double segB = Math.atan2(-(pb.y - pc.y), pb.x - pc.x);
        double angle = (segB + PI2 - segA) % PI2;
        return angle;
    }



    /**
     * The hole is measured by growingHoleSize; only holes larger than holeSize are traced,
     * starting one row above the hole pixel found first in row-major order, a pixel outside the
     * hole region.
     */
    private void addHolesToBlob(int x, int y, PolygonalSegment seg) {
        int nb;
        int[] startXY = new int[2];
        nb = growingHoleSize(x, y, startXY, holeSize);
        if (nb > holeSize) {
            polygonalChainHole8(startXY[0], startXY[1] - 1, seg);
        }
    }




    /**
     * 8-connected fill of one blob that codes its pixels GRAIN; a zero-coded neighbour met on the
     * way is enclosed background and is handed to addHolesToBlob.
     */
    private void growingSize(int i, int j) {
        Stack<int[]> stack = new Stack<int[]>();
        int index, x, y, xp, yp;
        int count = 1;
        index = offset + j * lineStride + i * pixStride;
        PolygonalSegment seg = new PolygonalSegment(i, j, false);
        dstData[index] = (byte) GRAIN;
        // Every neighbour is marked visited before it is tested, so each pixel is pushed or
        // handled as a hole at most once.
        visited[j][i] = true;
        stack.push(new int[]{i, j});
        while (!stack.empty()) {
            int[] ai = stack.pop();
            x = ai[0];
            y = ai[1];

            xp = x + 0;
            yp = y - 1;
            if (xp >= 0 && xp < dwidth && yp >= 0 && yp < dheight && !visited[yp][xp]) {
                visited[yp][xp] = true;
                index = offset + yp * lineStride + xp * pixStride;
                if ((dstData[index] & 0xff) == 0) {
                    addHolesToBlob(xp, yp, seg);

                } else {
                    count++;
                    dstData[index] = (byte) GRAIN;
                    stack.push(new int[]{xp, yp});
                }
            }
            xp = x + 0;
            yp = y + 1;
            if (xp >= 0 && xp < dwidth && yp >= 0 && yp < dheight && !visited[yp][xp]) {
                visited[yp][xp] = true;
                index = offset + yp * lineStride + xp * pixStride;
                if ((dstData[index] & 0xff) == 0) {
                    addHolesToBlob(xp, yp, seg);
                } else {
                    count++;
                    dstData[index] = (byte) GRAIN;
                    stack.push(new int[]{xp, yp});
                }
            }
            xp = x + 1;
            yp = y + 0;
            if (xp >= 0 && xp < dwidth && yp >= 0 && yp < dheight && !visited[yp][xp]) {
                visited[yp][xp] = true;
                index = offset + yp * lineStride + xp * pixStride;
                if ((dstData[index] & 0xff) == 0) {
                    addHolesToBlob(xp, yp, seg);
                } else {
                    count++;
                    dstData[index] = (byte) GRAIN;
                    stack.push(new int[]{xp, yp});
                }
            }
            xp = x + -1;
            yp = y + 0;
            if (xp >= 0 && xp < dwidth && yp >= 0 && yp < dheight && !visited[yp][xp]) {
                visited[yp][xp] = true;
                index = offset + yp * lineStride + xp * pixStride;
                if ((dstData[index] & 0xff) == 0) {
                    addHolesToBlob(xp, yp, seg);

                } else {
                    count++;
                    dstData[index] = (byte) GRAIN;
                    stack.push(new int[]{xp, yp});
                }
            }

            xp = x + 1;
            yp = y + -1;
            if (xp >= 0 && xp < dwidth && yp >= 0 && yp < dheight && !visited[yp][xp]) {
                visited[yp][xp] = true;
                index = offset + yp * lineStride + xp * pixStride;
                if ((dstData[index] & 0xff) == 0) {
                    addHolesToBlob(xp, yp, seg);

                } else {
                    count++;
                    dstData[index] = (byte) GRAIN;
                    stack.push(new int[]{xp, yp});
                }
            }

            xp = x + -1;
            yp = y + 1;
            if (xp >= 0 && xp < dwidth && yp >= 0 && yp < dheight && !visited[yp][xp]) {
                visited[yp][xp] = true;
                index = offset + yp * lineStride + xp * pixStride;
                if ((dstData[index] & 0xff) == 0) {
                    addHolesToBlob(xp, yp, seg);
                } else {
                    count++;
                    dstData[index] = (byte) GRAIN;
                    stack.push(new int[]{xp, yp});
                }
            }
            xp = x + 1;
            yp = y + 1;
            if (xp >= 0 && xp < dwidth && yp >= 0 && yp < dheight && !visited[yp][xp]) {
                visited[yp][xp] = true;
                index = offset + yp * lineStride + xp * pixStride;
                if ((dstData[index] & 0xff) == 0) {
                    addHolesToBlob(xp, yp, seg);

                } else {
                    count++;
                    dstData[index] = (byte) GRAIN;
                    stack.push(new int[]{xp, yp});
                }
            }
            xp = x + -1;
            yp = y + -1;
            if (xp >= 0 && xp < dwidth && yp >= 0 && yp < dheight && !visited[yp][xp]) {
                visited[yp][xp] = true;
                index = offset + yp * lineStride + xp * pixStride;
                if ((dstData[index] & 0xff) == 0) {
                    addHolesToBlob(xp, yp, seg);
                } else {
                    count++;
                    dstData[index] = (byte) GRAIN;
                    stack.push(new int[]{xp, yp});
                }
            }
        }
        // Blobs of 10 pixels or fewer are erased instead of being queued; count includes the seed.
        if (count > 10) {
            segList.push(seg);
        } else {
            deleteGrowing(i, j);
        }
    }





    /**
     * 8-connected fill that turns every pixel coded above 3 (grain or border) into BACK; the start
     * pixel is set to BACK whatever its code.
     */
    private void deleteGrowing(int i, int j) {
        Stack<int[]> stack = new Stack<int[]>();
        int index, x, y, xp, yp;
        index = offset + j * lineStride + i * pixStride;
        dstData[index] = 1;
        stack.push(new int[]{i, j}); 
        while (!stack.empty()) {
            int[] ai = stack.pop();
            x = ai[0];
            y = ai[1];

            xp = x + 0;
            yp = y - 1;
            if (xp >= 0 && xp < dwidth && yp >= 0 && yp < dheight) {
                index = offset + yp * lineStride + xp * pixStride;
                if ((dstData[index] & 0xff) > 3) {

                    dstData[index] = 1;
                    stack.push(new int[]{xp, yp});
                }
            }
            xp = x + 0;
            yp = y + 1;
            if (xp >= 0 && xp < dwidth && yp >= 0 && yp < dheight) {
                index = offset + yp * lineStride + xp * pixStride;
                if ((dstData[index] & 0xff) > 3) {
                    dstData[index] = 1;
                    stack.push(new int[]{xp, yp});
                }
            }
            xp = x + 1;
            yp = y + 0;
            if (xp >= 0 && xp < dwidth && yp >= 0 && yp < dheight) {
                index = offset + yp * lineStride + xp * pixStride;
                if ((dstData[index] & 0xff) > 3) {
                    dstData[index] = 1;
                    stack.push(new int[]{xp, yp});
                }
            }
            xp = x + -1;
            yp = y + 0;
            if (xp >= 0 && xp < dwidth && yp >= 0 && yp < dheight) {
                index = offset + yp * lineStride + xp * pixStride;
                if ((dstData[index] & 0xff) > 3) {
                    dstData[index] = 1;
                    stack.push(new int[]{xp, yp});
                }
            }
            xp = x + 1;
            yp = y + -1;
            if (xp >= 0 && xp < dwidth && yp >= 0 && yp < dheight) {
                index = offset + yp * lineStride + xp * pixStride;
                if ((dstData[index] & 0xff) > 3) {
                    dstData[index] = 1;
                    stack.push(new int[]{xp, yp});
                }
            }
            xp = x + -1;
            yp = y + 1;
            if (xp >= 0 && xp < dwidth && yp >= 0 && yp < dheight) {
                index = offset + yp * lineStride + xp * pixStride;
                if ((dstData[index] & 0xff) > 3) {
                    dstData[index] = 1;
                    stack.push(new int[]{xp, yp});
                }
            }
            xp = x + 1;
            yp = y + 1;
            if (xp >= 0 && xp < dwidth && yp >= 0 && yp < dheight) {
                index = offset + yp * lineStride + xp * pixStride;
                if ((dstData[index] & 0xff) > 3) {
                    dstData[index] = 1;
                    stack.push(new int[]{xp, yp});
                }
            }
            xp = x + -1;
            yp = y + -1;
            if (xp >= 0 && xp < dwidth && yp >= 0 && yp < dheight) {
                index = offset + yp * lineStride + xp * pixStride;
                if ((dstData[index] & 0xff) > 3) {
                    dstData[index] = 1;
                    stack.push(new int[]{xp, yp});
                }
            }
        }
    }



    /**
     * Traces the outer contour clockwise or counterclockwise as the ClassGraphic.DIRX and DIRY
     * offsets lay out the eight directions, starting at the blob seed and stopping when the trace
     * returns to it.
     */
    private void polygonalChain8(PolygonalSegment seg) {
        int xp;
        int yp;
        int indexCurrent;
        int oldDirection = -1;
        int direction = 0;
        int x = seg.x, y = seg.y;
        int row = y;
        int col = x;
        // The search for the next contour pixel starts at lastdir + 1 and tries seven of the eight
        // directions.
        int lastdir = 4;
        indexCurrent = offset + y * lineStride + x * pixStride;

        // Trace outline
        while (true) {
            boolean foundPix = false;
            int i = lastdir + 1;
            for (; i < lastdir + 8; i++) {
                direction = i % 8;

                int xp4 = ClassGraphic.DIRX[direction] + col;
                int yp4 = ClassGraphic.DIRY[direction] + row;
                if (xp4 < 0 || xp4 >= dwidth || yp4 < 0
                        || yp4 >= dheight) {
                    continue;
                }
                indexCurrent = offset + yp4 * lineStride + xp4 * pixStride;
                // Any grain-coded pixel continues the contour and is recoded GRAIN_BORDER, still
                // above 3.
                if ((dstData[indexCurrent] & 0xff) > 3) {
                    foundPix = true;
                    dstData[indexCurrent] = (byte) GRAIN_BORDER;
                    break;
                }
            }
            if (foundPix) {
                xp = col;
                yp = row;
                row = row + ClassGraphic.DIRY[direction];
                col = col + ClassGraphic.DIRX[direction];
                // Only pixels where the step direction changes are stored, so the chain holds the
                // corners of the pixel contour.
                if (direction != oldDirection) {
                    seg.addChainPoint(xp, yp);
                }
                oldDirection = direction;
                // The next search starts six steps after the last move: after direction 2, lastdir
                // is 7 and the search tries 0 to 6.
                lastdir = (direction + 5) % 8;
                if (row == y && col == x) {
                    break;
                }
            } else {
                // A pixel with no grain neighbour ends the trace, leaving the chain empty.
                break;
            }
        }
    }


    /**
     * Integer Bresenham line including both ends; (0,0) to (3,1) yields (0,0), (1,0), (2,1),
     * (3,1). Because the ends may be swapped, the points can come out from end to start.
     */
    public static ArrayList<Point> drawline(int startX, int startY, int endX, int endY) {
        ArrayList<Point> list = new ArrayList<Point>();

        int x1, x2, y1, y2; /* line endpoints */
        int xd, yd; /* line deltas */
        int px, py; /* pixel coordinates */
        byte slopeCase; /* Bresenham case type number  */
        byte majorAxis; /* indicates major drawing axis */
        int decision; /* current Bresenham decision */
        int decisionDiag; /* decision in diagonal direction */
        int decisionStraight; /* decision in straight direction */
        int decisionDiagDown; /* decision in opposite diagonal direction */
        /* these are the decision values for straight and diagonal moves */
         boolean done; /* set to true when line is completed */

        /* decompose the line into the Bresenham parameters */
        x1 = startX;
        x2 = endX;
        y1 = startY;
        y2 = endY;

        //scan conversion (rasterization)

        xd = x2 - x1;
        yd = y2 - y1;

        // The axis with the larger change drives the loop; equal changes use the y branch.
        if (xd * xd > yd * yd) {
            majorAxis = 0;
            if (x2 < x1) {
                // The XOR swaps exchange the endpoints so the loop always runs toward increasing
                // values on the major axis.
                x1 ^= x2;
                x2 ^= x1;
                x1 ^= x2;
                y1 ^= y2;
                y2 ^= y1;
                y1 ^= y2;
            }
            xd = x2 - x1;
            yd = y2 - y1;
            if (yd >= 0) {
                slopeCase = 1;
                decision = 2 * yd - xd;
            } else {
                slopeCase = 2;
                decision = 2 * yd + xd;
            }
            decisionDiag = 2 * (yd - xd);
            decisionStraight = 2 * yd;
            decisionDiagDown = 2 * (yd + xd);
        } else {

            majorAxis = 1;
            if (y2 < y1) {
                x1 ^= x2;
                x2 ^= x1;
                x1 ^= x2;
                y1 ^= y2;
                y2 ^= y1;
                y1 ^= y2;
            }
            xd = x2 - x1;
            yd = y2 - y1;
            if (xd >= 0) {
                slopeCase = 1;
                decision = 2 * xd - yd;
            } else {
                slopeCase = 2;
                decision = 2 * xd + yd;
            }
            decisionDiag = 2 * (xd - yd);
            decisionStraight = 2 * xd;
            decisionDiagDown = 2 * (xd + yd);
        }
        px = x1;
        py = y1;
        done = false;
        // One pixel is added per step; the loop ends after the pixel whose major coordinate equals
        // the end's.
        while (!done) {

            list.add(new Point(px, py));

            switch (majorAxis) {
                case 0: /* x is major axis */
                    if (px < x2)
                    {
                    switch (slopeCase) {
                        case 1:
                            if (decision <= 0) {
                                decision += decisionStraight;
                                px++;
                            } else {
                                decision += decisionDiag;
                                px++;
                                py++;
                            }
                            break;
                        case 2:
                            if (decision <= 0) {
                                decision += decisionDiagDown;
                                px++;
                                py--;
                            } else {
                                decision += decisionStraight;
                                px++;
                            }
                            break;
                    }
                    } else {
                        done = true;
                    }
                    break;
                case 1: /* y is major axis */
                    if (py < y2) {
                        switch (slopeCase) {
                            case 1:
                                if (decision <= 0) {
                                    decision += decisionStraight;
                                    py++;
                                } else {
                                    decision += decisionDiag;
                                    py++;
                                    px++;
                                }
                                break;
                            case 2:
                                if (decision <= 0) {
                                    decision += decisionDiagDown;
                                    py++;
                                    px--;
                                } else {
                                    decision += decisionStraight;
                                    py++;
                                }
                                break;
                        }
                    } else {
                        done = true;
                    }
                    break;
            }
        }
        return list;
    }



    /**
     * 4-connected fill that codes BACK every unvisited pixel coded 0 or 1, starting at an edge
     * pixel.
     */
    private void growingBackground(int i, int j) {
        Stack<int[]> stack = new Stack<int[]>();
        int index, x, y, xp, yp;
        index = offset + j * lineStride + i * pixStride;
        dstData[index] = 1;
        visited[j][i] = true;
        stack.push(new int[]{i, j});
        while (!stack.empty()) {
            int[] ai = stack.pop();
            x = ai[0];
            y = ai[1];

            xp = x + 0;
            yp = y - 1;
            if (xp >= 0 && xp < dwidth && yp >= 0 && yp < dheight) {
                index = offset + yp * lineStride + xp * pixStride;
                if (!visited[yp][xp] && (dstData[index] & 0xff) < 2) // background color
                {
                    visited[yp][xp] = true;
                    dstData[index] = 1;
                    stack.push(new int[]{xp, yp});
                }
            }
            xp = x + 0;
            yp = y + 1;
            if (xp >= 0 && xp < dwidth && yp >= 0 && yp < dheight) {
                index = offset + yp * lineStride + xp * pixStride;
                if (!visited[yp][xp] && (dstData[index] & 0xff) < 2) {
                    visited[yp][xp] = true;
                    dstData[index] = 1;
                    stack.push(new int[]{xp, yp});
                }
            }
            xp = x + 1;
            yp = y + 0;
            if (xp >= 0 && xp < dwidth && yp >= 0 && yp < dheight) {
                index = offset + yp * lineStride + xp * pixStride;
                if (!visited[yp][xp] && (dstData[index] & 0xff) < 2) {
                    visited[yp][xp] = true;
                    dstData[index] = 1;
                    stack.push(new int[]{xp, yp});
                }
            }
            xp = x + -1;
            yp = y + 0;
            if (xp >= 0 && xp < dwidth && yp >= 0 && yp < dheight) {
                index = offset + yp * lineStride + xp * pixStride;
                if (!visited[yp][xp] && (dstData[index] & 0xff) < 2) {
                    visited[yp][xp] = true;
                    dstData[index] = 1;
                    stack.push(new int[]{xp, yp});
                }
            }
        }
    }

    /**
     * 4-connected fill of an enclosed background region with code HOLE_BACK; it also reports in xy
     * the pixel with the smallest row, then smallest column, and returns the number of pixels,
     * counted only up to hSize + 1.
     */
    private int growingHoleSize(int i, int j, int[] xy, int hSize) {
        Stack<int[]> stack = new Stack<int[]>();
        // hSize is incremented so the array can record holeSize + 1 pixels; reaching that count
        // proves the hole is larger than holeSize.
        int[][] roolBack = new int[++hSize][2];
        int index, x, y, xp, yp;
        int count = 0;
        roolBack[count][0] = i;
        roolBack[count][1] = j;
        count++;
        index = offset + j * lineStride + i * pixStride;
        dstData[index] = 2;
        visited[j][i] = true;
        xy[0] = i;
        xy[1] = j;
        stack.push(new int[]{i, j});
        while (!stack.empty()) {
            int[] ai = stack.pop();
            x = ai[0];
            y = ai[1];

            xp = x + 0;
            yp = y - 1;
            if (xp >= 0 && xp < dwidth && yp >= 0 && yp < dheight) {
                index = offset + yp * lineStride + xp * pixStride;
                if (!visited[yp][xp] && (dstData[index] & 0xff) < 2) {
                    visited[yp][xp] = true;
                    dstData[index] = 2;
                    if (count < hSize) {
                        roolBack[count][0] = xp;
                        roolBack[count][1] = yp;
                        count++;
                    }
                    if (yp < xy[1] || (yp == xy[1] && xp < xy[0])) {
                        xy[0] = xp;
                        xy[1] = yp;
                    }
                    stack.push(new int[]{xp, yp});
                }
            }


            xp = x + 0;
            yp = y + 1;
            if (xp >= 0 && xp < dwidth && yp >= 0 && yp < dheight) {
                index = offset + yp * lineStride + xp * pixStride;
                if (!visited[yp][xp] && (dstData[index] & 0xff) < 2) {
                    visited[yp][xp] = true;
                    dstData[index] = 2;
                    if (count < hSize) {
                        roolBack[count][0] = xp;
                        roolBack[count][1] = yp;
                        count++;
                    }
                    if (yp < xy[1] || (yp == xy[1] && xp < xy[0])) {
                        xy[0] = xp;
                        xy[1] = yp;
                    }
                    stack.push(new int[]{xp, yp});
                }
            }
            xp = x + 1;
            yp = y + 0;
            if (xp >= 0 && xp < dwidth && yp >= 0 && yp < dheight) {
                index = offset + yp * lineStride + xp * pixStride;
                if (!visited[yp][xp] && (dstData[index] & 0xff) < 2) {
                    visited[yp][xp] = true;
                    dstData[index] = 2;
                    if (count < hSize) {
                        roolBack[count][0] = xp;
                        roolBack[count][1] = yp;
                        count++;
                    }
                    if (yp < xy[1] || (yp == xy[1] && xp < xy[0])) {
                        xy[0] = xp;
                        xy[1] = yp;
                    }
                    stack.push(new int[]{xp, yp});
                }
            }
            xp = x + -1;
            yp = y + 0;
            if (xp >= 0 && xp < dwidth && yp >= 0 && yp < dheight) {
                index = offset + yp * lineStride + xp * pixStride;
                if (!visited[yp][xp] && (dstData[index] & 0xff) < 2) {
                    visited[yp][xp] = true;
                    dstData[index] = 2;
                    if (count < hSize) {
                        roolBack[count][0] = xp;
                        roolBack[count][1] = yp;
                        count++;
                    }
                    if (yp < xy[1] || (yp == xy[1] && xp < xy[0])) {
                        xy[0] = xp;
                        xy[1] = yp;
                    }
                    stack.push(new int[]{xp, yp});
                }
            }
        }

        // small holes are marked as filled
        if (count < hSize) {
            for (int k = 0; k < count; k++) {
                index = offset + roolBack[k][1] * lineStride + roolBack[k][0] * pixStride;
                dstData[index] = (byte) HOLE;
            }
        }
        return count;
    }



    /**
     * Traces around a region coded HOLE_BACK by always stepping to the first neighbour not coded
     * HOLE_BACK, storing corner points in a hole segment attached to seg.
     */
    public void polygonalChainHole8(int x, int y, PolygonalSegment seg) {

        PolygonalSegment chain = new PolygonalSegment(x, y, true);
        int xp, yp, indexCurrent;
        int oldDirection = -1, direction = 0;
        int row = y, col = x;
        // Starting with lastdir 6 makes the first search try direction 7.
        int lastdir = 6;



        while (true) {
            boolean foundPix = false;
            int i = lastdir + 1;
            for (; i < lastdir + 8; i++) {
                direction = i % 8;

                int xp4 = ClassGraphic.DIRX[direction] + col;
                int yp4 = ClassGraphic.DIRY[direction] + row;
                if (xp4 < 0 || xp4 >= dwidth || yp4 < 0
                        || yp4 >= dheight) {
                    continue;
                }
                indexCurrent = offset + yp4 * lineStride + xp4 * pixStride;
                // Pixels of the hole are skipped, so the trace follows the pixels that touch the
                // hole.
                if ((dstData[indexCurrent] & 0xff) == 2) {
                    continue;
                } else {
                    foundPix = true;
                    break;
                }

            }

            if (foundPix) {
                xp = col;
                yp = row;
                row = row + ClassGraphic.DIRY[direction];
                col = col + ClassGraphic.DIRX[direction];
                if (direction != oldDirection) {
                    chain.addChainPoint(xp, yp);
                }
                oldDirection = direction;
                lastdir = (direction + 5) % 8;
                if (row == y && col == x) {
                    break;
                }
            } else {
                break;
            }
        }
        seg.addHole(chain);
    }
}
