/*
 * Empty implementation of LayerModelChangeListener, so a listener subclass overrides only the
 * notifications it cares about.
 */
package org.elrito;

import org.elrito.graphic.data.Layer;

public class LayerModelChangeAdapter implements LayerModelChangeListener {

	public void handleLayerModelChanged(LayerModel model) {
	}

	public void handleLayerAdded(LayerModel model, Layer layer) {
	}

	public void handleLayerRemoved(LayerModel model, Layer layer) {
	}

	public void handleLayerChanged(LayerModel model, Layer layer) {
	}

}
