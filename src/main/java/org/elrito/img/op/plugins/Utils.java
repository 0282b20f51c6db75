package org.elrito.img.op.plugins;

import java.io.File;

import javax.media.jai.PlanarImage;
import javax.media.jai.ROIShape;

import org.elrito.ImageFiler;
import org.elrito.img.op.factory.BinaryOp;
import org.elrito.tools.ConvertToOneChannel;
import org.elrito.tools.JmvThread;

/**
 * static methods used by compatible plugged operator
 *
 */
public class Utils {

    /**
     * write the image in PNG format
     */
    public static void write_PNG(File file, PlanarImage img) {
        ImageFiler.writePNG(file, img);
    }

    /**
     * write the image in TIFF format
     */
    public static void write_TIFF(File file, PlanarImage img) {
        ImageFiler.writeTIFF(file, img);
    }

    /**
     * write the image in "Tiled" TIFF format
     */
    public static void write_Tiled_TIFF(File file, PlanarImage img) {
        // The boolean flags passed to the writer are fixed here and cannot be changed by callers.
        ImageFiler.writeOptimizedTIFF(file, img, false, true);
    }

    /**
     * return counts of the pixels in the binary image under the roi area.
     *
     * @param binaryImage input image of the operator
     * @param area area to check in image
     * @param thread thread used for the process
     *
     * @return table of the pixel counts
     */
    public static long[] getPixelsNumberInBinaryImage(PlanarImage binaryImage, ROIShape area, JmvThread thread) {
        // Returns the counts array computed by the binary operator, restricted to the ROI area.
        return BinaryOp.getBinaryImagePixelsNumber(binaryImage, area, thread);
    }

    /**
     * return a binary image from a gray image binarize where at ones the value
     * is in the interval 'low' to 'high'
     */
    public static PlanarImage binarize(PlanarImage image, int low, int high) {
        // Multi-band input is first reduced to gray, because binarization works only on one band.
        // The low and high bounds are passed through as given.
        if (image.getSampleModel().getNumBands() > 1) {
            image = ConvertToOneChannel.convertToGray(image);
        }
        return BinaryOp.binarizeOneBandImage(image, low, high);
    }
}
