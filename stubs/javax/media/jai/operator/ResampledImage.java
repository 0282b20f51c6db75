/*
 * Replacement of Java Advanced Imaging (JAI) written for this project: only what the project calls.
 */
package javax.media.jai.operator;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Rectangle2D;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.awt.image.WritableRaster;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.media.jai.Interpolation;
import javax.media.jai.InterpolationNearest;
import javax.media.jai.OpImage;
import javax.media.jai.PlanarImage;

/**
 * The image of a geometric operation: the centre of each destination pixel is mapped to a
 * position in the source, whose value is interpolated from the source pixels around it (the
 * source's edge pixels standing for those past its edges). Pixels that map outside the source are
 * 0. The tile grid and sample model are those of the source unless the layout hint sets them;
 * tiles are made with the sample model, and read the source's tiles without copying them.
 */
final class ResampledImage extends OpImage {

    /** Replaces a destination position {x, y} by the source position it comes from. */
    interface Mapping {
        void toSource(double[] pt);
    }

    private final Mapping mapping;
    private final Interpolation interp;

    ResampledImage(RenderedImage source, Map hints, Rectangle bounds, Interpolation interp, Mapping mapping) {
        super(new Vector<Object>(List.of(source)), OpSupport.layout(hints).setMinX(bounds.x).setMinY(bounds.y)
                .setWidth(bounds.width).setHeight(bounds.height), hints, true);
        this.mapping = mapping;
        this.interp = interp != null ? interp : new InterpolationNearest();
    }

    /**
     * The source moved by an affine transform (source to destination positions); the bounds are
     * those of the moved source, rounded.
     */
    static ResampledImage affine(RenderedImage source, Map hints, AffineTransform forward, Interpolation interp) {
        AffineTransform inverse;
        try {
            inverse = forward.createInverse();
        } catch (NoninvertibleTransformException e) {
            throw new IllegalArgumentException("The transform cannot be inverted", e);
        }
        Rectangle2D b = forward.createTransformedShape(
                new Rectangle(source.getMinX(), source.getMinY(), source.getWidth(), source.getHeight())).getBounds2D();
        int x0 = (int) Math.round(b.getMinX());
        int y0 = (int) Math.round(b.getMinY());
        Rectangle bounds = new Rectangle(x0, y0, (int) Math.round(b.getMaxX()) - x0,
                (int) Math.round(b.getMaxY()) - y0);
        return new ResampledImage(source, hints, bounds, interp, pt -> inverse.transform(pt, 0, pt, 0, 1));
    }

    /** Nearest takes the pixel the position falls in; the others interpolate between pixel centres. */
    private double centreShift() {
        return interp.getWidth() == 1 && interp.getHeight() == 1 ? 0 : 0.5;
    }

    /** The source pixels the pixels of destRect are interpolated from. */
    @Override
    public Rectangle mapDestRect(Rectangle destRect, int sourceIndex) {
        double x0 = Double.MAX_VALUE, y0 = Double.MAX_VALUE, x1 = -Double.MAX_VALUE, y1 = -Double.MAX_VALUE;
        double[] pt = new double[2];
        for (int y = destRect.y; y < destRect.y + destRect.height; y++) {
            for (int x = destRect.x; x < destRect.x + destRect.width; x++) {
                pt[0] = x + 0.5;
                pt[1] = y + 0.5;
                mapping.toSource(pt);
                x0 = Math.min(x0, pt[0]);
                x1 = Math.max(x1, pt[0]);
                y0 = Math.min(y0, pt[1]);
                y1 = Math.max(y1, pt[1]);
            }
        }
        int ix = (int) Math.floor(x0 - centreShift()) - interp.getLeftPadding();
        int iy = (int) Math.floor(y0 - centreShift()) - interp.getTopPadding();
        return new Rectangle(ix, iy, (int) Math.floor(x1 - centreShift()) - interp.getLeftPadding() - ix
                + interp.getWidth(), (int) Math.floor(y1 - centreShift()) - interp.getTopPadding() - iy
                + interp.getHeight());
    }

    @Override
    public Raster computeTile(int tx, int ty) {
        WritableRaster dest = Raster.createWritableRaster(sampleModel, new Point(tileXToX(tx), tileYToY(ty)));
        Rectangle r = getTileRect(tx, ty);
        TileReader src = new TileReader(getSourceImage(0));
        Rectangle sb = src.image.getBounds();
        int bands = dest.getNumBands();
        int w = interp.getWidth();
        int h = interp.getHeight();
        double shift = centreShift();
        double[][] window = new double[h][w];
        double[] row = new double[r.width * bands];
        double[] pt = new double[2];
        for (int y = r.y; y < r.y + r.height; y++) {
            for (int x = 0; x < r.width; x++) {
                pt[0] = r.x + x + 0.5;
                pt[1] = y + 0.5;
                mapping.toSource(pt);
                if (!(pt[0] >= sb.x && pt[0] < sb.x + sb.width && pt[1] >= sb.y && pt[1] < sb.y + sb.height)) {
                    for (int b = 0; b < bands; b++) {
                        row[x * bands + b] = 0;
                    }
                    continue;
                }
                double sx = pt[0] - shift;
                double sy = pt[1] - shift;
                int ix = (int) Math.floor(sx) - interp.getLeftPadding();
                int iy = (int) Math.floor(sy) - interp.getTopPadding();
                float fx = (float) (sx - Math.floor(sx));
                float fy = (float) (sy - Math.floor(sy));
                for (int b = 0; b < bands; b++) {
                    if (w == 1 && h == 1) {
                        row[x * bands + b] = src.sample(Math.max(sb.x, Math.min(sb.x + sb.width - 1, ix)),
                                Math.max(sb.y, Math.min(sb.y + sb.height - 1, iy)), b);
                        continue;
                    }
                    for (int j = 0; j < h; j++) {
                        int yy = Math.max(sb.y, Math.min(sb.y + sb.height - 1, iy + j));
                        for (int i = 0; i < w; i++) {
                            window[j][i] = src.sample(Math.max(sb.x, Math.min(sb.x + sb.width - 1, ix + i)), yy, b);
                        }
                    }
                    row[x * bands + b] = interp.interpolate(window, fx, fy);
                }
            }
            OpSupport.store(dest, r.x, y, r.width, 1, -1, row);
        }
        return dest;
    }

    /** Reads samples from the tiles of an image, keeping the last tile used. */
    private static final class TileReader {
        final PlanarImage image;
        private Raster tile;
        private int x0, y0, x1, y1;

        TileReader(PlanarImage image) {
            this.image = image;
        }

        double sample(int x, int y, int b) {
            if (tile == null || x < x0 || x >= x1 || y < y0 || y >= y1) {
                tile = image.getTile(image.XToTileX(x), image.YToTileY(y));
                x0 = tile.getMinX();
                y0 = tile.getMinY();
                x1 = x0 + tile.getWidth();
                y1 = y0 + tile.getHeight();
            }
            return tile.getSampleDouble(x, y, b);
        }
    }
}
