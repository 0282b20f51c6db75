/*
 * Builds a white top-hat image: the source is opened by eroding and then dilating with the same
 * kernel, and the opening is subtracted from the original source. A kernel given as width, height,
 * origin and int data is converted into a KernelJAI first. The caller's parameter block is
 * modified, and rendering hints are not passed on.
 */
package org.elrito.img.op.morph;

import java.awt.RenderingHints;
import java.awt.image.RenderedImage;
import java.awt.image.renderable.ParameterBlock;
import java.awt.image.renderable.RenderedImageFactory;

import javax.media.jai.JAI;
import javax.media.jai.KernelJAI;
import javax.media.jai.OperationDescriptorImpl;

public class WhiteTopHatDescriptor extends OperationDescriptorImpl
    implements RenderedImageFactory {

    public static final String[][] resources = {
        {"GlobalName", "WhiteTopHat"},
        {"LocalName",  "WhiteTopHat"}
    };

    public static final String[] supportedModes = {"rendered"};

    public WhiteTopHatDescriptor() {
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

            paramBlock.removeParameters();
            paramBlock.add(kernel);
        }

        // The original is taken before the next line swaps source 0 for the erosion. Without this,
        // the subtraction would start from the eroded image.
        RenderedImage source = paramBlock.getRenderedSource(0);

        paramBlock.setSource(JAI.create("Erode", paramBlock, null), 0);

        // source image minus its opening
        ParameterBlock pb = new ParameterBlock();
        pb.addSource(source);
        // The dilation reads the eroded source from the rewritten block, which makes it the
        // opening. As the second source, it is subtracted from the original.
        pb.addSource(JAI.create("Dilate", paramBlock, null));

        return JAI.create("Subtract", pb, null);
    }
}
