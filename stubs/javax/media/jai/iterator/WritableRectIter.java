/*
 * Replacement of Java Advanced Imaging (JAI) written for this project: only what the project calls.
 */
package javax.media.jai.iterator;

/** A {@link RectIter} that can also write the current pixel. */
public interface WritableRectIter extends RectIter {

    /**
     * Real JAI also has setSample and float and double setters.
     */
    void setPixel(int[] array);
}
