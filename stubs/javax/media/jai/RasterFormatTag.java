/*
 * Replacement of Java Advanced Imaging (JAI) written for this project: only what the project calls.
 */
package javax.media.jai;

import java.awt.image.ComponentSampleModel;
import java.awt.image.SampleModel;

/**
 * How a {@link RasterAccessor} gives the pixels of rasters of one sample model: in which data type
 * (the tag id from {@link RasterAccessor#findCompatibleTag}) and whether they can be read in place
 * (component data of that type) or must be copied (packed data, other types).
 */
public final class RasterFormatTag {

    private final int formatTagID;
    private final boolean copy;

    public RasterFormatTag(SampleModel sampleModel, int formatTagID) {
        this.formatTagID = formatTagID;
        // Unlike JAI, whether to copy is judged from the sample model, not from a flag in the id.
        this.copy = !(sampleModel instanceof ComponentSampleModel)
                || sampleModel.getDataType() != getDataType();
    }

    /** The data type the pixels are given in. */
    int getDataType() {
        return formatTagID & RasterAccessor.TAG_DATATYPE_MASK;
    }

    boolean isCopy() {
        return copy;
    }
}
