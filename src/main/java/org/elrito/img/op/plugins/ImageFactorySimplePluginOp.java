package org.elrito.img.op.plugins;

import javax.media.jai.PlanarImage;

import org.elrito.img.op.factory.ImageFactoryView;

/**
 * Plug-in whose result is computed straight from one or two source images each time the factory
 * processes.
 */
public abstract class ImageFactorySimplePluginOp extends ImageFactoryPluginOp {

    /**
     * result of the plugins from sources images
     */
    abstract public PlanarImage process(PlanarImage sourceImage, PlanarImage secondImage);

    /**
     * select the source used for the process : one or bouth
     *
     * @param sourceImageSelector 0: no source, 1: source1, 2: source1 and
     * source2
     */
    public final void setSourceImageSelector(int sourceImageSelector) {
        // Does nothing when the view is not yet set. Any value other than 1 or 2 hides both
        // sources, for example 0 or 3.
        ImageFactoryView imageFactoryView = getImageFactoryView();
        if (imageFactoryView != null) {
            imageFactoryView.setSource1ImgDisplay(sourceImageSelector >= 1);
            imageFactoryView.setSource2ImgDisplay(sourceImageSelector == 2);
        }
    }
}
