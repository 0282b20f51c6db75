/*
 * Replacement of Java Advanced Imaging (JAI) written for this project: only what the project calls.
 */
package javax.media.jai.operator;

import java.awt.RenderingHints;
import java.awt.image.RenderedImage;
import java.awt.image.renderable.ParameterBlock;
import java.awt.image.renderable.RenderedImageFactory;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;

import com.sun.media.jai.codec.FileSeekableStream;

/** "fileload": the image of the file whose path is the String parameter, decoded as by "stream". */
public class FileLoadDescriptor implements RenderedImageFactory {

    @Override
    public RenderedImage create(ParameterBlock pb, RenderingHints hints) {
        // The real operation's decode-param and checkFileLocally arguments are ignored.
        try (FileSeekableStream stream = new FileSeekableStream(new File(pb.getObjectParameter(0).toString()))) {
            return StreamDescriptor.decode(stream);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
