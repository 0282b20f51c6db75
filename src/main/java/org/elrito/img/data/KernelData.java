package org.elrito.img.data;

import java.io.Serializable;

import javax.media.jai.KernelJAI;

/**
 * A named kernel: a structuring element of the morphology operator or a convolution filter. The
 * user's own kernels are saved with the settings (filters.xml.gz), so the field names are the
 * format of that file.
 */
public class KernelData implements Serializable {

    private static final long serialVersionUID = -2310843629725310451L;

    private String name;
    /** true: a structuring element (the non-zero cells are its members); false: a convolution filter. */
    private boolean morphological;
    private int width;
    private int height;
    /** Column and row of the key element, the cell that lies on the pixel computed. */
    private int xOrigin;
    private int yOrigin;
    /** The values row by row, width * height of them. */
    private float[] data;
    /** The divisor of the values: the convolution weights are data / factor. */
    private int factor;

    public KernelData(String name, boolean morphological, int width, int height, int xOrigin, int yOrigin,
            float[] data, int factor) {
        this.name = name;
        this.morphological = morphological;
        this.width = width;
        this.height = height;
        this.xOrigin = xOrigin;
        this.yOrigin = yOrigin;
        this.data = data;
        this.factor = factor;
    }

    public String getName() {
        return name;
    }

    public boolean isMorphological() {
        return morphological;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getXOrigin() {
        return xOrigin;
    }

    public int getYOrigin() {
        return yOrigin;
    }

    public float[] getData() {
        return data;
    }

    public int getFactor() {
        return factor;
    }

    /**
     * The kernel with its values divided by the factor.
     */
    public KernelJAI getKernelJAI() {
        // A copy, so the stored values stay undivided and repeated calls give the same kernel.
        // Example: data {1, 2, 1} with factor 4 gives {0.25, 0.5, 0.25}.
        float[] values = data.clone();
        // The division is done in float, so a factor of 0 makes the values infinite or NaN.
        if (factor != 1) {
            for (int i = 0; i < values.length; i++) {
                values[i] /= factor;
            }
        }
        // The values are taken row by row, so data must hold width * height of them.
        return new KernelJAI(width, height, xOrigin, yOrigin, values);
    }

    /** The name, shown by the combo boxes. */
    @Override
    public String toString() {
        return name;
    }
}
