/*
 * Provides a named rectangular profile area that can be rotated by an angle in radians around
 * curRotateCenter, with a centre line along its height. The rectangle is kept unrotated in x, y,
 * width and height, and setShape rotates both the outline and the centre line when drawing shapes
 * are built. Handles sit at the edge midpoints. Hit-testing and resizing remap their corner
 * numbers when the angle goes past about a quarter turn, so dragging feels aligned with the
 * rotated frame. At the end of a drag, completeDrag shifts the rectangle so the shape stays in
 * place once the rotation centre is reset to the new rectangle centre.
 */
package org.elrito.graphic.data;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Line2D;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;

import org.elrito.ImageDisplay;
import org.elrito.graphic.RotateDialog;
import org.elrito.img.seg.data.Zone;
import org.elrito.tools.WinUtil;

/**
 * the profile of an area
 */

public class ProfileArea extends RectangleGraphic implements WorkingArea {

	private static final long serialVersionUID = -8900139017581690581L;
	/**
	 * The vertical centre line, already rotated; setShape rebuilds it whenever the shape changes.
	 */
	private transient Shape line;
	/**
	 * Pivot for the rotation; it follows the mouse during move drags and is reset to the rectangle
	 * centre when a drag ends.
	 */
	private transient Point2D curRotateCenter = new Point2D.Double();
	private String name;
	private double angle;

	protected class ProfileAreaDragSequence extends DefaultDragSequence {

		public ProfileAreaDragSequence(boolean temporaryCreation, int moveCorner) {
			super(temporaryCreation, moveCorner);
		}

		@Override
		public void startDrag(MouseEvent e) {
			// Each drag starts with the pivot at the current unrotated rectangle centre.
			curRotateCenter.setLocation(x + (double) width / 2, y
					+ (double) height / 2);
			super.startDrag(e);
		}

		@Override
		public void drag(MouseEvent e) {

			int curx = e.getX();
			int cury = e.getY();

			if (curx - getLastX() == 0 && cury - getLastY() == 0)
				return;

			// With type -1 the pivot moves by the same mouse delta, so the rotated shape slides
			// with the mouse instead of turning around a fixed point.
			switch (getType()) {
				case -1 :
					curRotateCenter.setLocation(curRotateCenter.getX() + curx
							- getLastX(), curRotateCenter.getY() + cury
							- getLastY());
					break;
				default :
					break;

			}
			super.drag(e);
		}

		@Override
		public boolean completeDrag(MouseEvent e) {
			// After a resize the rectangle centre shifts, but rotation used the old pivot. The new
			// centre is rotated about that pivot and x,y move by the difference. Example: angle
			// pi/2, pivot (50,50), new centre (60,50) rotates to (50,60), so x changes by -10 and
			// y by +10.
			if (getType() != -1 && angle != 0) {
				AffineTransform trans = AffineTransform.getRotateInstance(angle,
						curRotateCenter.getX(), curRotateCenter.getY());
				Point2D srccenter = new Point2D.Double(x + (double) width / 2, y
						+ (double) height / 2);
				Point2D dstcenter = new Point2D.Double();
				trans.transform(srccenter, dstcenter);
				x += (int) Math.round(dstcenter.getX() - srccenter.getX());
				y += (int) Math.round(dstcenter.getY() - srccenter.getY());
			}

			// The pivot is reset only after the correction, because the correction needs the old
			// pivot.
			curRotateCenter.setLocation(x + (double) width / 2, y
					+ (double) height / 2);

			// A new area fires the add action; an existing one only rebuilds its shape before the
			// base completion.
			if (createPoints)
				fireAddAction();
			else
				updateShape();

			return super.completeDrag(e);

		}

	}

	public ProfileArea(String name) {
		super(1, Color.white, false);
		this.name = name;
		this.angle = 0;
	}

	public ProfileArea(Zone zone) {
		super(1, Color.white, false);
		name = zone.toString();
		x = zone.x;
		y = zone.y;
		width = zone.width;
		height = zone.height;
		angle = zone.getAngle();
		// The pivot must be set before updateShapeOnDrawing, because setShape rotates around it.
		curRotateCenter.setLocation(x + (double) width / 2, y
				+ (double) height / 2);
		updateShapeOnDrawing();
	}

	@Override
	public void showProperties() {
		JDialog rotate = new RotateDialog(this);
		ImageDisplay canvas = getLayer().getShowDrawing().getImageFrame().getImageCanvas();
		Point p = canvas.getLocationOnScreen();
		// The dialog is placed at the area's top-left corner, converted to canvas coordinates and
		// offset by the canvas screen location, then kept on screen.
		Point p2 = canvas.updateMouseToRelativeCoord(new Point(
				getBounds().x, getBounds().y));
		p2.x += p.x;
		p2.y += p.y;
		WinUtil.adjustLocationToFitScreen(rotate, p2);
		rotate.setVisible(true);
	}

	@Override
	public int getType() {
		return 3;
	}

	@Override
	public void setShape(Shape shape) {
		// Integer division gives the x of the centre line; at angle 0 the line and shape are used
		// unrotated.
		int rectcx = x + width / 2;
		if (angle != 0) {
			AffineTransform trans = AffineTransform.getRotateInstance(angle,
					curRotateCenter.getX(), curRotateCenter.getY());
			line = trans.createTransformedShape(new Line2D.Double(rectcx, y,
					rectcx, y + height));
			super.setShape(trans.createTransformedShape(shape));
		} else {
			line = new Line2D.Double(rectcx, y, rectcx, y + height);
			super.setShape(shape);
		}
	}

	@Override
	public void paint(Graphics2D g) {
		Color oldColor = g.getColor();
		Stroke oldStroke = g.getStroke();
		g.setPaint(Color.yellow);
		float[] dash = { 5.0f };
		g.setStroke(new BasicStroke(1.0f, BasicStroke.CAP_BUTT,
				BasicStroke.JOIN_MITER, 5.0f, dash, 0.0f));
		g.draw(getShape());
		g.draw(line);
		g.setColor(Color.magenta);
		g.setStroke(new BasicStroke(1.0f, BasicStroke.CAP_BUTT,
				BasicStroke.JOIN_MITER, 5.0f, dash, 5.0f));
		g.draw(getShape());
		g.draw(line);
		g.setColor(oldColor);
		g.setStroke(oldStroke);
	}

	@Override
	public void paintHandles(Graphics2D g) {
		// Handles are drawn in the unrotated rectangle frame by rotating the graphics context
		// about the pivot, and the rotation is undone at the end.
		g.rotate(angle, curRotateCenter.getX(), curRotateCenter.getY());

		int handleSize = getHandleSize();
		if (handleSize == 0)
			return;

		int halfHandle = handleSize / 2;
		int offsetx = x - halfHandle;
		int offsety = y - halfHandle;
		int halfx = width / 2;
		int halfy = height / 2;
		g.translate(offsetx, offsety);

		// The four handles sit at the top, left, right and bottom edge midpoints, offset by half a
		// handle so they straddle the edges.
		Rectangle rect2 = new Rectangle(halfx, 0, handleSize, handleSize);
		Rectangle rect4 = new Rectangle(0, halfy - halfHandle, handleSize,
				handleSize);
		Rectangle rect5 = new Rectangle(width, halfy - halfHandle, handleSize,
				handleSize);
		Rectangle rect7 = new Rectangle(halfx, height, handleSize, handleSize);

		g.setPaint(Color.black);
		g.fill(rect2);
		g.fill(rect4);
		g.fill(rect5);
		g.fill(rect7);

		g.setPaint(Color.white);
		g.setStroke(new BasicStroke(1f));
		g.draw(rect2);
		g.draw(rect4);
		g.draw(rect5);
		g.draw(rect7);
		g.translate(-offsetx, -offsety);
		g.rotate(-angle, curRotateCenter.getX(), curRotateCenter.getY());
	}

	@Override
	public void move(int corner, int deltaX, int deltaY) {
		// Only x and y shift here; the pivot is moved by the drag sequence.
		x += deltaX;
		y += deltaY;
		updateShapeOnDrawing();
	}

	@Override
	public int getResizeCorner(Point pos) {
		int size = getHandleSize();
		int halfHandle = size / 2;
		int offsetx = x - halfHandle;
		int offsety = y - halfHandle;
		int halfx = width / 2;
		int halfy = height / 2;

		// directional offset for rotation
		int offsetAngle = angle > 0.7854 ? 2 : (angle < -0.7854 ? -2 : 0);

		Rectangle rect1 = new Rectangle(offsetx + halfx, offsety, size, size);
		AffineTransform trans = AffineTransform.getRotateInstance(angle,
				curRotateCenter.getX(), curRotateCenter.getY());
		Shape rotateRect = trans.createTransformedShape(rect1);
		if (rotateRect.contains(pos))
			return 2 + offsetAngle;
		rect1.setBounds(offsetx, offsety + halfy - halfHandle, size, size);
		rotateRect = trans.createTransformedShape(rect1);
		if (rotateRect.contains(pos))
			return (8 + offsetAngle) % 8;
		rect1.setBounds(offsetx + width, offsety + halfy - halfHandle, size,
				size);
		rotateRect = trans.createTransformedShape(rect1);
		if (rotateRect.contains(pos))
			return 4 + offsetAngle;
		rect1.setBounds(offsetx + halfx, offsety + height, size, size);
		rotateRect = trans.createTransformedShape(rect1);
		if (rotateRect.contains(pos))
			return (6 + offsetAngle) % 8;

		return -1;
	}

	@Override
	protected int resizeOnDrawing(int corner, int deltaX, int deltaY) {

		// directional offset for rotation
		int offsetAngle = angle > 0.7854 ? -2 : (angle < -0.7854 ? 2 : 0);

		int x1 = deltaX;
		int y1 = deltaY;

		if (offsetAngle != 0) {
			corner = (corner + offsetAngle + 8) % 8;
			x1 = deltaY;
			y1 = deltaX;
			if ((offsetAngle == -2 && (corner == 2 || corner == 6))
					|| (offsetAngle == 2 && (corner == 0 || corner == 4))) {
				x1 = -x1;
				y1 = -y1;
			}
		}

		Rectangle rectangle = new Rectangle(x, y, width, height);
		// The resize is done on a copy of the unrotated rectangle, copied back before the shape is
		// rebuilt; the base method's result is passed on.
		int result = super.adjustBoundsForResize(rectangle, corner, x1, y1);
		x = rectangle.x;
		y = rectangle.y;
		width = rectangle.width;
		height = rectangle.height;
		updateShapeOnDrawing();
		return result;
	}

	@Override
	protected DragSequence createResizeDrag(MouseEvent e, int corner) {
		return new ProfileAreaDragSequence(e == null, corner);
	}

	@Override
	protected DragSequence createMoveDrag(DragSequence seq, MouseEvent e) {
		// Move drags never create and use corner -1.
		return new ProfileAreaDragSequence(false, -1);
	}

	@Override
	public String getName() {
		return name;
	}

	public double getAngle() {
		return angle;
	}

	public Rectangle getUnRotateArea() {
		// Unrotated bounds as stored, unlike the rotated shape.
		return new Rectangle(x, y, width, height);

	}

	@Override
	public String toString() {
		return name;
	}

	@Override
	public void setName(String name) {
		this.name = name;

	}

	public void setAngle(double angle) {
		this.angle = angle;
		// The shape is rebuilt around the current pivot, which is not reset here.
		updateShapeOnDrawing();
	}

	public float[] getPoints() {
		// Coordinates of the rotated shape as flat x, y pairs.
		List<Float> list = transformShapeToPointsList(getShape());
		float[] points = new float[list.size()];
		for (int i = 0; i < points.length; i++)
			points[i] = list.get(i);
		return points;
	}

	/** Collect the end points of the line segments of a shape as x, y pairs */
	public static List<Float> transformShapeToPointsList(Shape shape) {
		// A null shape gives null rather than an empty list.
		if (shape == null)
			return null;
		List<Float> points = new ArrayList<Float>();
		PathIterator i = shape.getPathIterator(null);
		// The array holds six values because curve segments need them; only line-to end points are
		// kept, so the start point appears only if a line-to returns to it.
		float[] coords = new float[6];
		while (!i.isDone()) {
			int type = i.currentSegment(coords);

			switch (type) {
				case PathIterator.SEG_LINETO :
					points.add(coords[0]);
					points.add(coords[1]);
					break;
				default :
					break;
			}
			i.next();
		}
		return points;
	}

	private void readObject(ObjectInputStream s) throws IOException,
			ClassNotFoundException {
		s.defaultReadObject();
	}

	@SuppressWarnings("unused")
	private void writeObject(ObjectOutputStream s) throws IOException {
		s.defaultWriteObject();
	}

}
