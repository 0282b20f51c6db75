/*
 * Replacement of Java Advanced Imaging (JAI) written for this project: only what the project calls.
 */
package javax.media.jai.operator;

import java.awt.RenderingHints;
import java.awt.image.DataBuffer;
import java.awt.image.RenderedImage;
import java.awt.image.renderable.ParameterBlock;
import java.awt.image.renderable.RenderedImageFactory;

import javax.media.jai.LookupTableJAI;

/**
 * "lookup": each sample replaced by the entry of a table of the LookupTableJAI parameter, table b
 * for band b. A one-band source with several tables gives one band per table; a source of several
 * bands with one table has it applied to every band. The result is of bytes.
 */
public class LookupDescriptor implements RenderedImageFactory {

    @Override
    public RenderedImage create(ParameterBlock pb, RenderingHints hints) {
        RenderedImage src = pb.getRenderedSource(0);
        // Byte data only, offset not subtracted; real JAI keeps the table's type and subtracts its
        // offset.
        byte[][] tables = ((LookupTableJAI) pb.getObjectParameter(0)).getByteData();
        int srcBands = src.getSampleModel().getNumBands();
        int bands = srcBands == 1 ? tables.length : srcBands;
        return PointFunctionImage.pixels(OpSupport.layout(hints, src, DataBuffer.TYPE_BYTE, bands), hints,
                (in, out) -> {
                    for (int b = 0; b < bands; b++) {
                        byte[] t = tables[Math.min(b, tables.length - 1)];
                        int v = (int) in[0][Math.min(b, srcBands - 1)];
                        out[b] = t[Math.max(0, Math.min(t.length - 1, v))] & 0xFF;
                    }
                }, src);
    }
}
