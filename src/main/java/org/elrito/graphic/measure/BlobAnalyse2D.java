package org.elrito.graphic.measure;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.PathIterator;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.Raster;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import org.elrito.classif.data.ClassData;
import org.elrito.graphic.data.ClassGraphic;
import org.elrito.graphic.measure.data.Contour;
import org.elrito.img.op.seg.MakeClassGraphic;

/**
 * Turns a shape into an object: the pixels of the shape, its outer contour with the statistic
 * parameters, and the contours of its holes, as object extraction builds them.
 * <p>
 * The pixel (x, y) belongs to the shape when the point (x, y) lies inside the shape or on its
 * outline. An object's outline passes through the coordinates of its border pixels, so the fill
 * shape of a ClassGraphic gives back the pixels of the object. A 2D drawing's outline runs along
 * pixel edges instead: its pixels are those that Measure2DAnalyse counts, whose centre is inside.
 * When the shape has several separate parts, only the first one in raster order (top row, leftmost
 * pixel) is taken.
 */
public class BlobAnalyse2D {

	private Contour contour;
	private List<Contour> holes = new ArrayList<Contour>();

	public BlobAnalyse2D(Shape shape) {
		this(shape, false);
	}

	/**
	 * @param drawing
	 *            true for the shape of a 2D drawing
	 */
	public BlobAnalyse2D(Shape shape, boolean drawing) {
		Rectangle2D r = shape.getBounds2D();
		// one pixel of margin around the shape
		int ox = (int) Math.floor(r.getMinX()) - 1;
		int oy = (int) Math.floor(r.getMinY()) - 1;
		int width = (int) Math.ceil(r.getMaxX()) - ox + 2;
		int height = (int) Math.ceil(r.getMaxY()) - oy + 2;
		boolean[] pixels = drawing ? Measure2DAnalyse.getPixels(shape, ox, oy, width, height)
				: rasterize(shape, ox, oy, width, height);

		// start pixel: the first one in raster order
		int start = -1;
		for (int i = 0; i < pixels.length && start < 0; i++) {
			if (pixels[i]) {
				start = i;
			}
		}
		if (start < 0) {
			// An empty shape leaves contour null, so getContour returns null and
			// transformToClassGraphic returns null.
			return;
		}

		// the 8-connected part of the start pixel and its bounding box
		boolean[] part = new boolean[pixels.length];
		int minX = width, minY = height, maxX = -1, maxY = -1;
		Stack<Integer> stack = new Stack<Integer>();
		part[start] = true;
		stack.push(start);
		while (!stack.empty()) {
			int index = stack.pop();
			int x = index % width;
			int y = index / width;
			minX = Math.min(minX, x);
			maxX = Math.max(maxX, x);
			minY = Math.min(minY, y);
			maxY = Math.max(maxY, y);
			for (int d = 0; d < 8; d++) {
				int xp = x + ClassGraphic.DIRX[d];
				int yp = y + ClassGraphic.DIRY[d];
				// the margin keeps the neighbours inside the array
				int next = yp * width + xp;
				if (pixels[next] && !part[next]) {
					part[next] = true;
					stack.push(next);
				}
			}
		}

		// mask of the part in its bounding box
		Rectangle bound = new Rectangle(ox + minX, oy + minY, maxX - minX + 1, maxY - minY + 1);
		boolean[] mask = new boolean[bound.width * bound.height];
		int area = 0;
		for (int y = 0; y < bound.height; y++) {
			for (int x = 0; x < bound.width; x++) {
				if (part[(y + minY) * width + x + minX]) {
					mask[y * bound.width + x] = true;
					area++;
				}
			}
		}

		// start is the first pixel in raster order, so it lies on the top row of the part. The
		// chain therefore starts at row 0 of the mask, in column startX.
		int startX = start % width - minX;
		byte[] chain = MakeClassGraphic.chainMergeBlob8(startX, 0, mask, bound.width, bound.height);
		contour = new Contour(bound.x + startX, bound.y, chain, area,
				MakeClassGraphic.getStatValue(mask, area, bound));
		addHoles(mask, bound);
	}

	/**
	 * Pixels of the shape in the box (ox, oy, width, height), row by row.
	 */
	private static boolean[] rasterize(Shape shape, int ox, int oy, int width, int height) {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_BYTE_GRAY);
		Graphics2D g = image.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
		// pure geometry: a pixel is filled when its centre is inside the shape
		g.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_PURE);
		// the centre of image pixel (i, j) is the point (ox + i, oy + j) of the shape
		g.translate(0.5 - ox, 0.5 - oy);
		g.setColor(Color.white);
		g.fill(shape);
		g.dispose();

		boolean[] pixels = new boolean[width * height];
		Raster raster = image.getRaster();
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				pixels[y * width + x] = raster.getSample(x, y, 0) != 0;
			}
		}

		// the points lying on the outline
		double[] coords = new double[6];
		double startX = 0, startY = 0, lastX = 0, lastY = 0;
		// With flatness 0.1 the iterator returns only moves, lines and closes. Points exactly on
		// the outline are added here because the centre rule of the fill can leave them out.
		for (PathIterator it = shape.getPathIterator(null, 0.1); !it.isDone(); it.next()) {
			int type = it.currentSegment(coords);
			if (type == PathIterator.SEG_MOVETO) {
				startX = lastX = coords[0];
				startY = lastY = coords[1];
				// A lone move marks its own point, so a one-point subpath still yields a pixel.
				markSegment(pixels, ox, oy, width, lastX, lastY, lastX, lastY);
			} else if (type == PathIterator.SEG_LINETO) {
				markSegment(pixels, ox, oy, width, lastX, lastY, coords[0], coords[1]);
				lastX = coords[0];
				lastY = coords[1];
			} else if (type == PathIterator.SEG_CLOSE) {
				markSegment(pixels, ox, oy, width, lastX, lastY, startX, startY);
				lastX = startX;
				lastY = startY;
			}
		}
		return pixels;
	}

	/**
	 * Marks the integer points lying on the segment (x0, y0) to (x1, y1).
	 */
	private static void markSegment(boolean[] pixels, int ox, int oy, int width, double x0,
			double y0, double x1, double y1) {
		final double eps = 1e-6;
		// The segment is stepped along its longer axis, so each integer value on that axis is
		// visited once. For example, (0, 0) to (4, 2) marks (0, 0), (2, 1) and (4, 2).
		boolean alongX = Math.abs(x1 - x0) >= Math.abs(y1 - y0);
		double a0 = alongX ? x0 : y0;
		double a1 = alongX ? x1 : y1;
		double b0 = alongX ? y0 : x0;
		double b1 = alongX ? y1 : x1;
		for (int a = (int) Math.ceil(Math.min(a0, a1) - eps); a <= Math.max(a0, a1) + eps; a++) {
			// A zero-length segment keeps b0, which avoids dividing by zero.
			double b = a1 == a0 ? b0 : b0 + (b1 - b0) * (a - a0) / (a1 - a0);
			long rb = Math.round(b);
			if (Math.abs(b - rb) < eps) {
				int x = (int) (alongX ? a : rb) - ox;
				int y = (int) (alongX ? rb : a) - oy;
				pixels[y * width + x] = true;
			}
		}
	}

	/**
	 * Adds the contour of each background region of the mask that does not reach the border of the
	 * mask. The contour starts on the object pixel just above the first pixel of the hole.
	 */
	private void addHoles(boolean[] mask, Rectangle bound) {
		// Object pixels start as visited, so only background regions are flooded.
		boolean[] visited = mask.clone();
		for (int m = 0; m < bound.height; m++) {
			for (int n = 0; n < bound.width; n++) {
				if (!visited[m * bound.width + n]) {
					int[] area = { 0 };
					// Regions that reach the border are outside background; they are flooded and
					// dropped.
					if (!fillBackground(n, m, visited, bound.width, bound.height, area)) {
						// A hole never touches the border, so m is at least 1. The pixel above is
						// an object pixel, since a background pixel there would have been flooded
						// into this region earlier.
						byte[] chain = MakeClassGraphic.chainHole8(n, m - 1, mask, bound.width, bound.height);
						holes.add(new Contour(bound.x + n, bound.y + m - 1, chain, area[0], null));
					}
				}
			}
		}
	}

	/**
	 * Marks the 4-connected background region of (i, j) and counts its pixels.
	 * 
	 * @return true if the region reaches the border of the mask
	 */
	private static boolean fillBackground(int i, int j, boolean[] visited, int width, int height,
			int[] area) {
		boolean borderHit = false;
		Stack<int[]> stack = new Stack<int[]>();
		visited[j * width + i] = true;
		stack.push(new int[] { i, j });
		while (!stack.empty()) {
			int[] p = stack.pop();
			area[0]++;
			if (p[0] == 0 || p[0] == width - 1 || p[1] == 0 || p[1] == height - 1) {
				borderHit = true;
			}
			// Only the even directions are used: the background is 4-connected, complementing the
			// 8-connected object.
			for (int d = 0; d < 8; d += 2) {
				int x = p[0] + ClassGraphic.DIRX[d];
				int y = p[1] + ClassGraphic.DIRY[d];
				if (x >= 0 && x < width && y >= 0 && y < height && !visited[y * width + x]) {
					visited[y * width + x] = true;
					stack.push(new int[] { x, y });
				}
			}
		}
		return borderHit;
	}

	/**
	 * The object of the shape in the given class, or null if the shape holds no pixel.
	 */
	public ClassGraphic transformToClassGraphic(ClassData classData) {
		if (contour == null) {
			return null;
		}
		return new ClassGraphic(classData, contour, holes);
	}

	/**
	 * The outer contour with its parameters (centroid and central moments), or null if the shape
	 * holds no pixel.
	 */
	public Contour getContour() {
		return contour;
	}

	public List<Contour> getHolesContour() {
		return holes;
	}

	/**
	 * Centroid relative to origin and the central moments u11, u20, u02, u21, u12, u30, u03 of
	 * the pixels, in the order of MakeClassGraphic.getStatValue.
	 * 
	 * @param xy
	 *            {x, y} of each pixel
	 */
	public static List<Double> getStatValue(List<int[]> xy, Point origin) {
		ArrayList<Double> list = new ArrayList<Double>(11);
		double mx = 0, my = 0;
		for (int[] p : xy) {
			// The centroid is relative to origin. The moments below are plain sums, not divided by
			// the pixel count.
			mx += p[0] - origin.x;
			my += p[1] - origin.y;
		}
		mx /= xy.size();
		my /= xy.size();

		double u20 = 0, u02 = 0, u11 = 0, u21 = 0, u12 = 0, u30 = 0, u03 = 0;
		for (int[] p : xy) {
			double x = p[0] - origin.x - mx;
			double y = p[1] - origin.y - my;
			u11 += x * y;
			u20 += x * x;
			u02 += y * y;
			u21 += x * x * y;
			u12 += x * y * y;
			u30 += x * x * x;
			u03 += y * y * y;
		}
		list.add(mx);
		list.add(my);
		list.add(u11);
		list.add(u20);
		list.add(u02);
		list.add(u21);
		list.add(u12);
		list.add(u30);
		list.add(u03);
		return list;
	}
}
