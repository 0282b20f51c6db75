/*
 * Describes the WatershedFromMarkersUntiled JAI operation, rendered mode only, and builds its
 * image. create checks that the first source has one band and supplies a tile cache hint when one
 * is missing. It copies the first source, after BinaryOp.formatIfBinary, into a TiledImage whose
 * single tile spans its full width and height. The output gets an 8-bit grey layout of the same
 * size. The marker source, if any, is reformatted the same way, and the progress object is moved
 * out of the block and passed separately to WatershedFromMarkersUntiledOpImage with the five other
 * parameters.
 */
package org.elrito.img.op.watershed;

import java.awt.RenderingHints;
import java.awt.Transparency;
import java.awt.color.ColorSpace;
import java.awt.image.ColorModel;
import java.awt.image.ComponentColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.RenderedImage;
import java.awt.image.renderable.ParameterBlock;
import java.awt.image.renderable.RenderedImageFactory;
import java.util.Vector;

import javax.media.jai.ImageLayout;
import javax.media.jai.JAI;
import javax.media.jai.OperationDescriptorImpl;
import javax.media.jai.PlanarImage;
import javax.media.jai.TiledImage;

import org.elrito.img.op.factory.BinaryOp;
import org.elrito.img.seg.data.Zone;

public class WatershedFromMarkersUntiledDescriptor extends OperationDescriptorImpl
        implements RenderedImageFactory {

    public final static String[][] resources = {
        {"GlobalName", "WatershedFromMarkersUntiled"},
        {"LocalName", "WatershedFromMarkersUntiled"},
        {"Vendor", "org.elrito.img.op.watershed"},
        {"Description", "Computes watershed transform controlled by markers"},
        {"Version", "1.0"}
    };
    public final static String[] supportedModes = {
        "rendered"
    };
    
    /**
     * Index 5, "Pogress bar", accepts any Object; create reads it by that index, so its position
     * must not change.
     */
    private static final String[] paramNames = 
        {"Area", "Connectivity8", "Binary", "mergedMarkers", "SeparationLine","Pogress bar"};
    private static final Class[] paramClasses = {
        Zone.class, Boolean.class, Boolean.class, Boolean.class, 
        Boolean.class	 , Object.class
    };
    /**
     * Unlike the tiled operation, this one defaults to 8-connectivity and draws separation lines;
     * there is no area and no progress object.
     */
    private static final Object[] paramDefaults = { 
        null, true, false, true, true, null
    };

    public WatershedFromMarkersUntiledDescriptor() {
        super(resources, supportedModes, 1, paramNames, paramClasses,
                paramDefaults, null /* no constraints */);
    }

    @Override
    public RenderedImage create(ParameterBlock paramBlock,
            RenderingHints renderHints) {
        if (!validateSources(paramBlock)) {
            return null;
        }
        ColorModel cm;
        if (renderHints.get(JAI.KEY_TILE_CACHE) == null) {
            renderHints.add(new RenderingHints(JAI.KEY_TILE_CACHE, JAI.getDefaultInstance().getTileCache()));
        }
        RenderedImage inImg = paramBlock.getRenderedSource(0);
        
        // The code bellow insures that the input image is not tiled

       // For the output image, we set a byte gray color model and a sample model
        // of the input image size to the layout.
        cm = new ComponentColorModel(ColorSpace.getInstance(ColorSpace.CS_GRAY),
               new int[]{8}, false, false, Transparency.OPAQUE, DataBuffer.TYPE_BYTE);
        ImageLayout tempLayout = new ImageLayout();
        tempLayout.setColorModel(cm);
        tempLayout.setSampleModel(cm.createCompatibleSampleModel(
                inImg.getWidth(),inImg.getHeight()));
        // Tile width and height equal the image size, so the copy holds the whole source in one
        // tile.
        TiledImage tiledInImg = new TiledImage(
                BinaryOp.formatIfBinary((PlanarImage)inImg),
                inImg.getWidth(),inImg.getHeight());
        
       // replace the arguments with the new input image
        int nbSrc = paramBlock.getNumSources();
        // At most the first two sources are kept; any further ones are dropped.
        Vector newsrc = new Vector(nbSrc);
        newsrc.add(tiledInImg);
        if (nbSrc>1)
            newsrc.add(BinaryOp.formatIfBinary((PlanarImage)paramBlock.getRenderedSource(1)));
        // the progress bar is taken out of the parameter block and given to the operator
        Object pbar = paramBlock.getObjectParameter(5);
        // After reading, the progress slot is cleared in the caller's block, so later reads of
        // that block see null at index 5.
        paramBlock.set(null,5);
        return new WatershedFromMarkersUntiledOpImage(
                newsrc,
                tempLayout,
                renderHints,
                (Zone) paramBlock.getObjectParameter(0),
                (Boolean) paramBlock.getObjectParameter(1),
                (Boolean) paramBlock.getObjectParameter(2),
                (Boolean) paramBlock.getObjectParameter(3),
                (Boolean) paramBlock.getObjectParameter(4), pbar);
    }

    public boolean validateSources(ParameterBlock paramBlock) {
        // we need 1 or more sources
        RenderedImage ri = paramBlock.getRenderedSource(0);
        if (ri == null) return false;
        // Only a single-band first source passes; on failure create returns null.
        return ri.getSampleModel().getNumBands() == 1;
    }
}
