package org.elrito.img.op.plugins;

import java.util.HashMap;

import javax.media.jai.PlanarImage;
import javax.media.jai.ROIShape;

import org.elrito.img.op.factory.ImageFactoryView;
import org.elrito.img.seg.data.Zone;

/**
 * Shared state for loaded plug-ins; nearly every accessor needs setImageFactoryView to have been
 * called first.
 */
public abstract class ImageFactoryPluginOp {

    /*
     * image factory view
     */
    private ImageFactoryView imageFactoryView;
    /**
     * List of all the images the user can select
     */
    protected HashMap<String, PlanarImage> sourceImages;

    final ImageFactoryView getImageFactoryView() {
        return imageFactoryView;
    }

    /**
     * initialize the plug-in with the image factory view and collect the
     * selectable source images.
     */
    void setImageFactoryView(ImageFactoryView imageFactoryView) {
        // Sets the view and takes a snapshot of the selectable images, so images added later are
        // missing until this is called again.
        this.imageFactoryView = imageFactoryView;
        // Excludes the image produced by the current operation, so a plug-in cannot pick its own
        // output as a source.
        sourceImages = imageFactoryView.getImageFrame().getProjetPropsData().getAllPlanarImageExceptCurrentOperation();
    }

    /**
     * the name used in the operator combo box
     */
    abstract public String getPluginName();

    /**
     * retrieve the description of the plug-in
     */
    abstract public String getPluginDescription();

    /**
     * proposed to associate parameters at the plug-in
     */
    abstract public void initialize();

    /**
     * List of all the images (except the current one) the user can select.
     * Key is the image name.
     */
    public HashMap<String, PlanarImage> getSourceImageList() {
        return sourceImages;
    }

    /**
     * return the Area define by user
     */
    public ROIShape getROIShapeFromSelectedArea() {
        // Converts the user-selected zone into a JAI ROI expressed in whole-image coordinates.
        return imageFactoryView.getRealAreaForWholeImg().createROIShape();
    }

    /**
     * return the Area define by user as Zone object
     */
    @Deprecated
    public Zone getSelectedArea() {
        return imageFactoryView.getRealAreaForWholeImg();
    }

    /**
     * return calibration ratio as 1 pixel = value
     */
    public double getCalibrationRatio() {
        return imageFactoryView.getImageFrame().getCalibData().getCalibRatio();
    }

    /**
     * return calibration ratio as 1 pixels = value ratio in m
     */
    public double getCalibrationRatioInMeter() {
        return imageFactoryView.getImageFrame().getCalibData().getRatioInMeter();
    }

    /**
     * display result of the plugin into the central panel
     *
     * @param image result of plugin
     *
     * @return false if process error in displayProcessedImage
     */
    public boolean displayResultPreview(PlanarImage image) {
        try {
            // Returns false when the canvas returns null or throws; the exception is swallowed, so
            // callers see only the flag.
            image = imageFactoryView.getImageFrame().getImageCanvas().displayProcessedImage(image, null, getPluginName());
        } catch (Exception ex) {
            image = null;
        }
        if (image == null) {
            return false;
        }
        return true;
    }
}
