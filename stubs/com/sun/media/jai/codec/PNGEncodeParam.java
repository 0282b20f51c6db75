/*
 * Replacement of Java Advanced Imaging (JAI) written for this project: only what the project calls.
 */
package com.sun.media.jai.codec;

/** The settings of the PNG encoder. */
public abstract class PNGEncodeParam implements ImageEncodeParam {

    /** For a colour (RGB) image: the defaults. */
    public static class RGB extends PNGEncodeParam {

        public RGB() {
        }
    }
}
