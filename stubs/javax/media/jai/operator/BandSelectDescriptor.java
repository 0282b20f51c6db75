/*
 * Replacement of Java Advanced Imaging (JAI) written for this project: only what the project calls.
 */
package javax.media.jai.operator;

import java.awt.RenderingHints;
import java.awt.image.RenderedImage;
import java.awt.image.renderable.ParameterBlock;
import java.awt.image.renderable.RenderedImageFactory;

import javax.media.jai.OperationDescriptorImpl;

/** "bandselect": the source bands listed by the int[] parameter "bandIndices", in that order. */
public class BandSelectDescriptor extends OperationDescriptorImpl implements RenderedImageFactory {

    public BandSelectDescriptor() {
        super(new String[][] {{"GlobalName", "BandSelect"}}, new String[] {"rendered"}, 1,
                new String[] {"bandIndices"}, new Class[] {int[].class}, null, null);
    }

    @Override
    public RenderedImage create(ParameterBlock pb, RenderingHints hints) {
        RenderedImage src = pb.getRenderedSource(0);
        int[] indices = (int[]) pb.getObjectParameter(0);
        return PointFunctionImage.pixels(
                OpSupport.layout(hints, src, src.getSampleModel().getDataType(), indices.length), hints,
                (in, out) -> {
                    for (int b = 0; b < indices.length; b++) {
                        // Indices are not range-checked here, unlike real JAI, which rejects them
                        // at creation.
                        out[b] = in[0][indices[b]];
                    }
                }, src);
    }
}
