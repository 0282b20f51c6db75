/*
 * Replacement of Java Advanced Imaging (JAI) written for this project: only what the project calls.
 */
package com.sun.media.jai.codec;

/**
 * One field of a TIFF directory: a tag, a TIFF type and the values. Values are held as char[]
 * (SHORT), long[] (LONG), byte[] (BYTE, SBYTE, UNDEFINED), short[] (SSHORT), int[] (SLONG),
 * long[][] / int[][] ({numerator, denominator} for RATIONAL / SRATIONAL), float[], double[] or
 * String[] (ASCII).
 */
public class TIFFField {

    public static final int TIFF_BYTE = 1;
    public static final int TIFF_ASCII = 2;
    public static final int TIFF_SHORT = 3;
    public static final int TIFF_LONG = 4;
    public static final int TIFF_RATIONAL = 5;
    public static final int TIFF_SBYTE = 6;
    public static final int TIFF_UNDEFINED = 7;
    public static final int TIFF_SSHORT = 8;
    public static final int TIFF_SLONG = 9;
    public static final int TIFF_SRATIONAL = 10;
    public static final int TIFF_FLOAT = 11;
    public static final int TIFF_DOUBLE = 12;

    private final int tag;
    private final int type;
    private final Object data;

    /**
     * Package-private and without JAI's count argument; in JAI the constructor is public and takes
     * the value count.
     */
    TIFFField(int tag, int type, Object data) {
        this.tag = tag;
        this.type = type;
        this.data = data;
    }

    /** The values of a SHORT field. */
    public char[] getAsChars() {
        return (char[]) data;
    }

    /** Value i as a double, whatever the numeric type (a rational gives its quotient). */
    public double getAsDouble(int index) {
        switch (type) {
        case TIFF_BYTE:
        case TIFF_UNDEFINED:
            return ((byte[]) data)[index] & 0xff;
        case TIFF_SBYTE:
            return ((byte[]) data)[index];
        case TIFF_SHORT:
            return ((char[]) data)[index];
        case TIFF_SSHORT:
            return ((short[]) data)[index];
        case TIFF_LONG:
            return ((long[]) data)[index];
        case TIFF_SLONG:
            return ((int[]) data)[index];
        case TIFF_RATIONAL: {
            long[] r = ((long[][]) data)[index];
            return (double) r[0] / r[1];
        }
        case TIFF_SRATIONAL: {
            int[] r = ((int[][]) data)[index];
            return (double) r[0] / r[1];
        }
        case TIFF_FLOAT:
            return ((float[]) data)[index];
        case TIFF_DOUBLE:
            return ((double[]) data)[index];
        default:
            throw new ClassCastException("TIFF field " + tag + " is not numeric");
        }
    }
}
