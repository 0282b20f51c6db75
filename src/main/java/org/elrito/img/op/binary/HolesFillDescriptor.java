/*
 * Registers a JAI rendered-mode operation named "HolesFill" that builds a HolesFillOpImage from
 * one binary source, a tile list and a Zone. create returns null for a missing or non-binary
 * source, and wraps the source as a PlanarImage without reformatting it. It adds the default tile
 * cache to the hints when none is set, then passes on the source's own layout.
 */
package org.elrito.img.op.binary;

import com.sun.media.jai.util.ImageUtil;

import java.awt.RenderingHints;
import java.awt.image.RenderedImage;
import java.awt.image.renderable.ParameterBlock;
import java.awt.image.renderable.RenderedImageFactory;
import java.util.List;

import javax.media.jai.ImageLayout;
import javax.media.jai.JAI;
import javax.media.jai.OperationDescriptorImpl;
import javax.media.jai.PlanarImage;

import org.elrito.img.seg.data.Zone;

/**
 * An operator reference to the HolesFill operators
 */
public class HolesFillDescriptor extends OperationDescriptorImpl implements RenderedImageFactory
{
    private static final String[][] resources = new String[][]{{"GlobalName", "HolesFill"}, {"LocalName", "HolesFill"}, {"Vendor", "com.jmvision"}, {"Description", "Fill holes of blobs"}, {"DocURL", ""}, {"Version", "1.0"},};

    /**
     * The first name is "tiled Framework", but create reads parameters by index, not by name.
     */
    private static final String[] paramNames = new String[]{"tiled Framework", "Area"};
    public static final String[] supportedModes = {"rendered"};

    private static final Class[] paramClasses = new Class[]{List.class, Zone.class};

    private static final Object[] paramDefaults = new Object[]{null, null};

    public HolesFillDescriptor()
    {
        super(resources, supportedModes, 1, paramNames, paramClasses, paramDefaults, null);
    }

    public RenderedImage create(ParameterBlock args, RenderingHints hints)
    {
        // A null or non-binary source yields null rather than an exception.
        if(!validateSources(args))
        {
            return null;
        }

        PlanarImage src = PlanarImage.wrapRenderedImage(args.getRenderedSource(0));
        if(hints.get(JAI.KEY_TILE_CACHE) == null)
        {
            hints.add(new RenderingHints(JAI.KEY_TILE_CACHE, JAI.getDefaultInstance().getTileCache()));
        }
        // Index 0 is the tile list and index 1 the Zone, both null by default.
        return new HolesFillOpImage(src, new ImageLayout(src), hints, (List) (args.getObjectParameter(0)),
                    (Zone) args.getObjectParameter(1));
    }

    /**
     * check input parameter  and verify if the binary image is presented
     */
    public boolean validateSources(ParameterBlock pb)
    {
        RenderedImage img = pb.getRenderedSource(0);
        return img != null && ImageUtil.isBinary(img.getSampleModel());
    }
}
