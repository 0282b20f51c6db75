/*
 * Computes a distance map for a tile of a byte image, in which each non-black pixel gets its
 * approximate distance in pixels to the nearest black pixel, clamped to 255. computeRect clips the
 * tile to the optional Zone and loads the source into a short buffer at 41 per orthogonal step. It
 * also fetches the boundary lines stored for neighbouring tiles into topLine, leftLine and
 * cornerPoint3. makeEDM then sweeps forward and backward, each non-zero pixel taking the least of
 * its 20 weighted 5x5 neighbours through setValue or, near the border, setEdgeValue, and the
 * buffer is rounded back to pixels.
 */
package org.elrito.img.op.binary;

import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.image.DataBuffer;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.awt.image.WritableRaster;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.media.jai.ImageLayout;
import javax.media.jai.RasterAccessor;
import javax.media.jai.RasterFormatTag;

import org.elrito.img.seg.data.Zone;

public class DistanceOpImage extends ByteFrameworkOpImage
{
    /**
     * Weights of the 20 neighbours, in the order of filterPosY, filterPosX and the offsets built
     * in makeEDM: 41 for an orthogonal step, 58 for a diagonal, 82 for two steps in a line and 92
     * for a knight's move. The 5x5 corners are not used.
     */
    public static final int[] filterVal = new int[]{23 * 4, 41 * 2, 23 * 4, 23 * 4, 23 * 4, 41 * 2, 41 * 2, 23 * 4, 23 * 4, 23 * 4, 41 * 2, 23 * 4,
                                    29 * 2, 41, 29 * 2, 41, 41, 29 * 2, 41, 29 * 2};

    public static final int[] filterPosY = new int[]{-2, -2, -2, -1, -1, 0, 0, 1, 1, 2, 2, 2, -1, -1, -1, 0, 0, 1, 1, 1};

    public static final int[] filterPosX = new int[]{-1, 0, 1, -2, 2, -2, 2, -2, 2, -1, 0, 1, -1, 0, 1, -1, 1, -1, 0, 1};

    // output value for edm
    public static final byte BLACK = (byte) 0;

    /**
     * Start value of non-black pixels, 255 steps of 41; a pixel that no seed reaches comes out as
     * 255 after rounding and clamping.
     */
    public static final short WHITE = (short) (255 * 41);

    /**
     * Bottom row of the tile above, read by setEdgeValue for neighbours on row -1; null when none
     * is stored.
     */
    private byte[] topLine = null;

    /**
     * Right column of the tile to the left, read for neighbours on column -1.
     */
    private byte[] leftLine = null;

    /**
     * Last byte of the upper-left tile's bottom line, converted to the 41 scale; setEdgeValue uses
     * it for the (-1,-1) neighbour.
     */
    private int cornerPoint3 = 0;

    /**
     * Constructs a DistanceOpImage from a RenderedImage source, a parameter repository.
     *
     * @param source an RenderedImage.
     * @param config an ImageLayout,
     */
    public DistanceOpImage(RenderedImage source, ImageLayout config, Map configuration, List tileFramework,
                    Zone area)
    {
        super(source, config, configuration, tileFramework, area);
        setProperty("tiled framework", true);
    }

    /**
     * Synchronized because topLine, leftLine and cornerPoint3 are instance fields set here and
     * read by makeEDM for the tile in progress, so calls on one image run one at a time.
     */
    protected synchronized void computeRect(Raster[] sources, WritableRaster dest, Rectangle destRect)
    {
        boolean instersect = false;
        // With a Zone the rectangle is narrowed to its overlap with the zone. A tile that misses
        // the zone keeps instersect false and only has its initialized data written back.
        if(area != null)
        {
            Rectangle rect = destRect.intersection(area);
            if(rect.width < 1 || rect.height < 1)
            {
                instersect = false;
            } else
            {
                instersect = true;
                destRect = rect;
            }
        }
        RasterFormatTag[] formatTags = getFormatTags();
        RasterAccessor src = new RasterAccessor(sources[0], mapDestRect(destRect, 0), formatTags[0],
                    getSourceImage(0).getColorModel());

        RasterAccessor dst = new RasterAccessor(dest, destRect, formatTags[1], getColorModel());

        switch(dst.getDataType())
        {
            case DataBuffer.TYPE_BYTE:
                // The superclass fields dwidth, dheight, dstData, offset, pixStride and lineStride
                // are read only after this call.
                initializeGrowingProcess(dst);
                if(area == null || instersect == true)
                {
                    byte[] srcData = src.getByteDataArrays()[0];
                    int srcoffset = src.getBandOffsets()[0];
                    int srcpixStride = src.getPixelStride();
                    int srclineStride = src.getScanlineStride();

                    short[] shorts = new short[dwidth * dheight];
                    Shape shape = area != null ? area.createShape() : null;
                    // Inside a Zone, only black pixels within its shape become seeds at 0, and all
                    // others start at WHITE, black pixels outside the shape included. Without a
                    // Zone the new array is already 0, so only non-black pixels are set.
                    if(shape != null)
                    {
                        Arrays.fill(shorts, WHITE);
                        for(int j = 0; j < dheight; j++)
                        {
                            for(int i = 0; i < dwidth; i++)
                            {
                                if(srcData[srcoffset + i * srcpixStride + j * srclineStride] == BLACK)
                                {
                                    if(shape.contains(i + destRect.x, j + destRect.y))
                                    {
                                        shorts[j * dwidth + i] = 0;
                                    }
                                }
                            }
                        }
                    } else
                    {
                        for(int j = 0; j < dheight; j++)
                        {
                            for(int i = 0; i < dwidth; i++)
                            {
                                if(srcData[srcoffset + i * srcpixStride + j * srclineStride] != BLACK)
                                {
                                    shorts[j * dwidth + i] = WHITE;
                                }
                            }
                        }
                    }
                    // Tile indices are relative to the first tile, so tiles on the top or left
                    // edge look up neighbours at index -1.
                    int tilex = XToTileX(destRect.x) - getMinTileX(), tiley = YToTileY(destRect.y) - getMinTileY();

                    topLine = (byte[]) getBottomLine(tilex - 1, tiley - 1);
                    if(topLine != null)
                    {
                        cornerPoint3 = transformToShort(topLine[topLine.length - 1]);
                    }
                    topLine = (byte[]) getBottomLine(tilex, tiley - 1);

                    leftLine = (byte[]) getRightLine(tilex - 1, tiley);
                    // Lines stored under this tile's own indices are read too. When present they
                    // replace the last column or row, and the sweep stops one short of them so
                    // those values stay fixed.
                    byte[] rightLine = (byte[]) getRightLine(tilex, tiley);

                    byte[] bottomLine = (byte[]) getBottomLine(tilex, tiley);
                    int scanx, scany;
                    if(bottomLine != null)
                    {
                        scany = dheight - 2;
                        int j = dheight - 1;
                        for(int i = 0; i < dwidth; i++)
                        {
                            shorts[j * dwidth + i] = transformToShort(bottomLine[i]);
                        }
                    } else
                    {
                        scany = dheight - 1;
                    }
                    if(rightLine != null)
                    {
                        scanx = dwidth - 2;
                        int i = dwidth - 1;
                        for(int j = 0; j < dheight; j++)
                        {
                            shorts[j * dwidth + i] = transformToShort(rightLine[j]);
                        }
                    } else
                    {
                        scanx = dwidth - 1;
                    }
                    makeEDM(shorts, scanx, scany);

                    for(int j = 0; j < dheight; j++)
                    {
                        for(int i = 0; i < dwidth; i++)
                        {
                            // Pixels outside the Zone shape are not written and keep what the
                            // destination held.
                            if(shape == null || shape.contains(i + destRect.x, j + destRect.y))
                            {
                                int v = shorts[j * dwidth + i];
                                // Rounds to whole pixels by (v + 20) / 41: a diagonal 58 gives 78
                                // / 41 = 1 and a knight's move 92 gives 2. Values over 255 are
                                // clamped.
                                v = (v == 0) ? 0 : (v + 20) / 41;
                                dstData[offset + i * pixStride + j * lineStride] = (v > 255) ? (byte) 255 : (byte) v;
                            }
                        }
                    }
                } else
                {
                    // tile outside the area: only the initialized data is written back
                    if(dst.isDataCopy())
                    {
                        dst.copyDataToRaster();
                    }
                    return;
                }
                if(dst.isDataCopy())
                {
                    dst.clampDataArrays();
                    dst.copyDataToRaster();
                }
                return;

            default:
                throw new IllegalArgumentException("Unsupported DataBuffer type.");
        }
    }

    /**
     * Runs two in-place sweeps over columns 0..scanx and rows 0..scany, top-left to bottom-right
     * and then back, so distances spread from seeds on every side. Black pixels (0) are skipped
     * and stay seeds. Only pixels with two full neighbours on each side, x in 2..xmax and y in
     * 2..ymax, use the raw offsets; the rest go to setEdgeValue.
     */
    private void makeEDM(short[] image16, int scanx, int scany)
    {
        final int xmax = dwidth - 3;
        final int ymax = dheight - 3;
        final int twoRow = dwidth << 1;
        for(int y = 0; y <= scany; y++)
        {
            for(int x = 0; x <= scanx; x++)
            {
                int offset = x + y * dwidth;
                if(image16[offset] > 0)
                {

                    int[] filterPos = new int[]{offset - twoRow - 1, offset - twoRow, offset - twoRow + 1,
                                                offset - dwidth - 2, offset - dwidth + 2, offset - 2, offset + 2,
                                                offset + dwidth - 2, offset + dwidth + 2, offset + twoRow - 1,
                                                offset + twoRow, offset + twoRow + 1, offset - dwidth - 1,
                                                offset - dwidth, offset - dwidth + 1, offset - 1, offset + 1,
                                                offset + dwidth - 1, offset + dwidth, offset + dwidth + 1};

                    if(x >= 2 && x <= xmax && y >= 2 && y <= ymax)
                    {
                        setValue(offset, image16, filterPos);
                    } else
                    {
                        setEdgeValue(offset, image16, x, y, filterPos);

                    }
                }
            }
        }

        for(int y = scany; y >= 0; y--)
        {
            for(int x = scanx; x >= 0; x--)
            {
                int offset = x + y * dwidth;
                if(image16[offset] > 0)
                {

                    int[] filterPos = new int[]{offset - twoRow - 1, offset - twoRow, offset - twoRow + 1,
                                                offset - dwidth - 2, offset - dwidth + 2, offset - 2, offset + 2,
                                                offset + dwidth - 2, offset + dwidth + 2, offset + twoRow - 1,
                                                offset + twoRow, offset + twoRow + 1, offset - dwidth - 1,
                                                offset - dwidth, offset - dwidth + 1, offset - 1, offset + 1,
                                                offset + dwidth - 1, offset + dwidth, offset + dwidth + 1};

                    if(x >= 2 && x <= xmax && y >= 2 && y <= ymax)
                    {
                        setValue(offset, image16, filterPos);
                    } else
                    {
                        setEdgeValue(offset, image16, x, y, filterPos);

                    }
                }
            }
        }

    }

    /**
     * Takes the least neighbour value plus weight over the 20 neighbours; the pixel's own value is
     * not a candidate. 41 is the lowest possible result, since values are at least 0 and weights
     * at least 41, so the loop stops there.
     */
    private void setValue(int offset, short[] image16, int[] filterPos)
    {
        int min = 32767;
        int v;
        for(int i = 0; i < 20; i++)
        {
            v = image16[filterPos[i]] + filterVal[i];
            if(v < min)
            {
                min = v;
                if(v == 41)
                {

                    break;
                }
            }
        }
        image16[offset] = (short) min;
    }

    /**
     * Turns a stored 0..255 byte back into the 41 scale. Subtracting 20 lets the output rounding
     * (v + 20) / 41 return the same byte: for example 3 becomes 103, and (103 + 20) / 41 = 3.
     */
    private short transformToShort(byte val)
    {
        return (val == 0) ? (short) 0 : (short) ((val & 0xFF) * 41 - 20);
    }

    /**
     * Works like setValue, but every neighbour is checked against the tile. A neighbour past the
     * bottom or right edge, or two rows or columns before the top or left, takes the pixel's own
     * value. Row -1 reads topLine and column -1 reads leftLine when stored, and (-1,-1) reads
     * cornerPoint3 when both are. At (0,0) with topLine[0] = 1, the neighbour above gives 21 + 41
     * = 62, which outputs as 2.
     */
    private void setEdgeValue(int offset, short[] image16, int x, int y, int[] filterPos)
    {
        int min = 32767;
        for(int i = 0; i < 20; i++)
        {
            final int xp = x + filterPosX[i], yp = y + filterPosY[i];
            int v;
            if(yp >= dheight || xp >= dwidth)
            {
                v = image16[offset];
            } else if(xp >= 0 && yp >= 0)
            {
                v = image16[filterPos[i]];
            } else if(yp < 0 && topLine != null)
            {
                if(xp < 0 && leftLine != null)
                {
                    v = (yp == -1 && xp == -1) ? cornerPoint3 : image16[offset];
                } else if(xp >= 0 && yp == -1)
                {

                    v = topLine[xp] & 0xFF;
                    v = (v == 0) ? 0 : ((v) * 41 - 20);

                } else
                {
                    v = image16[offset];
                }
            } else if(xp == -1 && leftLine != null && yp >= 0)
            {
                v = (leftLine[yp] & 0xFF);
                v = (v == 0) ? 0 : ((v) * 41 - 20);
            } else
            {
                v = image16[offset];
            }
            v += filterVal[i];
            if(v < min)
            {
                min = v;
                if(v == 41)
                {
                    break;
                }
            }
        }
        image16[offset] = (short) min;
    }
}
