package org.elrito.graphic;

import java.awt.Rectangle;
import java.awt.geom.Path2D;
import java.util.ArrayList;
import java.util.List;

import org.elrito.img.op.seg.ChainPoint;

/**
 * The image pixels covered by a drawing: the pixels inside an area (in raster order), or the
 * pixels along a line (in the order of the line).
 */
public class RasterizeGraphicsToCoord {

    private RasterizeGraphicsToCoord() {
    }

    /**
     * The pixels (i, j) of the ellipse of centre (cx, cy) and radii rx, ry:
     * ((i - cx) / rx)² + ((j - cy) / ry)² <= 1. A zero radius gives a line of pixels.
     */
    public static List<ChainPoint> rasterizeEllipse(int cx, int cy, int rx, int ry) {
        List<ChainPoint> list = new ArrayList<>();
        // One row for each j from cy - ry to cy + ry. With rx = 2, ry = 1 and the centre at (0,
        // 0), row 0 has half = 2 (5 pixels) and rows -1 and 1 have half = 0 (1 pixel each), 7
        // pixels in all.
        for (int j = cy - ry; j <= cy + ry; j++) {
            // A zero ry would divide by zero. Instead its single row gets the full width of 2 * rx
            // + 1 pixels.
            double dy = ry == 0 ? 0 : (j - cy) / (double) ry;
            // half width of the row
            int half = (int) Math.floor(rx * Math.sqrt(Math.max(0, 1 - dy * dy)));
            for (int i = cx - half; i <= cx + half; i++) {
                list.add(new ChainPoint(i, j));
            }
        }
        return list;
    }

    /**
     * The pixels whose centre is inside the polygon.
     *
     * @param points the vertices as x, y pairs
     */
    public static List<ChainPoint> rasterizePolygon(float[] points) {
        List<ChainPoint> list = new ArrayList<>();
        // Fewer than three vertices enclose no area.
        if (points.length < 6) {
            return list;
        }
        Path2D.Float polygon = new Path2D.Float();
        polygon.moveTo(points[0], points[1]);
        // An odd trailing value has no pair and is ignored.
        for (int k = 2; k < points.length - 1; k += 2) {
            polygon.lineTo(points[k], points[k + 1]);
        }
        polygon.closePath();
        Rectangle bounds = polygon.getBounds();
        // The bounds are scanned inclusively, one column and one row past the width and height.
        // The centre test alone decides which pixels are kept.
        for (int j = bounds.y; j <= bounds.y + bounds.height; j++) {
            for (int i = bounds.x; i <= bounds.x + bounds.width; i++) {
                // Pixel (i, j) is kept when its centre (i + 0.5, j + 0.5) is inside. A pixel only
                // touched by an edge is left out.
                if (polygon.contains(i + 0.5, j + 0.5)) {
                    list.add(new ChainPoint(i, j));
                }
            }
        }
        return list;
    }

    /**
     * The pixels of the rectangle, (x, y) to (x + width - 1, y + height - 1).
     */
    public static List<ChainPoint> rasterizeRectangle(int x, int y, int width, int height) {
        // A negative width or height gives an empty list.
        List<ChainPoint> list = new ArrayList<>(Math.max(0, width) * Math.max(0, height));
        for (int j = y; j < y + height; j++) {
            for (int i = x; i < x + width; i++) {
                list.add(new ChainPoint(i, j));
            }
        }
        return list;
    }

    /**
     * The pixels along a polyline, from its first point to its last, each pixel once where two
     * segments meet.
     *
     * @param points the points as x, y pairs
     */
    public static ArrayList<ChainPoint> rasterizeFreehandline(float[] points) {
        ArrayList<ChainPoint> list = new ArrayList<>();
        // An odd trailing value is ignored. One point gives one pixel, and no points give an empty
        // list.
        for (int k = 0; k + 1 < points.length; k += 2) {
            int xEnd = Math.round(points[k]);
            int yEnd = Math.round(points[k + 1]);
            if (list.isEmpty()) {
                list.add(new ChainPoint(xEnd, yEnd));
                continue;
            }
            // Each segment starts from the rounded end of the previous one, so the joint pixel is
            // not added twice.
            ChainPoint last = list.get(list.size() - 1);
            // Bresenham from the last pixel, which is already in the list
            int x = last.x;
            int y = last.y;
            int dx = Math.abs(xEnd - x);
            // dy is negative, so one error term covers all eight directions. From (0, 0) to (3, 1)
            // the pixels added are (1, 0), (2, 1), (3, 1).
            int dy = -Math.abs(yEnd - y);
            int sx = x < xEnd ? 1 : -1;
            int sy = y < yEnd ? 1 : -1;
            int error = dx + dy;
            // A point equal to the previous pixel adds nothing.
            while (x != xEnd || y != yEnd) {
                int e2 = 2 * error;
                if (e2 >= dy) {
                    error += dy;
                    x += sx;
                }
                if (e2 <= dx) {
                    error += dx;
                    y += sy;
                }
                list.add(new ChainPoint(x, y));
            }
        }
        return list;
    }
}
