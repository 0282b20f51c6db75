package org.elrito.img.op.seg;

/**
 * This class manage the untiled operator speed-up mechanism. It actually store
 * data from the last tile processed to the next tile.
 *
 *
 */
public class ShortUntiledOpConnector extends AbstractUntiledOpConnector {

    // the untiled connector bottom line
    private short[] bottom;
    // the untiled connector right line
    private short[] right;

    /**
     * Default constructor
     *
     * @param width int line width
     * @param height int line height
     */
    public ShortUntiledOpConnector(int width, int height) {
        // Width sizes the bottom line and height the right line; both must be at least 1 for the
        // corner getters.
        bottom = new short[width];
        right = new short[height];
    }

    /** {@inheritDoc} */
    @Override
    public int getBottomRightPixel() {
        return bottom[bottom.length - 1];
    }

    /** {@inheritDoc} */
    @Override
    public int getBottomLeftPixel() {
        return bottom[0];
    }

    /** {@inheritDoc} */
    @Override
    public int getTopRightPixel() {
        // Element 0 of the right column is its top pixel.
        return right[0];
    }

    /** {@inheritDoc} */
    @Override
    public short[] getShortBottomLine() {
        return bottom;
    }

    /** {@inheritDoc} */
    @Override
    public short[] getShortRightLine() {
        return right;
    }

    /** {@inheritDoc} */
    @Override
    public boolean[] getBinaryBottomLine() {
        // Each conversion builds a new array on every call.
        return convertShortToBinary(bottom);
    }

    /** {@inheritDoc} */
    @Override
    public boolean[] getBinaryRightLine() {
        return convertShortToBinary(right);
    }

    /** {@inheritDoc} */
    @Override
    public int[] getIntBottomLine() {
        return convertShortToInteger(bottom);
    }

    /** {@inheritDoc} */
    @Override
    public int[] getIntRightLine() {
        return convertShortToInteger(right);
    }

    /** {@inheritDoc} */
    @Override
    public byte[] getByteBottomLine() {
        // todo implement byte line getter
        return null;
    }

    /** {@inheritDoc} */
    @Override
    public byte[] getByteRightLine() {
        // todo implement byte line getter
        return null;
    }
}
