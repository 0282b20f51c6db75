package org.elrito.img.op.seg;

import java.awt.RenderingHints;
import java.awt.image.RenderedImage;
import java.awt.image.renderable.ParameterBlock;
import java.awt.image.renderable.RenderedImageFactory;

import javax.media.jai.BorderExtender;
import javax.media.jai.ImageLayout;
import javax.media.jai.JAI;
import javax.media.jai.OperationDescriptorImpl;

/**
 * Registers the "Kuwahara" operation with one source and a FilterSize parameter, defaulting to 5.
 */
public class KuwaharaDescriptor
        extends OperationDescriptorImpl
        implements RenderedImageFactory {
    
    /**
     * The resource strings that provide the general documentation
     * and specify the parameter list for this operation.
     */
    private static final String[][] resources = {
        {"GlobalName",  "Kuwahara"},
        {"LocalName",   "Kuwahara"},
        {"Vendor",      "org.elrito.img.op.seg"},
        {"Description", "Computes the Kuwahara filter (non-linear)."},
        {"Version",     "1.0"}
    };

    public final static String[] supportedModes = { "rendered" };

    /**
     * Parameter name for the first parameter.
     */
    private static final String[] paramNames = { "FilterSize"};

    /**
     * Parameter class for the first parameter.
     */
    private static final Class[] paramClasses =
        { java.lang.Integer.class};

    /**
     * Parameter default value for the first parameter.
     */
    private static final Object[] paramDefaults =
        { new Integer(5)};
    
    /**
     * Constructor.
     */
    public KuwaharaDescriptor() {
        // The 1 is the number of sources this operation requires.
        super(resources, supportedModes, 1,
                paramNames, paramClasses,
                paramDefaults, null);
    }
    
    /**
     * Creates a <code>KuwaharaOpImage</code> to perform nonlinear 
     * Kuwahara filtering on a source image.
     *
     * @param parameterblock The source image and the filter size.
     * @param renderinghints Optional rendering hints.
     *
     * @return An <code>KuwaharaOpImage</code>.
     */
    public RenderedImage create(ParameterBlock parameterblock,
                                RenderingHints renderinghints) {

        // Validate sources.
        if (!validateSources(parameterblock)) {
            return null;
        }

        // The hints are read without a null check, so callers must pass a non-null RenderingHints.
        BorderExtender borderextender =
            (BorderExtender)renderinghints.get(JAI.KEY_BORDER_EXTENDER);
        if (borderextender == null) {
            // Without a border extender in the hints, a copy border extender is used.
            borderextender =
                BorderExtender.createInstance(BorderExtender.BORDER_COPY);
        }

        RenderedImage source = parameterblock.getRenderedSource(0);
               

        // Get the image layout from the source image.
        return new KuwaharaOpImage(source,
                                    borderextender,
                                    renderinghints,
                                    new ImageLayout(source),
                                    parameterblock.getIntParameter(0));
    }

    /**
     * Validates the source.
     */
    public boolean validateSources(ParameterBlock parameterblock) {

        // Get sources.
        RenderedImage img = parameterblock.getRenderedSource(0); 
        
        // check if the source is OK
        return (img != null);
    }    
}
