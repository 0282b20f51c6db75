package org.elrito.img.op.morph;

import java.awt.image.RenderedImage;
import java.util.Map;

import javax.media.jai.BorderExtender;
import javax.media.jai.ImageLayout;
import javax.media.jai.KernelJAI;

/**
 * Flat grey erosion: each sample becomes the minimum of the source samples under the non-zero
 * cells of the kernel, its key element on the sample (see {@link FlatGrayOpImage}).
 */
public class ErodeGrayOpImage extends FlatGrayOpImage {

    public ErodeGrayOpImage(RenderedImage source, BorderExtender extender, Map config, ImageLayout layout,
            KernelJAI kernel) {
        // false keeps the kernel as given and takes the minimum, with padding on each side of the
        // key element.
        super(source, extender, config, layout, kernel, false);
    }
}
