package org.elrito;

/**
 * Interface to be implemented by classes which are to be notified when the image or the
 * rendering settings of a {@link RenderedImageLayer} change.
 */
public interface ImageLayerChangeListener {

	/**
	 * Called after the layer changed, with the layer that changed.
	 */
	void handleLayerChanged(RenderedImageLayer layer);
}
