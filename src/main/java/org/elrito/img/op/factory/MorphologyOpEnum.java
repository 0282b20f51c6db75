/*
 * Morphology operators, each with a display name, which toString returns for combo boxes, and a
 * JAI operation name. Only ERODE and DILATE name a real operation, and NONE has an empty one.
 */
package org.elrito.img.op.factory;

public enum MorphologyOpEnum
{
    NONE ("None", ""),
    ERODE ("Erosion", "ErodeGray"),
    DILATE ("Dilation", "DilateGray"),
    /**
     * A null operation means MorphologyOp builds it from erosion and dilation.
     */
    OPEN ("Opening", null),
    CLOSE ("Closing", null),
    INTGRAD ("Internal Gradient", null),
    EXTGRAD ("External Gradient",null),
    BLACKTOP ("Black TopHat", null),
    WHITETOP ("White TopHat", null);

    private final String fullName;
    private final String operation;

    private MorphologyOpEnum(String fn, String op) {
        this.fullName = fn;
        this.operation = op;
    }

    public String getFullName() {
        return fullName;
    }

    public String getOperation() {
        return operation;
    }

    public String toString() {
        return fullName;
    }
}
