/*
 * Registers a rendered-only, two-source JAI operation named BackgroundSubstract, with one Integer
 * parameter, Offset, that defaults to 0. create checks both sources and adds the default tile
 * cache if none is given. It then builds a BackgroundSubstractOpImage from both sources, an output
 * layout copied from the first source, and the offset.
 */
package org.elrito.img.op.seg;

import com.sun.media.jai.util.ImageUtil;

import java.awt.RenderingHints;
import java.awt.image.RenderedImage;
import java.awt.image.renderable.ParameterBlock;
import java.awt.image.renderable.RenderedImageFactory;
import java.util.Vector;

import javax.media.jai.ImageLayout;
import javax.media.jai.JAI;
import javax.media.jai.OperationDescriptorImpl;
import javax.media.jai.PlanarImage;

public class BackgroundSubstractDescriptor extends OperationDescriptorImpl implements RenderedImageFactory {

    private static final String[][] resources = {
        {"GlobalName", "BackgroundSubstract"},
        {"LocalName", "BackgroundSubstract"},
        {"Vendor", "com.jmvision"},
        {"Description", "Substract background"},
        {"DocURL", ""},
        {"Version", "1.0"}
    };
    public static final String[] supportedModes = { "rendered" };
    public static final Object[] paramDefaults = {0};
    private static final String[] paramNames = {"Offset"};
    private static final Class[] paramClasses = {Integer.class};

    public BackgroundSubstractDescriptor() {
        super(resources, supportedModes, 2, paramNames, paramClasses, paramDefaults, null);
    }

    public RenderedImage create(ParameterBlock paramBlock, RenderingHints renderHints) {
        if (!validateSources(paramBlock)) {
            return null;
        }
        // The tile cache is added to the caller's own hints object, unlike the construct
        // descriptor, which replaces the hints.
        if (renderHints.get(JAI.KEY_TILE_CACHE) == null) {
            renderHints.add(new RenderingHints(JAI.KEY_TILE_CACHE, JAI.getDefaultInstance().getTileCache()));
        }

        PlanarImage source = (PlanarImage) paramBlock.getRenderedSource(0);
        Vector images = new Vector(2);
        images.add(source);
        images.add(paramBlock.getRenderedSource(1));

    	// The layout is copied from source 0, so the output has the first source's bounds and
    	// sample model.
    	return new BackgroundSubstractOpImage(images, new ImageLayout(source), renderHints, paramBlock.getIntParameter(0));
    }

    public boolean validateSources(ParameterBlock sources) {
        RenderedImage src = sources.getRenderedSource(0);
        RenderedImage src2 = sources.getRenderedSource(1);

        // Both sources must be present and non-binary; otherwise create returns null.
        if(src == null || ImageUtil.isBinary(src.getSampleModel()) || src2 == null || ImageUtil.isBinary(src2.getSampleModel())) {
            return false;
        }

        // Both sources must have the same band count: a 3-band and a 1-band source are rejected.
        // Image sizes are not compared.
        if( src.getSampleModel().getNumBands() !=  src2.getSampleModel().getNumBands()) {
            return false;
        }

        return true;
    }
}
