package org.elrito;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;

import javax.media.jai.PlanarImage;

/**
 * The scale and the offset of a view over an image. view = (model - modelOffset) * viewScale;
 * the offset is the model point shown at the top left corner of the view. Every change is sent
 * to the listeners.
 */
public class DefaultViewModel implements ViewModel {

	/**
	 * Size in screen pixels under which the larger side of an image is not shrunk.
	 */
	private static final double MIN_VIEW_SIZE = 100.0;

	private double modelOffsetX = 0;
	private double modelOffsetY = 0;
	private double viewScale = 1.0;
	private double viewScaleMin = 1.0 / 16.0;
	private double viewScaleMax = 16.0;
	private Rectangle2D modelArea = new Rectangle2D.Double();
	private final ArrayList<ViewModelChangeListener> listenerList = new ArrayList<>();

	public double getModelOffsetX() {
		return modelOffsetX;
	}

	public double getModelOffsetY() {
		return modelOffsetY;
	}

	public void setModelOffset(double x, double y) {
		if (x != modelOffsetX || y != modelOffsetY) {
			modelOffsetX = x;
			modelOffsetY = y;
			fireViewModelChanged();
		}
	}

	public float getViewScale() {
		// The scale is handed out as a float; code that derives an offset from it must round its
		// own scale the same way.
		return (float) viewScale;
	}

	/**
	 * The scale is kept between the minimum and the maximum.
	 */
	public void setViewScale(double viewScale) {
		// Cropped before the comparison, so asking again for a scale past a bound does not notify.
		viewScale = cropViewScale(viewScale);
		if (viewScale != this.viewScale) {
			this.viewScale = viewScale;
			fireViewModelChanged();
		}
	}

	public double getViewScaleMin() {
		return viewScaleMin;
	}

	public void setViewScaleMin(double viewScaleMin) {
		this.viewScaleMin = viewScaleMin;
	}

	public double getViewScaleMax() {
		return viewScaleMax;
	}

	public void setViewScaleMax(double viewScaleMax) {
		this.viewScaleMax = viewScaleMax;
	}

	/**
	 * Scale and offset change together, with one notification.
	 */
	public void setModelOffset(double viewScale, double x, double y) {
		viewScale = cropViewScale(viewScale);
		if (viewScale != this.viewScale || x != modelOffsetX || y != modelOffsetY) {
			this.viewScale = viewScale;
			modelOffsetX = x;
			modelOffsetY = y;
			fireViewModelChanged();
		}
	}

	public Rectangle2D getModelArea() {
		return modelArea;
	}

	public void setModelArea(Rectangle2D modelArea) {
		// The rectangle itself is kept, not a copy, and listeners are told even when it is the
		// same one.
		this.modelArea = modelArea;
		fireViewModelChanged();
	}

	/**
	 * The smallest scale shows the larger side of the image on MIN_VIEW_SIZE screen pixels, but
	 * never enlarges, nor goes under the inverse of the maximum scale (the end of the zoom
	 * sliders). The image bounds become the model area.
	 */
	public void adjustMinViewScaleFromImage(PlanarImage image) {
		if (image == null) {
			return;
		}
		// A 2000 x 1000 image gives 100 / 2000 = 0.05, raised to 1/16 = 0.0625 by the default
		// maximum; a 50 x 40 image gives 2, lowered to 1.0. Zero width and height give infinity,
		// also lowered to 1.0.
		double min = MIN_VIEW_SIZE / Math.max(image.getWidth(), image.getHeight());
		viewScaleMin = Math.max(1.0 / viewScaleMax, Math.min(1.0, min));
		// Set without a notification; listeners hear of it only if the scale below has to be
		// raised.
		modelArea = new Rectangle2D.Double(image.getMinX(), image.getMinY(), image.getWidth(), image.getHeight());
		if (viewScale < viewScaleMin) {
			setViewScale(viewScaleMin);
		}
	}

	private double cropViewScale(double viewScale) {
		if (viewScale < viewScaleMin) {
			return viewScaleMin;
		}
		if (viewScale > viewScaleMax) {
			return viewScaleMax;
		}
		return viewScale;
	}

	public ViewModelChangeListener[] getViewModelChangeListeners() {
		return listenerList.toArray(new ViewModelChangeListener[listenerList.size()]);
	}

	public void addViewModelChangeListener(ViewModelChangeListener changeListener) {
		// Null and a listener already present are ignored, so each is called once per change.
		if (changeListener != null && !listenerList.contains(changeListener)) {
			listenerList.add(changeListener);
		}
	}

	public void removeViewModelChangeListener(ViewModelChangeListener changeListener) {
		listenerList.remove(changeListener);
	}

	/**
	 * The listeners are called on a copy of the list: they may remove themselves.
	 */
	protected void fireViewModelChanged() {
		for (ViewModelChangeListener listener : getViewModelChangeListeners()) {
			listener.handleViewModelChanged(this);
		}
	}
}
