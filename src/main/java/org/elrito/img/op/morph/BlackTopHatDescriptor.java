/*
 * Builds a black top-hat image. The source is dilated and then eroded with the same kernel, which
 * is a closing, and the original source is subtracted from that closing. The kernel comes either
 * as a ready KernelJAI or as five raw parameters that create converts first. The caller's
 * parameter block is changed in place, and the given rendering hints are not passed to any JAI
 * call.
 */
package org.elrito.img.op.morph;

import java.awt.RenderingHints;
import java.awt.image.RenderedImage;
import java.awt.image.renderable.ParameterBlock;
import java.awt.image.renderable.RenderedImageFactory;

import javax.media.jai.JAI;
import javax.media.jai.KernelJAI;
import javax.media.jai.OperationDescriptorImpl;

public class BlackTopHatDescriptor extends OperationDescriptorImpl
    implements RenderedImageFactory {

    /**
     * The resource strings that name the "BlackTopHat" operation.
     */
    public static final String[][] resources = {
        {"GlobalName", "BlackTopHat"},
        {"LocalName",  "BlackTopHat"}
    };

    public static final String[] supportedModes = {"rendered"};

    public BlackTopHatDescriptor() {
        super(resources, supportedModes, 1,
                null, null, null, null);
    }

    @Override
    public RenderedImage create(ParameterBlock paramBlock,
                                RenderingHints renderHints) {
        // Example: parameters 3, 3, 1, 1 and nine ints give a 3x3 kernel with its origin at the
        // centre. Any other parameter count leaves the block as it is, and it must already hold
        // the kernel that Dilate expects.
        if(paramBlock.getNumParameters()==5) { // kernel given as width, height, origin and int data
            int w = paramBlock.getIntParameter(0);
            int h = paramBlock.getIntParameter(1);
            int oX = paramBlock.getIntParameter(2);
            int oY = paramBlock.getIntParameter(3);
            int[] data = (int[])paramBlock.getObjectParameter(4);

            KernelJAI kernel = new KernelJAI( w, h, oX, oY, MorphErodeDescriptor.convertIntKernelToFloat(data));

            paramBlock.removeParameters();
            paramBlock.add(kernel);
        }
        // The original is kept here because the next line replaces source 0. Without this, the
        // subtraction would use the dilated image instead of the source.
        RenderedImage source = paramBlock.getRenderedSource(0);

        paramBlock.setSource(JAI.create("Dilate", paramBlock, null), 0);

        // closing minus the source image
        ParameterBlock pb = new ParameterBlock();
        pb.addSource(JAI.create("Erode", paramBlock, null));
        pb.addSource(source);

        return JAI.create("Subtract", pb, null);
    }

}
