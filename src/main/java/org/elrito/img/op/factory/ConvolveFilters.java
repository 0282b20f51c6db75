package org.elrito.img.op.factory;

import javax.media.jai.KernelJAI;

import org.elrito.img.data.KernelData;

/**
 * The convolution filters of the factory. NONE, first, leaves the image as it is; CUSTOM, last,
 * stands for the user's own filters (saved in filters.xml.gz) and has no kernel of its own.
 */
public enum ConvolveFilters {

	NONE("None", null),
	/**
	 * The factor is the sum of the weights (1+1+1+1+4 = 8), so once divided they add up to 1 and a
	 * flat area keeps its value. Every preset but EDGES follows this rule.
	 */
	BLUR("Blur", new KernelData("Blur", false, 3, 3, 1, 1, new float[] {
		0F, 1F, 0F,
		1F, 4F, 1F,
		0F, 1F, 0F }, 8)),
	BLUR_MORE("Blur More", new KernelData("Blur More", false, 3, 3, 1, 1, new float[] {
		1F, 2F, 1F,
		2F, 2F, 2F,
		1F, 2F, 1F }, 14)),
	GAUSSIAN3("Gaussian 3x3", new KernelData("Gaussian 3x3", false, 3, 3, 1, 1, new float[] {
		1F, 2F, 1F,
		2F, 4F, 2F,
		1F, 2F, 1F }, 16)),
	/** Binomial weights (1 4 6 4 1) across the rows times the same down the columns. */
	GAUSSIAN5("Gaussian 5x5", new KernelData("Gaussian 5x5", false, 5, 5, 2, 2, new float[] {
		1F, 4F, 6F, 4F, 1F,
		4F, 16F, 24F, 16F, 4F,
		6F, 24F, 36F, 24F, 6F,
		4F, 16F, 24F, 16F, 4F,
		1F, 4F, 6F, 4F, 1F }, 256)),
	/**
	 * 8 - 4 = 4, so the divided weights add up to 1. The centre weighs 2 and each neighbour -0.25,
	 * which adds to the pixel its difference from the mean of its four neighbours.
	 */
	SHARPEN("Sharpen", new KernelData("Sharpen", false, 3, 3, 1, 1, new float[] {
		0F, -1F, 0F,
		-1F, 8F, -1F,
		0F, -1F, 0F }, 4)),
	/**
	 * 12 - 8 = 4. The centre weighs 3 and each of the eight neighbours -0.25, which adds twice the
	 * pixel's difference from the mean of its neighbours.
	 */
	SHARPEN_MORE("Sharpen More", new KernelData("Sharpen More", false, 3, 3, 1, 1, new float[] {
		-1F, -1F, -1F,
		-1F, 12F, -1F,
		-1F, -1F, -1F }, 4)),
	/** Laplacian: the weights add up to 0, so flat areas become 0 and only the edges remain. */
	EDGES("Edge Detection", new KernelData("Edge Detection", false, 3, 3, 1, 1, new float[] {
		0F, -1F, 0F,
		-1F, 4F, -1F,
		0F, -1F, 0F }, 1)),
	/**
	 * -5 + 1 + 5 = 1, hence a factor of 1.
	 */
	EMBOSS("Emboss", new KernelData("Emboss", false, 3, 3, 1, 1, new float[] {
		-5F, 0F, 0F,
		0F, 1F, 0F,
		0F, 0F, 5F }, 1)),
	CUSTOM("Custom Filter", null);

	private final String fullName;
	private final KernelData kernel;

	ConvolveFilters(String fullName, KernelData kernel) {
		this.fullName = fullName;
		this.kernel = kernel;
	}

	public String getFullName() {
		return fullName;
	}

	/**
	 * The kernel with its values and factor; null for NONE and CUSTOM.
	 */
	public KernelData getKernelData() {
		return kernel;
	}

	/**
	 * The convolution weights (the values divided by the factor); null for NONE and CUSTOM.
	 */
	public KernelJAI getKernelJAI() {
		return kernel == null ? null : kernel.getKernelJAI();
	}

	/**
	 * The combo box shows the full name.
	 */
	@Override
	public String toString() {
		return fullName;
	}
}
