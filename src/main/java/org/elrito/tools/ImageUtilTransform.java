/*
 * Wraps one JAI PlanarImage and offers operations that each build a JAI operation on it and return
 * a new ImageUtilTransform, leaving the receiver unchanged, so calls can be chained step by step.
 * Geometric changes go through the scale, crop, Rotate and transpose operations, colour changes
 * through bandcombine, addconst and threshold, and most filters through a shared convolution
 * helper that copies border pixels. The writer methods encode the current image with a JAI codec
 * to a file or to a stream the caller supplies. Width and height are cached from the image at
 * construction and used for absolute resizing.
 */
package org.elrito.tools;

import com.sun.media.jai.codec.BMPEncodeParam;
import com.sun.media.jai.codec.ImageCodec;
import com.sun.media.jai.codec.ImageEncoder;
import com.sun.media.jai.codec.JPEGEncodeParam;
import com.sun.media.jai.codec.PNGEncodeParam;
import com.sun.media.jai.codec.TIFFEncodeParam;

import java.awt.RenderingHints;
import java.awt.image.renderable.ParameterBlock;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.media.jai.BorderExtender;
import javax.media.jai.Interpolation;
import javax.media.jai.InterpolationBilinear;
import javax.media.jai.JAI;
import javax.media.jai.KernelJAI;
import javax.media.jai.PlanarImage;
import javax.media.jai.ROI;
import javax.media.jai.RenderedOp;

/**
 * Classe permettant de modifier des images. (JAI)
 * 
 */

public class ImageUtilTransform {

	/**
	 * Source of every operation; set only by the constructors and never replaced afterwards.
	 */
	protected PlanarImage the_image;

	/**
	 * Copied from the_image at construction, so they stay in step with it because the image is
	 * never replaced; reScaleImage(int, int) divides by them.
	 */
	protected int height;

	protected int width;

	/**
	 * Leaves the_image null and width and height at zero; every operation and writer reads
	 * the_image, so on such an instance they throw NullPointerException.
	 */
	public ImageUtilTransform() {
		the_image = null;
	}

	public ImageUtilTransform(PlanarImage ro) {
		the_image = ro;
		width = the_image.getWidth();
		height = the_image.getHeight();
	}

	public PlanarImage getTheImage() {
		return the_image;
	}

	public int getHauteur() {
		return height;
	}

	public int getLargeur() {
		return width;
	}

	/**
	 * Ecrit l'image en jpeg
	 */
	public void ecrireJPEG(String fichier) throws FileNotFoundException,
			IOException {
		// Creates or truncates the target file before encoding, then flushes and closes the stream
		// once the image is written.
		OutputStream os = new FileOutputStream(fichier);
		JPEGEncodeParam param = new JPEGEncodeParam();
		ImageEncoder enc = ImageCodec.createImageEncoder("JPEG", os, param);
		enc.encode(the_image);
		os.flush();
		os.close();

	}

	/**
	 * Ecrit l'image en bmp
	 */
	public void ecrireBMP(String fichier) throws FileNotFoundException,
			IOException {
		OutputStream os = new FileOutputStream(fichier);
		BMPEncodeParam param = new BMPEncodeParam();
		ImageEncoder enc = ImageCodec.createImageEncoder("BMP", os, param);
		enc.encode(the_image);
		os.flush();
		os.close();

	}

	/**
	 * Ecrit l'image en png
	 */
	public void ecrirePNG(String fichier) throws FileNotFoundException,
			IOException {
		OutputStream os = new FileOutputStream(fichier);
		// PNG output uses RGB encoding parameters, the same choice made in afficheBufferedImage.
		PNGEncodeParam.RGB param = new PNGEncodeParam.RGB();
		ImageEncoder enc = ImageCodec.createImageEncoder("PNG", os, param);
		enc.encode(the_image);
		os.flush();
		os.close();

	}

	/**
	 * Ecrit l'image en TIFF
	 */
	public void ecrireTIFF(String fichier) throws FileNotFoundException,
			IOException {
		OutputStream os = new FileOutputStream(fichier);
		TIFFEncodeParam param = new TIFFEncodeParam();
		ImageEncoder enc = ImageCodec.createImageEncoder("TIFF", os, param);
		enc.encode(the_image);
		os.flush();
		os.close();

	}

	public void ecrireImage(String fichier, String mime)
			throws FileNotFoundException, IOException {

		// Matching is exact and case-sensitive; any other value, such as "image/gif" or
		// "IMAGE/PNG", returns without writing anything.
		if (mime.equals("image/jpeg"))
			ecrireJPEG(fichier);
		else if (mime.equals("image/bmp"))
			ecrireBMP(fichier);
		else if (mime.equals("image/png"))
			ecrirePNG(fichier);
		else if (mime.equals("image/tiff"))
			ecrireTIFF(fichier);

	}

	/**
	 * Transforme l'image en JPEG pour l'affichage
	 */
	public void afficheBufferedImage(OutputStream os) throws IOException {

		// The stream is flushed but not closed, so the caller keeps ownership of it and must close
		// it.
		JPEGEncodeParam param = new JPEGEncodeParam();
		ImageEncoder enc = ImageCodec.createImageEncoder("JPEG", os, param);
		enc.encode(the_image);
		os.flush();

	}

	public void afficheBufferedImage(OutputStream os, String format)
			throws IOException {
		// A null format writes nothing and throws nothing, while a non-null format outside the
		// four uppercase names raises IOException before anything is encoded.
		if (format != null) {
			ImageEncoder enc = null;
			if (format.equals("JPEG")) {
				JPEGEncodeParam param = new JPEGEncodeParam();
				enc = ImageCodec.createImageEncoder("JPEG", os, param);
			}

			else if (format.equals("PNG")) {
				PNGEncodeParam.RGB param = new PNGEncodeParam.RGB();
				enc = ImageCodec.createImageEncoder("PNG", os, param);
			} else if (format.equals("BMP")) {
				BMPEncodeParam param = new BMPEncodeParam();
				enc = ImageCodec.createImageEncoder("BMP", os, param);
			} else if (format.equals("TIFF")) {
				TIFFEncodeParam param = new TIFFEncodeParam();
				enc = ImageCodec.createImageEncoder("TIFF", os, param);
			} else
				throw new IOException("Format d'export Inconnu");

			enc.encode(the_image);
			os.flush();
		}
	}

	/**
	 * Reduit l'image par le facteur scale. ( scale = 0.5, reduit par deux )
	 */
	public ImageUtilTransform downScaleImage(float scale) {

		// Nearest-neighbour sampling keeps original pixel values; with scale 0.5 a 200x100 image
		// becomes 100x50.
		Interpolation interp = Interpolation
				.getInstance(Interpolation.INTERP_NEAREST);

		ParameterBlock params = new ParameterBlock();
		params.addSource(the_image);
		// The scale operation takes the x factor, y factor, x translation and y translation, then
		// the interpolation, in that order; using the same factor twice keeps the aspect ratio.
		params.add(scale);
		params.add(scale);
		params.add(0.0f);
		params.add(0.0f);
		params.add(interp);

		// The border extender supplies copied edge pixels when interpolation needs neighbours
		// outside the image.
		RenderingHints rh = new RenderingHints(JAI.KEY_BORDER_EXTENDER,
				BorderExtender.createInstance(BorderExtender.BORDER_COPY));

		ImageUtilTransform the_new_image = new ImageUtilTransform(JAI.create(
				"scale", params, rh));
		return the_new_image;
	}

	/**
	 * Agrandit une image
	 */
	public ImageUtilTransform reScaleImage(float scale) {

		// Bilinear interpolation blends neighbouring pixels, smoother than downScaleImage; any
		// factor is accepted, so values below 1 also shrink the image.
		Interpolation interp = Interpolation
				.getInstance(Interpolation.INTERP_BILINEAR);

		ParameterBlock params = new ParameterBlock();
		params.addSource(the_image);
		params.add(scale);
		params.add(scale);
		params.add(0.0f);
		params.add(0.0f);
		params.add(interp);

		RenderingHints rh = new RenderingHints(JAI.KEY_BORDER_EXTENDER,
				BorderExtender.createInstance(BorderExtender.BORDER_COPY));

		ImageUtilTransform the_new_image = new ImageUtilTransform(JAI.create(
				"scale", params, rh));
		return the_new_image;
	}

	/**
	 *  Redimensionne l'image par les facteurs scaleX et scaleY, avec une translation
	 */
	public ImageUtilTransform reScaleImage(float scaleX, float scaleY,
			float transX, float transY, Interpolation interp) {

		// Factors, translations and interpolation are passed through exactly as the caller gives
		// them.
		ParameterBlock params = new ParameterBlock();
		params.addSource(the_image);
		params.add(scaleX);
		params.add(scaleY);
		params.add(transX);
		params.add(transY);
		params.add(interp);

		RenderingHints rh = new RenderingHints(JAI.KEY_BORDER_EXTENDER,
				BorderExtender.createInstance(BorderExtender.BORDER_COPY));

		ImageUtilTransform the_new_image = new ImageUtilTransform(JAI.create(
				"scale", params, rh));
		return the_new_image;
	}

	/**
	 *  Redimensionne l'image a la hauteur et la largeur donnees
	 */
	public ImageUtilTransform reScaleImage(int height, int width) {

		Interpolation interp = Interpolation
				.getInstance(Interpolation.INTERP_BILINEAR);

		// Arguments come height first, and they shadow the cached fields, hence this.height; for a
		// 200x100 image, reScaleImage(50, 400) gives echelleH = 0.5 and echelleW = 2.0, so the
		// result is 400x50.
		float echelleH = ((float) height) / this.height;

		float echelleW = ((float) width) / this.width;

		ParameterBlock params = new ParameterBlock();
		params.addSource(the_image);
		// The x factor goes first, so echelleW is added before echelleH.
		params.add(echelleW);
		params.add(echelleH);
		params.add(0.0f);
		params.add(0.0f);
		params.add(interp);

		RenderingHints rh = new RenderingHints(JAI.KEY_BORDER_EXTENDER,
				BorderExtender.createInstance(BorderExtender.BORDER_COPY));

		ImageUtilTransform the_new_image = new ImageUtilTransform(JAI.create(
				"scale", params, rh));
		
		return the_new_image;
	}

	/**
	 * recadre une region de l'image.
	 */
	public ImageUtilTransform recadreImage(int x, int y, int largeur,
			int hauteur) {

		ParameterBlock params = new ParameterBlock();
		params.addSource(the_image);
		// The crop operation takes origin and size as floats, so the ints are widened here.
		params.add((float) x);
		params.add((float) y);
		params.add((float) largeur);
		params.add((float) hauteur);

		ImageUtilTransform the_new_image = new ImageUtilTransform(JAI.create(
				"crop", params, null));

		return the_new_image;

	}

	/**
	 * Applique un filtre generique
	 * @param matrix matrice de combinaison des bandes contenant les coefficients du filtre. 
	 */
	private ImageUtilTransform filtre(double[][] matrix) {

		// bandcombine needs one column per source band plus one constant column, so the 4-column
		// matrices here only fit three-band images; others are rejected before any operation is
		// built.
		if (the_image.getSampleModel().getNumBands() != 3) {
			throw new IllegalArgumentException("Image # bands <> 3");
		}

		ParameterBlock pb = new ParameterBlock();
		pb.addSource(the_image);

		// set the matrix
		pb.add(matrix);
		// Each matrix row yields one output band, so the 1x4 matrices below give a single-band
		// image.
		return new ImageUtilTransform(JAI.create("bandcombine", pb, null));
	}

	/** 
	 * Applique un filtre en niveau de gris
	 */
	public ImageUtilTransform filtreGris() {
		// Weighted sum of the three bands: pixel (100, 200, 50) becomes 0.299*100 + 0.587*200 +
		// 0.114*50 = 153.0; the last column is a zero offset.
		double[][] matrix = { { .299, .587, .114, 0.0 } };
		return filtre(matrix);
	}

	/**
	 * Applique un filtre sur la composite rouge
	 */
	public ImageUtilTransform filtreR() {
		// Copies band 0 alone into a one-band image; filtreV and filtreB do the same for bands 1
		// and 2.
		double[][] matrix = { { 1.0, 0.0, 0.0, 0.0 } };
		return filtre(matrix);
	}

	/**
	 * Applique un filtre sur la composite verte
	 */
	public ImageUtilTransform filtreV() {
		double[][] matrix = { { 0.0, 1.0, 0.0, 0.0 } };
		return filtre(matrix);
	}

	/**
	 * Applique un filtre sur la composite bleue
	 */
	public ImageUtilTransform filtreB() {
		double[][] matrix = { { 0.0, 0.0, 1.0, 0.0 } };
		return filtre(matrix);
	}

	/**
	 * Applique un filtre de flou sur l'image.
	 */
	public ImageUtilTransform filtreFlou() {

		// Weights sum to 4*0.125 + 0.5 = 1, so flat areas keep their brightness while half of each
		// pixel comes from its four direct neighbours.
		float[] blurData = { 0.0f, 0.125f, 0.0f, 0.125f, 0.5f, 0.125f, 0.0f,
				0.125f, 0.0f };
		// 3x3 kernel with origin (1,1), which puts the kernel centre on the output pixel.
		KernelJAI kernel = new KernelJAI(3, 3, 1, 1, blurData);

		return new ImageUtilTransform(convolution(kernel));
	}

	/**
	 * Applique un filtre de flou sur l'image.
	 */
	public ImageUtilTransform filtrePlusFlou() {

		// Weights are 1/14 at the corners and 2/14 elsewhere, summing to 14/14 = 1, so the centre
		// counts no more than its edge neighbours and the blur is stronger than filtreFlou.
		float[] blurMoreData = { 0.071428575f, 0.14285715f, 0.071428575f,
				0.14285715f, 0.14285715f, 0.14285715f, 0.071428575f, 0.14285715f,
				0.071428575f };

		KernelJAI kernel = new KernelJAI(3, 3, 1, 1, blurMoreData);

		return new ImageUtilTransform(convolution(kernel));
	}

	/**
	 * Applique un filtre de flou gaussien
	 */
	public ImageUtilTransform filtreFlouGaussien() {

		// Radius 5 gives an 11x11 kernel through makeGaussianKernel.
		int rayon = 5;
		KernelJAI kernel = makeGaussianKernel(rayon);

		return new ImageUtilTransform(convolution(kernel));
	}

	/**
	 * Applique un filtre de renforcement
	 */
	public ImageUtilTransform filtreRenforcement() {

		// Centre 2 minus four neighbours of 0.25 sums to 1, so flat areas are unchanged while
		// differences from the neighbours are amplified.
		float kernelData[] = { 0.0f, -1.0f / 4f, 0.0f, -1.0f / 4f, 2.0f,
				-1.0f / 4f, 0.0f, -1.0f / 4f, 0.0f };
		KernelJAI kernel = new KernelJAI(3, 3, 1, 1, kernelData);
		return new ImageUtilTransform(convolution(kernel));
	}

	/**
	 * Applique un filtre de renforcement
	 */
	public ImageUtilTransform filtrePlusRenforcement() {

		// Centre 3 minus eight neighbours of 0.25 also sums to 1, taking the diagonals into
		// account for a stronger effect.
		float kernelData[] = { -1.0f / 4f, -1.0f / 4f, -1.0f / 4f, -1.0f / 4f,
				3.0f, -1.0f / 4f, -1.0f / 4f, -1.0f / 4f, -1.0f / 4f };
		KernelJAI kernel = new KernelJAI(3, 3, 1, 1, kernelData);
		return new ImageUtilTransform(convolution(kernel));
	}

	/**
	 * Applique un filtre de detection des frontieres
	 */
	public ImageUtilTransform filtreFrontieres() {
		// Weights sum to 0, so uniform regions become 0 and only intensity changes remain.
		float kernelData[] = { 0.0f, -1.0f, 0.0f, -1.0f, 4.0f, -1.0f, 0.0f,
				-1.0f, 0.0f };
		KernelJAI kernel = new KernelJAI(3, 3, 1, 1, kernelData);
		return new ImageUtilTransform(convolution(kernel));
	}

	/**
	 * Applique un filtre empreinte
	 */
	public ImageUtilTransform filtreEmpreinte() {
		// Opposite corners -5 and +5 plus centre 1 sum to 1, so flat areas keep their value while
		// changes along the diagonal are pushed up or down.
		float kernelData[] = { -5.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 0.0f,
				5.0f };
		KernelJAI kernel = new KernelJAI(3, 3, 1, 1, kernelData);
		return new ImageUtilTransform(convolution(kernel));
	}

	/**
	 * Convolue l'image avec un noyau.
	 * 
	 * @param kernel
	 *            le noyau de convolution
	 * 
	 */
	private RenderedOp convolution(KernelJAI kernel) {

		// Copying edge pixels gives the kernel values to read where it overhangs the image border.
		RenderingHints rh = new RenderingHints(JAI.KEY_BORDER_EXTENDER,
				BorderExtender.createInstance(BorderExtender.BORDER_COPY));

		ParameterBlock paramBlock = new ParameterBlock();
		paramBlock.addSource(the_image);

		paramBlock.add(kernel);
		return JAI.create("convolve", paramBlock, rh);
	}

	/**
	 * Creer une matrice gaussienne separable, normalisee, de valeurs
	 * exp( - distance*distance / ( RAYON * RAYON ) )
	 */
	private KernelJAI makeGaussianKernel(int rayon) {

		// With radius 5: diametre 11, inverseRayonCarre 1/25 and weights exp(-d*d/25) for d from
		// -5 to 5, which is 1 at the centre and about 0.368 at both ends.
		int diametre = (rayon * 2) + 1;

		float inverseRayonCarre = 1.0f / (rayon * rayon);

		float[] gaussianData = new float[diametre];

		float somme = 0.0f;

		for (int i = 0; i < diametre; i++) {
			float d = (float) (i - rayon);
			float val = (float) (Math.exp(-d * d * inverseRayonCarre));
			gaussianData[i] = val;
			somme += val;
		}

		// Dividing by the sum makes the 1D weights add up to 1; the 2D kernel is their product, so
		// it sums to 1 too and keeps brightness.
		float invsomme = 1.0f / somme;
		
		for (int i = 0; i < diametre; i++) {
			gaussianData[i] *= invsomme;
			
		}
		

		// Passing the same array for horizontal and vertical builds a separable kernel with its
		// origin at the centre (rayon, rayon).
		return new KernelJAI(diametre, diametre, rayon, rayon, gaussianData,
				gaussianData);
	}

	/**
	 * Applique une rotation de l'image
	 * 
	 */
	public ImageUtilTransform rotation(int angle) {
		
		// degres vers radians
		float valeur = (float) ((double) angle * 0.01745329251994329444d);
		
		ParameterBlock pb = new ParameterBlock();
		pb.addSource(the_image);
	
		// Rotate takes origin x, origin y, angle in radians and interpolation; origin (0,0) turns
		// the image about its top-left corner, and valeur is angle times pi/180, so 90 gives about
		// 1.5708.
		pb.add(0.0f);
		pb.add(0.0f);
		pb.add(valeur);
		pb.add(new InterpolationBilinear());

		RenderingHints rh = new RenderingHints(JAI.KEY_BORDER_EXTENDER,
				BorderExtender.createInstance(BorderExtender.BORDER_COPY));

		return new ImageUtilTransform(JAI.create("Rotate", pb, rh));
	}

	/** 
	 * Applique une symetrie de l'image
	 */
	public ImageUtilTransform symetrie(int type) {

		RenderingHints rh = new RenderingHints(JAI.KEY_BORDER_EXTENDER,
				BorderExtender.createInstance(BorderExtender.BORDER_COPY));

		ParameterBlock pb = new ParameterBlock();
		pb.addSource(the_image);

		pb.add(type);

		return new ImageUtilTransform(JAI.create("transpose", pb, rh));
	}
	
	/** 
	 * Applique une balance des couleurs de l'image
	 */
	public ImageUtilTransform balanceCouleurs(int rouge, int vert, int bleu) {

		RenderingHints rh = new RenderingHints(JAI.KEY_BORDER_EXTENDER,
				BorderExtender.createInstance(BorderExtender.BORDER_COPY));

		ParameterBlock pb = new ParameterBlock();
		pb.addSource(the_image);

		// One constant per band: rouge is added to band 0, vert to band 1, bleu to band 2, so (20,
		// 0, -20) raises the first band and lowers the third.
		double consts[] = { rouge, vert, bleu };
		pb.add(consts);

		return new ImageUtilTransform(JAI.create("addconst", pb, rh));
	}
	
	/**
	 * Applique le contraste de l'image
	 */
	public ImageUtilTransform contraste(int intensite) {

		// First calculate the extrema
		ParameterBlock pb = new ParameterBlock();
		
		// A null ROI makes extrema cover the whole image; the two 50s are the horizontal and
		// vertical sampling periods, so only every 50th pixel in each direction is read.
		ROI roi = null;
		
		pb.addSource(the_image);
		pb.add(roi);
		pb.add(50);
		pb.add(50);

		RenderedOp op = JAI.create("extrema", pb);
		
		// The property holds two rows, minima in extrema[0] and maxima in extrema[1], with one
		// entry per band.
		double[][] extrema = (double[][]) op.getProperty("extrema");

		// Then set an appropiate threshold map
		int bands = extrema[0].length;
		
		double map[] = new double[bands];
		
		// Every band gets the same target value.
		for (int i = 0; i < bands; i++) {
			map[i] = intensite;
		}

		pb = new ParameterBlock();
		pb.addSource(the_image);
		pb.add(extrema[0]);
		pb.add(extrema[1]);
		pb.add(map);
		
		// threshold replaces each sample lying between the band's low and high bound, inclusive,
		// with that band's map value.
		return new ImageUtilTransform(JAI.create("threshold", pb));
	
	}

}
