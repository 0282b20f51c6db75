/*
 * Registers a two-source rendered operation that builds a ReconstructByMarkerOpImage. Both sources
 * must be binary. The first source supplies the image layout and the second is passed on with it.
 * The two parameters, a List and a Zone, go straight to the op image constructor.
 */
package org.elrito.img.op.binary;

import com.sun.media.jai.util.ImageUtil;

import java.awt.RenderingHints;
import java.awt.image.RenderedImage;
import java.awt.image.renderable.ParameterBlock;
import java.awt.image.renderable.RenderedImageFactory;
import java.util.List;
import java.util.Vector;

import javax.media.jai.ImageLayout;
import javax.media.jai.JAI;
import javax.media.jai.OperationDescriptorImpl;
import javax.media.jai.PlanarImage;

import org.elrito.img.seg.data.Zone;

/**
 * Descriptor for the "ReconstructByMarker" operator.
 */
public class ReconstructByMarkerDescriptor extends OperationDescriptorImpl implements RenderedImageFactory {

    /**
     * The resource strings that provide the general documentation and specify the parameter list for this operation.
     */
    private static final String[][] resources = {
            {"GlobalName", "ReconstructByMarker"},
            {"LocalName", "ReconstructByMarker"},
            {"Vendor", "org.elrito.img.op.morph"},
            {"Description", "Performs labelling of an image"},
            {"Version", "1.0"}
    };

    public static final String[] supportedModes = {"rendered"};
    private static final String[] paramNames = {
            "tiled Framework",
            "AreaBounds"
    };
    private static final Class[] paramClasses = {
            List.class,
            Zone.class
    };
    /**
     * Both parameters default to null, so an unset list or area reaches the op image as null.
     */
    private static final Object[] paramDefaults = {null, null};

    public ReconstructByMarkerDescriptor() {
        // The 2 declares two rendered sources, matching the two sources read in create and checked
        // in validateSources.
        super(resources, supportedModes, 2, paramNames, paramClasses, paramDefaults, null);
    }

    @Override
    public RenderedImage create(ParameterBlock paramBlock, RenderingHints renderHints) {
        // Returns null instead of throwing when either source is missing or not binary.
        if (!validateSources(paramBlock)) {
            return null;
        }

        // Adds the default JAI tile cache as a hint only when the caller gave none, so a cache the
        // caller chose is kept.
        if (renderHints.get(JAI.KEY_TILE_CACHE) == null) {
            renderHints.add(new RenderingHints(JAI.KEY_TILE_CACHE, JAI.getDefaultInstance().getTileCache()));
        }

        PlanarImage source = (PlanarImage)paramBlock.getRenderedSource(0);
        Vector images = new Vector(2);
        images.add(source);
        images.add(paramBlock.getRenderedSource(1));
        // The destination layout copies the first source, so that source's tile grid decides how
        // computeRect is called.
        return new ReconstructByMarkerOpImage(images, new ImageLayout(source),
                renderHints, (List)paramBlock.getObjectParameter(0), (Zone)paramBlock.getObjectParameter(1));
    }

    public boolean validateSources(ParameterBlock paramBlock) {
        RenderedImage img = paramBlock.getRenderedSource(0);
        RenderedImage img2 = paramBlock.getRenderedSource(1);
        // Both sources must be non-null and have a binary sample model, so create never casts or
        // wraps a missing source.
        return (img != null && ImageUtil.isBinary(img.getSampleModel()))
                && (img2 != null && ImageUtil.isBinary(img2.getSampleModel()));
    }
}
