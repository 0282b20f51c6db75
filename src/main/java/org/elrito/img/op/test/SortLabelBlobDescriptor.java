/*
 * Registers the single-band rendered operation "SortLabelBlob" and builds its
 * SortLabelBlobOpImage, which turns an int label image into byte class values. create checks the
 * source band count, derives a byte output layout and passes the blob table, the mode and the
 * selected blob and class. The blob table is a Vector of double arrays indexed by label minus one.
 * Mode 0 writes 1 for every positive label, and mode 1 writes table entry 33 plus one. Mode 2
 * writes selClass plus one for pixels of selBlob inside that blob's box, built from table entries
 * 5 to 8.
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

public class SortLabelBlobDescriptor extends OperationDescriptorImpl implements
		RenderedImageFactory {

	private static final String[][] resources = {
        { "GlobalName", "SortLabelBlob"},
        { "LocalName", "SortLabelBlob"},
        { "Vendor", "com.jmvision"},
		{ "Description", "Performs labelling of blobs by measure"},
		{ "DocURL", ""},
        { "Version", "1.0"},
		{ "arg0Desc", "measureTalbe"},
		{ "arg1Desc", "mode"},
		{ "arg2Desc", "selBlob"},
		{ "arg3Desc", "selClass"},
	};
	
	public static final String supportedModes[] = {"rendered"};

	private static final String[] paramNames = {
		"measureTalbe",
		"mode",
		"selBlob",
		"selClass"
	};

    private static final Class[] paramClasses = {
        Vector.class,
        Integer.class,
        Integer.class,
        Integer.class
    };

	public SortLabelBlobDescriptor() {
		super(resources, supportedModes, 1, paramNames, paramClasses, null, null);
	}

	public RenderedImage create (ParameterBlock paramBlock, RenderingHints hints) {

		//verify the supplied parameters
		if (!validateSources(paramBlock))
		      return null;

		// The source is cast, not wrapped, so it must already be a PlanarImage.
		PlanarImage source = (PlanarImage)paramBlock.getRenderedSource(0);
		
		int width = source.getWidth();
		int	height = source.getHeight();
		
		// check layout
		ImageLayout layout = LayoutUtil.getImageLayoutHint(hints);
		// Without a hint, the output is one byte band the size of the source.
		if(layout == null) {
			layout = new ImageLayout();
			SampleModel sampleModel =
	                RasterFactory.createPixelInterleavedSampleModel(DataBuffer.TYPE_BYTE,
	 	        				width, height, 1);
            layout.setSampleModel(sampleModel);
		} else {
            // getSampleModel falls back to the source's model when the hint sets none; the layout
            // is cloned before it is changed, so the caller's hint stays as it was.
            SampleModel sourceSampleModel = layout.getSampleModel(source);
            if(sourceSampleModel.getDataType() != DataBuffer.TYPE_BYTE) {
                SampleModel destSampleModel =
                    RasterFactory.createComponentSampleModel(sourceSampleModel,
                                                             DataBuffer.TYPE_BYTE,
                                                             width, height, 1);
                layout = (ImageLayout)layout.clone();
                layout.setSampleModel(destSampleModel);
            }
		} 
		
		return new SortLabelBlobOpImage(source, hints, layout, 
				(Vector)paramBlock.getObjectParameter(0),
				(Integer)paramBlock.getObjectParameter(1),
				(Integer)paramBlock.getObjectParameter(2),
				(Integer)paramBlock.getObjectParameter(3));
	}
	
    /**
     * Any parameters pass here; the op image unboxes the three Integers, so they must not be null.
     */
    public boolean validateParameters(ParameterBlock pb) {
    	return true;
    }   
    
    public boolean validateSources(ParameterBlock pb) {
		if (pb.getRenderedSource(0).getSampleModel().getNumBands() != 1)
			return false;
		return true;
    }		
}
