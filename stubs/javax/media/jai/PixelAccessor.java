/*
 * Replacement of Java Advanced Imaging (JAI) written for this project: only what the project calls.
 */
package javax.media.jai;

import java.awt.Rectangle;
import java.awt.image.ColorModel;
import java.awt.image.ComponentSampleModel;
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferByte;
import java.awt.image.DataBufferInt;
import java.awt.image.Raster;
import java.awt.image.SampleModel;
import java.awt.image.WritableRaster;

/**
 * Gives the pixels of rasters of one sample model as byte or int arrays. Component data of the
 * asked type is given in place; other data is copied, and written back by
 * {@link #setPixels(UnpackedImageData, boolean)}.
 */
public final class PixelAccessor {

    /** For rasters of the given sample model; the colour model is not used. */
    public PixelAccessor(SampleModel sampleModel, ColorModel colorModel) {
    }

    /**
     * The pixels of rect, as {@code byte[][]} (type TYPE_BYTE) or {@code int[][]} (TYPE_INT).
     * isDest: the data is to be written back into the raster (which must then be writable).
     */
    public UnpackedImageData getPixels(Raster raster, Rectangle rect, int type, boolean isDest) {
        int numBands = raster.getNumBands();
        WritableRaster wr = isDest ? (WritableRaster) raster : null;
        SampleModel sm = raster.getSampleModel();
        if (sm instanceof ComponentSampleModel && sm.getDataType() == type
                && (type == DataBuffer.TYPE_BYTE || type == DataBuffer.TYPE_INT)) {
            ComponentSampleModel csm = (ComponentSampleModel) sm;
            DataBuffer db = raster.getDataBuffer();
            int x = rect.x - raster.getSampleModelTranslateX();
            int y = rect.y - raster.getSampleModelTranslateY();
            int[] banks = csm.getBankIndices();
            int[] offsets = new int[numBands];
            Object data;
            if (type == DataBuffer.TYPE_BYTE) {
                byte[][] d = new byte[numBands][];
                for (int b = 0; b < numBands; b++) {
                    d[b] = ((DataBufferByte) db).getData(banks[b]);
                }
                data = d;
            } else {
                int[][] d = new int[numBands][];
                for (int b = 0; b < numBands; b++) {
                    d[b] = ((DataBufferInt) db).getData(banks[b]);
                }
                data = d;
            }
            for (int b = 0; b < numBands; b++) {
                offsets[b] = db.getOffsets()[banks[b]] + csm.getOffset(x, y, b);
            }
            return new UnpackedImageData(wr, rect, type, data, csm.getPixelStride(), csm.getScanlineStride(),
                    offsets, false);
        }
        int n = rect.width * rect.height * numBands;
        int[] pixels = raster.getPixels(rect.x, rect.y, rect.width, rect.height, new int[n]);
        int[] offsets = new int[numBands];
        for (int b = 0; b < numBands; b++) {
            offsets[b] = b;
        }
        Object data;
        if (type == DataBuffer.TYPE_BYTE) {
            byte[] copy = new byte[n];
            for (int i = 0; i < n; i++) {
                copy[i] = (byte) pixels[i];
            }
            byte[][] d = new byte[numBands][];
            java.util.Arrays.fill(d, copy);
            data = d;
        } else if (type == DataBuffer.TYPE_INT) {
            int[][] d = new int[numBands][];
            java.util.Arrays.fill(d, pixels);
            data = d;
        } else {
            // Only byte and int data are given here; real JAI also gives short, float and double
            // data.
            throw new IllegalArgumentException("Pixels are given as bytes or ints only");
        }
        return new UnpackedImageData(wr, rect, type, data, numBands, numBands * rect.width, offsets, isDest);
    }

    /** Writes copied pixels back into their raster; nothing to do for pixels given in place. */
    public void setPixels(UnpackedImageData uid, boolean clamp) {
        if (!uid.convertToDest) {
            return;
        }
        Rectangle r = uid.rect;
        int n = r.width * r.height * uid.raster.getNumBands();
        int[] pixels = new int[n];
        if (uid.type == DataBuffer.TYPE_BYTE) {
            byte[] d = ((byte[][]) uid.data)[0];
            for (int i = 0; i < n; i++) {
                pixels[i] = d[i] & 0xff;
            }
        } else {
            System.arraycopy(((int[][]) uid.data)[0], 0, pixels, 0, n);
        }
        if (clamp) {
            int max = (1 << uid.raster.getSampleModel().getSampleSize(0)) - 1;
            if (uid.raster.getSampleModel().getSampleSize(0) < 32) {
                for (int i = 0; i < n; i++) {
                    pixels[i] = Math.max(0, Math.min(max, pixels[i]));
                }
            }
        }
        uid.raster.setPixels(r.x, r.y, r.width, r.height, pixels);
    }
}
