/*
 * Replacement of Java Advanced Imaging (JAI) written for this project: only what the project calls.
 */
package javax.media.jai.operator;

import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.awt.image.DataBuffer;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.awt.image.WritableRaster;
import java.awt.image.renderable.ParameterBlock;
import java.awt.image.renderable.RenderedImageFactory;
import java.util.Arrays;

import javax.media.jai.PlanarImage;

/**
 * "constant": a byte image of the Float width and height whose band b holds the value b of the
 * Byte[] parameter (ImageFiler's blank images).
 */
public class ConstantDescriptor implements RenderedImageFactory {

    @Override
    public RenderedImage create(ParameterBlock pb, RenderingHints hints) {
        int w = Math.round(pb.getFloatParameter(0));
        int h = Math.round(pb.getFloatParameter(1));
        // Only Byte[] is accepted; real JAI also takes Short, Integer, Float and Double arrays.
        Byte[] values = (Byte[]) pb.getObjectParameter(2);
        WritableRaster r = Raster.createInterleavedRaster(DataBuffer.TYPE_BYTE, w, h, values.length, null);
        int[] row = new int[w * values.length];
        for (int i = 0; i < row.length; i++) {
            row[i] = values[i % values.length] & 0xff;
        }
        for (int y = 0; y < h; y++) {
            r.setPixels(0, y, w, 1, row);
        }
        return PlanarImage.wrapRenderedImage(
                new BufferedImage(PlanarImage.createColorModel(r.getSampleModel()), r, false, null));
    }
}
