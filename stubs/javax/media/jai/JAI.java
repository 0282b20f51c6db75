/*
 * Replacement of Java Advanced Imaging (JAI) written for this project: only what the project calls.
 */
package javax.media.jai;

import java.awt.RenderingHints;
import java.awt.image.RenderedImage;
import java.awt.image.renderable.ParameterBlock;
import java.awt.image.renderable.RenderedImageFactory;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Operations by name.
 * <p>
 * {@code create(name, ...)} looks the name up without regard to case, first in the registry files,
 * then in the table of standard operations, and hands the ParameterBlock and a new, mutable
 * RenderingHints (a copy of the given hints, holding at least {@link #KEY_TILE_CACHE}) to the
 * operation's {@link RenderedImageFactory}. If the factory is an {@link OperationDescriptorImpl},
 * the parameters left out at the end are first given the defaults it declares. It returns the
 * operation as a {@link RenderedOp} already rendered, or null when the factory gives no image.
 * <p>
 * <b>Registry files.</b> Every {@code META-INF/registryFile.jai} on the class path is read, in
 * class-path order, the first time an operation is created. Each line names one operation:
 * <pre>
 *   OperationName   fully.qualified.FactoryClass
 * </pre>
 * two fields separated by blanks or tabs; empty lines and lines starting with {@code #} are
 * skipped. The class implements RenderedImageFactory and has a public no-argument constructor; one
 * instance serves every call. A name listed twice keeps its first entry.
 * <p>
 * <b>Standard operations</b> are listed in {@link #STANDARD_OPERATIONS}: lower-case name to the
 * name of a class of javax.media.jai.operator implementing RenderedImageFactory with a public
 * no-argument constructor. Such a class that extends OperationDescriptorImpl with parameter names
 * and defaults also gets defaults filled in and parameters set by name through ParameterBlockJAI.
 */
public final class JAI {

    /** Value: the {@link TileCache} an image keeps its computed tiles in (null: none). */
    public static final RenderingHints.Key KEY_TILE_CACHE = new HintKey(1, TileCache.class);
    /** Value: the {@link BorderExtender} an area operation uses past the image edges. */
    public static final RenderingHints.Key KEY_BORDER_EXTENDER = new HintKey(2, BorderExtender.class);
    /** Value: the {@link ImageLayout} wanted for the result. */
    public static final RenderingHints.Key KEY_IMAGE_LAYOUT = new HintKey(3, ImageLayout.class);
    /** Value: a Boolean, true to expand an indexed colour model before computing. */
    public static final RenderingHints.Key KEY_REPLACE_INDEX_COLOR_MODEL = new HintKey(4, Boolean.class);

    /**
     * The standard operations: lower-case name to factory class name, one
     * {@code m.put("name", "javax.media.jai.operator.SomeDescriptor")} each.
     */
    private static final Map<String, String> STANDARD_OPERATIONS;
    static {
        Map<String, String> m = new HashMap<String, String>();
        m.put("histogram", "javax.media.jai.operator.HistogramDescriptor");
        m.put("extrema", "javax.media.jai.operator.ExtremaDescriptor");
        m.put("crop", "javax.media.jai.operator.CropDescriptor");
        m.put("lookup", "javax.media.jai.operator.LookupDescriptor");
        m.put("bandcombine", "javax.media.jai.operator.BandCombineDescriptor");
        m.put("bandselect", "javax.media.jai.operator.BandSelectDescriptor");
        m.put("bandmerge", "javax.media.jai.operator.BandMergeDescriptor");
        m.put("add", "javax.media.jai.operator.AddDescriptor");
        m.put("subtract", "javax.media.jai.operator.SubtractDescriptor");
        m.put("multiply", "javax.media.jai.operator.MultiplyDescriptor");
        m.put("divide", "javax.media.jai.operator.DivideDescriptor");
        m.put("addconst", "javax.media.jai.operator.AddConstDescriptor");
        m.put("threshold", "javax.media.jai.operator.ThresholdDescriptor");
        m.put("convolve", "javax.media.jai.operator.ConvolveDescriptor");
        m.put("dilate", "javax.media.jai.operator.DilateDescriptor");
        m.put("erode", "javax.media.jai.operator.ErodeDescriptor");
        m.put("binarize", "javax.media.jai.operator.BinarizeDescriptor");
        m.put("gradientmagnitude", "javax.media.jai.operator.GradientMagnitudeDescriptor");
        m.put("medianfilter", "javax.media.jai.operator.MedianFilterDescriptor");
        m.put("minfilter", "javax.media.jai.operator.MinFilterDescriptor");
        m.put("maxfilter", "javax.media.jai.operator.MaxFilterDescriptor");
        m.put("colorconvert", "javax.media.jai.operator.ColorConvertDescriptor");
        m.put("composite", "javax.media.jai.operator.CompositeDescriptor");
        m.put("transpose", "javax.media.jai.operator.TransposeDescriptor");
        m.put("rotate", "javax.media.jai.operator.RotateDescriptor");
        m.put("scale", "javax.media.jai.operator.ScaleDescriptor");
        m.put("warp", "javax.media.jai.operator.WarpDescriptor");
        m.put("stream", "javax.media.jai.operator.StreamDescriptor");
        m.put("fileload", "javax.media.jai.operator.FileLoadDescriptor");
        m.put("format", "javax.media.jai.operator.FormatDescriptor");
        m.put("constant", "javax.media.jai.operator.ConstantDescriptor");
        m.put("and", "javax.media.jai.operator.AndDescriptor");
        m.put("or", "javax.media.jai.operator.OrDescriptor");
        m.put("xor", "javax.media.jai.operator.XorDescriptor");
        m.put("not", "javax.media.jai.operator.NotDescriptor");
        STANDARD_OPERATIONS = Collections.unmodifiableMap(m);
    }

    private static final String REGISTRY_FILE = "META-INF/registryFile.jai";

    private static final JAI DEFAULT_INSTANCE = new JAI();

    /** Registry file entries: lower-case name to factory class name. */
    private static Map<String, String> registry;

    private static final Map<String, RenderedImageFactory> factories =
            new ConcurrentHashMap<String, RenderedImageFactory>();

    private final TileCache tileCache = new TileCache(64L * 1024 * 1024);

    private JAI() {
    }

    public static JAI getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /** The cache the computed images keep their tiles in unless their hints name another one. */
    public TileCache getTileCache() {
        return tileCache;
    }

    public static RenderedOp create(String opName, ParameterBlock args, RenderingHints hints) {
        RenderedOp op = new RenderedOp(opName, args, hints);
        // The operation is rendered here, when it is created; real JAI defers rendering a
        // RenderedOp until its pixels or layout are first asked for.
        RenderedImage image = render(opName, op.getParameterBlock(), hints);
        if (image == null) {
            return null;
        }
        op.setRendering(image);
        return op;
    }

    public static RenderedOp create(String opName, ParameterBlock args) {
        return create(opName, args, null);
    }

    /** An operation with one parameter and no source. */
    public static RenderedOp create(String opName, Object param) {
        ParameterBlock pb = new ParameterBlock();
        pb.add(param);
        return create(opName, pb, null);
    }

    /** Runs the operation's factory; null if it gives no image. */
    static RenderedImage render(String opName, ParameterBlock args, RenderingHints hints) {
        RenderingHints rh = new RenderingHints(null);
        if (hints != null) {
            rh.add(hints);
        }
        if (!rh.containsKey(KEY_TILE_CACHE)) {
            rh.put(KEY_TILE_CACHE, DEFAULT_INSTANCE.tileCache);
        }
        RenderedImageFactory factory = getFactory(opName);
        if (factory instanceof OperationDescriptorImpl) {
            OperationDescriptorImpl d = (OperationDescriptorImpl) factory;
            int declared = d.paramNames().length;
            for (int i = args.getNumParameters(); i < declared; i++) {
                Object def = d.paramDefault(i);
                if (def == OperationDescriptor.NO_PARAMETER_DEFAULT) {
                    break;
                }
                args.add(def);
            }
        }
        // No sources or parameters are checked before the factory runs; real JAI validates them
        // against the operation's descriptor and throws IllegalArgumentException when they do not
        // fit.
        return factory.create(args, rh);
    }

    /** The descriptor of the operation, null if its factory is no OperationDescriptorImpl. */
    static OperationDescriptorImpl getDescriptor(String opName) {
        RenderedImageFactory factory = getFactory(opName);
        return factory instanceof OperationDescriptorImpl ? (OperationDescriptorImpl) factory : null;
    }

    private static RenderedImageFactory getFactory(String opName) {
        String key = opName.toLowerCase(Locale.ROOT);
        RenderedImageFactory factory = factories.get(key);
        if (factory != null) {
            return factory;
        }
        String className = getRegistry().get(key);
        if (className == null) {
            // Only the names in this table are standard here; real JAI registers many more
            // operations.
            className = STANDARD_OPERATIONS.get(key);
        }
        if (className == null) {
            throw new IllegalArgumentException("No operation named " + opName);
        }
        try {
            factory = (RenderedImageFactory) Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException | ClassCastException e) {
            throw new IllegalArgumentException("Operation " + opName + ": no factory " + className, e);
        }
        RenderedImageFactory previous = factories.putIfAbsent(key, factory);
        return previous != null ? previous : factory;
    }

    private static synchronized Map<String, String> getRegistry() {
        if (registry == null) {
            Map<String, String> m = new HashMap<String, String>();
            ClassLoader loader = Thread.currentThread().getContextClassLoader();
            if (loader == null) {
                loader = JAI.class.getClassLoader();
            }
            try {
                Enumeration<URL> files = loader.getResources(REGISTRY_FILE);
                while (files.hasMoreElements()) {
                    readRegistryFile(files.nextElement(), m);
                }
            } catch (IOException e) {
                throw new IllegalStateException("Cannot read " + REGISTRY_FILE, e);
            }
            registry = m;
        }
        return registry;
    }

    private static void readRegistryFile(URL url, Map<String, String> m) throws IOException {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(url.openStream(), StandardCharsets.UTF_8))) {
            String line;
            while ((line = in.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                // Only two-field lines are read. Real JAI registry files start each line with a
                // keyword such as descriptor or rif, so such a file does not read as meant here.
                String[] fields = line.split("\\s+");
                if (fields.length != 2) {
                    throw new IOException(url + ": not \"name class\": " + line);
                }
                m.putIfAbsent(fields[0].toLowerCase(Locale.ROOT), fields[1]);
            }
        }
    }

    /** A hint key that takes values of one class (or null). */
    private static final class HintKey extends RenderingHints.Key {
        private final Class<?> valueClass;

        HintKey(int id, Class<?> valueClass) {
            super(id);
            this.valueClass = valueClass;
        }

        @Override
        public boolean isCompatibleValue(Object val) {
            return val == null || valueClass.isInstance(val);
        }
    }
}
