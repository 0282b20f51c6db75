/*
 * Replacement of Java Advanced Imaging (JAI) written for this project: only what the project calls.
 */
package com.sun.media.jai.codec;

/** The settings of the BMP encoder: its defaults. */
public class BMPEncodeParam implements ImageEncodeParam {

    public BMPEncodeParam() {
    }
}
