/*
 * Registers the single-band rendered operation "UpdateBlobLabel" and builds its
 * UpdateBlobLabelOpImage, which gives one blob a class value within a given rectangle. create
 * checks that the source has one band, derives a byte output layout as for SortLabelBlob, and
 * passes the rectangle, the selected blob label and the selected class. In the op image, pixels
 * inside the rectangle whose source label equals selBlob are set to selClass plus one; for
 * example, selClass 2 writes 3.
 */
package org.elrito.img.op.test;

import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.image.DataBuffer;
import java.awt.image.RenderedImage;
import java.awt.image.SampleModel;
import java.awt.image.renderable.ParameterBlock;
import java.awt.image.renderable.RenderedImageFactory;

import javax.media.jai.ImageLayout;
import javax.media.jai.OperationDescriptorImpl;
import javax.media.jai.PlanarImage;
import javax.media.jai.RasterFactory;

import org.elrito.tools.LayoutUtil;

public class UpdateBlobLabelDescriptor extends OperationDescriptorImpl implements
		RenderedImageFactory {

	private static final String[][] resources = {
        { "GlobalName", "UpdateBlobLabel"},
        { "LocalName", "UpdateBlobLabel"},
        { "Vendor", "com.jmvision"},
		{ "Description", "Performs labelling of  thes selected blob"},
		{ "DocURL", ""},
        { "Version", "1.0"},
		{ "arg0Desc", "rectangle"},
		{ "arg1Desc", "selBlob"},
		{ "arg2Desc", "selClass"},
	};
	
	public static final String supportedModes[] = {"rendered"};

	private static final String[] paramNames = {
		"rectangle",
		"selBlob",
		"selClass"
	};

    private static final Class[] paramClasses = {
        Rectangle.class,
        Integer.class,
        Integer.class
    };

	public UpdateBlobLabelDescriptor() {
		super(resources, supportedModes, 1, paramNames, paramClasses, null, null);
	}

	public RenderedImage create (ParameterBlock paramBlock, RenderingHints hints) {

		//verify the supplied parameters
		if (!validateSources(paramBlock))
		      return null;

		// Casting rather than wrapping requires a PlanarImage source.
		PlanarImage source = (PlanarImage)paramBlock.getRenderedSource(0);
		
		int width = source.getWidth();
		int	height = source.getHeight();
		
		// check layout
		ImageLayout layout = LayoutUtil.getImageLayoutHint(hints);
		if(layout == null) {
			layout = new ImageLayout();
			SampleModel sampleModel =
	                RasterFactory.createPixelInterleavedSampleModel(DataBuffer.TYPE_BYTE,
	 	        				width, height, 1);
            layout.setSampleModel(sampleModel);
		} else {
            SampleModel sourceSampleModel = layout.getSampleModel(source);
            // Non-byte models are replaced by a one-band byte model with the same layout, in a
            // clone so the hint itself is not changed.
            if(sourceSampleModel.getDataType() != DataBuffer.TYPE_BYTE) {
                SampleModel destSampleModel =
                    RasterFactory.createComponentSampleModel(sourceSampleModel,
                                                             DataBuffer.TYPE_BYTE,
                                                             width, height, 1);
                layout = (ImageLayout)layout.clone();
                layout.setSampleModel(destSampleModel);
            }
		} 
		
		return new UpdateBlobLabelOpImage(source, hints, layout, 
				(Rectangle)paramBlock.getObjectParameter(0),
				(Integer)paramBlock.getObjectParameter(1),
				(Integer)paramBlock.getObjectParameter(2));
	}
	
    /**
     * No parameter check is done; a null Integer fails when the op image unboxes it.
     */
    public boolean validateParameters(ParameterBlock pb) {
    	return true;
    }   
    
    /**
     * A source with more or fewer than one band makes create return null.
     */
    public boolean validateSources(ParameterBlock pb) {
		if (pb.getRenderedSource(0).getSampleModel().getNumBands() != 1)
			return false;
		return true;
    }		
}
