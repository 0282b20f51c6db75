package org.elrito;

import org.elrito.graphic.data.Layer;

/**
 * Each callback gets the model that changed; the per-layer events also get the affected layer.
 */
public interface LayerModelChangeListener {

	/**
	 * Sent when the entire model has changed.
	 */
	public void handleLayerModelChanged(LayerModel model);

	/**
	 * Sent when a layer has been added.
	 */
	public void handleLayerAdded(LayerModel model, Layer layer);

	/**
	 * Sent when a layer has been removed.
	 */
	public void handleLayerRemoved(LayerModel model, Layer layer);
	
	/**
	 * Sent when a layer has been changed.
	 */
	public void handleLayerChanged(LayerModel model, Layer layer);
}
