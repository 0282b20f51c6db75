package org.elrito.img.op.morph;

import java.awt.image.RenderedImage;
import java.util.Map;

import javax.media.jai.BorderExtender;
import javax.media.jai.ImageLayout;
import javax.media.jai.KernelJAI;

/**
 * Flat grey dilation: each sample becomes the maximum of the source samples under the non-zero
 * cells of the reflected kernel, its key element on the sample (see {@link FlatGrayOpImage}).
 * Reflecting the kernel makes an erosion followed by this dilation an opening (and the reverse a
 * closing) for kernels that are not symmetric too.
 */
public class DilateGrayOpImage extends FlatGrayOpImage {

    public DilateGrayOpImage(RenderedImage source, BorderExtender extender, Map config, ImageLayout layout,
            KernelJAI kernel) {
        // true selects the reflected kernel and the maximum in FlatGrayOpImage, which also mirrors
        // the padding.
        super(source, extender, config, layout, kernel, true);
    }
}
