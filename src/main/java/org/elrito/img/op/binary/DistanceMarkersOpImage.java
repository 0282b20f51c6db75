package org.elrito.img.op.binary;

import java.awt.Rectangle;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.awt.image.WritableRaster;
import java.util.List;
import java.util.Map;

import javax.media.jai.ImageLayout;

import org.elrito.img.seg.data.Zone;

/**
 * The tiled distance map of DistanceOpImage stretched to the byte range: a distance d becomes
 * d * 255 / maxEDM, maxEDM being the greatest distance of the whole image (ByteUntiledOpManager's
 * getMaxEDM), so every tile is scaled alike and the deepest points of the objects are 255.
 */
public class DistanceMarkersOpImage extends DistanceOpImage
{
    /** Greatest distance of the image, in pixels (0..255). */
    private final int maxEDM;

    public DistanceMarkersOpImage(RenderedImage source, ImageLayout layout, Map configuration, List tileFramework,
                    Zone area, int maxEDM)
    {
        super(source, layout, configuration, tileFramework, area);
        this.maxEDM = maxEDM;
    }

    @Override
    protected void computeRect(Raster[] sources, WritableRaster dest, Rectangle destRect)
    {
        super.computeRect(sources, dest, destRect);
        // With no distance at all there is nothing to stretch. Pixels outside the area are 0 and
        // stay 0.
        if(maxEDM > 0)
        {
            // All samples of band 0 in the rectangle, row by row, rescaled and then written back
            // in one call.
            int[] d = dest.getSamples(destRect.x, destRect.y, destRect.width, destRect.height, 0, (int[]) null);
            for(int i = 0; i < d.length; i++)
            {
                // Adding maxEDM / 2 rounds to the nearest value: with maxEDM 10, d 3 gives (765 +
                // 5) / 10 = 77. The cap keeps any distance above maxEDM at 255.
                d[i] = Math.min(255, (d[i] * 255 + maxEDM / 2) / maxEDM);
            }
            dest.setSamples(destRect.x, destRect.y, destRect.width, destRect.height, 0, d);
        }
    }
}
