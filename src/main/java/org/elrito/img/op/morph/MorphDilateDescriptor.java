/*
 * Dilates the source through JAI's Dilate operation. The kernel arrives either as a ready
 * KernelJAI or as width, height, origin and int data. In the second form, the block is rewritten
 * in place to hold only the converted kernel before it is passed on. Rendering hints are not
 * forwarded.
 */
package org.elrito.img.op.morph;

import java.awt.RenderingHints;
import java.awt.image.RenderedImage;
import java.awt.image.renderable.ParameterBlock;
import java.awt.image.renderable.RenderedImageFactory;

import javax.media.jai.JAI;
import javax.media.jai.KernelJAI;
import javax.media.jai.OperationDescriptorImpl;

public class MorphDilateDescriptor extends OperationDescriptorImpl
    implements RenderedImageFactory {

    public static final String[][] resources = {
        {"GlobalName", "MorphDilate"},
        {"LocalName",  "MorphDilate"}
    };
    public static final String[] supportedModes = {"rendered"};

    public MorphDilateDescriptor() {
        super(resources, supportedModes, 1,
                null, null, null, null);
    }

    @Override
    public RenderedImage create(ParameterBlock paramBlock,
                                RenderingHints renderHints) {
        // Example: parameters 3, 3, 1, 1 and a nine-entry int array give a 3x3 kernel whose origin
        // is its centre. With any other parameter count, the block goes to Dilate untouched.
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

        return JAI.create("Dilate", paramBlock, null);
    }

}
