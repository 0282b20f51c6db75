/*
 * Stores an untiled operator's bottom row and right column as boolean arrays sized to the width
 * and height. The boolean getters return these stored arrays themselves, so writes through them
 * change the connector. The byte, int and short getters build new converted copies on each call.
 */
package org.elrito.img.op.seg;

public class BinaryUntiledOpConnector extends AbstractUntiledOpConnector{

    private boolean bottom[];
    private boolean right[];

    public BinaryUntiledOpConnector(int width, int height){
        bottom = new boolean[width];
        right = new boolean[height];
    }

    @Override
    public int getBottomRightPixel(){
    	// The bottom-right corner is the last bottom entry. The bottom-left corner reads
    	// bottom[0], and the top-right corner reads right[0].
    	if(bottom[bottom.length-1])
    		return 255;
    	return 0;
    }
    @Override
    public int getBottomLeftPixel(){
    	if(bottom[0])
    		return 255;
    	return 0;
    }
    @Override
    public int getTopRightPixel(){
    	if(right[0])
    		return 255;
    	return 0;
    }

    @Override
    public byte[] getByteBottomLine(){
    	// Each call allocates a new array, with true stored as 255 and false as 0.
    	return convertBinaryToByte(bottom);
    }

    @Override
    public byte[] getByteRightLine(){
        return convertBinaryToByte(right);
    }

    @Override
    public boolean[] getBinaryBottomLine(){
    	return bottom;
    }

    @Override
    public boolean[] getBinaryRightLine(){
    	return right;
    }

    @Override
    public int[] getIntBottomLine(){
    	// These int and short copies use 1 for true, not the 255 used by the byte copies.
    	return convertBinaryToInteger(bottom);
    }

    @Override
    public int[] getIntRightLine(){
        return convertBinaryToInteger(right);
    }

    @Override
    public short[] getShortBottomLine(){
    	return convertBinaryToShort(bottom);
    }

    @Override
    public short[] getShortRightLine(){
        return convertBinaryToShort(right);
    }
}
