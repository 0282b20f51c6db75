/*
 * Base for image factory operations: each holds a display name, a source count and a combo box of
 * choices, and a subclass's process combines the sources according to the selected item. Fetching
 * the combo box also tells the view which source image displays to show.
 */
package org.elrito.img.op.factory;

import javax.media.jai.PlanarImage;
import javax.swing.JComboBox;

public abstract class ImageFactoryOp {

    private String name;
    private int numberOfSource;
    private JComboBox jComboBoxOpList;
    protected ImageFactoryView imageFactoryView;

    public ImageFactoryOp(String name, Object[] imgOpsName, int nbSrc, ImageFactoryView factoryView) {
        this.name = name;
        this.numberOfSource = nbSrc;
	this.jComboBoxOpList = new JComboBox<Object>(imgOpsName);
	// Up to ten choices are shown before the list scrolls.
	this.jComboBoxOpList.setMaximumRowCount(10);
	this.imageFactoryView = factoryView;
    }

	/**
	 * Leaves every field unset, so getJComboBoxOpList needs imageFactoryView assigned first.
	 */
	protected ImageFactoryOp() {
	}

	@Override
	public String toString() {
        return this.name;
    }


	/**
	 * Processes the source images with the selected operation.
	 * 
	 * @param source1 the foreground source image
	 * @param source2 the background source image
	 * @return the processed image
	 */
	public abstract PlanarImage process(PlanarImage source1, PlanarImage source2);

	public JComboBox getJComboBoxOpList() {
		// One source shows only source1, two show both, zero shows neither.
		imageFactoryView.setSource1ImgDisplay(this.numberOfSource >= 1);
		imageFactoryView.setSource2ImgDisplay(this.numberOfSource == 2);
		return this.jComboBoxOpList;		

	}

	public ImageFactoryView getImageFactoryView() {
		return imageFactoryView;
	}

	public int getNumberOfSource() {
		return numberOfSource;
	}
	
	public abstract String getHelpEntry();
	
}
