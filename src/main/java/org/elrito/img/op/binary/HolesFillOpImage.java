/*
 * Fills holes in the blobs of a binary tile. computeRect sets every output pixel to 255, clips the
 * tile to the optional Zone, and builds a visited grid in which only zero-valued source pixels
 * inside the zone are open. It then calls growingSize from seed pixels on the four tile edges and
 * from the chain points in areaChainList. Where a neighbouring tile's boundary line is stored,
 * edge seeds are limited to points that line marks true. The visited grid, the output array and
 * the tile geometry are superclass fields that growingSize works on.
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

import org.elrito.img.op.seg.ChainPoint;
import org.elrito.img.seg.data.Zone;

public class HolesFillOpImage extends BinaryFrameworkOpImage
{

    /**
     * Constructs a HolesFillOpImage from a RenderedImage source, a parameter repository.
     *
     * @param source an RenderedImage.
     * @param config an ImageLayout,
     */
    public HolesFillOpImage(RenderedImage source, ImageLayout config, Map configuration, List tileFramework, Zone area)
    {
        super(source, config, configuration, tileFramework, (byte) 0, area);
        setHeightConnectivity(false);
        setProperty("tiled framework", true);
    }

    /**
     * Synchronized because visited is an instance field replaced for each tile, so calls on one
     * image run one at a time.
     */
    protected synchronized void computeRect(Raster[] sources, WritableRaster dest, Rectangle destRect)
    {
        boolean instersect = false;
        // A tile that misses the Zone keeps instersect false and only has its initialized
        // destination written back; one that meets the Zone is narrowed to the overlap.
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
        RasterAccessor src = new RasterAccessor(sources[0], mapDestRect(destRect, 0), formatTags[0], getSourceImage(0).getColorModel());

        RasterAccessor dst = new RasterAccessor(dest, destRect, formatTags[1], getColorModel());
        switch(dst.getDataType())
        {
            case DataBuffer.TYPE_BYTE:
                initializeGrowingProcess(dst);
                if(area == null || instersect == true)
                {
                    // A fresh grid per tile, indexed [row][column] in tile-local coordinates. true
                    // marks non-zero source pixels and out-of-zone pixels, and the line-based
                    // seeding below starts only from false ones.
                    visited = new boolean[dheight][dwidth];
                    byte[] srcData = src.getByteDataArrays()[0];
                    int srcoffset = src.getBandOffsets()[0];
                    int srcpixStride = src.getPixelStride();
                    int srclineStride = src.getScanlineStride();
                    // Every pixel in the rectangle starts at 255; after this it changes only
                    // through the 0 written for out-of-zone pixels and through growingSize.
                    Arrays.fill(dstData, (byte) 255);
                    if(area != null)
                    {
                        Shape shape = area.createShape();
                        for(int j = 0; j < dheight; j++)
                        {
                            for(int i = 0; i < dwidth; i++)
                            {
                                if(shape.contains(i + destRect.x, j + destRect.y) == true)
                                {
                                    if((srcData[srcoffset + j * srclineStride + i * srcpixStride] & 0xFF) == 0)
                                    {
                                        visited[j][i] = false;
                                    } else
                                    {
                                        visited[j][i] = true;
                                    }
                                } else
                                {
                                    // Out-of-zone pixels end as 0 and are marked visited like
                                    // foreground.
                                    dstData[offset + j * lineStride + i * pixStride] = 0;
                                    visited[j][i] = true;
                                }
                            }
                        }
                    } else
                    {
                        for(int j = 0; j < dheight; j++)
                        {
                            for(int i = 0; i < dwidth; i++)
                            {

                                if((srcData[srcoffset + j * srclineStride + i * srcpixStride] & 0xFF) == 0)
                                {
                                    visited[j][i] = false;
                                } else
                                {
                                    visited[j][i] = true;
                                }
                            }
                        }
                    }
                    // Tile indices are relative to the first tile, so the first row or column of
                    // tiles looks up neighbours at -1.
                    int tilex = XToTileX(destRect.x) - getMinTileX(), tiley = YToTileY(destRect.y) - getMinTileY();

                    boolean[] line;
                    // The background is 4-connected, so only the pixel right across each tile
                    // edge is joined, never a diagonal one.
                    line = (boolean[]) getBottomLine(tilex, tiley - 1);
                    // With the upper tile's bottom line, a top-row pixel is seeded only if it is
                    // still unvisited and the line holds true at its column. The corners are
                    // tested apart from the middle run of columns 1 to dwidth - 2.
                    if(line != null)
                    {
                        if(visited[0][0] == false)
                        {
                            if(line[0])
                            {
                                growingSize(0, 0);
                            }
                        }
                        for(int j = 0, i = 1; i < dwidth - 1; i++)
                        {
                            if(!visited[j][i] && line[i])
                            {
                                growingSize(i, j);
                            }
                        }

                        if(visited[0][dwidth - 1] == false)
                        {
                            if(line[dwidth - 1])
                            {
                                growingSize(dwidth - 1, 0);
                            }
                        }
                    } else
                    {
                        // With no line from above, every top-row pixel is passed to growingSize,
                        // with no check on visited.
                        for(int j = 0, i = 0; i < dwidth; i++)
                        {
                            growingSize(i, j);
                        }
                    }
                    // The same rule applies to the left column, using the right column of the tile
                    // to the left.
                    line = (boolean[]) getRightLine(tilex - 1, tiley);
                    if(line != null)
                    {
                        if(visited[0][0] == false)
                        {
                            if(line[0])
                            {
                                growingSize(0, 0);
                            }
                        }
                        for(int i = 0, j = 1; j < dheight - 1; j++)
                        {
                            if(!visited[j][i] && line[j])
                            {
                                growingSize(i, j);
                            }
                        }
                        if(visited[dheight - 1][0] == false)
                        {
                            if(line[dheight - 1])
                            {
                                growingSize(0, dheight - 1);
                            }
                        }
                    } else
                    {
                        for(int i = 0, j = 0; j < dheight; j++)
                        {
                            growingSize(i, j);
                        }
                    }

                    // Lines stored under this tile's own indices govern the bottom row and the
                    // right column; without one, the whole row or column is passed to growingSize.
                    line = (boolean[]) getBottomLine(tilex, tiley);
                    if(line != null)
                    {
                        for(int j = dheight - 1, i = 0; i < dwidth; i++)
                        {
                            if(!visited[j][i] && line[i])
                            {
                                growingSize(i, j);
                            }
                        }
                    } else
                    {
                        for(int j = dheight - 1, i = 0; i < dwidth; i++)
                        {
                            growingSize(i, j);
                        }
                    }

                    line = (boolean[]) getRightLine(tilex, tiley);
                    if(line != null)
                    {
                        for(int i = dwidth - 1, j = 0; j < dheight; j++)
                        {
                            if(!visited[j][i] && line[j])
                            {
                                growingSize(i, j);
                            }
                        }
                    } else
                    {
                        for(int i = dwidth - 1, j = 0; j < dheight; j++)
                        {
                            growingSize(i, j);
                        }
                    }
                    // Chain points are in image coordinates. Only those inside the clipped
                    // rectangle are shifted to tile-local coordinates and seeded.
                    if(areaChainList != null)
                    {
                        for(int i = 0; i < areaChainList.size(); i++)
                        {
                            ChainPoint pt = (ChainPoint) areaChainList.get(i);
                            if(destRect.contains(pt.x, pt.y))
                            {
                                growingSize(pt.x - destRect.x, pt.y - destRect.y);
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
                // When the accessor worked on a copy of the raster, the result is clamped and then
                // written back.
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

}
