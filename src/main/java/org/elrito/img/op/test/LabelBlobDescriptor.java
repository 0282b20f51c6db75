/*
 * Describes and creates a one-source operation that labels connected foreground regions of a
 * single-band image, taking a connectivity and a minimum and maximum region size in pixels as
 * Integer parameters. create rejects multi-band sources and settles an int sample model, so labels
 * are not limited to byte range. It then passes the source, layout, hints and the three parameters
 * to LabelBlobOpImage. Only the rendered mode is declared.
 */
package org.elrito.img.op.test;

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

public class LabelBlobDescriptor extends OperationDescriptorImpl implements RenderedImageFactory {

    private static final String[][] resources = {
	{"GlobalName",  "LabelBlob"},
	{"LocalName",   "LabelBlob"},
	{"Vendor",      "com.jmvision"},
	{"Description", "Performs labelling of an image"},
	{"DocURL",      ""},
	{"Version",     "1.0"},
	{"arg0Desc",	"connectivity"},
	{"arg1Desc",	"min area"},
	{"arg2Desc",	"max area"}
    };

    private static final String[] paramNames = {"connectivity", "min", "max"};
    public static final String[] supportedModes = {"rendered"};
    private static final Class[] paramClasses = {Integer.class, Integer.class, Integer.class};
    /**
     * Defaults give 8-connectivity and regions of 10 to 100000 pixels; LabelBlobOpImage treats a
     * max of 0 as the whole image area.
     */
    private static final Object[] paramDefaults = {8, 10, 100000};

    public LabelBlobDescriptor() {
	super(resources, supportedModes, 1,
	      paramNames, paramClasses,
	      paramDefaults, null);
    }

    public RenderedImage create(ParameterBlock paramBlock, RenderingHints renderHints) {

	if (!validateSources(paramBlock))
	    return null;

	PlanarImage img = (PlanarImage)paramBlock.getRenderedSource(0);
	int width  = img.getWidth();
	int height = img.getHeight();

	ImageLayout imageLayout = LayoutUtil.getImageLayoutHint(renderHints);

	if (imageLayout == null) {
	    imageLayout = new ImageLayout();
	    // Without a layout hint, the output is a one-band int image the size of the source.
	    SampleModel sampleModel =
		RasterFactory.createPixelInterleavedSampleModel(DataBuffer.TYPE_INT,
							        width, height, 1);
            imageLayout.setSampleModel(sampleModel);
	} else {
	    SampleModel srcSampleModel = imageLayout.getSampleModel(img);
            // A hinted sample model that is not int is replaced by a one-band int model on a
            // clone, leaving the hint object itself unchanged.
            if (srcSampleModel.getDataType() != DataBuffer.TYPE_INT) {
                SampleModel newSampleModel =
		    RasterFactory.createComponentSampleModel(srcSampleModel,
							     DataBuffer.TYPE_INT,
							     width, height , 1);
                imageLayout = (ImageLayout)imageLayout.clone();
                imageLayout.setSampleModel(newSampleModel);
	    }
	}
	// LabelBlobOpImage takes the layout before the hints, the reverse of FormatBlobOpImage's
	// constructor order.
	return (RenderedImage) new LabelBlobOpImage(img,
						    imageLayout,
						    renderHints,
						    (Integer)paramBlock.getObjectParameter(0),
						    (Integer)paramBlock.getObjectParameter(1),
						    (Integer)paramBlock.getObjectParameter(2));

    }

    public boolean validateParameters(ParameterBlock paramBlock) {
	// No parameter checks are made here.
	return true;
    }

    public boolean validateSources(ParameterBlock paramBlock) {
	// Only the band count of source 0 decides whether create returns an image or null.
	return (paramBlock.getRenderedSource(0).getSampleModel().getNumBands() == 1);
    }
}
