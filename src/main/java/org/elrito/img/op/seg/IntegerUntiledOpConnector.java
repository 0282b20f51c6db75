/*
 * Stores one int per pixel for a bottom line of width entries and a right line of height entries.
 * It exposes corner values, the live int arrays, and byte, short and boolean forms produced by
 * inherited conversion helpers.
 */
package org.elrito.img.op.seg;

public class IntegerUntiledOpConnector extends AbstractUntiledOpConnector {
private int bottom[];
private int right[];
public IntegerUntiledOpConnector(int width,int height){
	 bottom =new int[width];
	 right = new int[height];
	
}

/**
 * Corner reads throw ArrayIndexOutOfBoundsException when width or height is zero; the top-right
 * pixel is the first entry of the right line.
 */
@Override
public int getBottomRightPixel() {
	return bottom[bottom.length-1];
}

@Override
public int getBottomLeftPixel() {
	return bottom[0];
}

@Override
public int getTopRightPixel() {
	return right[0];
}

@Override
public byte[] getByteBottomLine() {
	return convertIntegerToByte(bottom);
}

@Override
public byte[] getByteRightLine() {
	return convertIntegerToByte(right);
}

@Override
public boolean[] getBinaryBottomLine() {
	return convertIntegerToBinary(bottom);
}

@Override
public boolean[] getBinaryRightLine() {
	return convertIntegerToBinary(right);
}

@Override
public int[] getIntBottomLine() {
	return bottom;
}

@Override
public int[] getIntRightLine() {
	return right;
}

@Override
public short[] getShortBottomLine() {
	return convertIntegerToShort(bottom);
}

@Override
public short[] getShortRightLine() {
	return convertIntegerToShort(right);
}
}
