/*
 * Runs the binary operations chosen in the image factory and offers static helpers for binary
 * images. process reads the selected BinaryOpEnum and does gray and color conversions at once.
 * Untiled operations run on a Process thread, which calls processBinaryTiledFrameworkOp, shows the
 * result and re-enables the view. The helpers threshold, convert, invert and count binary images,
 * and make a binary image match a non-binary partner before a two-source operation.
 */
package org.elrito.img.op.factory;

import com.sun.media.jai.util.ImageUtil;

import java.awt.image.IndexColorModel;
import java.awt.image.renderable.ParameterBlock;

import javax.media.jai.JAI;
import javax.media.jai.ParameterBlockJAI;
import javax.media.jai.PlanarImage;
import javax.media.jai.ROIShape;
import javax.media.jai.RenderedOp;

import org.elrito.img.op.seg.BinaryUntiledOpManager;
import org.elrito.img.op.seg.ByteUntiledOpManager;
import org.elrito.img.seg.data.Zone;
import org.elrito.tools.ConvertToOneChannel;
import org.elrito.tools.JmvThread;

/**
 * This panel controls the binary operations of the image factory.
 */
public class BinaryOp extends ImageFactoryOp {

	/**
	 * Build an instance of <strong>BinaryOp</strong>.
	 * 
	 * @param factoryView the factoryView to control.
	 */
	public BinaryOp(ImageFactoryView factoryView) {
		super("Binary", BinaryOpEnum.values(), 1, factoryView);
	}

	@Override
	public String getHelpEntry() {
		return "tools/BinaryOp.htm";
	}

	@Override
	public PlanarImage process(PlanarImage source1, PlanarImage source2) {
		BinaryOpEnum operator = (BinaryOpEnum)getJComboBoxOpList().getSelectedItem();

		// The second source display is hidden by default and turned on only for RECONSTRUCT, which
		// reads a marker image.
		imageFactoryView.setSource2ImgDisplay(false);
		ParameterBlock pb = new ParameterBlock();

		if (operator.equals(BinaryOpEnum.NONE)) {
			return source1;
		} else if (operator.equals(BinaryOpEnum.RECONSTRUCT)) {
            getImageFactoryView().setSource2ImgDisplay(true);
            // A non-binary marker image turns reconstruction into a no-op that returns the first
            // source.
            if (!ImageUtil.isBinary(source2.getSampleModel())) {
				return source1;
			}
		}

		if (!ImageUtil.isBinary(source1.getSampleModel())) {
			// Source Image must be a binary image
			return source1;
		}

		if (operator.equals(BinaryOpEnum.GRAY_CONVERT)) {
			// Convert to gray
			return Zone.applyZoneToImage(imageFactoryView.getArea(), formatIfBinary(source1));
		} else if (operator.equals(BinaryOpEnum.COLOR_CONVERT)) {
			// Convert to color
			return Zone.applyZoneToImage(imageFactoryView.getArea(), ConvertBinaryToColor(source1));
		} else if (operator.isUntiledOp()) {
			// Other operations stay disabled until Process re-enables them; process returns null
			// here and the result is later set by the thread through setCurImgOp.
			imageFactoryView.enableAnotherOperation(false);
			new Process(operator, source1, source2).start();
			return null;
		} else {
			pb.addSource(source1);

			// Otherwise other operations
			return JAI.create(operator.getOperation(), pb, null);
		}
	}

	/**
	 * Build a binary image from a source image.
	 * 
	 * @param src the source image.
	 * @param val the level to use for binarization.
	 * @return the binarized image.
	 */
	public static PlanarImage binarize(PlanarImage src, double val) {
		// Apply jai binarize operation
		// If the number of source bands is greater than one, we create a one channel image

		if (src.getSampleModel().getNumBands() > 1) {
			// Multi-band sources are reduced to gray first because JAI binarize takes a
			// single-band source.
			src = ConvertToOneChannel.convertToGray(src);
		}

		ParameterBlock pb = new ParameterBlock();
		pb.addSource(src);
		pb.add(val);
		return JAI.create("binarize", pb, null);
	}

	/**
	 * If the source image is a binary image the binary image is converted, else the return value
	 * is the source image.
	 * 
	 * @param src the source image.
	 * @return the formatted image, or the source image if it is not binary.
	 */
	public static PlanarImage formatIfBinary(PlanarImage src) {
		// A null source falls through and is returned as null.
		if (src != null && ImageUtil.isBinary(src.getSampleModel())) {
			ParameterBlock pb = new ParameterBlock();
			pb.addSource(src);
			return JAI.create("formatbinary", pb, null);
		}
		return src;
	}

	public static PlanarImage ConvertBinaryToColor(PlanarImage src) {
		PlanarImage img = formatIfBinary(src);

		// Three copies of the formatted image merge into one three-band image with equal bands.
		ParameterBlockJAI pb2 = new ParameterBlockJAI("bandMerge");
		pb2.addSource(img);
		pb2.addSource(img);
		pb2.addSource(img);
		return JAI.create("bandMerge", pb2);
	}

	public static ParameterBlock isCompatibleImageType(PlanarImage src1, PlanarImage src2) {
		boolean binary1 = ImageUtil.isBinary(src1.getSampleModel());
		boolean binary2 = ImageUtil.isBinary(src2.getSampleModel());

		// Acts only when exactly one source is binary. The binary one gets three bands if its
		// partner has three, or is only formatted otherwise, and each image keeps its source
		// position. E.g. an RGB src1 with a binary src2 keeps src1 and replaces src2 with a
		// three-band copy.
		if ((binary1 && !binary2) || (binary2 && !binary1)) {
			PlanarImage nonbinary;
			PlanarImage binary;

			if (binary2) {
				nonbinary = src1;
				binary = src2;
			} else {
				nonbinary = src2;
				binary = src1;
			}

			if (nonbinary.getSampleModel().getNumBands() == 3) {
				binary = ConvertBinaryToColor(binary);
			} else {
				binary = formatIfBinary(binary);
			}

			if (binary2) {
				src1 = nonbinary;
				src2 = binary;
			} else {
				src2 = nonbinary;
				src1 = binary;
			}
		}

		ParameterBlock pb = new ParameterBlock();
		pb.addSource(src1);
		pb.addSource(src2);
		return pb;
	}

	public static boolean isBinaryOp(PlanarImage image) {
		// True only for a RenderedOp whose operation is "formatbinary", in any letter case.
		if (image instanceof RenderedOp && ((RenderedOp)image).getOperationName().equalsIgnoreCase("formatbinary"))
			return true;
		return false;
	}

	public static PlanarImage binarizeOneBandImage(PlanarImage img, int low, int high) {
		if (img != null) {
			if (ImageUtil.isBinary(img.getSampleModel())
					&& img.getColorModel() instanceof IndexColorModel
					&& ((IndexColorModel)img.getColorModel()).getMapSize() == 2) {
				// For an image that is already binary with a two-entry palette, low > high marks
				// an inverted range. The image is inverted when low is 0 with a normal range, or
				// 255 with an inverted one, and returned as is otherwise. E.g. low 0, high 128
				// gives NotBinary; low 128, high 255 returns img.
				boolean inverse = low > high;
				if (low == 0 && !inverse || low == 255 && inverse) {
					// Invert the binary image
					ParameterBlock pb = new ParameterBlock();
					pb.addSource(img);
					return JAI.create("NotBinary", pb);
				}
				return img;
			}

			// Threshold the image to a binary image
			ParameterBlock pb = new ParameterBlock();
			pb.addSource(img);
			pb.add(low);
			pb.add(high);
			// Any other image goes through ThresholdToBin with low and high as its two parameters.
			return JAI.create("ThresholdToBin", pb);
		}
		return null;
	}

	public static double calculateBinaryImage(PlanarImage binary, ROIShape area, JmvThread thread) {
		if (binary != null) {
			long[] val = getBinaryImagePixelsNumber(binary, area, thread);
			// Returns the second count's share of the total; e.g. counts {300, 100} give 0.25. Two
			// zero counts give NaN, and a null image gives -1.
			return (double)val[1] / (val[0] + val[1]);
		}
		return -1;
	}

	public static long[] getBinaryImagePixelsNumber(PlanarImage binary, ROIShape area, JmvThread thread) {
		if (binary != null) {
			ParameterBlock pb = new ParameterBlock();
			pb.addSource(binary);
			pb.add(area);
			pb.add(thread);
			RenderedOp img = JAI.create("countpixels", pb);
			// The counts come back as the "countpixels" property of the created op, read as a long
			// array.
			long[] val = (long[])img.getProperty("countpixels");
			// The source image is disposed once counted, so callers must not reuse it after this
			// call.
			binary.dispose();
			return val;
		}
		return null;
	}

	public static PlanarImage processBinaryTiledFrameworkOp(JmvThread thread, BinaryOpEnum operation,
			PlanarImage source1, PlanarImage source2, Zone area) {
		if (operation == null || thread == null || source1 == null)
			return null;
		// A missing or empty area is replaced by a Zone covering the whole first source.
		if (area == null || area.width < 1 || area.height < 1)
			area = new Zone("", source1.getBounds(), 0);
		ParameterBlock pb = new ParameterBlock();
		pb.addSource(source1);
		PlanarImage curOp = null;
		if (operation.equals(BinaryOpEnum.DISTANCE)) {
			ByteUntiledOpManager manager = new ByteUntiledOpManager(source1, BinaryOpEnum.DISTANCE);
			curOp = manager.distanceTransform(thread, pb, area);
		} else if (operation.equals(BinaryOpEnum.BORDER)) {
			// BORDER gets four true parameters, while FILL calls the same manager method with
			// none.
			pb.add(true);
			pb.add(true);
			pb.add(true);
			pb.add(true);
			BinaryUntiledOpManager manager = new BinaryUntiledOpManager(source1, BinaryOpEnum.BORDER);
			curOp = manager.borderGrowingOp(thread, pb, area);
		} else if (operation.equals(BinaryOpEnum.FILL)) {
			BinaryUntiledOpManager manager = new BinaryUntiledOpManager(source1, BinaryOpEnum.FILL);
			curOp = manager.borderGrowingOp(thread, pb, area);
		} else if (operation.equals(BinaryOpEnum.RECONSTRUCT)) {
			// RECONSTRUCT adds the marker image as a second source.
			pb.addSource(source2);
			BinaryUntiledOpManager manager = new BinaryUntiledOpManager(source1, BinaryOpEnum.RECONSTRUCT);
			curOp = manager.selectObjectByMarker(thread, pb, area);
		} else {
			curOp = JAI.create(operation.getOperation(), pb, null);
		}
		return curOp;
	}

	private class Process extends JmvThread {
		private BinaryOpEnum operator;
		private PlanarImage source1;
		private PlanarImage source2;

		public Process(BinaryOpEnum operator, PlanarImage source1, PlanarImage source2) {
			// The thread is named after the operation's display name with "..." appended.
			super(operator.getFullName() + "...", true, true);
			this.operator = operator;
			this.source1 = source1;
			this.source2 = source2;
		}

		@Override
		public void doProcessing() {
			PlanarImage curOp = processBinaryTiledFrameworkOp(this, operator, source1, source2, imageFactoryView.getRealAreaForWholeImg());
			try {
				curOp = imageFactoryView.getImageFrame().getImageCanvas().displayProcessedImage(curOp, this, null);
			} catch (Exception ex) {
				curOp = null;
				imageFactoryView.enableAnotherOperation(true);
				throw new RuntimeException();
			}
			imageFactoryView.enableAnotherOperation(true);
			// On success the displayed image becomes the view's current operation image and
			// progress is set to 100.
			imageFactoryView.setCurImgOp(curOp);
			getStatusBar().setProgress(100);
		}
	}
}
