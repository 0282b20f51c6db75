/*
 * Replacement of Java Advanced Imaging (JAI) written for this project: only what the project calls.
 */
package com.sun.media.jai.codec;

import java.awt.image.RenderedImage;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

/** Encoders by format name, through the javax.imageio writers. */
public final class ImageCodec {

    private ImageCodec() {
    }

    /**
     * An encoder writing the named format ("JPEG", "BMP", "PNG", "TIFF"...) to the stream with the
     * writer's default settings; null when no writer knows the format. The stream is flushed, not
     * closed.
     */
    public static ImageEncoder createImageEncoder(String name, OutputStream dst, ImageEncodeParam param) {
        // param is ignored in this stub, unlike JAI, whose encoders use it.
        Iterator<ImageWriter> writers = ImageIO.getImageWritersByFormatName(name);
        if (!writers.hasNext()) {
            return null;
        }
        final ImageWriter writer = writers.next();
        return new ImageEncoder() {
            public void encode(RenderedImage im) throws IOException {
                ImageOutputStream out = ImageIO.createImageOutputStream(dst);
                try {
                    writer.setOutput(out);
                    writer.write(im);
                    out.flush();
                } finally {
                    writer.dispose();
                    out.close();
                }
            }
        };
    }
}
