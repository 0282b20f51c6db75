package org.elrito.graphic.measure;

import org.elrito.img.seg.AbstractItemDialogPage;

/**
 * Page of an additional parameter of the objects (Feret diameters, context, texture,
 * homogeneity): the dialog that shows the page runs compute() on it.
 */
public abstract class AbstractParameterPage extends AbstractItemDialogPage {

	/**
	 * Computes the parameter of the page for the objects.
	 */
	public abstract void compute();

	/**
	 * Parameter pages have no default values to restore and no additional window to close, so both
	 * do nothing.
	 */
	@Override
	public void resetoDefaultValues() {
	}

	@Override
	public void closeAdditionalWindow() {
	}
}
