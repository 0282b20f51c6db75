/*
 * Registers a JAI rendered-mode operation named "Distance" that takes one source and two
 * parameters, a tile list and a Zone, and builds a DistanceOpImage from them. create returns null
 * for a missing or non-binary source. Otherwise it passes the source through
 * BinaryOp.formatIfBinary and makes sure the hints carry a tile cache. It then hands the layout of
 * the formatted source, together with both parameters, to the op image.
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

import org.elrito.img.op.factory.BinaryOp;
import org.elrito.img.seg.data.Zone;

public class DistanceDescriptor extends OperationDescriptorImpl implements RenderedImageFactory
{

    private static final String[][] resources = new String[][]{{"GlobalName", "Distance"}, {"LocalName", "Distance"}, {"Vendor", "org.elrito.img.op.morph"}, {"Description", "Computes the distance transform of a binary image."}, {"Version", "1.0"}};

    public static final String[] supportedModes = {"rendered"};

    private static final String[] paramNames = new String[]{"tileFramework", "Area"};

    private static final Class[] paramClasses = new Class[]{List.class, Zone.class};

    private static final Object[] paramDefaults = new Object[]{null, null};

    public DistanceDescriptor()
    {
        super(resources, supportedModes, 1, paramNames, paramClasses, paramDefaults, null);
    }

    public RenderedImage create(ParameterBlock args, RenderingHints hints)
    {
        // A null or non-binary source yields null, not an exception.
        if(!validateSources(args))
        {
            return null;
        }

        RenderedImage src = args.getRenderedSource(0);
        src = BinaryOp.formatIfBinary(PlanarImage.wrapRenderedImage(src));
        // A tile cache already given in the hints is kept; the default JAI instance's cache is
        // added only when none is set.
        if(hints.get(JAI.KEY_TILE_CACHE) == null)
        {
            hints.add(new RenderingHints(JAI.KEY_TILE_CACHE, JAI.getDefaultInstance().getTileCache()));
        }
        // Parameters are read by position: index 0 is the tile list and index 1 the Zone, both
        // null by default.
        return new DistanceOpImage(src, new ImageLayout(src), hints, (List) (args.getObjectParameter(0)), (Zone) args.getObjectParameter(1));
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
