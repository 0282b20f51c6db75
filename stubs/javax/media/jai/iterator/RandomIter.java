/*
 * Replacement of Java Advanced Imaging (JAI) written for this project: only what the project calls.
 */
package javax.media.jai.iterator;

/** Reads the pixels of an image at any position. */
public interface RandomIter {

    /** The samples of every band of pixel (x, y) (into the array if it is not null). */
    int[] getPixel(int x, int y, int[] array);
}
