/*
 * Replacement of Java Advanced Imaging (JAI) written for this project: only what the project calls.
 */
package javax.media.jai.operator;

import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.image.RenderedImage;
import java.awt.image.renderable.ParameterBlock;
import java.awt.image.renderable.RenderedImageFactory;

import javax.media.jai.Histogram;
import javax.media.jai.OperationDescriptorImpl;
import javax.media.jai.PlanarImage;
import javax.media.jai.ROI;

/**
 * "histogram": the source's pixels, with the property "histogram" holding the {@link Histogram}
 * of the samples at (minX + i * xPeriod, minY + j * yPeriod) inside the ROI (all when it is null).
 * Parameters: ROI, Integer xPeriod, Integer yPeriod, int[] numBins, double[] lowValue,
 * double[] highValue; an array shorter than the number of bands gives its first value to the
 * others. Defaults: whole image, periods 1, 256 bins over [0, 256).
 */
public class HistogramDescriptor extends OperationDescriptorImpl implements RenderedImageFactory {

    public HistogramDescriptor() {
        // Only GlobalName is given; real JAI's resources also hold LocalName, Vendor, Description,
        // DocURL and Version.
        super(new String[][] {{"GlobalName", "Histogram"}}, new String[] {"rendered"}, 1,
                new String[] {"roi", "xPeriod", "yPeriod", "numBins", "lowValue", "highValue"},
                new Class[] {ROI.class, Integer.class, Integer.class, int[].class, double[].class, double[].class},
                new Object[] {null, 1, 1, new int[] {256}, new double[] {0}, new double[] {256}}, null);
    }

    /**
     * Real JAI's descriptor does not render; a separate factory does.
     */
    @Override
    public RenderedImage create(ParameterBlock pb, RenderingHints hints) {
        PlanarImage src = PlanarImage.wrapRenderedImage(pb.getRenderedSource(0));
        ROI roi = (ROI) pb.getObjectParameter(0);
        int xPeriod = pb.getIntParameter(1);
        int yPeriod = pb.getIntParameter(2);
        int bands = src.getNumBands();
        Histogram histogram = new Histogram(OpSupport.perBand((int[]) pb.getObjectParameter(3), bands),
                OpSupport.perBand((double[]) pb.getObjectParameter(4), bands),
                OpSupport.perBand((double[]) pb.getObjectParameter(5), bands));
        Rectangle area = roi == null ? src.getBounds() : roi.getBounds();
        OpSupport.forEachTile(src, area,
                tile -> histogram.countPixels(tile, roi, src.getMinX(), src.getMinY(), xPeriod, yPeriod));
        PlanarImage dst = PointFunctionImage.copy(src, hints, null);
        dst.setProperty("histogram", histogram);
        return dst;
    }
}
