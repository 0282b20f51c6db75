/*
 * Base class for connectors that expose the bottom row and right column of an untiled operator's
 * result. Subclasses store one native representation and use the protected converters for the
 * other types. Each converter returns a new array of the same length. Converting to boolean tests
 * for non-zero. Converting between numeric types either masks the value or keeps only its low
 * bits.
 */
package org.elrito.img.op.seg;

/**
 * gives access to the bottom and right border lines of an untiled operator
 * in several data types, with helpers to convert between them
 */
public abstract class AbstractUntiledOpConnector {

    public abstract byte[] getByteBottomLine();

    public abstract byte[] getByteRightLine();

    public abstract boolean[] getBinaryBottomLine();

    public abstract boolean[] getBinaryRightLine();

    public abstract int[] getIntBottomLine();

    public abstract int[] getIntRightLine();

    public abstract short[] getShortBottomLine();

    public abstract short[] getShortRightLine();

    /**
     * Corner values come back as plain ints, so a subclass can report a pixel in whatever range it
     * uses; the binary subclass reports 0 or 255.
     */
    public abstract int getBottomRightPixel();

    public abstract int getBottomLeftPixel();

    public abstract int getTopRightPixel();

    /**
     * convert from boolean[] to byte[]
     */
    protected byte[] convertBinaryToByte(boolean[] line) {
        byte[] tab = new byte[line.length];
        for (int i = 0; i < line.length; i++) {
            if (line[i]) {
                // The (byte) 255 cast sets all eight bits. Read signed it is -1; masked with & 255
                // it is 255.
                tab[i] = (byte) 255;
            } else {
                tab[i] = (byte) 0;
            }
        }
        return tab;
    }

    /**
     * convert from boolean[] to int[]
     */
    protected int[] convertBinaryToInteger(boolean[] line) {
        int[] tab = new int[line.length];
        for (int i = 0; i < line.length; i++) {
            if (line[i]) {
                // true maps to 1 here and in the short converter, but to 255 in the byte
                // converter, so the numeric value depends on the target type.
                tab[i] = 1;
            } else {
                tab[i] = 0;
            }
        }
        return tab;
    }

    /**
     * convert from boolean[] to short[]
     */
    protected short[] convertBinaryToShort(boolean[] line) {
        short[] tab = new short[line.length];
        for (int i = 0; i < line.length; i++) {
            if (line[i]) {
                tab[i] = (short) 1;
            } else {
                tab[i] = (short) 0;
            }
        }
        return tab;
    }

    /**
     * convert from byte[] to boolean[]
     */
    protected boolean[] convertByteToBinary(byte[] line) {
        boolean[] tab = new boolean[line.length];
        for (int i = 0; i < line.length; i++) {
            if (line[i] == 0) {
                tab[i] = false;
            } else {
                tab[i] = true;
            }
        }
        return tab;
    }

    /**
     * convert from byte[] to int[]
     */
    protected int[] convertByteToInteger(byte[] line) {
        int[] tab = new int[line.length];
        for (int i = 0; i < line.length; i++) {
            // The & 255 mask reads each byte as unsigned, so byte -1 becomes 255 rather than -1.
            tab[i] = line[i] & 255;
        }
        return tab;
    }

    /**
     * convert from byte[] to short[]
     */
    protected short[] convertByteToShort(byte[] line) {
        short[] tab = new short[line.length];
        for (int i = 0; i < line.length; i++) {
            // The same unsigned masking applies here, so values land in 0..255.
            tab[i] = (short) (line[i] & 255);
        }
        return tab;
    }

    /**
     * convert from int[] to boolean[]
     */
    protected boolean[] convertIntegerToBinary(int[] line) {
        boolean[] tab = new boolean[line.length];
        for (int i = 0; i < line.length; i++) {
            if (line[i] == 0) {
                tab[i] = false;
            } else {
                tab[i] = true;
            }
        }
        return tab;
    }

    /**
     * convert from int[] to short[]
     */
    protected short[] convertIntegerToShort(int[] line) {
        short[] tab = new short[line.length];
        for (int i = 0; i < line.length; i++) {
            // The narrowing cast keeps only the low 16 bits. For example, 70000 becomes 4464, and
            // 65535 becomes -1.
            tab[i] = (short) line[i];
        }
        return tab;
    }

    /**
     * convert from int[] to byte[]
     */
    protected byte[] convertIntegerToByte(int[] line) {
        byte[] tab = new byte[line.length];
        for (int i = 0; i < line.length; i++) {
            // Keeps only the low 8 bits, so 300 becomes 44 and 255 becomes -1.
            tab[i] = (byte) line[i];
        }
        return tab;
    }

    /**
     * convert from short[] to boolean[]
     */
    protected boolean[] convertShortToBinary(short[] line) {
        boolean[] tab = new boolean[line.length];
        for (int i = 0; i < line.length; i++) {
            if (line[i] == 0) {
                tab[i] = false;
            } else {
                tab[i] = true;
            }
        }
        return tab;
    }

    /**
     * convert from short[] to byte[]
     */
    protected byte[] convertShortToByte(short[] line) {
        byte[] tab = new byte[line.length];
        for (int i = 0; i < line.length; i++) {
            // Keeps the low 8 bits, so short 256 becomes 0.
            tab[i] = (byte) line[i];
        }
        return tab;
    }

    /**
     * convert from short[] to int[]
     */
    protected int[] convertShortToInteger(short[] line) {
        int[] tab = new int[line.length];
        for (int i = 0; i < line.length; i++) {
            // Widening sign-extends, so short -1 stays -1. This differs from the byte converters,
            // which mask to unsigned.
            tab[i] = line[i];
        }
        return tab;
    }
}
