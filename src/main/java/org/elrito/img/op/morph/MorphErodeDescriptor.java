/*
 * Erodes the source through JAI's Erode operation, after turning a kernel given as width, height,
 * origin and int data into a KernelJAI. It also supplies the int-to-float kernel conversion that
 * the other morphology descriptors call.
 */
package org.elrito.img.op.morph;

import java.awt.RenderingHints;
import java.awt.image.RenderedImage;
import java.awt.image.renderable.ParameterBlock;
import java.awt.image.renderable.RenderedImageFactory;

import javax.media.jai.JAI;
import javax.media.jai.KernelJAI;
import javax.media.jai.OperationDescriptorImpl;

public class MorphErodeDescriptor extends OperationDescriptorImpl
    implements RenderedImageFactory {

    public static final String[][] resources = {
        {"GlobalName", "MorphErode"},
        {"LocalName",  "MorphErode"}
    };
    public static final String[] supportedModes = {"rendered"};

    public MorphErodeDescriptor() {
        super(resources, supportedModes, 1,
                null, null, null, null);
    }

    @Override
    public RenderedImage create(ParameterBlock paramBlock,
                                RenderingHints renderHints) {
        // With any other parameter count, the block must already hold a KernelJAI as its only
        // parameter.
        if(paramBlock.getNumParameters()==5) { // kernel given as width, height, origin and int data
            int w = paramBlock.getIntParameter(0);
            int h = paramBlock.getIntParameter(1);
            int oX = paramBlock.getIntParameter(2);
            int oY = paramBlock.getIntParameter(3);
            int[] data = (int[])paramBlock.getObjectParameter(4);

            KernelJAI kernel = new KernelJAI( w, h, oX, oY, convertIntKernelToFloat(data));

            paramBlock.removeParameters();
            paramBlock.add(kernel);
        }

        return JAI.create("Erode", paramBlock, null);
    }

    /**
     * Widens each int to a float in the same order, because KernelJAI takes float data. For
     * example, {0, 1, 0} becomes {0f, 1f, 0f}. An empty array gives an empty one, and a null array
     * throws NullPointerException. Values larger in size than 16777216 may round to the nearest
     * float.
     */
    public static float[] convertIntKernelToFloat(int[] data) {
        float[] kernelData2 = new float[data.length];
        for(int i=0; i<kernelData2.length; i++) kernelData2[i] = data[i];
        return kernelData2;
    }
}
