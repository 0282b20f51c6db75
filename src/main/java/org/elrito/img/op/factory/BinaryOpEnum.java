/*
 * Lists the binary operations offered in the factory. Each has a display name and the name of the
 * operation that performs it, which is empty where BinaryOp converts the image itself or does
 * nothing. Each also has a flag saying whether BinaryOp runs it on a background thread.
 */
package org.elrito.img.op.factory;

public enum BinaryOpEnum {

	NONE("None", "", false),
	FILL("Hole Fill", "HolesFill", true),
	BORDER("Border Kill", "BorderKill", true),
	DISTANCE("Euclidian Distance Map", "Distance", true),
	RECONSTRUCT("Reconstruction", "ReconstructByMarker", true),
	GRAY_CONVERT("Gray Levels Conversion", "", false),
	COLOR_CONVERT("Color Conversion", "", false);

	private final String fullName;
	private final String operation;
	private final boolean untiledOp;

	BinaryOpEnum(String fullName, String operation, boolean untiledOp) {
		this.fullName = fullName;
		this.operation = operation;
		this.untiledOp = untiledOp;
	}

	public static BinaryOpEnum getBinaryOperation(String operation) {
		for (BinaryOpEnum t : values()) {
			// Matching ignores letter case and returns the first constant found; a name that
			// matches no constant gives null.
			if (operation.equalsIgnoreCase(t.operation))
				return t;
		}
		return null;
	}

	public String getFullName() {
		return fullName;
	}

	public String getOperation() {
		return operation;
	}

	public boolean isUntiledOp() {
		return untiledOp;
	}

	@Override
	public String toString() {
		// Returns the display name, which is what the combo box shows.
		return fullName;
	}
}
