package org.elrito;

import java.awt.Graphics2D;

import javax.swing.JComponent;

import org.elrito.graphic.data.Layer;

/**
 * A component showing part of an image and its drawings at a scale. The view model gives the
 * scale and the model (image) point at the top left corner: view = (model - modelOffset) *
 * viewScale. The drawings come from the layer model and are painted in model coordinates.
 * <p>
 * The pane repaints itself when its view or its layers change.
 */
public class GraphicsPane extends JComponent {

	private final ViewModel viewModel = new DefaultViewModel();
	private LayerModel layerModel;

	private final ViewModelChangeListener viewModelHandler = viewModel -> repaint();

	private final LayerModelChangeListener layerModelHandler = new LayerModelChangeAdapter() {
		@Override
		public void handleLayerModelChanged(LayerModel model) {
			repaint();
		}

		@Override
		public void handleLayerAdded(LayerModel model, Layer layer) {
			repaint();
		}

		@Override
		public void handleLayerRemoved(LayerModel model, Layer layer) {
			repaint();
		}

		@Override
		public void handleLayerChanged(LayerModel model, Layer layer) {
			repaint();
		}
	};

	/**
	 * @param layerModel the drawings to show, may be null and set later
	 */
	public GraphicsPane(LayerModel layerModel) {
		viewModel.addViewModelChangeListener(viewModelHandler);
		setLayerModel(layerModel);
	}

	public ViewModel getViewModel() {
		return viewModel;
	}

	public LayerModel getLayerModel() {
		return layerModel;
	}

	public void setLayerModel(LayerModel layerModel) {
		// The old model is left first, so it no longer repaints this pane.
		if (this.layerModel != null) {
			this.layerModel.removeLayerModelChangeListener(layerModelHandler);
		}
		this.layerModel = layerModel;
		if (layerModel != null) {
			layerModel.addLayerModelChangeListener(layerModelHandler);
		}
		repaint();
	}

	/**
	 * Paints the drawings; g2d is already in model coordinates.
	 */
	public void drawLayers(Graphics2D g2d) {
		if (layerModel != null) {
			layerModel.draw(g2d);
		}
	}

	public double modelToViewX(double x) {
		// With offset 100 and scale 2, model x 150 is shown at view x 100.
		return (x - viewModel.getModelOffsetX()) * viewModel.getViewScale();
	}

	public double modelToViewY(double y) {
		return (y - viewModel.getModelOffsetY()) * viewModel.getViewScale();
	}

	public double modelToViewLength(double length) {
		return length * viewModel.getViewScale();
	}

	public double viewToModelX(double x) {
		// Inverse of modelToViewX: view x 100 gives back 150 at the same offset and scale.
		return x / viewModel.getViewScale() + viewModel.getModelOffsetX();
	}

	public double viewToModelY(double y) {
		return y / viewModel.getViewScale() + viewModel.getModelOffsetY();
	}

	/**
	 * Shows the model point (centerX, centerY) at the middle pixel of the pane, at a new scale.
	 * The scale is kept within the bounds of the view model.
	 */
	public void zoom(double centerX, double centerY, double viewScale) {
		double min = viewModel.getViewScaleMin();
		double max = viewModel.getViewScaleMax();
		// Cropped here as well, so the offset is computed with the scale the view model will keep.
		double scale = viewScale < min ? min : viewScale > max ? max : viewScale;
		// the view model gives back the scale as a float: the offset is computed with that one
		scale = (float) scale;
		// The middle pixel is (width - 1) / 2: for a width of 401 it is 200, or 100 model units at
		// scale 2, so centre x 500 gives offset 400.
		viewModel.setModelOffset(scale, centerX - (getWidth() - 1) * 0.5 / scale,
				centerY - (getHeight() - 1) * 0.5 / scale);
	}

	/**
	 * Stops following the view and the layers.
	 */
	public void dispose() {
		// Without this the layer model keeps this pane as a listener.
		viewModel.removeViewModelChangeListener(viewModelHandler);
		if (layerModel != null) {
			layerModel.removeLayerModelChangeListener(layerModelHandler);
		}
	}
}
