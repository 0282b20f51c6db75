package org.elrito;

import java.awt.Graphics2D;

/**
 * The drawings painted over an image by a GraphicsPane, in model (image) coordinates. Its
 * listeners are told when layers are added, removed or changed.
 */
public interface LayerModel {

	/**
	 * Paints the visible drawings; the graphics is already translated and scaled to model
	 * coordinates.
	 */
	void draw(Graphics2D g2d);

	/**
	 * Each listener registered here is told of every layer added, removed or changed.
	 */
	void addLayerModelChangeListener(LayerModelChangeListener listener);

	void removeLayerModelChangeListener(LayerModelChangeListener listener);
}
