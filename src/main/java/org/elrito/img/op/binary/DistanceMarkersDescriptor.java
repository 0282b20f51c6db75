/*
 * Registers a JAI rendered-mode operation named "DistanceMarkers" that builds a
 * DistanceMarkersOpImage from one single-band source, a tile list, a Zone and the integer MaxEDM.
 * Unlike the Distance descriptor, create neither reformats the source nor adds a tile cache to the
 * hints. It passes both on as given, with the source's own layout.
 */
package org.elrito.img.op.binary;

import java.awt.RenderingHints;
import java.awt.image.RenderedImage;
import java.awt.image.renderable.ParameterBlock;
import java.awt.image.renderable.RenderedImageFactory;
import java.util.List;

import javax.media.jai.ImageLayout;
import javax.media.jai.OperationDescriptorImpl;

import org.elrito.img.seg.data.Zone;

public class DistanceMarkersDescriptor extends OperationDescriptorImpl implements RenderedImageFactory
{

    private static final String[][] resources = new String[][]{{"GlobalName", "DistanceMarkers"}, {"LocalName", "DistanceMarkers"}, {"Vendor", "org.elrito.img.op.morph"}, {"Description", "Computes the distance transform of a binary image."}, {"Version", "1.0"}};

    public static final String[] supportedModes = {"rendered"};

    private static final String[] paramNames = new String[]{"tileFramework", "Area", "MaxEDM"};

    private static final Class[] paramClasses = new Class[]{List.class, Zone.class, Integer.class};

    private static final Object[] paramDefaults = new Object[]{null, null, 0};

    public DistanceMarkersDescriptor()
    {
        super(resources, supportedModes, 1, paramNames, paramClasses, paramDefaults, null);
    }

    public RenderedImage create(ParameterBlock args, RenderingHints hints)
    {
        // A null or multi-band source yields null rather than an exception.
        if(!validateSources(args))
        {
            return null;
        }

        RenderedImage src = args.getRenderedSource(0);
        // Without MaxEDM, its default 0 leaves the distances unstretched.
        return new DistanceMarkersOpImage(src, new ImageLayout(src), hints, (List) (args.getObjectParameter(0)), (Zone) args.getObjectParameter(1), args.getIntParameter(2));
    }

    /**
     * check input parameter and verify that the image has a single band
     */
    public boolean validateSources(ParameterBlock pb)
    {
        RenderedImage img = pb.getRenderedSource(0);
        // Only the band count is checked; neither the sample type nor whether the image is binary
        // is looked at.
        return img != null && img.getSampleModel().getNumBands() == 1;
    }
}
