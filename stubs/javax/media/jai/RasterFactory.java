/*
 * Replacement of Java Advanced Imaging (JAI) written for this project: only what the project calls.
 */
package javax.media.jai;

import java.awt.Point;
import java.awt.image.ComponentSampleModel;
import java.awt.image.DataBuffer;
import java.awt.image.PixelInterleavedSampleModel;
import java.awt.image.Raster;
import java.awt.image.SampleModel;
import java.awt.image.WritableRaster;

/** Makes sample models and rasters. */
public class RasterFactory {

    private RasterFactory() {
    }

    /** Pixel-interleaved: band b of pixel (x, y) at (y * width + x) * numBands + b. */
    public static PixelInterleavedSampleModel createPixelInterleavedSampleModel(int dataType, int width,
            int height, int numBands) {
        int[] offsets = new int[numBands];
        for (int b = 0; b < numBands; b++) {
            offsets[b] = b;
        }
        return new PixelInterleavedSampleModel(dataType, width, height, numBands, width * numBands, offsets);
    }

    /**
     * A component sample model of the given type, size and number of bands, pixel-interleaved like
     * the given sample model when it is; otherwise one bank per band.
     */
    public static ComponentSampleModel createComponentSampleModel(SampleModel sampleModel, int dataType,
            int width, int height, int numBands) {
        if (sampleModel instanceof ComponentSampleModel && isBanded((ComponentSampleModel) sampleModel)) {
            int[] banks = new int[numBands];
            int[] offsets = new int[numBands];
            for (int b = 0; b < numBands; b++) {
                banks[b] = b;
            }
            return new ComponentSampleModel(dataType, width, height, 1, width, banks, offsets);
        }
        return createPixelInterleavedSampleModel(dataType, width, height, numBands);
    }

    private static boolean isBanded(ComponentSampleModel sm) {
        for (int bank : sm.getBankIndices()) {
            if (bank != 0) {
                return true;
            }
        }
        return false;
    }

    public static WritableRaster createWritableRaster(SampleModel sampleModel, DataBuffer dataBuffer,
            Point location) {
        return Raster.createWritableRaster(sampleModel, dataBuffer, location);
    }
}
