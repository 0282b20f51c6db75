/*
 * Provides a named polygon working area drawn as an alternating yellow and magenta dashed outline.
 * It can start empty with just a name or be built from a Zone, copying the zone's points and
 * taking its text as the name. Its drag sequence fires an add action on a double-click press and
 * then hands completion to the polygon drag logic. Type code 2 identifies it among working areas.
 */
package org.elrito.graphic.data;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.elrito.img.seg.data.Zone;

/**
 * polygonal working area
 */

public class PolygonArea extends PolygonGraphic implements WorkingArea {

	private static final long serialVersionUID = -2114080167214289786L;

	private String name;

	protected class PolygonAreaDragSequence extends PolygonDragSequence {

		public PolygonAreaDragSequence(boolean temporaryCreation,
				int moveCorner) {
			super(temporaryCreation, moveCorner);
		}

		@Override
		public boolean completeDrag(MouseEvent e) {
			// Only a pressed event with a click count of two fires the add action; the base
			// completion still runs for every event.
			if (e.getID() == MouseEvent.MOUSE_PRESSED && e.getClickCount() == 2)
				fireAddAction();

			return super.completeDrag(e);

		}

	}

	public PolygonArea(String name) {
		super(1, Color.white, false, true);
		this.name = name;
	}

	public PolygonArea(Zone zone) {
		super(1, Color.white, false, true);
		// The name comes from the zone's toString and the vertices from its point list.
		name = zone.toString();
		setPoints(zone.getPoints());
	}

	@Override
	public void showProperties() {
	}

	@Override
	public int getType() {
		return 2;
	}

	@Override
	public void paint(Graphics2D g) {
		// The caller's colour and stroke are saved and restored so that later drawing is
		// unaffected.
		Color oldColor = g.getColor();
		Stroke oldStroke = g.getStroke();
		g.setPaint(Color.yellow);
		float[] dash = { 5.0f };
		g.setStroke(new BasicStroke(1.0f, BasicStroke.CAP_BUTT,
				BasicStroke.JOIN_MITER, 5.0f, dash, 0.0f));
		g.draw(getShape());
		g.setColor(Color.magenta);
		// Same 5-on, 5-off dash as the yellow pass but with phase 5, so magenta fills the gaps of
		// the yellow pass.
		g.setStroke(new BasicStroke(1.0f, BasicStroke.CAP_BUTT,
				BasicStroke.JOIN_MITER, 5.0f, dash, 5.0f));
		g.draw(getShape());
		g.setColor(oldColor);
		g.setStroke(oldStroke);
	}

	@Override
	protected DragSequence createResizeDrag(MouseEvent e, int corner) {
		// A null event marks creation of a new polygon.
		return new PolygonAreaDragSequence(e == null, corner);
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String toString() {
		return name;
	}

	@Override
	public void setName(String name) {
		this.name = name;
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
