/*
 * Draws a fixed-size crosshair marker at one location and lets the user place it or drag it
 * around. The location lives in a single point, and every change to it goes through setLocation,
 * which rebuilds the 33-pixel square used as both outline and fill shape. Dragging runs through
 * PointDragSequence. In creation mode the drag only tracks the mouse and fires an add action on
 * release; otherwise each mouse step moves the point and release fires a move action. Cloning and
 * deserialization both rebuild the stroke and shape from the point.
 */
package org.elrito.graphic.data;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.MouseEvent;
import java.awt.geom.Area;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class PointGraphic extends AbstractDragGraphic implements Cloneable {

	private static final long serialVersionUID = 271925447558076587L;

	/**
	 * Arm segments in coordinates relative to the marker centre; each arm runs from 5 to 15 pixels
	 * out, leaving a 10-pixel gap in the middle, and paint translates to the point before drawing
	 * them.
	 */
	private static Shape[] pointDesign = {
			new Line2D.Double(-15, 0, -5, 0),
			new Line2D.Double(5, 0, 15, 0),
			new Line2D.Double(0, -15, 0, -5),
			new Line2D.Double(0, 5, 0, 15) };

	/**
	 * Short arms from 2 to 5 pixels out, drawn thin and black inside the gap left by pointDesign.
	 */
	public static Shape[] innerCross = {
			new Line2D.Double(-5, 0, -2, 0),
			new Line2D.Double(2, 0, 5, 0),
			new Line2D.Double(0, -5, 0, -2),
			new Line2D.Double(0, 2, 0, 5) };

	private Point2D point = new Point2D.Float(0, 0);

	protected class PointDragSequence extends DefaultDragSequence {

		protected PointDragSequence() {
			super();
		}

		/**
		 * When true, the drag places a new point instead of moving one; completeDrag fires the add
		 * action and then clears the flag, so later drags move the point.
		 */
		protected PointDragSequence(boolean temporaryCreation) {
			super();
			createPoints = temporaryCreation;
		}

		@Override
		public void startDrag(MouseEvent e) {
			update(e);
		}

		@Override
		public void drag(MouseEvent e) {
			int curx = e.getX();
			int cury = e.getY();

			// A mouse event on the same pixel as the last one is ignored entirely, so no zero move
			// and no update happens.
			if (curx - getLastX() == 0 && cury - getLastY() == 0)
				return;

			// Corner -1 means a whole-graphic move; in creation mode nothing moves and only the
			// last mouse position is tracked.
			if (!createPoints)
				move(-1, curx - getLastX(), cury - getLastY());
			update(e);
		}

		@Override
		public boolean completeDrag(MouseEvent e) {
			if (createPoints) {
				updateShape();
				createPoints = false;
				fireAddAction();
			} else
				fireMoveAction();

			update(e);
			return true;
		}

	}

	public PointGraphic(float lineThickness, Color paint) {
		super();
		this.lineThickness = lineThickness;
		setPaint(paint);
		updateStroke();
	}

	@Override
	public boolean intersects(Rectangle rect) {
		if (!super.intersects(rect))
			return getFillShape().intersects(rect);
		else
			return true;
	}

	@Override
	protected void updateShapeOnDrawing() {
		// The square spans point-16 to point+17 in each axis; a point at (100,50) gives x 84..117
		// and y 34..67, enough to enclose the 15-pixel arms.
		setShape(new Rectangle2D.Double(point.getX() - 16, point.getY() - 16,
				33, 33));
		setFillShape(getShape());
	}

	@Override
	protected DragSequence createResizeDrag(MouseEvent e, int corner) {
		// A null event marks creation, so resize drags are really placement drags for a point.
		return new PointDragSequence(e == null);
	}

	@Override
	protected DragSequence createMoveDrag(DragSequence seq, MouseEvent e) {
		return new PointDragSequence();
	}

	@Override
	public DragSequence createDragSequence(DragSequence seq, MouseEvent e) {
		// A missing event or missing current sequence starts a placement drag; anything else
		// starts a move drag.
		if (e == null || seq == null)
			return createResizeDrag(e, -1);
		else
			return createMoveDrag(seq, e);
	}

	@Override
	public void move(int corner, int deltaX, int deltaY) {
		// If needToMoveCanvas returns adjusted deltas, both the base move and the point use them;
		// when it returns null, only the point moves, by the original deltas.
		Point p = needToMoveCanvas(deltaX, deltaY);
		if (p != null) {
			deltaX = p.x;
			deltaY = p.y;
			super.move(corner, p.x, p.y);
		}
		setLocation((point.getX() + deltaX), (point.getY() + deltaY));
	}

	@Override
	public int getResizeCorner(MouseEvent event) {
		return -1;
	}

	@Override
	public Area getArea() {
		return new Area(getRepaintBounds());
	}

	@Override
	public Rectangle getRepaintBounds() {
		Rectangle r = getBounds();
		if (r == null)
			return null;
		// The repaint area grows by twice the handle size on every side plus one pixel; with
		// handle size 4 and 33x33 bounds, delta is 8 and the result is 50x50, shifted by (-8,-8).
		int delta = getHandleSize() * 2;
		r.width += delta * 2 + 1;
		r.height += delta * 2 + 1;
		r.x -= delta;
		r.y -= delta;
		return r;
	}

	@Override
	public void paint(Graphics2D g) {
		double xt = point.getX();
		double yt = point.getY();
		float[] dash = { 3.0f };

		// Arms are drawn around the origin after this translation, which is undone at the end so
		// the caller's transform is restored.
		g.translate(xt, yt);
		g.setStroke(new BasicStroke(3.0f));
		// A thick black pass is drawn first, then a thin dashed pass in the graphic's own paint
		// over the same arms, so the colour shows as dashes on a black outline.
		g.setPaint(Color.black);
		for (Shape value : pointDesign)
			g.draw(value);

		g.setStroke(new BasicStroke(1.0f));
		for (Shape cross : innerCross)
			g.draw(cross);

		g.setStroke(new BasicStroke(1.0f, BasicStroke.CAP_BUTT,
				BasicStroke.JOIN_MITER, 3.0f, dash, 0.0f));
		g.setPaint(getPaint());
		for (Shape value : pointDesign)
			g.draw(value);
		g.translate(-xt, -yt);
	}

	@Override
	public void paintHandles(Graphics2D g) {
		Rectangle r = getBounds();
		g.setPaint(Color.darkGray);
		g.translate(r.x, r.y);

		// The frame is drawn twice with a stroke half the handle size wide: solid dark gray, then
		// dashed light gray on top, giving a two-tone dashed frame.
		float hs = getHandleSize() / 2f;
		int hsi = (int) Math.floor(hs);
		g.setStroke(new BasicStroke(hs));
		g.drawRect(-hsi - 1, -hsi - 1, r.width + getHandleSize() + 2, r.height
				+ getHandleSize() + 2);

		g.setColor(Color.lightGray);
		g.setStroke(new BasicStroke(hs, BasicStroke.CAP_BUTT,
				BasicStroke.JOIN_MITER, 3.0f, new float[] { 3.0f }, 0.0f));
		g.drawRect(-hsi - 1, -hsi - 1, r.width + getHandleSize() + 2, r.height
				+ getHandleSize() + 2);
		g.translate(-r.x, -r.y);
	}

	@Override
	public Graphic clone(int x, int y) {
		PointGraphic clone;
		try {
			clone = (PointGraphic) super.clone();
		} catch (CloneNotSupportedException evnt) {
			return null;
		}

		// The clone gets a fresh point so moving it never shifts the original, then its stroke and
		// shape are rebuilt for the new location.
		clone.point = new Point2D.Float(x, y);
		clone.updateStroke();
		clone.updateShapeOnDrawing();
		return clone;
	}

	@Override
	public boolean getFill() {
		return false;
	}

	public double getX() {
		return point.getX();
	}

	public double getY() {
		return point.getY();
	}

	@Override
	protected int resizeOnDrawing(int corner, int deltaX, int deltaY) {
		// Points cannot be resized; the size stays fixed and -2 is returned.
		return -2;
	}

	@Override
	public String toString() {
		return String.valueOf((int) point.getX());
	}

	public void setLocation(double x, double y) {
		point.setLocation(x, y);
		updateShapeOnDrawing();
	}

	private void readObject(ObjectInputStream s) throws IOException,
			ClassNotFoundException {
		// After the default fields are read, the stroke and shape are rebuilt so the restored
		// marker can be painted and hit-tested.
		s.defaultReadObject();
		updateStroke();
		updateShapeOnDrawing();
	}

	@SuppressWarnings("unused")
	private void writeObject(ObjectOutputStream s) throws IOException {
		s.defaultWriteObject();
	}

}
