/*
 * Holds the point-count classification graphics of one drawing. The constructor takes fill and
 * line width from the settings before initialising the classification data from the image source.
 * Graphics are stored per tile, and a new one is added to the tile under the mouse. A graphic can
 * be found by its position number by scanning the whole graphics list.
 */
package org.elrito.graphic.data;

import java.awt.Point;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;

import org.elrito.Tools;
import org.elrito.graphic.ShowDrawing;

/**
 * point count classification layer
 */

public class PointcountLayer extends ClassLayer {

	private static final long serialVersionUID = 6316671614316062310L;

	public PointcountLayer(ShowDrawing newLayerSet) {
		super(newLayerSet, Tools.POINTCOUNT.getId());
		// Fill and line thickness must be set before iniClassifLayer runs.
		filled = settingsData.isPt2filled();
		lineThickness = settingsData.getPt2borderLineWidth();
		iniClassifLayer(newLayerSet.getImageFrame().getSource());
	}

	public void addPointCountGraphic(PointCountGraphic g, Point mouseCoord) {
		// If no tile list exists at the mouse coordinate, the graphic is dropped and nothing is
		// repainted.
		List<Graphic> listGraph = getTileGraphics(mouseCoord);
		if (listGraph != null) {
			listGraph.add(g);
			g.setLayer(this);
			// The shape is computed after the layer is assigned and before the repaint, so the
			// repaint bounds reflect the new shape.
			g.updateShapeOnDrawing();
			g.addPropertyChangeListener(pcl);
			repaint(g.getRepaintBounds());
		}
	}

	/**
	 * update the shapes of all graphics
	 */
	public void updateShapeOnDrawing() {
		List<Graphic> listGraph = getGraphics();
		if (listGraph != null)
			for (int i = listGraph.size() - 1; i >= 0; i--)
				((AbstractClassGraphic) listGraph.get(i)).updateShapeOnDrawing();
	}

	/**
	 * get the graphic with the given position index, or null if none
	 */
	public PointCountGraphic getPointCountGraphicAtPosition(int pos) {
		List<Graphic> listGraph = getGraphics();
		if (listGraph != null)
			for (int i = listGraph.size() - 1; i >= 0; i--) {
				PointCountGraphic gTemp = (PointCountGraphic) listGraph.get(i);
				if (gTemp.getPosition() == pos)
					return gTemp;
			}
		return null;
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
