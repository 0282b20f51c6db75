/*
 * Replacement of Java Advanced Imaging (JAI) written for this project: only what the project calls.
 */
package javax.media.jai.iterator;

/**
 * Walks a rectangle of an image line by line, pixel by pixel, band by band. The walk starts on the
 * first line, pixel and band.
 */
public interface RectIter {

    void startLines();

    void nextLine();

    boolean finishedLines();

    void startPixels();

    void nextPixel();

    boolean finishedPixels();

    /**
     * Real JAI's RectIter also has nextBand, jumpLines and float and double getters.
     */
    void startBands();

    /** The sample of the current band. */
    int getSample();

    /** The samples of every band of the current pixel (into the array if it is not null). */
    int[] getPixel(int[] array);
}
