/*
 * Replacement of Java Advanced Imaging (JAI) written for this project: only what the project calls.
 */
package javax.media.jai;

import java.awt.Rectangle;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.awt.image.WritableRaster;
import java.util.Map;

/**
 * An image whose every pixel is computed from the source pixels in a rectangle around it: the
 * pixel itself plus leftPadding pixels on its left, rightPadding on its right, topPadding above and
 * bottomPadding below. The image has the bounds of its layout, else those of the source;
 * {@link #computeRect(Raster[], WritableRaster, Rectangle)} is given the source pixels of the
 * destination rectangle grown by the padding, and those outside the source are filled by the
 * border extender.
 */
public abstract class AreaOpImage extends OpImage {

    protected int leftPadding;
    protected int rightPadding;
    protected int topPadding;
    protected int bottomPadding;
    protected BorderExtender extender;

    /**
     * JAI shrinks the image by the padding when the extender is null; this stub keeps the full
     * bounds.
     */
    public AreaOpImage(RenderedImage source, ImageLayout layout, Map configuration, boolean cobbleSources,
            BorderExtender extender, int leftPadding, int rightPadding, int topPadding, int bottomPadding) {
        super(vectorize(source), layout, configuration, cobbleSources);
        this.extender = extender;
        this.leftPadding = leftPadding;
        this.rightPadding = rightPadding;
        this.topPadding = topPadding;
        this.bottomPadding = bottomPadding;
    }

    /** The destination rectangle grown by the padding. */
    @Override
    public Rectangle mapDestRect(Rectangle destRect, int sourceIndex) {
        return new Rectangle(destRect.x - leftPadding, destRect.y - topPadding,
                destRect.width + leftPadding + rightPadding, destRect.height + topPadding + bottomPadding);
    }

    /** The source pixels of the grown rectangle, those outside the source given by the extender. */
    @Override
    Raster[] getSourceRasters(Rectangle destRect) {
        PlanarImage src = getSourceImage(0);
        Rectangle r = mapDestRect(destRect, 0);
        if (src.getBounds().contains(r)) {
            return new Raster[] {src.getData(r)};
        }
        WritableRaster padded = Raster.createWritableRaster(
                src.getSampleModel().createCompatibleSampleModel(r.width, r.height), r.getLocation());
        extender.extend(padded, src);
        return new Raster[] {padded};
    }
}
