package org.elrito;

import java.awt.geom.Rectangle2D;

/**
 * The ViewModel interface represents the current scale and viewport
 * translation settings for a scrollable components.
 *
 * @see Panner
 */
public interface ViewModel {
	/**
	 * Gets the horizontal offset in model space coordinates.
	 * 
	 * @return the offset
	 */
	double getModelOffsetX();

	/**
	 * Gets the vertical offset in model space coordinates.
	 * 
	 * @return the offset
	 */
	double getModelOffsetY();

	/**
	 * Sets the horizontal and vertical offset in model space coordinates.
	 * 
	 * @param x the horizontal offset
	 * @param y the vertical offset
	 */
	void setModelOffset(double x, double y);

	/**
	 * Gets the amount of zoom.
	 * 
	 * @return the zoom factor
	 */
	float getViewScale();
	
	/**
	 * Sets the amount of zoom; getViewScale returns it as a float, so precision beyond float is
	 * lost.
	 */
	void setViewScale(double viewScale);

	/**
	 * Gets the minimum zoom factor.
	 * 
	 * @return the minimum zoom factor.
	 */
	double getViewScaleMin();
	
	/**
	 * Sets the lower bound for the zoom factor.
	 */
	void setViewScaleMin(double viewScaleMin);

	/**
	 * Gets the maximum zoom factor.
	 * 
	 * @return the maximum zoom factor.
	 */
	double getViewScaleMax();
	
	/**
	 * Sets the upper bound for the zoom factor; ThumbnailView maps this value to the slider
	 * maximum, so it must be above 1.0.
	 */
	void setViewScaleMax(double viewScaleMax);

	/**
	 * Sets the view scale and the horizontal and vertical offset in model space
	 * coordinates.
	 * 
	 * @param viewScale the viewScale
	 * @param x the horizontal offset
	 * @param y the vertical offset
	 */
	void setModelOffset(double viewScale, double x, double y);
	
	/**
	 * Gets the area of the model that can be viewed.
	 */
	Rectangle2D getModelArea();
	void setModelArea(Rectangle2D modelArea);

	/**
	 * Returns the currently registered change listeners.
	 */
	ViewModelChangeListener[] getViewModelChangeListeners();
	void addViewModelChangeListener(ViewModelChangeListener changeListener);
	void removeViewModelChangeListener(ViewModelChangeListener changeListener);
}
