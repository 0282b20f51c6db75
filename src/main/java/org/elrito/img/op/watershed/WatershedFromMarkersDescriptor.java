/*
 * Describes the tiled WatershedFromMarkers JAI operation, rendered mode only, and builds its
 * image. create checks that the first source has one band and makes sure the hints carry a tile
 * cache. It passes each source through BinaryOp.formatIfBinary, then hands the results, a layout
 * copied from the first source and the six parameters in declared order to
 * WatershedFromMarkersOpImage.
 */
package org.elrito.img.op.watershed;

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

import org.elrito.img.op.factory.BinaryOp;
import org.elrito.img.seg.data.Zone;

public class WatershedFromMarkersDescriptor extends OperationDescriptorImpl
        implements RenderedImageFactory {

    public final static String[][] resources = {
        {"GlobalName", "WatershedFromMarkers"},
        {"LocalName", "WatershedFromMarkers"},
        {"Vendor", "org.elrito.img.op.watershed"},
        {"Description", "Computes watershed transform controlled by markers"},
        {"Version", "1.0"}
    };
    public final static String[] supportedModes = {
        "rendered"
    };
    
    /**
     * Names, classes and defaults line up by index, and create reads the parameters by these
     * indexes 0 to 5, so reordering any of the three arrays means changing the casts there too.
     */
    private static final String[] paramNames = 
        {"tileFramework", "Area", "Connectivity8", "Binary", "mergedMarkers", "SeparationLine"};
    private static final Class[] paramClasses = {
        java.util.List.class, Zone.class, Boolean.class, Boolean.class, 
        Boolean.class, Boolean.class
    };
    /**
     * Defaults: no tile framework or area, 4-connectivity, non-binary input, merged markers, no
     * separation lines.
     */
    private static final Object[] paramDefaults = { 
        null, null, false, false, true, false
    };

    public WatershedFromMarkersDescriptor() {
        super(resources, supportedModes, 1, paramNames, paramClasses,
                paramDefaults, null /* no constraints */);
    }

    @Override
    public RenderedImage create(ParameterBlock paramBlock,
            RenderingHints renderHints) {
        if (!validateSources(paramBlock)) {
            return null;
        }
        // When the caller gave no tile cache, the default JAI cache is added to the same hints
        // object that is passed on to the op image.
        if (renderHints.get(JAI.KEY_TILE_CACHE) == null) {
            renderHints.add(new RenderingHints(JAI.KEY_TILE_CACHE, JAI.getDefaultInstance().getTileCache()));
        }
        Vector sources = paramBlock.getSources();
        Vector newsrc = new Vector(sources.size());
        for (Object o : sources) {
            PlanarImage p = (PlanarImage) o;
            newsrc.add(BinaryOp.formatIfBinary(p));
        }
        return new WatershedFromMarkersOpImage(
                newsrc,
                new ImageLayout(paramBlock.getRenderedSource(0)),
                renderHints,
                (List) paramBlock.getObjectParameter(0),
                (Zone) paramBlock.getObjectParameter(1),
                (Boolean) paramBlock.getObjectParameter(2),
                (Boolean) paramBlock.getObjectParameter(3),
                (Boolean) paramBlock.getObjectParameter(4),
                (Boolean) paramBlock.getObjectParameter(5));
    }

    public boolean validateSources(ParameterBlock paramBlock) {
        // we need 1 or more sources
        RenderedImage ri = paramBlock.getRenderedSource(0);
        if (ri == null) return false;
        // Only a single-band first source passes; on failure create returns null instead of
        // throwing.
        return ri.getSampleModel().getNumBands() == 1;
    }
}
