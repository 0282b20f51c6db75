/*
 * Describes and creates a one-source operation that turns a single-band image of integer labels
 * into a byte image, using a Vector table and an Integer choice that FormatBlobOpImage consumes.
 * create checks that the source has one band and settles a byte sample model, either fresh or
 * derived from the layout in the rendering hints. It then hands the source, hints, layout and both
 * parameters to FormatBlobOpImage. Only the rendered mode is declared.
 */
package org.elrito.img.op.test;

import java.awt.RenderingHints;
import java.awt.image.DataBuffer;
import java.awt.image.RenderedImage;
import java.awt.image.SampleModel;
import java.awt.image.renderable.ParameterBlock;
import java.awt.image.renderable.RenderedImageFactory;
import java.util.Vector;

import javax.media.jai.ImageLayout;
import javax.media.jai.OperationDescriptorImpl;
import javax.media.jai.PlanarImage;
import javax.media.jai.RasterFactory;

import org.elrito.tools.LayoutUtil;

public class FormatBlobDescriptor extends OperationDescriptorImpl implements RenderedImageFactory {

    private static final String[][] resources = {
	{"GlobalName",  "FormatBlob"},
	{"LocalName",   "FormatBlob"},
	{"Vendor",      "com.jmvision"},
	{"Description", "format blob image to byte type image"},
	{"DocURL",      ""},
	{"Version",     "1.0"},
	{"arg0Desc",    "measureTable"},
	{"arg1Desc",    "measureChoice"}
    };
    
    private static final String[] paramNames = {"measureTable", "measureChoice"};
    public static final String[] supportedModes = {"rendered"};
    private static final Class[] paramClasses = {Vector.class, Integer.class};

    public FormatBlobDescriptor() {
	// Declares one source and two parameters with no default values, so both must be present in
	// the ParameterBlock.
	super(resources, supportedModes, 1,
	      paramNames, paramClasses,
	      null, null);
    }

    public RenderedImage create(ParameterBlock paramBlock, RenderingHints renderHints) {

	// A source with more than one band makes create return null instead of an image.
	if(!validateSources(paramBlock))
	    return null;

	PlanarImage img = (PlanarImage)paramBlock.getRenderedSource(0);
	int width = img.getWidth();
        int height = img.getHeight();

	ImageLayout imageLayout = LayoutUtil.getImageLayoutHint(renderHints);	

        if(imageLayout == null) {
	    imageLayout = new ImageLayout();
	    SampleModel sampleModel;
	    // With no layout hint, the output is a single-band byte image the size of the source.
	    sampleModel = RasterFactory.createPixelInterleavedSampleModel(DataBuffer.TYPE_BYTE, width, height, 1);
            imageLayout.setSampleModel(sampleModel);
	} else {
	    SampleModel srcSampleModel = imageLayout.getSampleModel(img);
            // A hinted layout whose sample model already holds bytes is used as given; otherwise a
            // one-band byte model is built from it and set on a clone, so the caller's hint object
            // is left unchanged.
            if (srcSampleModel.getDataType() != DataBuffer.TYPE_BYTE) {
                SampleModel newSampleModel =
		    RasterFactory.createComponentSampleModel(srcSampleModel,
							     DataBuffer.TYPE_BYTE,
							     width, height , 1);
                imageLayout = (ImageLayout)imageLayout.clone();
                imageLayout.setSampleModel(newSampleModel);
	    }
	}

	// Parameter 0 must be a Vector and parameter 1 an Integer; other types fail these casts with
	// ClassCastException.
	return new FormatBlobOpImage(img,
				     renderHints,
				     imageLayout,
				     (Vector)paramBlock.getObjectParameter(0),
				     (Integer)paramBlock.getObjectParameter(1));
    }  

    public boolean validateParameters(ParameterBlock paramBlock) {
	// Accepts every parameter block without inspecting it.
	return true;
    }
  
    public boolean validateSources(ParameterBlock paramBlock) {
	// Only the band count of source 0 is checked.
	return (paramBlock.getRenderedSource(0).getSampleModel().getNumBands() == 1);
    }
}
