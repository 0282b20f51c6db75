package org.elrito.img.op.factory;

import javax.media.jai.KernelJAI;

/**
 * The gradient filters of the factory: pairs of derivative masks, one across the rows and one
 * across the columns, whose results are combined into the gradient magnitude. NONE, first, leaves
 * the image as it is.
 */
public enum MagnitudeFilters {

	NONE("None", null, null),
	/**
	 * The first mask (-1 -2 -1 over 1 2 1) takes the difference between rows. The second is its
	 * transpose and takes the difference between columns.
	 */
	SOBEL("Sobel", new KernelJAI(3, 3, 1, 1, new float[] { -1F, -2F, -1F, 0F, 0F, 0F, 1F, 2F, 1F }),
			new KernelJAI(3, 3, 1, 1, new float[] { -1F, 0F, 1F, -2F, 0F, 2F, -1F, 0F, 1F })),
	PREWITT("Prewitt", new KernelJAI(3, 3, 1, 1, new float[] { -1F, -1F, -1F, 0F, 0F, 0F, 1F, 1F, 1F }),
			new KernelJAI(3, 3, 1, 1, new float[] { -1F, 0F, 1F, -1F, 0F, 1F, -1F, 0F, 1F })),
	/**
	 * The Roberts masks are 2x2 with their key element at (0, 0), so they take diagonal
	 * differences toward the lower right.
	 */
	ROBERTS("Roberts", new KernelJAI(2, 2, 0, 0, new float[] { 1F, 0F, 0F, -1F }),
			new KernelJAI(2, 2, 0, 0, new float[] { 0F, 1F, -1F, 0F }));

	private final String fullName;
	private final KernelJAI[] kernels;

	MagnitudeFilters(String fullName, KernelJAI horizontal, KernelJAI vertical) {
		this.fullName = fullName;
		// kernels is null exactly when the horizontal mask is null, which happens only for NONE.
		this.kernels = horizontal == null ? null : new KernelJAI[] { horizontal, vertical };
	}

	public String getFullName() {
		return fullName;
	}

	/**
	 * The two masks given to "gradientmagnitude"; null for NONE.
	 */
	public KernelJAI[] getKernelJAI() {
		return kernels;
	}

	/**
	 * The combo box shows the full name.
	 */
	@Override
	public String toString() {
		return fullName;
	}
}
