/*
 * Builds a morphological opening: the source is eroded with the kernel, and the erosion is then
 * dilated with the same kernel. A kernel may come as a KernelJAI or as width, height, origin and
 * int data, which is converted first. The caller's block is changed in place, and rendering hints
 * are not used.
 */
package org.elrito.img.op.morph;

import java.awt.RenderingHints;
import java.awt.image.RenderedImage;
import java.awt.image.renderable.ParameterBlock;
import java.awt.image.renderable.RenderedImageFactory;

import javax.media.jai.JAI;
import javax.media.jai.KernelJAI;
import javax.media.jai.OperationDescriptorImpl;

public class OpenDescriptor extends OperationDescriptorImpl
    implements RenderedImageFactory {
    public static final String[][] resources = {
        {"GlobalName", "Open"},
        {"LocalName",  "Open"}
    };

    public static final String[] supportedModes = {"rendered"};

    public OpenDescriptor() {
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

        // Replacing source 0 with the erosion lets the same block, kernel included, feed the
        // dilation. The result is therefore the dilation of the eroded image, and the caller's
        // block is left pointing at the erosion.
        paramBlock.setSource(JAI.create("Erode", paramBlock, null), 0);
        return JAI.create("Dilate", paramBlock, null);
    }

}
