/*
 * Keeps a group of Swing combo boxes that list the project's images in step with the project data
 * held by the image frame, and tracks which image the frame shows. The main-frame combo carries
 * the one selection listener, which redraws the canvas and refreshes the channel list. Bulk or
 * inserted changes detach that listener first and reattach it afterwards, so intermediate states
 * fire no redraw. Static helpers walk JAI RenderedOp chains through their first source to find the
 * LoadImage node, its file and stream, and to test whether a chain can still be rendered. New
 * virtual images that are synthetic or untiled are first written to disk by a background Process
 * before they join the project and the lists.
 */
package org.elrito;

import com.sun.media.jai.codec.FileSeekableStream;
import com.sun.media.jai.util.ImageUtil;

import java.awt.Component;
import java.awt.color.ColorSpace;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.image.renderable.ParameterBlock;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import javax.media.jai.JAI;
import javax.media.jai.PlanarImage;
import javax.media.jai.RenderedOp;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JOptionPane;

import org.elrito.img.data.ImageData;
import org.elrito.img.op.factory.BinaryOp;
import org.elrito.img.seg.data.BackgroundData;
import org.elrito.tools.ConvertToOneChannel;
import org.elrito.tools.InitializeCombobox;
import org.elrito.tools.JMVUtils;
import org.elrito.tools.JmvThread;
import org.elrito.ui.GuiExecutor;
import org.elrito.util.StringUtil;

public class ImageManager {

	private ImageFrame imageFrame;

	public static final int CURRENTOP = 0;

	public static final int SOURCE = 1;

	private JComboBox<ImageData> jComboBoxImgLens = new JComboBox<ImageData>();

	private JComboBox<ImageData> jComboBoxChannelLens = new JComboBox<ImageData>();

	private JComboBox<ImageData> jComboBoxMainImgFrame = new JComboBox<ImageData>();

	/**
	 * This combo and the other tool combos are filled from the list that leaves out the current
	 * operation, so setAdditionalImage inserts into them one position lower than into the main
	 * combo.
	 */
	private JComboBox<ImageData> jComboImagesForVolatileTool = new JComboBox<ImageData>();

	private JComboBox<ImageData> jComboImages2ForVolatileTool = new JComboBox<ImageData>();

	private JComboBox<ImageData> jComboImages3ForVolatileTool = new JComboBox<ImageData>();

	private JComboBox<ImageData> jComboImagesForMultiView = new JComboBox<ImageData>();

	private JComboBox<ImageData> jComboImgChannelForVolatileTool = new JComboBox<ImageData>();

	private JComboBox<ImageData> jComboImagesTreshForVolatileTool = new JComboBox<ImageData>();

	/**
	 * One renderer instance is shared by the three tool image combos and the multi-view combo; it
	 * draws each ImageData with its type icon and text.
	 */
	private ComboBoxRenderer imageType = new ComboBoxRenderer();

	public ImageManager(ImageFrame imageFrame) {
		this.imageFrame = imageFrame;
		JMVUtils.setPreferredWidth(jComboBoxMainImgFrame, 160);
		JMVUtils.setPreferredWidth(jComboBoxImgLens, 170);
		jComboImagesForVolatileTool.setRenderer(imageType);
		jComboImages2ForVolatileTool.setRenderer(imageType);
		jComboImages3ForVolatileTool.setRenderer(imageType);
		jComboImagesForMultiView.setRenderer(imageType);
		JMVUtils.setPreferredWidth(jComboImagesForVolatileTool, 185);
		JMVUtils.setPreferredWidth(jComboImages2ForVolatileTool, 185);
		JMVUtils.setPreferredWidth(jComboImages3ForVolatileTool, 185);
		JMVUtils.setPreferredWidth(jComboImagesForMultiView, 170);
		JMVUtils.setPreferredWidth(jComboImagesTreshForVolatileTool, 150);
		// The lists are filled before the listener is attached, so populating them cannot trigger
		// a canvas update during construction.
		initializeImageSelect();
		jComboBoxMainImgFrame.addItemListener(ImageSelectListener);
	}

	/**
	 * The full image list goes to the main, lens and multi-view combos, and the list without the
	 * current operation goes to the tool and threshold combos. Channel combos are rebuilt from the
	 * frame's source image, and the project is then flagged as changed.
	 */
	public void initializeImageSelect() {
		ImageData[] data = imageFrame.getProjetPropsData().getAllImageData();
		InitializeCombobox.setList(jComboBoxMainImgFrame, data);
		InitializeCombobox.setList(jComboBoxImgLens, data);
		InitializeCombobox.setList(jComboImagesForMultiView, data);
		data = imageFrame.getProjetPropsData().getAllImageDataExceptCurrentOperation();
		InitializeCombobox.setList(jComboImagesForVolatileTool, data);
		InitializeCombobox.setList(jComboImages2ForVolatileTool, data);
		InitializeCombobox.setList(jComboImages3ForVolatileTool, data);
		InitializeCombobox.setList(jComboImagesTreshForVolatileTool, data);
		upadateImageChannel(imageFrame.getSource(), jComboBoxChannelLens);
		upadateImageOneChannel(imageFrame.getSource(), jComboImgChannelForVolatileTool);
		imageFrame.setProjectHasChanged();
	}

	/**
	 * Returns one label, or two for images with three or more channels, and an empty list for
	 * null. Colour is tested before binary, so a three-channel image is reported as "RGB" and
	 * "IHS" and never as "Binary".
	 */
	public static ArrayList<String> getChannelListForTreshold(PlanarImage image) {
		ArrayList<String> list = new ArrayList<String>();
		if (image == null) {
			return list;
		}

		if (ConvertToOneChannel.is3ChannelAtLeast(image)) {
			list.add("RGB");
			list.add("IHS");
		} else if (BinaryOp.isBinaryOp(image) || ImageUtil.isBinary(image.getSampleModel())) {
			list.add("Binary");
		} else if (image.getColorModel().getColorSpace().getType() == ColorSpace.TYPE_GRAY) {
			list.add("Gray levels");
		} else {
			list.add("Unknown channel");
		}

		return list;
	}

	/**
	 * Uses the same classification as the threshold list. When one is false, a colour image gets
	 * "All channels" followed by every name in ConvertToOneChannel.colorList. When one is true
	 * only the individual colour names are listed, for callers that need a single band.
	 */
	private static ArrayList<String> getChannelList(PlanarImage image, boolean one) {
		ArrayList<String> list = new ArrayList<String>();
		if (image == null) {
			return list;
		}

		if (ConvertToOneChannel.is3ChannelAtLeast(image)) {
			if (!one) {
				list.add("All channels");
			}

			list.addAll(Arrays.asList(ConvertToOneChannel.colorList));
		} else if (BinaryOp.isBinaryOp(image) || ImageUtil.isBinary(image.getSampleModel())) {
			list.add("Binary");
		} else if (image.getColorModel().getColorSpace().getType() == ColorSpace.TYPE_GRAY) {
			list.add("Gray levels");
		} else {
			list.add("Unknown channel");
		}

		return list;
	}

	/**
	 * Looks up the project entry whose image matches the background's image. When there is none,
	 * it shows ChooseValidImageDialog and searches again, so the result can still be null if no
	 * valid image was chosen.
	 */
	public ImageData resolveImageDialog(BackgroundData data) {
		ImageData imgToTresh = imageFrame.getImageManager().getImageDataExceptCurrentOperation(data);

		if (imgToTresh == null) {
			ChooseValidImageDialog dialog = new ChooseValidImageDialog(imageFrame, data);
			JMVUtils.showCenterScreen(dialog);
			imgToTresh = imageFrame.getImageManager().getImageDataExceptCurrentOperation(data);
		}
		return imgToTresh;
	}

	/**
	 * Finds the LoadImage node, takes its rendering, searches that rendering's chain for a
	 * "stream" operation and returns that operation's first parameter. A missing node, a failed
	 * cast or any other exception gives null.
	 */
	public static FileSeekableStream getImageStreamFromLoadImage(PlanarImage image) {

		image = getFileloadOp(image);

		FileSeekableStream stream = null;
		if (image instanceof RenderedOp) {
			try {
				RenderedOp img = (RenderedOp) ((RenderedOp) image).getRendering();
				img = (RenderedOp) getImageOp(img, "stream");
				stream = (FileSeekableStream) img.getParameterBlock().getParameters().get(0);
			} catch (Exception e) {
				;
			}
		}

		return stream;
	}

	/**
	 * A null stream is ignored, and an IOException on close is swallowed.
	 */
	public static void closeLoadImageStream(PlanarImage image) {
		try {

			FileSeekableStream stream = getImageStreamFromLoadImage(image);
			if (stream != null) {
				stream.close();
			}

		} catch (IOException e) {
			;
		}
	}

	/**
	 * Only LoadImage operations yield a file, taken from parameter 0; any other operation, an
	 * empty parameter vector or a non-File first parameter gives null.
	 */
	private static File getFilePath(Vector params, String opName) {
		if (params != null && params.size() >= 1 && opName.equalsIgnoreCase("LoadImage")) {
			try {
				return (File) params.get(0);
			} catch (Exception ex) {
				return null;
			}
		}
		return null;

	}

	/**
	 * Recurses through the first source until it reaches a node with no sources, and returns that
	 * node's file only if it is a LoadImage. Example: Crop fed by LoadImage(f) returns f. A
	 * non-PlanarImage first source ends the search with null.
	 */
	public static File getFileNameOfSource(PlanarImage image) {
		if (image instanceof RenderedOp) {
			RenderedOp img = (RenderedOp) image;
			Vector sources = img.getSources();
			if (sources.isEmpty()) {
				return (File) getFilePath(((RenderedOp) image).getParameterBlock().getParameters(), img.getOperationName());
			} else if (sources.get(0) instanceof PlanarImage) {
				return getFileNameOfSource((PlanarImage) sources.get(0));
			}
		}

		return null;
	}
	
	/**
	 * Follows the same first-source path and overwrites parameter 0 of the source-less LoadImage
	 * node. Any other leaf, or a non-PlanarImage source, leaves the chain unchanged.
	 */
	public static void replaceFileNameOfSource(PlanarImage image, File file) {
		if (image instanceof RenderedOp) {
			RenderedOp img = (RenderedOp) image;
			Vector sources = img.getSources();
			if (sources.isEmpty() && img.getOperationName().equalsIgnoreCase("LoadImage")) {
				img.setParameter(file, 0);
			} else if (!sources.isEmpty() && sources.get(0) instanceof PlanarImage) {
				replaceFileNameOfSource((PlanarImage) sources.get(0), file);
			}
		}
		
	}

	/**
	 * Recreates the operation from its own name and parameter block and forces a rendering, which
	 * does the real work such as reading the file. Any exception during creation or rendering
	 * means the source is treated as unreadable.
	 */
	private static boolean isSourcePathReadable(PlanarImage image) {

		if (image instanceof RenderedOp) {
			RenderedOp img = (RenderedOp) image;
			try {
				JAI.create(img.getOperationName(), img.getParameterBlock(), null).getRendering();
				return true;
			} catch (Exception ex) {
				return false;
			}
		}
		return false;
	}

	/**
	 * Null images give false and a null source vector gives true. An empty vector marks a leaf,
	 * which is tested by actually rendering it. Otherwise every PlanarImage source must be
	 * computable recursively, and sources of other types are skipped.
	 */
	public static boolean isImageComputable(PlanarImage image) {
		if (image == null) {
			return false;
		}
		Vector sources = image.getSources();
		if (sources == null) {
			return true;
		} else if (sources.isEmpty()) {
			return isSourcePathReadable(image);
		} else {
			for (Object source : sources) {
				if ((source instanceof PlanarImage) && !isImageComputable((PlanarImage) source)) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * When the operation yields null, an error dialog is shown through invokeAndWait, so the
	 * calling thread blocks until the user closes it, and null is returned.
	 */
	public static PlanarImage convertRGBtoIHS(PlanarImage imgSource) {
		ParameterBlock pb = new ParameterBlock();
		pb.addSource(imgSource);
		imgSource = JAI.create("ConvertRGB2HLS", pb);
		if (imgSource == null) {
			GuiExecutor.instance().invokeAndWait(new Runnable() {

				@Override
				public void run() {
					JOptionPane.showMessageDialog(JMVisionWin.getInstance(),
							"Image does not have an appropriate data structure ! Unable to convert it",
							"Convert to IHS color model", JOptionPane.ERROR_MESSAGE);
				}

			});
		}
		return imgSource;
	}

	/**
	 * Mirrors convertRGBtoIHS with the inverse operation and the same blocking error dialog on a
	 * null result.
	 */
	public static PlanarImage convertIHStoRGB(PlanarImage imgSource) {

		ParameterBlock pb = new ParameterBlock();
		pb.addSource(imgSource);
		imgSource = JAI.create("ConvertHLS2RGB", pb);
		if (imgSource == null) {
			GuiExecutor.instance().invokeAndWait(new Runnable() {

				@Override
				public void run() {
					JOptionPane.showMessageDialog(JMVisionWin.getInstance(),
							"Image does not have an appropriate data structure ! Unable to convert it",
							"Convert IHS to RGB", JOptionPane.ERROR_MESSAGE);
				}

			});
		}
		return imgSource;
	}

	/**
	 * A linear search that returns the first project image, excluding the current operation, whose
	 * image equals the background's image. It gives null when the background, its image or a match
	 * is missing.
	 */
	public ImageData getImageDataExceptCurrentOperation(BackgroundData background) {
		if (background != null && background.getImage() != null) {
			ImageData[] data = imageFrame.getProjetPropsData().getAllImageDataExceptCurrentOperation();
			ImageData imageData = null;
			for (ImageData datum : data) {
				if (background.getImage().equals(datum.getImage())) {
					imageData = datum;
					break;
				}
			}
			return imageData;
		}
		return null;
	}

	/**
	 * Indexes the full image list; position 0 and any index past the end give null. Example:
	 * lastPos 0 returns null even when images exist.
	 */
	public PlanarImage getImageExceptCurrentOperation(int lastPos) {
		ImageData[] data = imageFrame.getProjetPropsData().getAllImageData();
		PlanarImage image = null;
		if (lastPos > 0 && lastPos < data.length) {
			image = data[lastPos].getImage();
		}
		return image;
	}

	/**
	 * Falls back to the project's main image when nothing is selected or the selected item cannot
	 * be cast to ImageData.
	 */
	public ImageData getSelectedImageInImageFrame() {
		ImageData image = null;
		try {
			image = (ImageData) jComboBoxMainImgFrame.getSelectedItem();
		} catch (Exception e) {
			;
		}
		if (image == null) {
			image = imageFrame.getProjetPropsData().getMainImage();
		}
		return image;
	}

	/**
	 * Runs from the selection listener: it shows the chosen image at its original size on the
	 * canvas, then rebuilds the single-channel list for that image.
	 */
	private void upadateImageSelect() {

		ImageData image = getSelectedImageInImageFrame();
		imageFrame.getImageCanvas().setOrginalsizeOpToDisplay(image);
		upadateChannelListOfCurrent(image.getImage());

	}

	/**
	 * Listeners are detached while the list is replaced and the selection is cleared, then
	 * reattached before the final selection, so listeners see only the last change. The previous
	 * index is kept when it still exists; otherwise the first entry is chosen. Example: old index
	 * 2 with a new one-entry "Gray levels" list selects index 0.
	 */
	private void upadateChannelListOfCurrent(PlanarImage image) {

		ItemListener[] listener = jComboImgChannelForVolatileTool.getItemListeners();
		for (ItemListener value : listener) {
			jComboImgChannelForVolatileTool.removeItemListener(value);
		}
		int old = jComboImgChannelForVolatileTool.getSelectedIndex();
		InitializeCombobox.setList(jComboImgChannelForVolatileTool, getChannelList(image, true));
		jComboImgChannelForVolatileTool.setSelectedIndex(-1);
		for (ItemListener itemListener : listener) {
			jComboImgChannelForVolatileTool.addItemListener(itemListener);
		}
		if (jComboImgChannelForVolatileTool.getItemCount() > old && old != -1) {
			jComboImgChannelForVolatileTool.setSelectedIndex(old);
		} else {
			jComboImgChannelForVolatileTool.setSelectedIndex(0);
		}
	}

	/**
	 * Fills the combo with all channel names, including "All channels" for colour images.
	 */
	public static void upadateImageChannel(PlanarImage image, JComboBox jComboBox) {
		InitializeCombobox.setList(jComboBox, getChannelList(image, false).toArray());
	}

	/**
	 * Fills the combo with individual channel names only, without "All channels".
	 */
	public static void upadateImageOneChannel(PlanarImage image, JComboBox jComboBox) {
		InitializeCombobox.setList(jComboBox, getChannelList(image, true).toArray());
	}

	/**
	 * Fills the combo with the coarser labels used for thresholding.
	 */
	public static void upadateImageChannelForTreshold(PlanarImage image, JComboBox jComboBox) {
		List channels = getChannelListForTreshold(image);
		InitializeCombobox.setList(jComboBox, channels.toArray());
	}

	/**
	 * A selection change fires both DESELECTED and SELECTED events; reacting only to SELECTED runs
	 * the update once per change.
	 */
	private ItemListener ImageSelectListener = new ItemListener() {

		@Override
		public void itemStateChanged(ItemEvent e) {
			if (e.getStateChange() == ItemEvent.SELECTED) {
				upadateImageSelect();
			}

		}
	};

	/**
	 * pos comes from the project data and is clamped to the main combo's item count. Example: with
	 * 3 items and pos 5, the image goes in at 3 in the main, lens and multi-view combos and at 2
	 * in the tool combos. Synchronized with the other add methods, which are also reached from
	 * Process threads.
	 */
	private synchronized void setAdditionalImage(ImageData newImg, int pos) {
		jComboBoxMainImgFrame.removeItemListener(ImageSelectListener);
		if (jComboBoxMainImgFrame.getItemCount() < pos) {
			pos = jComboBoxMainImgFrame.getItemCount();
		}
		jComboBoxMainImgFrame.insertItemAt(newImg, pos);
		jComboBoxImgLens.insertItemAt(newImg, pos);
		jComboImagesForMultiView.insertItemAt(newImg, pos);

		jComboImagesForVolatileTool.insertItemAt(newImg, pos - 1);
		jComboImages2ForVolatileTool.insertItemAt(newImg, pos - 1);
		jComboImages3ForVolatileTool.insertItemAt(newImg, pos - 1);
		jComboImagesTreshForVolatileTool.insertItemAt(newImg, pos - 1);
		jComboBoxMainImgFrame.addItemListener(ImageSelectListener);
		// Selecting after the listener is back makes the new image drawn and its channels listed,
		// but only when the combo is enabled.
		if (jComboBoxMainImgFrame.isEnabled()) {
			jComboBoxMainImgFrame.setSelectedItem(newImg);
		}
		imageFrame.setProjectHasChanged();
	}

	/**
	 * Appends to the end of every combo. This variant is also called from Process on its worker
	 * thread, so the selection that triggers the canvas update is handed to GuiExecutor instead of
	 * being made inline.
	 */
	private synchronized void setAdditionalImage(final ImageData newImg) {
		jComboBoxMainImgFrame.removeItemListener(ImageSelectListener);
		jComboBoxMainImgFrame.addItem(newImg);
		jComboImagesForVolatileTool.addItem(newImg);
		jComboImages2ForVolatileTool.addItem(newImg);
		jComboImages3ForVolatileTool.addItem(newImg);
		jComboImagesTreshForVolatileTool.addItem(newImg);
		jComboBoxImgLens.addItem(newImg);
		jComboImagesForMultiView.addItem(newImg);
		jComboBoxMainImgFrame.addItemListener(ImageSelectListener);
		if (jComboBoxMainImgFrame.isEnabled()) {
			GuiExecutor.instance().execute(new Runnable() {

				@Override
				public void run() {
					jComboBoxMainImgFrame.setSelectedItem(newImg);

				}
			});
		}
		imageFrame.setProjectHasChanged();
	}

	/**
	 * The display name is the source file's name, or "additional image" when the chain has no
	 * LoadImage file; the project data decides the insert position.
	 */
	public synchronized void addAdditionalImage(PlanarImage image) {
		if (image != null) {
			File file = getFileNameOfSource(image);
			String name = null;
			if (file == null) {
				name = "additional image";
			} else {
				name = file.getName();
			}
			ImageData img = new ImageData(image, name, false);
			int pos = imageFrame.getProjetPropsData().addAdditionalImage(img);
			setAdditionalImage(img, pos);
		}
	}

	public static boolean isUntiledImage(PlanarImage image) {
		return isSpecialImageOp(image, "untiled operation");
	}

	public static boolean isUntiledFrameWorkImage(PlanarImage image) {
		return isSpecialImageOp(image, "tiled framework");
	}

	/**
	 * True only when the property is a Boolean true. A thrown exception, including from a null
	 * image, or a value of any other type gives false.
	 */
	private static boolean isSpecialImageOp(PlanarImage image, String op) {
		Object prop = null;
		try {
			prop = image.getProperty(op);
		} catch (Exception e) {
			;
		}
		if (prop instanceof Boolean && ((Boolean) prop).booleanValue()) {
			return true;
		}
		return false;
	}

	public static PlanarImage getFileloadOp(PlanarImage image) {
		return getImageOp(image, "LoadImage");
	}

	/**
	 * Checks the image itself, then walks first sources matching the name case-insensitively.
	 * Example: Threshold fed by Crop fed by LoadImage, searched for "loadimage", returns the third
	 * node. A non-RenderedOp source throws during the cast, so the method returns null; reaching
	 * the end of the chain also returns null.
	 */
	public static PlanarImage getImageOp(PlanarImage image, String opName) {
		if (image instanceof RenderedOp) {
			RenderedOp op = (RenderedOp) image;
			if (op.getOperationName().equalsIgnoreCase(opName)) {
				return image;
			}
			while (image.getNumSources() > 0) {
				try {
					image = image.getSourceImage(0);
					op = (RenderedOp) image;
					if (op.getOperationName().equalsIgnoreCase(opName)) {
						return image;
					}
				} catch (Exception ex) {
					return null;
				}
			}
		}
		return null;
	}

	/**
	 * A blank name becomes "image". Synthetic and untiled images return at once while a Process
	 * saves them; Process adds them to the project and combos only if saving yields an image, so
	 * the returned ImageData may never appear in the lists. Other images are added directly.
	 */
	public synchronized ImageData addVirtualImage(PlanarImage image, String name) {
		ImageData img = null;
		if (image != null) {
			if (!StringUtil.hasText(name)) {
				name = "image";
			}
			boolean untiledOp = isUntiledImage(image);
			img = new ImageData(image, name, untiledOp);
			img.setTiledFrameWork(isUntiledFrameWorkImage(image));
			boolean synthetic = isSpecialImageOp(image, "Synthetic");
			if (synthetic) {
				// tempFile false makes Process save to disk and register the image as an
				// additional image.
				new Process(img, "Please wait... saving the image", false).start();
				return img;
			}
			if (untiledOp) {
				int response = JOptionPane.showConfirmDialog(JMVisionWin.getInstance(), "If you do not save on disk, \""
						+ name + "\"needs\n" + "to be recalculated next time the project is loaded.\n"
						+ "Do you want to save the image on disk ?", "Save Image on Disk", JOptionPane.YES_NO_OPTION,
						JOptionPane.WARNING_MESSAGE);
				// Answering yes clears the untiled flag before the permanent save. Any other
				// answer, including closing the dialog, writes a temporary file and registers a
				// virtual image.
				if (response == JOptionPane.YES_OPTION) {
					img.setUntiledOp(false);
					new Process(img, "Please wait... saving the image", false).start();
				} else {
					new Process(img, "Please wait... saving a tempory image file", true).start();
				}
				return img;
			}
			imageFrame.getProjetPropsData().addVirtualImage(img);
			setAdditionalImage(img);
		}
		return img;
	}

	/**
	 * Updates the project's current image and selects the first entry with the listener detached,
	 * so the canvas is not redrawn by this change.
	 */
	public void setCurrentImageSelectComboPos(PlanarImage currentImage) {
		jComboBoxMainImgFrame.removeItemListener(ImageSelectListener);
		imageFrame.getProjetPropsData().setCurrentImage(currentImage);
		jComboBoxMainImgFrame.setSelectedIndex(0);
		jComboBoxMainImgFrame.addItemListener(ImageSelectListener);
	}

	public JComboBox<ImageData> getJComboBoxMainImgFrame() {
		return jComboBoxMainImgFrame;
	}

	public JComboBox<ImageData> getJComboImagesForVolatileTool() {
		// Every listener is removed before the combo is returned, so each caller starts without
		// listeners added by earlier callers; the other tool getters below do the same.
		ItemListener[] listener = jComboImagesForVolatileTool.getItemListeners();
		for (ItemListener itemListener : listener) {
			jComboImagesForVolatileTool.removeItemListener(itemListener);
		}

		return jComboImagesForVolatileTool;
	}

	public JComboBox<ImageData> getJComboImages2ForVolatileTool() {
		ItemListener[] listener = jComboImages2ForVolatileTool.getItemListeners();
		for (ItemListener itemListener : listener) {
			jComboImages2ForVolatileTool.removeItemListener(itemListener);
		}
		return jComboImages2ForVolatileTool;
	}

	public JComboBox<ImageData> getJComboImages3ForVolatileTool() {
		ItemListener[] listener = jComboImages3ForVolatileTool.getItemListeners();
		for (ItemListener itemListener : listener) {
			jComboImages3ForVolatileTool.removeItemListener(itemListener);
		}
		return jComboImages3ForVolatileTool;
	}

	public JComboBox<ImageData> getJComboImagesForMulitView() {
		ItemListener[] listener = jComboImagesForMultiView.getItemListeners();
		for (ItemListener itemListener : listener) {
			jComboImagesForMultiView.removeItemListener(itemListener);
		}
		return jComboImagesForMultiView;
	}

	public JComboBox<ImageData> getJComboImgChannelForVolatileTool() {
		ItemListener[] listener = jComboImgChannelForVolatileTool.getItemListeners();
		for (ItemListener itemListener : listener) {
			jComboImgChannelForVolatileTool.removeItemListener(itemListener);
		}
		return jComboImgChannelForVolatileTool;
	}

	public JComboBox<ImageData> getJComboImagesTreshForVolatileTool() {
		ItemListener[] listener = jComboImagesTreshForVolatileTool.getItemListeners();
		for (ItemListener itemListener : listener) {
			jComboImagesTreshForVolatileTool.removeItemListener(itemListener);
		}
		return jComboImagesTreshForVolatileTool;
	}

	public JComboBox<ImageData> getJComboBoxImgLens() {
		return jComboBoxImgLens;
	}

	public JComboBox<ImageData> getJComboBoxChannelLens() {
		return jComboBoxChannelLens;
	}

	/**
	 * Renders entries as ImageData; a null value shows no icon and empty text, and focus never
	 * draws a border.
	 */
	class ComboBoxRenderer extends DefaultListCellRenderer {

		public ComboBoxRenderer() {
			super();
		}

		@Override
		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
				boolean cellHasFocus) {
			if (isSelected) {
				setBackground(list.getSelectionBackground());
				setForeground(list.getSelectionForeground());
			} else {
				setBackground(list.getBackground());
				setForeground(list.getForeground());
			}
			ImageData data = (ImageData) value;
			setIcon((data == null) ? null : data.getImageIconType());
			setText((value == null) ? "" : data.toString());
			setEnabled(list.isEnabled());
			setFont(list.getFont());
			setBorder(noFocusBorder);

			return this;
		}

	}

	/**
	 * Background job behind addVirtualImage. tempFile chooses between a temporary file registered
	 * as a virtual image and a disk save registered as an additional image. On success it swaps
	 * the saved image into the same ImageData and appends it to every combo. The status bar shows
	 * indeterminate progress throughout and is set to 100 even when saving fails.
	 */
	private class Process extends JmvThread {

		private ImageData img;
		private boolean tempFile;

		public Process(ImageData img, String message, boolean tempFile) {
			super(message, true, false);
			this.img = img;
			this.tempFile = tempFile;
		}

		@Override
		public void doProcessing() {
			getStatusBar().setUnknownProgress(true);
			PlanarImage newImg;
			if (tempFile) {
				newImg = imageFrame.getProjetPropsData().createTempFileForUntiledOp(img);
			} else {
				newImg = JMVisionWin.getInstance().getImageFiler().savingVirtualOnDisk(img);
			}
			if (newImg != null) {
				img.setImage(newImg);
				if (tempFile) {
					imageFrame.getProjetPropsData().addVirtualImage(img);
				} else {
					imageFrame.getProjetPropsData().addAdditionalImage(img);
				}
				setAdditionalImage(img);
			}
			getStatusBar().setUnknownProgress(false);
			getStatusBar().setProgress(100);
		}

	}

}
