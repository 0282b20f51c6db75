/*
 * Builds an external morphological gradient: the source is dilated with the kernel, and the
 * original source is then subtracted from the dilation. A kernel given as width, height, origin
 * and int data is first turned into a KernelJAI, and that rewrites the caller's parameter block.
 * Rendering hints are not forwarded.
 */
package org.elrito.img.op.morph;

import java.awt.RenderingHints;
import java.awt.image.RenderedImage;
import java.awt.image.renderable.ParameterBlock;
import java.awt.image.renderable.RenderedImageFactory;

import javax.media.jai.JAI;
import javax.media.jai.KernelJAI;
import javax.media.jai.OperationDescriptorImpl;

public class ExternalGradientDescriptor extends OperationDescriptorImpl
    implements RenderedImageFactory {

    public static final String[][] resources = {
        {"GlobalName", "ExternalGradient"},
        {"LocalName",  "ExternalGradient"}
    };
    public static final String[] supportedModes = {"rendered"};

    public ExternalGradientDescriptor() {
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

            // The five raw entries are cleared, so the block then holds only the kernel, in the
            // form JAI's Dilate takes.
            paramBlock.removeParameters();
            paramBlock.add(kernel);
        }

        // dilation minus the source image
        ParameterBlock pb = new ParameterBlock();
        pb.addSource(JAI.create("Dilate", paramBlock, null));
        // Source 0 is still the original here, because this descriptor never replaces it. Subtract
        // takes its first source minus its second, so the result is dilation minus source.
        pb.addSource(paramBlock.getSource(0));
        return JAI.create("Subtract", pb, null);
    }
}
