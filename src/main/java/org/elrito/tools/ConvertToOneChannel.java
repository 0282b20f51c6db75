package org.elrito.tools;

import java.awt.image.renderable.ParameterBlock;

import javax.media.jai.JAI;
import javax.media.jai.LookupTableJAI;
import javax.media.jai.ParameterBlockJAI;
import javax.media.jai.PlanarImage;
import javax.media.jai.RenderedOp;

import org.elrito.ImageFrame;
import org.elrito.ImageManager;

/**
 * fr: Facilite la conversion d'une image multi canal en une image à un seul
 * canal
 * 
 * <br>
 * en: Easy conversion of a multi-channel image to a single channel image
 */
public class ConvertToOneChannel {

	/** fr: Choix */
	public static final String[] colorList = { "Real gray", "Red", "Green",
			"Blue", "Intensity", "Hue", "Saturation" };

	/** fr: Choix */
	public static final String grayList = "Gray levels";

	/** fr: Canal de la couche */
	private int channelChoice;

	/** fr: Image frame */
	private ImageFrame imageFrame = null;
	/** fr: Image de canal */
	private PlanarImage channelImg = null;

	/**
	 * fr: Implémentation du composant choix de convertisseur
	 * 
	 * <br>
	 * en: Implementation of the converter component choice
	 * 
	 * @param imageFrame1
	 *            in: the parent frame
	 */
	public ConvertToOneChannel(ImageFrame imageFrame1) {
		imageFrame = imageFrame1;
	}

	/**
	 * fr: Convertisseur de couche
	 * 
	 * <br>
	 * en Converts the layers
	 */
	public static RenderedOp convertToGray(PlanarImage img) {
		/* Coeffs for conversion RGB to YIQ, but don't use isgray band intensity. */
		double[][] data = { { 0.299, 0.587, 0.114, 0.0 } };
		// bandcombine needs one column per source band plus a trailing constant, and each row
		// makes one output band. This one-row matrix gives a single band from a three-band source.
		// For RGB (200,100,50) it gives 0.299*200 + 0.587*100 + 0.114*50 = 124.2.
		ParameterBlock pb = new ParameterBlock();
		pb.addSource(img);
		pb.add(data);

		return JAI.create("bandcombine", pb, null);
	}

	/**
	 * fr: Convertisseur de couche
	 * 
	 * <br>
	 * en: Converts the layers
	 */
	public static RenderedOp convertToRed(PlanarImage img) {
		/* Coeffs for conversion selecting red intensity. */
		double[][] data = { { 1.0, 0.0, 0.0, 0.0 } };
		// The single 1.0 copies the first band unchanged, so RGB (200,100,50) gives 200.
		ParameterBlock pb = new ParameterBlock();
		pb.addSource(img);
		pb.add(data);

		return JAI.create("bandcombine", pb, null);
	}

	/**
	 * fr: Convertisseur de couche
	 * 
	 * <br>
	 * en: Converts the layers
	 */
	public static RenderedOp convertToGreen(PlanarImage img) {
		/* Coeffs for conversion selecting green intensity. */
		double[][] data = { { 0.0, 1.0, 0.0, 0.0 } };
		ParameterBlock pb = new ParameterBlock();
		pb.addSource(img);
		pb.add(data);

		return JAI.create("bandcombine", pb, null);
	}

	/**
	 * fr: Convertisseur de couche
	 * 
	 * <br>
	 * en: Converts the layers
	 */
	public static RenderedOp convertToBlue(PlanarImage img) {
		/* Coeffs for conversion selecting blue intensity. */
		double[][] data = { { 0.0, 0.0, 1.0, 0.0 } };
		ParameterBlock pb = new ParameterBlock();
		pb.addSource(img);
		pb.add(data);

		return JAI.create("bandcombine", pb, null);
	}

	/**
	 * fr: Convertisseur de couche
	 * 
	 * <br>
	 * en: Converts the layers
	 */
	public static RenderedOp convertToHue(PlanarImage img) {
		PlanarImage imgIHS = ImageManager.convertRGBtoIHS(img);

		// Band 1 of the IHS image is taken as hue. The luminance and saturation converters take
		// bands 0 and 2, so all three depend on the band order produced by convertRGBtoIHS.
		ParameterBlockJAI pb = new ParameterBlockJAI("bandSelect");
		pb.addSource(imgIHS);
		int[] bands = { 1 };
		pb.setParameter("bandIndices", bands);

		return JAI.create("bandSelect", pb);
	}

	/**
	 * fr: Convertiseur de couche
	 * 
	 * <br>
	 * en: Converts the layers
	 */
	public static RenderedOp convertToLuminance(PlanarImage img) {
		PlanarImage imgIHS = ImageManager.convertRGBtoIHS(img);

		ParameterBlockJAI pb = new ParameterBlockJAI("bandSelect");
		pb.addSource(imgIHS);
		int[] bands = { 0 };
		pb.setParameter("bandIndices", bands);

		return JAI.create("bandSelect", pb);
	}

	/**
	 * fr: Convertiseur de couche
	 * 
	 * <br>
	 * en: Converts the layers
	 */
	public static RenderedOp convertToSaturation(PlanarImage img) {
		PlanarImage imgIHS = ImageManager.convertRGBtoIHS(img);

		ParameterBlockJAI pb = new ParameterBlockJAI("bandSelect");
		pb.addSource(imgIHS);
		int[] bands = { 2 };
		pb.setParameter("bandIndices", bands);

		return JAI.create("bandSelect", pb);
	}

	/**
	 * fr: Indique si l'image a au moins 3 canaux
	 * 
	 * <br>
	 * en: Tells whether the image has at least 3 channels
	 */
	public static boolean is3ChannelAtLeast(PlanarImage img) {
		// Any image with fewer than three bands is treated as gray levels and is not converted.
		if (img.getSampleModel().getNumBands() < 3)
			return false;
		else {
			return true;
		}
	}

	/**
	 * fr: Recupere le canal choisi dans la liste
	 * 
	 * <br>
	 * en: Gets the channel chosen from the list
	 */
	public static RenderedOp getChannelfromList(PlanarImage img, int choice) {
		// Graylevels
		if (!is3ChannelAtLeast(img)) {
			// The source is returned as is, so the cast succeeds only if the caller passed a
			// RenderedOp.
			return (RenderedOp) img;
		} else {
			// Multicolor
			switch (choice) {
			// The cases follow the order of colorList, where index 4 "Intensity" maps to the
			// luminance band. Any other choice, including a negative one, falls back to gray.
			case 0:
				return (convertToGray(img));
			case 1:
				return (convertToRed(img));
			case 2:
				return (convertToGreen(img));
			case 3:
				return (convertToBlue(img));
			case 4:
				return (convertToLuminance(img));
			case 5:
				return (convertToHue(img));
			case 6:
				return (convertToSaturation(img));
			default:
				return (convertToGray(img));
			}

		}
	}

	/**
	 * fr: Recupere le canal choisi dans la liste, avec sa table de couleurs
	 * 
	 * <br>
	 * en: Gets the channel chosen from the list, with its color lookup table
	 */
	public static RenderedOp getChannelWithLUTfromList(PlanarImage img,
			int choice) {
		if (!is3ChannelAtLeast(img))
			return (RenderedOp) img;
		else {
			// Only red, green, blue and hue get a lookup table; gray, luminance and saturation are
			// returned plain. Unlike getChannelfromList, an unknown choice here returns the source
			// unchanged instead of gray.
			RenderedOp lutImg = null;
			switch (choice) {
			case 0:
				return (convertToGray(img));

			case 1:
				lutImg = convertToRed(img);
				return (getImgWtihLUT(lutImg, ByteLutCollection.red));
			case 2:
				lutImg = convertToGreen(img);
				return (getImgWtihLUT(lutImg, ByteLutCollection.green));
			case 3:
				lutImg = convertToBlue(img);
				return (getImgWtihLUT(lutImg, ByteLutCollection.blue));

			case 4:
				return (convertToLuminance(img));

			case 5:
				lutImg = convertToHue(img);
				return (getImgWtihLUT(lutImg, ByteLutCollection.ihs));

			case 6:
				return (convertToSaturation(img));
			default:
				return (RenderedOp) img;
			}
		}
	}

	/**
	 * fr: Applique une table de correspondance (LUT) à l'image
	 * 
	 * <br>
	 * en: Applies a lookup table to the image
	 */
	public static RenderedOp getImgWtihLUT(RenderedOp img, byte[][] lut) {
		// The table holds one byte array per band. With a single-band source, JAI's lookup gives
		// one output band per table array, so a multi-array table turns the channel into a
		// coloured image.
		LookupTableJAI lookupTable = new LookupTableJAI(lut);
		ParameterBlock pb = new ParameterBlock();
		pb.addSource(img);
		pb.add(lookupTable);
		return JAI.create("lookup", pb, null);
	}

	/**
	 * fr: Applique le choix combo
	 * 
	 * <br>
	 * en: Applies the combo choice
	 */
	private void applyComboChoice() {
		// With no source image, channelImg keeps its previous value.
		PlanarImage src = imageFrame.getSource();
		if (src == null)
			return;

		// A single-band source is used directly, with no operator chain.
		if (src.getNumBands() == 1)
			channelImg = src;
		else {
			RenderedOp result = getChannelfromList(src, channelChoice);
			// getRendering produces the rendered image now, so channelImg holds a PlanarImage
			// rather than an operation node.
			channelImg = result.getRendering();
		}

	}

	/**
	 * fr: Obtient le choix de canal
	 * 
	 * <br>
	 * en: Gets the channel choice
	 * 
	 * @return out: le choix de canal
	 */
	public int getChannelChoice() {
		return channelChoice;
	}

	/**
	 * fr: Fixer le choix de canal
	 * 
	 * <br>
	 * en: Sets the channel choice
	 * 
	 * @param channelChoice
	 *            in: le choix de canal
	 */
	public void setChannelChoice(int channelChoice) {
		this.channelChoice = channelChoice;
		// Every call recomputes channelImg from the frame's current source, even when the choice
		// has not changed.
		applyComboChoice();
	}

	/**
	 * fr: Récupère l'image du canal
	 * 
	 * <br>
	 * en: Gets the channel image
	 * 
	 * @return out: l'image du canal
	 */
	public PlanarImage getChannelImg() {
		return channelImg;
	}

}
