/*
 * Replacement of Java Advanced Imaging (JAI) written for this project: only what the project calls.
 */
package com.sun.media.jai.codec;

import java.io.IOException;
import java.io.InputStream;

/** An input stream that can be moved to any position. */
public abstract class SeekableStream extends InputStream {

    /** Moves to byte pos from the start. */
    public abstract void seek(long pos) throws IOException;

    /** The position, in bytes from the start. */
    public abstract long getFilePointer() throws IOException;
}
