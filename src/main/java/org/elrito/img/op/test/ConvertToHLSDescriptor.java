/*
 * Describes a one-source, rendered-mode image operation that turns a three-band sRGB image into a
 * single channel of hue, saturation or lightness, chosen by one String parameter that defaults to
 * "H". Acting as its own RenderedImageFactory, it checks the source in create and builds a
 * ConvertToHLSOpImage from the source, the rendering hints and any layout carried in those hints.
 */
package org.elrito.img.op.test;

import java.awt.RenderingHints;
import java.awt.image.RenderedImage;
import java.awt.image.renderable.ParameterBlock;
import java.awt.image.renderable.RenderedImageFactory;

import javax.media.jai.ImageLayout;
import javax.media.jai.JAI;
import javax.media.jai.OperationDescriptorImpl;

public class ConvertToHLSDescriptor extends OperationDescriptorImpl implements RenderedImageFactory{

    private static final String[][] resources = {
        {"GlobalName",  "ConvertToHLS"},
        {"LocalName",   "ConvertToHLS"},
        {"Vendor",      "com.mycompany"},
        {"Description", "Convert to HLS image"},
        {"DocURL",      ""},
        {"Version",     "1.0"},
        {"arg0Desc",    "channel"}
        } ;

    private static final String[] paramNames = {
        "channel",
        } ;

    private static final Class[] paramClasses =  {
        java.lang.String.class
    } ;

    private static final Object[] paramDefaults = {
        new String("H")
    } ;

    private static final String[] supportedModes = {
            "rendered"
    };

    public ConvertToHLSDescriptor(){
        // The 1 is the number of sources; the trailing null gives the parameter no list of valid
        // values.
        super(resources,supportedModes,1,paramNames,paramClasses,paramDefaults,null);
    }

    public RenderedImage create(ParameterBlock paramBlock, RenderingHints renderHints) {

        //validate sources
        if(!validateSources(paramBlock))
            return null;


        //Get top layout
        ImageLayout imageLayout = null;
        if(renderHints != null) {
            imageLayout = (ImageLayout) renderHints.get(JAI.KEY_IMAGE_LAYOUT);
        }

        // Parameter 0 is cast to String, so the channel must be one; the layout stays null when no
        // hints or no layout hint were given.
        return new ConvertToHLSOpImage(paramBlock.getRenderedSource(0), renderHints, imageLayout, (String)paramBlock.getObjectParameter(0));
    }

    public boolean validateParameters(ParameterBlock paramBlock) {
        return true;
    }

    public boolean validateSources(ParameterBlock paramBlock) {
        //Validates the source image.
        RenderedImage img = paramBlock.getRenderedSource(0);
        // A missing source, any band count other than three, or any colour space other than sRGB
        // makes create return null instead of an image.
        if(img == null || (img.getSampleModel().getNumBands() != 3)
                || !img.getColorModel().getColorSpace().isCS_sRGB()) {
            //Source image is not valid.
            return false;
        }

        return true;
    }

}
