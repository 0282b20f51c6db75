/*
 * Computes each destination tile of a binary reconstruction from two binary sources. computeRect
 * first narrows the tile to the optional area. It then marks which first-source pixels may be
 * reached and calls growingSize from edge pixels that connect to lines returned for the tiles
 * above, left and above-left and for this tile. Finally it calls growingSize from every marker
 * pixel of the second source. The visited grid, the tile size and the area are inherited fields
 * shared across calls.
 */
package org.elrito.img.op.binary;

import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.image.DataBuffer;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.media.jai.ImageLayout;
import javax.media.jai.RasterAccessor;
import javax.media.jai.RasterFormatTag;

import org.elrito.img.seg.data.Zone;

public class ReconstructByMarkerOpImage extends BinaryFrameworkOpImage {

    /**
     * tileGrid and area come straight from the descriptor's two parameters; a null area makes
     * computeRect work on whole tiles.
     */
    public ReconstructByMarkerOpImage(Vector renderedImages, ImageLayout imageLayout, Map map,
            List tileGrid, Zone area) {
        super(renderedImages, imageLayout, map, tileGrid, (byte)0xFF, area);
        setProperty("tiled framework", true);
    }

    /**
     * Synchronized because visited and the other growing fields are instance state rewritten on
     * every call, so two tiles computed at once would overwrite each other's grid.
     */
    protected synchronized void computeRect(Raster[] sources, WritableRaster dest, Rectangle destRect) {
        boolean instersect = false;
        if (area != null) {
            // Shrinks destRect to its overlap with the area; e.g. a tile at (0,0,256,256) and an
            // area at (200,100,100,50) give (200,100,56,50). A tile that misses the area keeps its
            // full rectangle and the flag stays false.
            Rectangle rect = destRect.intersection(area);
            if (rect.width >= 1 && rect.height >= 1) {
                instersect = true;
                destRect = rect;
            }
        }

        RasterFormatTag[] formatTags = getFormatTags();
        RasterAccessor src = new RasterAccessor(
                sources[0], mapDestRect(destRect, 0), formatTags[0], getSourceImage(0).getColorModel());

        // Both accessors read the rectangle mapped from destRect, so offsets built from (i, j)
        // address matching pixels in the two sources.
        RasterAccessor src2 = new RasterAccessor(
                sources[1], mapDestRect(destRect, 0), formatTags[1], getSourceImage(1).getColorModel());

        RasterAccessor dst = new RasterAccessor(dest, destRect, formatTags[2], getColorModel());

        switch (dst.getDataType()) {
            case DataBuffer.TYPE_BYTE:
                int srcoffset, srcpixStride, srclineStride;
                initializeGrowingProcess(dst);

                // An area is set but this tile misses it: the tile is written back as it stands
                // after initializeGrowingProcess and no growing happens.
                if (area != null && !instersect) {
                    if (dst.isDataCopy()) {
                        dst.copyDataToRaster();
                    }
                    return;
                }

                // A fresh grid for each call; true means the pixel is closed to growing.
                visited = new boolean[dheight][dwidth];

                byte[] srcData = src.getByteDataArray(0);
                srcoffset = src.getBandOffsets()[0];
                srcpixStride = src.getPixelStride();
                srclineStride = src.getScanlineStride();

                // only the object pixels inside the area may be reached
                Shape shape = (area != null) ? area.createShape() : null;
                // A pixel stays open (false) only if its first-source byte is nonzero and, when
                // there is an area, its absolute position (i + destRect.x, j + destRect.y) lies
                // inside the area shape.
                for (int j = 0; j < dheight; j++) {
                    for (int i = 0; i < dwidth; i++) {
                        if ((srcData[srcoffset + j * srclineStride + i * srcpixStride] & 255) > 0 &&
                                (shape == null || shape.contains(i + destRect.x, j + destRect.y))) {
                            visited[j][i] = false;
                        } else {
                            visited[j][i] = true;
                        }
                    }
                }

                // From here srcData and its strides describe the second source, the marker image,
                // which the final loop reads.
                srcData = src2.getByteDataArray(0);
                srcoffset = src2.getBandOffsets()[0];
                srcpixStride = src2.getPixelStride();
                srclineStride = src2.getScanlineStride();

                // Tile indices count from the image's first tile, so the neighbours to the left
                // and above are tilex - 1 and tiley - 1.
                int tilex = XToTileX(destRect.x) - getMinTileX();
                int tiley = YToTileY(destRect.y) - getMinTileY();
                boolean[] line;
                boolean[] topTile;
                // The top-left pixel can also connect through the diagonal tile above-left, whose
                // bottom line is tested at its last position.
                if (!visited[0][0]) {
                    topTile = getBottomLine(tilex - 1, tiley - 1);
                    if (topTile != null && topTile[topTile.length - 1]) {
                        growingSize(0, 0);
                    }
                }

                // Bottom line of the tile above: the two corners use findFirstPointConnection and
                // findLastPointConnection, inner positions use findConnection, and a null line
                // skips this side.
                line = getBottomLine(tilex, tiley - 1);

                if (line != null) {
                    if (!visited[0][0] && findFirstPointConnection(line, 0)) {
                        growingSize(0, 0);
                    }
                    for (int j = 0, i = 1; i < dwidth - 1; i++) {
                        if (!visited[j][i] && findConnection(line, i)) {
                            growingSize(i, j);
                        }
                    }
                    if (!visited[0][dwidth - 1] && findLastPointConnection(line, dwidth - 1)) {
                        growingSize(dwidth - 1, 0);
                    }
                }

                // Same pattern down the first column, indexed by row j, using the right line of
                // the tile to the left.
                line = getRightLine(tilex - 1, tiley);

                if (line != null) {
                    if (!visited[0][0] && findFirstPointConnection(line, 0)) {
                        growingSize(0, 0);
                    }
                    for (int i = 0, j = 1; j < dheight - 1; j++) {
                        if (!visited[j][i] && findConnection(line, j)) {
                            growingSize(i, j);
                        }
                    }
                    if (!visited[dheight - 1][0] && findLastPointConnection(line, dheight - 1)) {
                        growingSize(0, dheight - 1);
                    }
                }

                // This tile's own bottom and right lines are matched position by position, seeding
                // the last row and the last column directly.
                line = getBottomLine(tilex, tiley);
                if (line != null) {
                    for (int j = dheight - 1, i = 0; i < dwidth; i++) {
                        if (!visited[j][i] && line[i]) {
                            growingSize(i, j);
                        }
                    }
                }

                line = getRightLine(tilex, tiley);
                if (line != null) {
                    for (int i = dwidth - 1, j = 0; j < dheight; j++) {
                        if (!visited[j][i] && line[j]) {
                            growingSize(i, j);
                        }
                    }
                }

                // grow from every marker pixel
                for (int j = 0; j < dheight; j++) {
                    for (int i = 0; i < dwidth; i++) {
                        // Marker pixels outside the area shape are ignored, using the same test
                        // applied to the first source.
                        if ((srcData[srcoffset + j * srclineStride + i * srcpixStride] & 255) > 0 &&
                                (shape == null || shape.contains(i + destRect.x, j + destRect.y))) {
                            growingSize(i, j);
                        }
                    }
                }

                // When the accessor worked on a copy, values are clamped and written back into
                // dest.
                if (dst.isDataCopy()) {
                    dst.clampDataArrays();
                    dst.copyDataToRaster();
                }
                break;
            default:
                throw new IllegalArgumentException("Unsupported DataBuffer type.");
        }
    }
}
