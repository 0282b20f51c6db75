/*
 * Replacement of Java Advanced Imaging (JAI) written for this project: only what the project calls.
 */
package javax.media.jai.operator;

import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.awt.image.RenderedImage;
import java.awt.image.renderable.ParameterBlock;
import java.awt.image.renderable.RenderedImageFactory;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Iterator;
import java.util.Locale;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.stream.ImageInputStream;
import javax.media.jai.PlanarImage;
import javax.media.jai.TiledImage;

import com.sun.media.jai.codec.SeekableStream;
import com.sun.media.jai.codec.TIFFDirectory;

/**
 * "stream": the first image of the file read from the SeekableStream parameter, decoded by
 * javax.imageio; null when no reader knows the format. A file stored in tiles gives an image with
 * the file's tiles, read one by one. A TIFF image has the property "tiff_directory", its
 * {@link TIFFDirectory}. The stream is left open.
 */
public class StreamDescriptor implements RenderedImageFactory {

    @Override
    public RenderedImage create(ParameterBlock pb, RenderingHints hints) {
        try {
            return decode((SeekableStream) pb.getObjectParameter(0));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    static PlanarImage decode(SeekableStream stream) throws IOException {
        RenderedImage image;
        boolean tiff;
        ImageInputStream in = ImageIO.createImageInputStream(stream);
        try {
            Iterator<ImageReader> readers = ImageIO.getImageReaders(in);
            if (!readers.hasNext()) {
                return null;
            }
            ImageReader reader = readers.next();
            try {
                reader.setInput(in, true);
                // Every tile is decoded here, during create; JAI's TIFF decoder reads each tile
                // only when it is requested.
                if (reader.isImageTiled(0)) {
                    int tw = reader.getTileWidth(0);
                    int th = reader.getTileHeight(0);
                    // The type that read(0) decodes to.
                    ImageTypeSpecifier type = reader.getImageTypes(0).next();
                    TiledImage tiled = new TiledImage(0, 0, reader.getWidth(0), reader.getHeight(0), 0, 0,
                            type.getSampleModel(tw, th), type.getColorModel());
                    for (int ty = 0; ty < tiled.getNumYTiles(); ty++) {
                        for (int tx = 0; tx < tiled.getNumXTiles(); tx++) {
                            BufferedImage tile = reader.readTile(0, tx, ty);
                            tiled.setData(tile.getRaster().createTranslatedChild(tx * tw, ty * th));
                        }
                    }
                    image = tiled;
                } else {
                    image = reader.read(0);
                }
                tiff = reader.getFormatName().toLowerCase(Locale.ROOT).startsWith("tif");
            } finally {
                reader.dispose();
            }
        } finally {
            in.close();
        }
        PlanarImage result = PlanarImage.wrapRenderedImage(image);
        if (tiff) {
            result.setProperty("tiff_directory", new TIFFDirectory(stream, 0));
        }
        return result;
    }
}
