package org.elrito;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.IndexColorModel;
import java.awt.image.RenderedImage;
import java.awt.image.SampleModel;
import java.awt.image.renderable.ParameterBlock;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;
import javax.media.jai.JAI;
import javax.media.jai.LookupTableJAI;
import javax.media.jai.ParameterBlockJAI;
import javax.media.jai.PlanarImage;
import javax.media.jai.RasterFactory;
import javax.media.jai.TiledImage;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import com.sun.media.jai.util.ImageUtil;

import org.elrito.config.IniProps;
import org.elrito.graphic.data.Layer;
import org.elrito.img.data.ImageData;
import org.elrito.img.data.ProjetPropsData;
import org.elrito.tools.AbstractBufferHandler;
import org.elrito.tools.JMVUtils;
import org.elrito.tools.LayoutUtil;
import org.elrito.ui.GuiExecutor;

/**
 * Reads and writes image files and opens them as projects. The main window owns the instance that
 * opens images and projects ("Open Image...", files named at start, recent files); the static
 * methods serve every part of the program.
 */
public class ImageFiler extends AbstractBufferHandler {

	private static final Logger LOGGER = Logger.getLogger(ImageFiler.class.getName());

	/** Tile side of the images the program works on. */
	private static final int TILE_SIZE = 512;

	/**
	 * Above this many pixels in one tile of the file, an image is copied into a tiled file first,
	 * so that its parts are read one tile at a time instead of the whole image each time.
	 */
	private static final long MAX_FILE_TILE_PIXELS = 2048L * 2048L;

	/** Property of a temporary tiled copy: the file it was made from. */
	private static final String CHOSEN_FILE = "chosen_file";

	/** Output types of an image made from drawings: index 0 gives a binary image. */
	public static final String[] OUTPUT_TYPE = {"Binary", "Color (RGB)"};

	public ImageFiler(Component parent) {
		super(parent);
	}

	@Override
	protected void handleNewDocument() {
		// Nothing to do here.
	}

	@Override
	protected boolean handleSaveDocument(OutputStream outputstream) {
		// Images are written by the static writers, not through the document handler.
		return true;
	}

	@Override
	protected boolean handleOpenDocument(InputStream inputstream) {
		return true;
	}

	/**
	 * Opens the chosen image in a new project with the default settings.
	 */
	@Override
	protected boolean handleOpenDocument(String path) {
		PlanarImage image = getImage(path);
		if (image == null) {
			return false;
		}
		// A file whose tiles are larger than 2048x2048 pixels is copied into a tiled file after
		// asking the user. A strip of 10000 x 500 = 5,000,000 pixels is above 4,194,304 and gets
		// copied. Any other layout is only retiled in memory to 512x512.
		if (checkIfImageNeedsToBeTiled(image)) {
			image = optimizeImage(image, path);
		} else if (image.getTileWidth() != TILE_SIZE || image.getTileHeight() != TILE_SIZE) {
			image = tileImage(image);
		}
		// Null when the user cancels the copy or the copy or tiling fails; no project is opened
		// then.
		if (image == null) {
			return false;
		}
		createImageFrame(new ProjetPropsData(image));
		return true;
	}

	@Override
	protected JFileChooser configureForLastPath(JFileChooser fc) {
		fc = super.configureForLastPath(fc);
		fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
		fc.setMultiSelectionEnabled(false);
		FileFormatFilter.setImageDecodeFilters(fc);
		return fc;
	}

	/**
	 * Opens a project file (.jmv) in a project window, or any other file as an image in a new
	 * project. A project already open is not opened twice, and one saved by a later version of
	 * the program is refused.
	 */
	public void openJMVisionArguments(String path) {
		if (!path.endsWith(".jmv")) {
			openDocument(path, false);
			return;
		}
		Object[] obj = ProjectImageEditor.getImageFromProject(path);
		// An unreadable project file gives no objects and opens nothing.
		if (obj == null || obj.length < 1) {
			return;
		}
		// A project saved by a later version, or one already open in a window, is not opened.
		if (ProjectImageEditor.isUpperVersion(ProjectFile.getObject(obj, ProjectFile.VERSION, Runtime.Version.class))
				|| JMVisionWin.getInstance().getFrameManager().isPrjojectExist(path)) {
			return;
		}
		ProjetPropsData projetPropsData = ProjectFile.getObject(obj, ProjectFile.IMAGE_LIST, ProjetPropsData.class);
		if (projetPropsData == null) {
			return;
		}
		projetPropsData.setReadObjects(obj);
		projetPropsData.setPath(path);
		// Reloads the images of the project; a missing main image is relinked by the user.
		if (projetPropsData.reloadToOptimize()) {
			ImageFrame frame = createImageFrame(projetPropsData);
			frame.updateAllMatrixList();
			projetPropsData.recalculateAllImageWithTileFramework();
		}
	}

	/**
	 * Builds a project window, puts it on the desktop and registers it. A project that has a file
	 * is named after it; a new one after its main image file, or the file a temporary tiled copy
	 * was made from.
	 */
	public static ImageFrame createImageFrame(ProjetPropsData projetPropsData) {
		PlanarImage image = projetPropsData.getMainImage().getImage();
		Object chosen = image.getProperty(CHOSEN_FILE);
		// The source of a temporary copy is a file deleted on exit, so the file recorded by
		// optimizeImage takes precedence.
		File imgFile = chosen instanceof File ? (File) chosen : ImageManager.getFileNameOfSource(image);
		ImageFrame frame = new ImageFrame(projetPropsData);
		if (projetPropsData.getPath() != null) {
			frame.setTitle(projetPropsData.getFileName());
			// The project file, not its image, goes into the recent files.
			imgFile = null;
		} else {
			frame.setTitle(imgFile == null ? "Untitled" : imgFile.getName());
		}
		frame.setNewImage();
		JMVisionWin.getInstance().getDesktop().add(frame);
		JMVisionWin.getInstance().getFrameManager().addFrame(frame, imgFile);
		return frame;
	}

	/**
	 * Lets the user choose between a tiled copy of the image saved as a file and a temporary one
	 * deleted on exit. Returns the copy read back, or null when the user cancels or the copy
	 * fails.
	 */
	public PlanarImage optimizeImage(PlanarImage image, String path) {
		// A one-element array, because the listener lambda can only assign to effectively final
		// locals. It stays null when the dialog is closed without a choice.
		PlanarImage[] optimized = {null};
		NeedToTileDialog dialog = new NeedToTileDialog(e -> {
			if (e.getPropertyName().equals("SavedFile")) {
				// For example "/img/scan.jpg" gives "/img/scan_tiled", which the save dialog then
				// proposes as "/img/scan_tiled.tif".
				optimized[0] = saveTiledCopy(image, changeExtension(path, "") + "_tiled");
			} else if (e.getPropertyName().equals("TemporyFile")) {
				optimized[0] = ImageData.createTempFile(image);
				if (optimized[0] != null) {
					// The copy is deleted on exit: a project made from it is named after the chosen file.
					optimized[0].setProperty(CHOSEN_FILE, new File(path));
				}
			}
		});
		// Modal: the choice has been acted on once this returns.
		JMVUtils.showCenterScreen(dialog);
		return optimized[0];
	}

	/**
	 * Saves an image built by the program (from data) as a tiled TIFF file the user names, then
	 * opens that file in a new project.
	 */
	public void savingAndWaitToOpen(String name, PlanarImage image) {
		File file = chooseTiffFile(name);
		if (file != null && writeOptimizedTIFF(file, image, false, true)) {
			openJMVisionArguments(file.getPath());
		}
	}

	/**
	 * Saves a computed image as a tiled TIFF file the user names and returns the image read back
	 * from it, or null. Called from worker threads.
	 */
	public PlanarImage savingVirtualOnDisk(ImageData data) {
		return saveTiledCopy(data.getImage(), data.getName());
	}

	private PlanarImage saveTiledCopy(PlanarImage image, String name) {
		File file = chooseTiffFile(name);
		// Not quiet, so a write failure is shown to the user before null is returned.
		if (file == null || !writeOptimizedTIFF(file, image, false, true)) {
			return null;
		}
		// The image is read back from the written file, so the project's source is the tiled file
		// and not the computed image.
		return getImage(file);
	}

	/**
	 * Asks where to save a TIFF file, on the GUI thread. Returns the file with a .tif extension,
	 * or null when cancelled.
	 */
	private File chooseTiffFile(String name) {
		File[] chosen = {null};
		// This is also called from worker threads: the chooser is shown on the GUI thread, and
		// this thread waits for the answer.
		GuiExecutor.instance().invokeAndWait(() -> {
			JFileChooser fc = new JFileChooser(IniProps.getLastRecentFile());
			FileFormatFilter.setTIFFFilters(fc, false);
			fc.setSelectedFile(new File(changeExtension(name, ".tif")));
			if (fc.showSaveDialog(getParentComponent()) == JFileChooser.APPROVE_OPTION) {
				// The extension is forced whatever the user typed: "photo.png" becomes
				// "photo.tif", and "photo" becomes "photo.tif".
				chosen[0] = new File(changeExtension(fc.getSelectedFile().getPath(), ".tif"));
			}
		});
		return chosen[0];
	}

	public static PlanarImage getImage(String path) {
		return getImage(new File(path));
	}

	/**
	 * Reads an image file through the "LoadImage" operation, which keeps the file as its source.
	 * Returns null when the file is missing or its format is not supported.
	 */
	public static PlanarImage getImage(File file) {
		ParameterBlock pb = new ParameterBlock();
		// The file is saved with the project: a plain File, not the file chooser's own subclass.
		pb.add(new File(file.getPath()));
		try {
			// An unsupported format or an unreadable file makes the operation throw, so the method
			// returns null.
			return JAI.create("LoadImage", pb, null);
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Cannot read " + file.getPath(), e);
			return null;
		}
	}

	/**
	 * Turns a decoded image into the form the program works on: a palette image becomes RGB and
	 * the alpha band is dropped. Binary images are kept as they are.
	 */
	public static PlanarImage getReadableImage(PlanarImage image) {
		ColorModel cm = image.getColorModel();
		// This is checked before the palette case. A binary image usually has a two-entry
		// IndexColorModel and would otherwise be expanded to RGB.
		if (cm == null || ImageUtil.isBinary(image.getSampleModel())) {
			return image;
		}
		if (cm instanceof IndexColorModel) {
			IndexColorModel icm = (IndexColorModel) cm;
			// Each table has 256 entries for one output band, so the lookup turns the one-band
			// index image into three bands. Entries past the palette's size stay 0.
			byte[][] lut = new byte[3][256];
			icm.getReds(lut[0]);
			icm.getGreens(lut[1]);
			icm.getBlues(lut[2]);
			ParameterBlock pb = new ParameterBlock();
			pb.addSource(image);
			pb.add(new LookupTableJAI(lut));
			return JAI.create("lookup", pb, null);
		}
		if (cm.hasAlpha()) {
			// Alpha is the last band, so the first n colour bands are kept. RGBA gives {0, 1, 2},
			// and grey with alpha gives {0}.
			int[] colorBands = new int[cm.getNumColorComponents()];
			for (int i = 0; i < colorBands.length; i++) {
				colorBands[i] = i;
			}
			ParameterBlockJAI pb = new ParameterBlockJAI("bandSelect");
			pb.addSource(image);
			pb.setParameter("bandIndices", colorBands);
			return JAI.create("bandSelect", pb, null);
		}
		return image;
	}

	/**
	 * True when the file stores the image in tiles too large to be read part by part.
	 */
	public static boolean checkIfImageNeedsToBeTiled(PlanarImage image) {
		// The product is taken in long, because 65536 x 65536 would overflow an int. A
		// single-strip 4000 x 3000 image is one tile of 12,000,000 pixels, which is above the
		// limit.
		return (long) image.getTileWidth() * image.getTileHeight() > MAX_FILE_TILE_PIXELS;
	}

	/**
	 * The same image in 512x512 tiles, or null when it cannot be built.
	 */
	public static PlanarImage tileImage(PlanarImage image) {
		ParameterBlock pb = new ParameterBlock();
		pb.addSource(image);
		// The data type is kept, so only the tile layout changes.
		pb.add(image.getSampleModel().getDataType());
		try {
			return JAI.create("format", pb, LayoutUtil.createTiledRenderedImage());
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Cannot tile the image", e);
			return null;
		}
	}

	/**
	 * An image of the given size whose bands all have the given values.
	 */
	public static PlanarImage getEmptyImage(Byte[] bandValues, float width, float height) {
		ParameterBlock pb = new ParameterBlock();
		// The constant operation takes Float sizes and one Number per band. Three values give an
		// RGB image.
		pb.add(width);
		pb.add(height);
		pb.add(bandValues);
		return JAI.create("constant", pb, null);
	}

	/**
	 * An RGB image of the given size filled with the colour.
	 */
	public static PlanarImage getEmptyImage(Color color, float width, float height) {
		// The cast keeps the low 8 bits: a red of 200 becomes the byte -56, which the unsigned
		// byte data still reads as 200.
		return getEmptyImage(new Byte[] {(byte) color.getRed(), (byte) color.getGreen(), (byte) color.getBlue()},
				width, height);
	}

	/**
	 * A new image, with the bounds of the source, to draw on: one band for the binary output type
	 * (index 0 of OUTPUT_TYPE), starting black so that only what is drawn is foreground; RGB for
	 * the other, starting with the background colour. The source is painted first when asked.
	 */
	public static TiledImage createImageForDrawing(PlanarImage source, int outputType, boolean paintImage,
			Color background) {
		// One band for the binary output type and three for RGB, always bytes in 512x512 tiles.
		SampleModel sm = RasterFactory.createPixelInterleavedSampleModel(DataBuffer.TYPE_BYTE, TILE_SIZE,
				TILE_SIZE, outputType == 0 ? 1 : 3);
		TiledImage image = new TiledImage(source.getMinX(), source.getMinY(), source.getWidth(), source.getHeight(),
				0, 0, sm, PlanarImage.createColorModel(sm));
		Graphics2D g = image.createGraphics();
		g.setColor(outputType == 0 ? Color.black : background);
		// The image starts at the source's min x and y, so the fill uses the source bounds and not
		// 0, 0.
		g.fillRect(source.getMinX(), source.getMinY(), source.getWidth(), source.getHeight());
		if (paintImage) {
			// An identity transform: the new image shares the source's coordinates.
			g.drawRenderedImage(source, new AffineTransform());
		}
		g.dispose();
		return image;
	}

	/**
	 * Paints the visible layers of the project window into the image, in image coordinates.
	 */
	public static void drawDisplayedDrawings(TiledImage image, ImageFrame imageFrame) {
		Graphics2D g = image.createGraphics();
		// Layers are painted in list order, so a later layer covers an earlier one.
		for (Layer layer : imageFrame.getDrawObject().getCanvas().getLayers()) {
			if (layer.isVisible()) {
				layer.paint(g);
			}
		}
		g.dispose();
	}

	public static boolean writePNG(File file, PlanarImage image) {
		return write(image, file, "png", false, false, false);
	}

	public static boolean writeTIFF(File file, PlanarImage image) {
		return write(image, file, "tiff", false, false, false);
	}

	/**
	 * Writes a TIFF file in 512x512 tiles, which the program reads back part by part. Quiet: a
	 * failure is only logged, not shown to the user (for temporary files). Compressed: with the
	 * lossless Deflate compression.
	 */
	public static boolean writeOptimizedTIFF(File file, PlanarImage image, boolean quiet, boolean compressed) {
		return write(image, file, "tiff", true, compressed, quiet);
	}

	/**
	 * Writes the image as PNG into the stream, then closes it.
	 */
	public static void encodeImagePng(BufferedImage image, OutputStream out) throws IOException {
		// The caller's stream is closed even when encoding throws.
		try (OutputStream os = out) {
			ImageIO.write(image, "png", os);
		}
	}

	private static boolean write(RenderedImage image, File file, String format, boolean tiled, boolean compressed,
			boolean quiet) {
		ImageWriter writer = ImageIO.getImageWritersByFormatName(format).next();
		ImageWriteParam param = writer.getDefaultWriteParam();
		if (tiled) {
			// 512x512 tiles with the grid at 0, 0, the layout the program reads back part by part.
			param.setTilingMode(ImageWriteParam.MODE_EXPLICIT);
			param.setTiling(TILE_SIZE, TILE_SIZE, 0, 0);
		}
		if (compressed) {
			param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
			// Deflate is lossless, so a compressed copy keeps every pixel value.
			param.setCompressionType("Deflate");
		}
		try {
			// An existing file would otherwise keep its old bytes past the end of the new image.
			Files.deleteIfExists(file.toPath());
			try (ImageOutputStream out = ImageIO.createImageOutputStream(file)) {
				writer.setOutput(out);
				writer.write(null, new IIOImage(image, null, null), param);
			}
			return true;
		} catch (IOException | RuntimeException e) {
			// Writers also report images they cannot encode with runtime exceptions, and both
			// kinds give false.
			LOGGER.log(Level.SEVERE, "Cannot write " + file.getPath(), e);
			if (!quiet) {
				// The message is queued on the GUI thread, because writing may run on a worker
				// thread.
				GuiExecutor.instance().execute(() -> JOptionPane.showMessageDialog(JMVisionWin.getInstance(),
						"Unable to write " + file.getName(), "Save Image", JOptionPane.ERROR_MESSAGE));
			}
			return false;
		} finally {
			// Runs on every path, including failures.
			writer.dispose();
		}
	}

	/**
	 * Replaces the extension of a file name by ext (which starts with a dot); an empty ext only
	 * removes it. A name with no extension gets ext added.
	 */
	public static String changeExtension(String name, String ext) {
		int dot = name.lastIndexOf('.');
		// Only a dot after the last separator marks an extension. "/data/v1.2/scan" with ".tif"
		// gives "/data/v1.2/scan.tif", not "/data/v1.tif".
		int folder = Math.max(name.lastIndexOf('/'), name.lastIndexOf(File.separatorChar));
		return (dot > folder ? name.substring(0, dot) : name) + ext;
	}
}
