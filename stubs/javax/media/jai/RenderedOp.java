/*
 * Replacement of Java Advanced Imaging (JAI) written for this project: only what the project calls.
 */
package javax.media.jai;

import java.awt.Image;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.image.ColorModel;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.awt.image.SampleModel;
import java.awt.image.WritableRaster;
import java.awt.image.renderable.ParameterBlock;
import java.util.List;
import java.util.Vector;

/**
 * A node of an operation chain: the operation name, its parameters and its (unrendered) sources.
 * The image itself, its rendering, is made by the operation's factory when it is first needed and
 * made again after any setter. As an image it shows its rendering's layout, pixels and properties.
 * <p>
 * Only the name, sources and parameters are saved with the node (XStream project files); the
 * hints, the rendering and the properties are transient.
 */
public class RenderedOp extends PlanarImage {

    private String opName;
    private Vector<Object> sources;
    private Vector<Object> parameters;
    private transient RenderingHints hints;
    private transient PlanarImage rendering;

    public RenderedOp(String opName, ParameterBlock pb, RenderingHints hints) {
        // A null operation name is kept here; JAI's RenderedOp rejects it with
        // IllegalArgumentException.
        this.opName = opName;
        this.sources = toVector(pb == null ? null : pb.getSources());
        this.parameters = toVector(pb == null ? null : pb.getParameters());
        this.hints = hints == null ? null : (RenderingHints) hints.clone();
    }

    void setRendering(RenderedImage image) {
        rendering = wrapRenderedImage(image);
    }

    /** The image of the operation, made by its factory on first use. */
    public synchronized PlanarImage getRendering() {
        if (rendering == null) {
            RenderedImage image = JAI.render(opName, getParameterBlock(), hints);
            if (image == null) {
                throw new IllegalStateException("Operation " + opName + " gave no image");
            }
            rendering = wrapRenderedImage(image);
        }
        return rendering;
    }

    /**
     * Only this node's rendering is dropped and no event is fired; JAI also notifies the nodes
     * that use this one, which then render again.
     */
    private synchronized void dropRendering() {
        rendering = null;
    }

    public String getOperationName() {
        return opName;
    }

    public void setOperationName(String opName) {
        this.opName = opName;
        dropRendering();
    }

    /** A copy of the sources and parameters. */
    public ParameterBlock getParameterBlock() {
        return new ParameterBlock(new Vector<Object>(sources), new Vector<Object>(parameters));
    }

    public void setParameterBlock(ParameterBlock pb) {
        sources = toVector(pb.getSources());
        parameters = toVector(pb.getParameters());
        dropRendering();
    }

    public Vector getParameters() {
        return new Vector<Object>(parameters);
    }

    public void setParameter(Object param, int index) {
        parameters.set(index, param);
        dropRendering();
    }

    @Override
    public Vector getSources() {
        return new Vector<Object>(sources);
    }

    public void setSources(List sourceList) {
        sources = toVector(sourceList);
        dropRendering();
    }

    @Override
    public int getNumSources() {
        return sources.size();
    }

    @Override
    public PlanarImage getSourceImage(int index) {
        return wrapRenderedImage((RenderedImage) sources.get(index));
    }

    // ----- the image: that of the rendering -----

    @Override
    public int getMinX() {
        return getRendering().getMinX();
    }

    @Override
    public int getMinY() {
        return getRendering().getMinY();
    }

    @Override
    public int getWidth() {
        return getRendering().getWidth();
    }

    @Override
    public int getHeight() {
        return getRendering().getHeight();
    }

    @Override
    public int getTileWidth() {
        return getRendering().getTileWidth();
    }

    @Override
    public int getTileHeight() {
        return getRendering().getTileHeight();
    }

    @Override
    public int getTileGridXOffset() {
        return getRendering().getTileGridXOffset();
    }

    @Override
    public int getTileGridYOffset() {
        return getRendering().getTileGridYOffset();
    }

    @Override
    public SampleModel getSampleModel() {
        return getRendering().getSampleModel();
    }

    @Override
    public ColorModel getColorModel() {
        return getRendering().getColorModel();
    }

    @Override
    public Raster getTile(int tx, int ty) {
        return getRendering().getTile(tx, ty);
    }

    @Override
    public Raster getData(Rectangle rect) {
        return getRendering().getData(rect);
    }

    @Override
    public WritableRaster copyData(WritableRaster raster) {
        return getRendering().copyData(raster);
    }

    /**
     * The node's own property, else its rendering's; "tiff_directory" is also looked for in the
     * sources.
     */
    @Override
    public Object getProperty(String name) {
        Object value = getOwnProperty(name);
        if (value == Image.UndefinedProperty) {
            value = getRendering().getProperty(name);
        }
        if ((value == null || value == Image.UndefinedProperty) && "tiff_directory".equalsIgnoreCase(name)) {
            value = getSourceProperty(name);
        }
        return value;
    }

    @Override
    public String[] getPropertyNames() {
        String[] own = super.getPropertyNames();
        String[] rendered = getRendering().getPropertyNames();
        if (own == null) {
            return rendered;
        }
        if (rendered == null) {
            return own;
        }
        Vector<String> names = new Vector<String>(java.util.Arrays.asList(own));
        for (String n : rendered) {
            boolean known = false;
            for (String o : own) {
                known |= o.equalsIgnoreCase(n);
            }
            if (!known) {
                names.add(n);
            }
        }
        return names.toArray(new String[0]);
    }

    /** Lets go of the rendering's cached tiles. */
    @Override
    public void dispose() {
        PlanarImage r;
        synchronized (this) {
            r = rendering;
        }
        if (r != null) {
            r.dispose();
        }
    }
}
