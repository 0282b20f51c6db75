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

public class ErodeGrayDescriptor extends OperationDescriptorImpl implements RenderedImageFactory {

    public static final String[][] resources = {
        {"GlobalName",  "ErodeGray"},
        {"LocalName",   "ErodeGray"}
    };

    private static final String[] paramNames = {"kernel"};

    private static final Class[] paramClasses = {KernelJAI.class};

    public static final String[] supportedModes = {"rendered"};

    public ErodeGrayDescriptor()
    {
        super(resources, supportedModes, 1, paramNames, paramClasses, null, null);
    }

    /**
     * Creates a <code>RenderedImage</code> representing the "ErodeGrayDescriptor" operation that will be applied to a
     * source image.  Mostly, this class determines how to best get the result that we're looking for.
     *
     * @param paramBlock The <code>ParameterBlock</code> containing the source image and the kernel.
     * @param renderHints A <code>RenderingHints</code> object containing the <code>RenderingHints</code> to be applied
     * to the rendering of the operation.
     *
     * @return A <code>RenderedImage</code> containing the desired result.  This means
     * that we'll send back the result of the JAI Erode operation if the operation is operating on a binary image.
     */
    @Override
    public RenderedImage create(ParameterBlock paramBlock, RenderingHints renderHints)
    {
        KernelJAI kernel = (KernelJAI)paramBlock.getObjectParameter(0);
        RenderedImage src = paramBlock.getRenderedSource(0);
        RenderedImage dst;

        // renderHints must not be null. When no extender is set, a copy border extender is used as
        // the default.
        BorderExtender extender = (BorderExtender)renderHints.get(JAI.KEY_BORDER_EXTENDER);
        if(extender == null) extender = BorderExtender.createInstance(BorderExtender.BORDER_COPY);
        // Adds the default tile cache to the caller's hints object when none is given.
        if(renderHints.get(JAI.KEY_TILE_CACHE) == null) renderHints.add(new RenderingHints(JAI.KEY_TILE_CACHE,
                                                                                           JAI.getDefaultInstance().getTileCache()));
        // As in DilateGrayDescriptor, binary sources go to the built-in Erode operation and all
        // other sources go to ErodeGrayOpImage.
        if(ImageUtil.isBinary(src.getSampleModel())) {
			// Keeps the index color model of the binary source on the output.
			renderHints.add(new RenderingHints(JAI.KEY_REPLACE_INDEX_COLOR_MODEL, Boolean.FALSE));
			ParameterBlock pb = new ParameterBlock();
			pb.addSource(src);
			pb.add(kernel);
            dst = JAI.create("Erode", pb, renderHints);
        }else{
			dst = new ErodeGrayOpImage(src, extender, renderHints,new ImageLayout(src), kernel);
        }
        return dst;
    }
}
