/*
 * Replacement of Java Advanced Imaging (JAI) written for this project: only what the project calls.
 */
package javax.media.jai;

/** A table per band that maps a byte sample (0..255) to a byte value. */
public class LookupTableJAI {

    private final byte[][] data;

    public LookupTableJAI(byte[][] data) {
        this.data = data;
    }

    public int getNumBands() {
        return data.length;
    }

    public byte[][] getByteData() {
        return data;
    }
}
