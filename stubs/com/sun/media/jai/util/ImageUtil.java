/*
 * Replacement of Java Advanced Imaging (JAI) written for this project: only what the project calls.
 */
package com.sun.media.jai.util;

import java.awt.image.ColorModel;
import java.awt.image.MultiPixelPackedSampleModel;
import java.awt.image.SampleModel;
import java.util.Map;

import javax.media.jai.PlanarImage;

/** Tests and defaults about image formats. */
public final class ImageUtil {

    private ImageUtil() {
    }

    /** A binary image: one band of one bit per pixel, packed. */
    public static boolean isBinary(SampleModel sm) {
        return sm instanceof MultiPixelPackedSampleModel && sm.getNumBands() == 1 && sm.getSampleSize(0) == 1;
    }

    /** A colour model for the sample model (see {@link PlanarImage#createColorModel}); config is not used. */
    public static ColorModel getCompatibleColorModel(SampleModel sm, Map config) {
        // JAI reads its default colour model hints from config here.
        return PlanarImage.createColorModel(sm);
    }
}
