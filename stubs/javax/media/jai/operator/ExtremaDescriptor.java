/*
 * Replacement of Java Advanced Imaging (JAI) written for this project: only what the project calls.
 */
package javax.media.jai.operator;

import java.awt.RenderingHints;
import java.awt.image.RenderedImage;
import java.awt.image.renderable.ParameterBlock;
import java.awt.image.renderable.RenderedImageFactory;
import java.util.Arrays;

import javax.media.jai.PlanarImage;
import javax.media.jai.ROI;

/**
 * "extrema": the source's pixels, with the property "extrema" holding double[2][bands], the
 * least and the largest sample of each band at (minX + i * xPeriod, minY + j * yPeriod) inside the
 * ROI (all when it is null). Parameters: ROI, Integer xPeriod, Integer yPeriod.
 */
public class ExtremaDescriptor implements RenderedImageFactory {

    @Override
    public RenderedImage create(ParameterBlock pb, RenderingHints hints) {
        PlanarImage src = PlanarImage.wrapRenderedImage(pb.getRenderedSource(0));
        ROI roi = (ROI) pb.getObjectParameter(0);
        int xPeriod = pb.getIntParameter(1);
        // saveLocations and maxRuns, the real operation's later parameters, are not read.
        int yPeriod = pb.getIntParameter(2);
        int bands = src.getNumBands();
        double[][] extrema = new double[2][bands];
        Arrays.fill(extrema[0], Double.MAX_VALUE);
        Arrays.fill(extrema[1], -Double.MAX_VALUE);
        double[] pixel = new double[bands];
        OpSupport.forEachTile(src, roi == null ? src.getBounds() : roi.getBounds(), tile -> {
            int x0 = src.getMinX() + Math.floorDiv(tile.getMinX() - src.getMinX() + xPeriod - 1, xPeriod) * xPeriod;
            int y0 = src.getMinY() + Math.floorDiv(tile.getMinY() - src.getMinY() + yPeriod - 1, yPeriod) * yPeriod;
            for (int y = y0; y < tile.getMinY() + tile.getHeight(); y += yPeriod) {
                for (int x = x0; x < tile.getMinX() + tile.getWidth(); x += xPeriod) {
                    if (roi == null || roi.contains(x, y)) {
                        tile.getPixel(x, y, pixel);
                        for (int b = 0; b < bands; b++) {
                            extrema[0][b] = Math.min(extrema[0][b], pixel[b]);
                            extrema[1][b] = Math.max(extrema[1][b], pixel[b]);
                        }
                    }
                }
            }
        });
        PlanarImage dst = PointFunctionImage.copy(src, hints, null);
        // Only "extrema" is set; real JAI also answers "minimum" and "maximum".
        dst.setProperty("extrema", extrema);
        return dst;
    }
}
