package org.elrito.img.op.morph;

import com.sun.media.jai.util.ImageUtil;

import java.awt.RenderingHints;
import java.awt.image.RenderedImage;
import java.awt.image.renderable.ParameterBlock;
import java.awt.image.renderable.RenderedImageFactory;

import javax.media.jai.BorderExtender;
import javax.media.jai.ImageLayout;
import javax.media.jai.JAI;
import javax.media.jai.KernelJAI;
import javax.media.jai.OperationDescriptorImpl;

/**
 * An <code>OperationDescriptor</code> describing the "DilateGray" operation.
 *
 **/
public class DilateGrayDescriptor extends OperationDescriptorImpl implements RenderedImageFactory {
    public static final String[][] resources = {
        {"GlobalName",  "DilateGray"},
        {"LocalName",   "DilateGray"}
    };

    private static final String[] paramNames = {"kernel"};

    private static final Class[] paramClasses = {javax.media.jai.KernelJAI.class};

    public static final String[] supportedModes = {"rendered"};

    public DilateGrayDescriptor() {
        super(resources, supportedModes, 1, paramNames, paramClasses, null, null);
    }

    /**
     * Creates a <code>RenderedImage</code> representing the "DilateGrayDescriptor" operation that will be applied to a
     * source image.  Mostly, this class determines how to best get the result that we're looking for.
     *
     * @param paramBlock The <code>ParameterBlock</code> containing the source image and the kernel.
     * @param renderHints A <code>RenderingHints</code> object containing the <code>RenderingHints</code> to be applied
     * to the rendering of the operation.
     *
     * @return A <code>RenderedImage</code> containing the desired result.  This means
     * that we'll send back the result of the JAI Dilate operation if the operation is operating on a binary image.
     */
    @Override
    public RenderedImage create(ParameterBlock paramBlock, RenderingHints renderHints) {
        KernelJAI kernel = (KernelJAI) paramBlock.getObjectParameter(0);
        RenderedImage src = paramBlock.getRenderedSource(0);
        RenderedImage dst;

        BorderExtender extender =
            (BorderExtender)renderHints.get(JAI.KEY_BORDER_EXTENDER);
        // With no border extender in the hints, a copy border extender is used as the default.
        if(extender == null) {
            extender = BorderExtender.createInstance(BorderExtender.BORDER_COPY);
        }

        // The hints object is changed in place, so a default tile cache is added to the caller's
        // own hints when none is set. renderHints must not be null, since get is called on it
        // first.
        if(renderHints.get(JAI.KEY_TILE_CACHE) == null) {
            renderHints.add(new RenderingHints(JAI.KEY_TILE_CACHE,
                                               JAI.getDefaultInstance().getTileCache()));
        }
		// Binary images are handed to the built-in Dilate operation. Every other image goes to
		// DilateGrayOpImage, which takes the border extender and layout.
		if (ImageUtil.isBinary(src.getSampleModel())) {
            // Setting this to false keeps the binary image's index color model instead of letting
            // JAI expand it.
            renderHints.add(new RenderingHints(JAI.KEY_REPLACE_INDEX_COLOR_MODEL, Boolean.FALSE));
            ParameterBlock pb = new ParameterBlock();
            pb.addSource(src);
            pb.add(kernel);
            dst = JAI.create("Dilate", pb, renderHints);
        }else{
        	// The output layout is copied from the source, so the result has the same bounds and
        	// sample model.
        	dst = new DilateGrayOpImage(src, extender, renderHints,new ImageLayout(src), kernel);
		}
        return dst;
    }
}
