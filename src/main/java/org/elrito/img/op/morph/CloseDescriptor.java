package org.elrito.img.op.morph;

import java.awt.RenderingHints;
import java.awt.image.RenderedImage;
import java.awt.image.renderable.ParameterBlock;
import java.awt.image.renderable.RenderedImageFactory;

import javax.media.jai.JAI;
import javax.media.jai.KernelJAI;
import javax.media.jai.OperationDescriptorImpl;

/**
 * Morphological closing: a dilation followed by an erosion with the same kernel.
 */
public class CloseDescriptor extends OperationDescriptorImpl
    implements RenderedImageFactory {


    public static final String[][] resources = {
        {"GlobalName", "Close"},
        {"LocalName",  "Close"}
    };

    public static final String[] supportedModes = {"rendered"};

    public CloseDescriptor() {
        super(resources, supportedModes, 1,
                null, null, null, null);
    }

    /**
     * Creates a <code>RenderedImage</code> representing the "Close"
     * operation that will be applied to a source image.
     *
     * @param paramBlock The <code>ParameterBlock</code> containing the
     * source image and the kernel.
     * @param renderHints A <code>RenderingHints</code> object containing
     * the <code>RenderingHints</code> to be applied to the rendering of the
     * operation.
     *
     * @return A <code>RenderedImage</code> containing the desired result.
     */
    @Override
    public RenderedImage create(ParameterBlock paramBlock,
                                RenderingHints renderHints) {
        // A kernel given as five parameters (width, height, origin x, origin y, int data) is
        // replaced by a single KernelJAI, so the Dilate and Erode calls always get one kernel
        // parameter.
        if(paramBlock.getNumParameters()==5) { // kernel given as width, height, origin and int data
            int w = paramBlock.getIntParameter(0);
            int h = paramBlock.getIntParameter(1);
            int oX = paramBlock.getIntParameter(2);
            int oY = paramBlock.getIntParameter(3);
            int[] data = (int[])paramBlock.getObjectParameter(4);

            KernelJAI kernel = new KernelJAI( w, h, oX, oY, MorphErodeDescriptor.convertIntKernelToFloat(data));

            // Every parameter is removed before the kernel is added, so the kernel ends up as
            // parameter 0.
            paramBlock.removeParameters();
            paramBlock.add(kernel);
        }

        // Swapping the source in the caller's block lets the erosion reuse that block, and it also
        // leaves the block changed for the caller.
        paramBlock.setSource(JAI.create("Dilate", paramBlock, null), 0);
        return JAI.create("Erode", paramBlock, null);
    }
}
