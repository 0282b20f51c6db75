/*
 * Replacement of Java Advanced Imaging (JAI) written for this project: only what the project calls.
 */
package com.sun.media.jai.codec;

import java.awt.image.RenderedImage;
import java.io.IOException;

/** Writes an image to a stream in one format. */
public interface ImageEncoder {

    void encode(RenderedImage im) throws IOException;
}
