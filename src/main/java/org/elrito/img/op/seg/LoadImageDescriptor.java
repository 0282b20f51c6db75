package org.elrito.img.op.seg;

import com.sun.media.jai.codec.FileSeekableStream;

import java.awt.RenderingHints;
import java.awt.image.RenderedImage;
import java.awt.image.renderable.ParameterBlock;
import java.awt.image.renderable.RenderedImageFactory;
import java.io.File;
import java.io.IOException;

import javax.media.jai.JAI;
import javax.media.jai.OperationDescriptorImpl;
import javax.media.jai.PlanarImage;

import org.elrito.ImageFiler;
import org.elrito.JMVisionWin;

/**
 * Operation with no source that reads a file and returns an image in a form the application can
 * display.
 */
public class LoadImageDescriptor
        extends OperationDescriptorImpl
        implements RenderedImageFactory {

    /**
     * The resource strings that provide the general documentation and specify
     * the parameter list for this operation.
     */
    private static final String[][] resources = {
        {"GlobalName", "LoadImage"},
        {"LocalName", "LoadImage"},
        {"Vendor", "com.mycompany"},
        {"Description",
            "Load an image and format it to be supported in JMicroVision"},
        {"DocURL", ""},
        {"Version", "1.0"}
    };

    /**
     * Parameter name for the first parameter.
     */
    private static final String[] paramNames = {"File"};

    /**
     * The list of modes supported by this operation.
     */
    public static final String[] supportedModes = {"rendered"};

    /**
     * Parameter class list.
     */
    private static final Class[] paramClasses = {java.io.File.class};

    /**
     * Constructor.
     */
    public LoadImageDescriptor() {
        super(resources, supportedModes, 0,
                paramNames, paramClasses, null, null);
    }

    /**
     * Loads the image file given as parameter.
     *
     * @param paramBlock The file to load.
     * @param renderHints Optional rendering hints.
     *
     * @return The readable image, or null if it could not be loaded.
     */
    public RenderedImage create(ParameterBlock paramBlock,
            RenderingHints renderHints) {


        File file = (File) paramBlock.getObjectParameter(0);

        // A missing or unreadable file yields null with no status message.
        if (file.exists() && file.canRead()) {


            PlanarImage src = null;
            FileSeekableStream fss = null;
            try {
                fss = new FileSeekableStream(file);

                // Any failure while decoding or converting is treated like an unsupported format
                // and ends with a null image.
                src = JAI.create("stream", fss);
                // get readable image
                src = ImageFiler.getReadableImage(src);
            } catch (Exception ex) {
                src = null;
            }

            // image src should be null if the format is not supported
            if (src == null) {
                try {
                    // fss is null if opening the stream itself failed, and then there is nothing
                    // to close.
                    if (fss != null) {
                        fss.close();
                    }
                } catch (IOException ex) {
                }
                // The stream stays open when loading succeeds, since the returned image may still
                // read from it.
                JMVisionWin.getInstance().setStatusMessage("Unable to load " + file.getName() + ".\nThis image format is not supported");
            }

            return src;
        }

        return null;
    }
}
