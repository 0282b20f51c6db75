/*
 * Registers the rendered operation "Mask" and builds its MaskOpImage. create validates the
 * parameter block, wraps the source and the optional second (mask) source as PlanarImages, picks a
 * layout and hands the three double arrays to MaskOpImage. There, a pixel gets the constants when
 * each of the first three mask bands lies in low..high, or, when low exceeds high, at or above low
 * or at or below high. Otherwise the source pixel is copied, and without a second source the image
 * masks itself.
 */
package org.elrito.img.op.test;

import java.awt.RenderingHints;
import java.awt.image.RenderedImage;
import java.awt.image.renderable.ParameterBlock;
import java.awt.image.renderable.RenderedImageFactory;

import javax.media.jai.ImageLayout;
import javax.media.jai.OperationDescriptor;
import javax.media.jai.OperationDescriptorImpl;
import javax.media.jai.PlanarImage;

import org.elrito.tools.LayoutUtil;

public class MaskDescriptor extends OperationDescriptorImpl implements
		RenderedImageFactory {

	private static final String[][] resources = {
        { "GlobalName", "Mask"},
        { "LocalName", "Mask"},
        { "Vendor", "com.jmvision"},
		{ "Description", "masking an image"},
		{ "DocURL", ""},
        { "Version", "1.0"},
		{ "arg0Desc", "low"},
		{ "arg1Desc", "high"},
		{ "arg2Desc", "constants"},
	};
	
	public static final String supportedModes[] = {"rendered"};

	public static final Object[] paramDefaults = {
			OperationDescriptor.NO_PARAMETER_DEFAULT, 
			OperationDescriptor.NO_PARAMETER_DEFAULT, 
			OperationDescriptor.NO_PARAMETER_DEFAULT
		};
    
	private static final String[] paramNames = {
		"low",
		"high",
		"constants"
	};

    private static final Class[] paramClasses = {
        double[].class,
        double[].class,
        double[].class
    };

	public MaskDescriptor() {
		// Declares one source and passes no parameter defaults or valid-value ranges.
		super(resources, supportedModes, 1, paramNames, paramClasses, null, null);
	}

	public RenderedImage create (ParameterBlock paramBlock, RenderingHints hints) {

		//verify the supplied parameters
		if (!validateParameters(paramBlock))
		      return null;
		// A plain RenderedImage source is wrapped as a PlanarImage.
		PlanarImage source = PlanarImage.wrapRenderedImage(paramBlock.getRenderedSource(0));
		// A second source is optional; when absent, MaskOpImage uses the source as its own mask.
		RenderedImage mask = (paramBlock.getNumSources() > 1) ? paramBlock.getRenderedSource(1) : null;
		PlanarImage source2 = (mask == null) ? null : PlanarImage.wrapRenderedImage(mask);
		
		ImageLayout layout = LayoutUtil.getImageLayoutHint(hints);
		// With no layout hint, the output copies the source's layout.
		if(layout == null)
			layout = new ImageLayout(source);
		
		return new MaskOpImage(source, source2, hints, layout, 
				(double[])paramBlock.getObjectParameter(0),
				(double[])paramBlock.getObjectParameter(1),
				(double[])paramBlock.getObjectParameter(2));
	}
	
    protected boolean validateParameters(ParameterBlock args) {
        int i;

        /* At least 3 arguments */
        int numParams = args.getNumParameters();
        if (numParams < 3) {
            return false;
        }
        
        // Each parameter must be a non-empty double array; for example, low {200,0,0} with high
        // {50,255,255} passes band 0 mask values of 30 or 220 but not 100.
        for (i = 0; i < 3; i++) {
            Object obj = args.getObjectParameter(i);
            if (obj == null) {
                return false;
            }
            if (!(obj instanceof double[])) {
                return false;
            }
            if (((double[])obj).length < 1) {
                return false;
            }
        }
        
        // Both images need three bands because MaskOpImage reads and writes bands 0 to 2.
        if (args.getRenderedSource(0).getSampleModel().getNumBands() < 3)
        	return false;
        if ((args.getNumSources() > 1) && (args.getRenderedSource(1) != null) && (args.getRenderedSource(1).getSampleModel().getNumBands() < 3))
        	return false;
        return true;
    }

}
