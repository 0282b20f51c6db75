/*
 * Builds an internal morphological gradient: the source is eroded with the kernel, and the erosion
 * is subtracted from the original source. A kernel given as width, height, origin and int data is
 * first converted into a KernelJAI, which rewrites the caller's parameter block in place. The
 * rendering hints are ignored, and each JAI call gets null.
 */
package org.elrito.img.op.morph;

import java.awt.RenderingHints;
import java.awt.image.RenderedImage;
import java.awt.image.renderable.ParameterBlock;
import java.awt.image.renderable.RenderedImageFactory;

import javax.media.jai.JAI;
import javax.media.jai.KernelJAI;
import javax.media.jai.OperationDescriptorImpl;

public class InternalGradientDescriptor extends OperationDescriptorImpl
    implements RenderedImageFactory {

    public static final String[][] resources = {
        {"GlobalName", "InternalGradient"},
        {"LocalName",  "InternalGradient"}
    };
    public static final String[] supportedModes = {"rendered"};

    public InternalGradientDescriptor() {
        super(resources, supportedModes, 1,
                null, null, null, null);
    }

    @Override
    public RenderedImage create(ParameterBlock paramBlock,
                                RenderingHints renderHints) {
        if(paramBlock.getNumParameters()==5) { // kernel given as width, height, origin and int data
            int w = paramBlock.getIntParameter(0);
            int h = paramBlock.getIntParameter(1);
            int oX = paramBlock.getIntParameter(2);
            int oY = paramBlock.getIntParameter(3);
            int[] data = (int[])paramBlock.getObjectParameter(4);

            KernelJAI kernel = new KernelJAI( w, h, oX, oY, MorphErodeDescriptor.convertIntKernelToFloat(data));

            // After this, the block carries the source and a single KernelJAI, which is what the
            // Erode call below reads.
            paramBlock.removeParameters();
            paramBlock.add(kernel);
        }

        // source image minus its erosion
        ParameterBlock pb = new ParameterBlock();
        // The order matters here. Subtract computes the first source minus the second, so the
        // original comes first and the erosion second.
        pb.addSource(paramBlock.getSource(0));
        pb.addSource(JAI.create("Erode", paramBlock, null));
        return JAI.create("Subtract", pb, null);
    }
}
