/*
 * Registers a rendered-only JAI operation named BackgroundConstruct and acts as its factory.
 * create checks the source and the float[][] parameter, then picks an 8-bit output layout from the
 * source's band count. It returns a BackgroundConstructOpImage covering the source's bounds. The
 * factors array is handed on unchanged.
 */
package org.elrito.img.op.seg;

import com.sun.media.jai.util.ImageUtil;

import java.awt.RenderingHints;
import java.awt.Transparency;
import java.awt.color.ColorSpace;
import java.awt.image.ColorModel;
import java.awt.image.ComponentColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.RenderedImage;
import java.awt.image.SampleModel;
import java.awt.image.renderable.ParameterBlock;
import java.awt.image.renderable.RenderedImageFactory;

import javax.media.jai.ImageLayout;
import javax.media.jai.JAI;
import javax.media.jai.OperationDescriptorImpl;
import javax.media.jai.PlanarImage;

public class BackgroundConstructDescriptor extends OperationDescriptorImpl implements RenderedImageFactory {

    private static final String[][] resources = {
        {"GlobalName", "BackgroundConstruct"},
        {"LocalName", "BackgroundConstruct"},
        {"Vendor", "com.jmvision"},
        {"Description", "Construct an aritificial background"},
        {"DocURL", ""},
        {"Version", "1.0"}
    };
    public static final String[] supportedModes = { "rendered" };
    private static final String[] paramNames = {"factors"};
    private static final Class[] paramClasses = {float[][].class};

    public BackgroundConstructDescriptor() {
        super(resources, supportedModes, 0, paramNames, paramClasses, null, null);
    }

    public RenderedImage create(ParameterBlock paramBlock, RenderingHints renderHints) {
        if (!validateSources(paramBlock)) {
            return null;
        }
        if (!validateParameters(paramBlock)) {
            return null;
        }

        PlanarImage source = (PlanarImage) paramBlock.getRenderedSource(0);

        // A single band gives an 8-bit gray layout. Any other band count, such as 2 or 4, gives a
        // 3-band 8-bit sRGB layout.
        final int nbBands = source.getSampleModel().getNumBands();
        ColorSpace cs;
        int bits[];
        if (nbBands == 1) {
            cs = ColorSpace.getInstance(ColorSpace.CS_GRAY);
            bits = new int[]{8};
        } else {
            cs = ColorSpace.getInstance(ColorSpace.CS_sRGB);
            bits = new int[]{8, 8, 8};
        }
        ColorModel colorModel = new ComponentColorModel(cs, bits, false, false, Transparency.OPAQUE, DataBuffer.TYPE_BYTE);
        final int destTileWidthHint = 512;
        final int destTileHeightHint = 512;
        ImageLayout layout = new ImageLayout();
        layout.setColorModel(colorModel);
        // The sample model is built for 512 by 512 tiles, so output tiles use that size whatever
        // the source's tiling is.
        SampleModel sm = colorModel.createCompatibleSampleModel(destTileWidthHint, destTileHeightHint);
        layout.setSampleModel(sm);
        // This replaces the caller's hints with a new object holding only the layout, so hints
        // passed in by the caller are not kept.
        renderHints = new RenderingHints(JAI.KEY_IMAGE_LAYOUT, layout);

        if (renderHints.get(JAI.KEY_TILE_CACHE) == null) {
            renderHints.add(new RenderingHints(JAI.KEY_TILE_CACHE, JAI.getDefaultInstance().getTileCache()));
        }

    	// The output takes only the origin and size from the source. Its pixel layout comes from
    	// the model built above.
    	return new BackgroundConstructOpImage(source.getMinX(), source.getMinY(), source.getWidth(), source.getHeight(),
                sm, renderHints, layout, (float[][])paramBlock.getObjectParameter(0));
    }

    public boolean validateSources(ParameterBlock sources) {
        RenderedImage src = sources.getRenderedSource(0);
        // A missing source, or one whose sample model is binary, makes create return null.
        if(src == null || ImageUtil.isBinary(src.getSampleModel()))
            return false;
        return true;
    }

    protected boolean validateParameters(ParameterBlock args) {
        int i = args.getNumParameters();
        if (i < 1) {
            return false;
        }

        Object obj = args.getObjectParameter(0);
        if (!(obj instanceof float[][])) {
            return false;
        }
        // Only the first row of factors is checked, and it must hold exactly 6 values. Other rows
        // are passed through unchecked.
        if( ((float[][])obj)[0].length != 6 ) {
            return false;
        }
        return true;
    }
}
