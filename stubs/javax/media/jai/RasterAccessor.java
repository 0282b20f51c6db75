/*
 * Replacement of Java Advanced Imaging (JAI) written for this project: only what the project calls.
 */
package javax.media.jai;

import java.awt.Rectangle;
import java.awt.image.ColorModel;
import java.awt.image.ComponentSampleModel;
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferByte;
import java.awt.image.DataBufferDouble;
import java.awt.image.DataBufferFloat;
import java.awt.image.DataBufferInt;
import java.awt.image.DataBufferShort;
import java.awt.image.DataBufferUShort;
import java.awt.image.MultiPixelPackedSampleModel;
import java.awt.image.Raster;
import java.awt.image.SampleModel;
import java.awt.image.WritableRaster;

/**
 * The pixels of a rectangle of a raster as one array per band, in the data type of a
 * {@link RasterFormatTag}: sample (x, y) of band b is at
 * {@code getBandOffset(b) + y * getScanlineStride() + x * getPixelStride()}, x and y counted from
 * the rectangle's corner.
 * <p>
 * Component data of the tag's type is read in place. Anything else (1-bit packed images, other
 * data types) is copied out, one sample per element (a 1-bit image gives bytes 0 and 1), and
 * {@link #copyDataToRaster()} writes it back: values are clamped to the raster's type, and for a
 * 1-bit image every non-zero value becomes 1.
 */
public class RasterAccessor {

    static final int TAG_DATATYPE_MASK = 0x7f;

    private final Raster raster;
    private final Rectangle rect;
    private final int dataType;
    private final int numBands;
    private final boolean copy;
    private final int pixelStride;
    private final int scanlineStride;
    private final int[] bandOffsets;
    /** byte[][], short[][], int[][], float[][] or double[][]: one array per band. */
    private final Object dataArrays;

    /**
     * The colour model argument is never read in this stub, so indexed pixels always come out as
     * the stored indices; JAI's RasterAccessor can instead expand them to colour components
     * through the colour model when the tag asks for expansion.
     */
    public RasterAccessor(Raster raster, Rectangle rect, RasterFormatTag tag, ColorModel colorModel) {
        this.raster = raster;
        this.rect = new Rectangle(rect);
        this.dataType = tag.getDataType();
        this.numBands = raster.getNumBands();
        SampleModel sm = raster.getSampleModel();
        this.copy = tag.isCopy() || !(sm instanceof ComponentSampleModel) || sm.getDataType() != dataType;
        bandOffsets = new int[numBands];
        if (!copy) {
            ComponentSampleModel csm = (ComponentSampleModel) sm;
            DataBuffer db = raster.getDataBuffer();
            int[] banks = csm.getBankIndices();
            int x = rect.x - raster.getSampleModelTranslateX();
            int y = rect.y - raster.getSampleModelTranslateY();
            pixelStride = csm.getPixelStride();
            scanlineStride = csm.getScanlineStride();
            Object[] arrays = newArrays(dataType, numBands);
            for (int b = 0; b < numBands; b++) {
                bandOffsets[b] = db.getOffsets()[banks[b]] + csm.getOffset(x, y, b);
                arrays[b] = bankData(db, banks[b]);
            }
            dataArrays = arrays;
        } else {
            pixelStride = numBands;
            scanlineStride = numBands * rect.width;
            for (int b = 0; b < numBands; b++) {
                bandOffsets[b] = b;
            }
            dataArrays = copyIn();
        }
    }

    /**
     * The tag id shared by the sources and the destination: the widest of their data types (a 1-bit
     * image counts as byte data).
     */
    public static int findCompatibleTag(SampleModel[] srcSampleModels, SampleModel dstSampleModel) {
        // The id returned here is only a DataBuffer type code (for example TYPE_BYTE for a 1-bit
        // source with a byte destination), whereas the tag ids of JAI also carry copy and
        // expansion flags above the data type bits.
        int type = typeOf(dstSampleModel);
        if (srcSampleModels != null) {
            for (SampleModel sm : srcSampleModels) {
                if (sm != null) {
                    type = wider(type, typeOf(sm));
                }
            }
        }
        return type;
    }

    /** One tag per source, then one for the destination. */
    static RasterFormatTag[] findCompatibleTags(SampleModel[] srcSampleModels, SampleModel dstSampleModel) {
        int id = findCompatibleTag(srcSampleModels, dstSampleModel);
        RasterFormatTag[] tags = new RasterFormatTag[srcSampleModels.length + 1];
        for (int i = 0; i < srcSampleModels.length; i++) {
            tags[i] = new RasterFormatTag(srcSampleModels[i], id);
        }
        tags[srcSampleModels.length] = new RasterFormatTag(dstSampleModel, id);
        return tags;
    }

    private static int typeOf(SampleModel sm) {
        if (sm instanceof MultiPixelPackedSampleModel) {
            return DataBuffer.TYPE_BYTE;
        }
        return sm.getDataType();
    }

    private static int rank(int type) {
        switch (type) {
        case DataBuffer.TYPE_BYTE:
            return 0;
        case DataBuffer.TYPE_USHORT:
        case DataBuffer.TYPE_SHORT:
            return 1;
        case DataBuffer.TYPE_INT:
            return 2;
        case DataBuffer.TYPE_FLOAT:
            return 3;
        default:
            return 4;
        }
    }

    private static int wider(int a, int b) {
        if (a == b) {
            return a;
        }
        if ((a == DataBuffer.TYPE_USHORT && b == DataBuffer.TYPE_SHORT)
                || (a == DataBuffer.TYPE_SHORT && b == DataBuffer.TYPE_USHORT)) {
            return DataBuffer.TYPE_INT;
        }
        return rank(a) >= rank(b) ? a : b;
    }

    private static Object[] newArrays(int type, int n) {
        switch (type) {
        case DataBuffer.TYPE_BYTE:
            return new byte[n][];
        case DataBuffer.TYPE_USHORT:
        case DataBuffer.TYPE_SHORT:
            return new short[n][];
        case DataBuffer.TYPE_INT:
            return new int[n][];
        case DataBuffer.TYPE_FLOAT:
            return new float[n][];
        default:
            return new double[n][];
        }
    }

    private static Object bankData(DataBuffer db, int bank) {
        switch (db.getDataType()) {
        case DataBuffer.TYPE_BYTE:
            return ((DataBufferByte) db).getData(bank);
        case DataBuffer.TYPE_USHORT:
            return ((DataBufferUShort) db).getData(bank);
        case DataBuffer.TYPE_SHORT:
            return ((DataBufferShort) db).getData(bank);
        case DataBuffer.TYPE_INT:
            return ((DataBufferInt) db).getData(bank);
        case DataBuffer.TYPE_FLOAT:
            return ((DataBufferFloat) db).getData(bank);
        default:
            return ((DataBufferDouble) db).getData(bank);
        }
    }

    /** Copies the rectangle out of the raster, pixel-interleaved, in the tag's type. */
    private Object copyIn() {
        int n = rect.width * rect.height * numBands;
        Object[] arrays = newArrays(dataType, numBands);
        Object data;
        switch (dataType) {
        case DataBuffer.TYPE_FLOAT: {
            data = raster.getPixels(rect.x, rect.y, rect.width, rect.height, new float[n]);
            break;
        }
        case DataBuffer.TYPE_DOUBLE: {
            data = raster.getPixels(rect.x, rect.y, rect.width, rect.height, new double[n]);
            break;
        }
        default: {
            int[] pixels = raster.getPixels(rect.x, rect.y, rect.width, rect.height, new int[n]);
            if (dataType == DataBuffer.TYPE_BYTE) {
                byte[] d = new byte[n];
                for (int i = 0; i < n; i++) {
                    d[i] = (byte) pixels[i];
                }
                data = d;
            } else if (dataType == DataBuffer.TYPE_USHORT || dataType == DataBuffer.TYPE_SHORT) {
                short[] d = new short[n];
                for (int i = 0; i < n; i++) {
                    d[i] = (short) pixels[i];
                }
                data = d;
            } else {
                data = pixels;
            }
        }
        }
        for (int b = 0; b < numBands; b++) {
            arrays[b] = data;
        }
        return arrays;
    }

    /** Writes copied pixels back into the raster (nothing to do when they were read in place). */
    public void copyDataToRaster() {
        if (!copy) {
            return;
        }
        WritableRaster wr = (WritableRaster) raster;
        int n = rect.width * rect.height * numBands;
        Object data = ((Object[]) dataArrays)[0];
        SampleModel sm = wr.getSampleModel();
        if (sm.getDataType() == DataBuffer.TYPE_FLOAT || sm.getDataType() == DataBuffer.TYPE_DOUBLE) {
            double[] d = new double[n];
            for (int i = 0; i < n; i++) {
                d[i] = valueAt(data, i);
            }
            wr.setPixels(rect.x, rect.y, rect.width, rect.height, d);
            return;
        }
        boolean binary = sm instanceof MultiPixelPackedSampleModel && sm.getSampleSize(0) == 1;
        double[] range = range(sm);
        int[] pixels = new int[n];
        for (int i = 0; i < n; i++) {
            double v = valueAt(data, i);
            if (binary) {
                pixels[i] = v != 0 ? 1 : 0;
            } else {
                pixels[i] = (int) Math.max(range[0], Math.min(range[1], Math.round(v)));
            }
        }
        wr.setPixels(rect.x, rect.y, rect.width, rect.height, pixels);
    }

    /** Clamps copied values to the range of the raster's data type. */
    public void clampDataArrays() {
        if (!copy) {
            return;
        }
        double[] range = range(raster.getSampleModel());
        Object data = ((Object[]) dataArrays)[0];
        int n = rect.width * rect.height * numBands;
        if (data instanceof int[]) {
            int[] d = (int[]) data;
            for (int i = 0; i < n; i++) {
                d[i] = (int) Math.max(range[0], Math.min(range[1], d[i]));
            }
        } else if (data instanceof float[]) {
            float[] d = (float[]) data;
            for (int i = 0; i < n; i++) {
                d[i] = (float) Math.max(range[0], Math.min(range[1], d[i]));
            }
        } else if (data instanceof double[]) {
            double[] d = (double[]) data;
            for (int i = 0; i < n; i++) {
                d[i] = Math.max(range[0], Math.min(range[1], d[i]));
            }
        }
    }

    private static double[] range(SampleModel sm) {
        if (sm instanceof MultiPixelPackedSampleModel) {
            return new double[] {0, (1 << sm.getSampleSize(0)) - 1};
        }
        switch (sm.getDataType()) {
        case DataBuffer.TYPE_BYTE:
            return new double[] {0, 255};
        case DataBuffer.TYPE_USHORT:
            return new double[] {0, 65535};
        case DataBuffer.TYPE_SHORT:
            return new double[] {Short.MIN_VALUE, Short.MAX_VALUE};
        case DataBuffer.TYPE_INT:
            return new double[] {Integer.MIN_VALUE, Integer.MAX_VALUE};
        default:
            return new double[] {-Double.MAX_VALUE, Double.MAX_VALUE};
        }
    }

    /** Element i of a copied array, bytes unsigned, shorts as the tag's type reads them. */
    private double valueAt(Object data, int i) {
        if (data instanceof byte[]) {
            return ((byte[]) data)[i] & 0xff;
        }
        if (data instanceof short[]) {
            short s = ((short[]) data)[i];
            return dataType == DataBuffer.TYPE_USHORT ? (s & 0xffff) : s;
        }
        if (data instanceof int[]) {
            return ((int[]) data)[i];
        }
        if (data instanceof float[]) {
            return ((float[]) data)[i];
        }
        return ((double[]) data)[i];
    }

    public boolean isDataCopy() {
        return copy;
    }

    public int getDataType() {
        return dataType;
    }

    public int getNumBands() {
        return numBands;
    }

    public int getWidth() {
        return rect.width;
    }

    public int getHeight() {
        return rect.height;
    }

    public int getPixelStride() {
        return pixelStride;
    }

    public int getScanlineStride() {
        return scanlineStride;
    }

    public int[] getBandOffsets() {
        return bandOffsets;
    }

    public int getBandOffset(int band) {
        return bandOffsets[band];
    }

    public byte[][] getByteDataArrays() {
        return (byte[][]) dataArrays;
    }

    public byte[] getByteDataArray(int band) {
        return ((byte[][]) dataArrays)[band];
    }

    public int[] getIntDataArray(int band) {
        return ((int[][]) dataArrays)[band];
    }
}
