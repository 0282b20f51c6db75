package org.elrito.img.op.seg;

/**
 * This class manage the object segmentation algo speed-up mechanism.<br/>
 * It actually store data from the first (and second) looping to the next looping.
 * The goal is to reduce the memory used by the image labelling algorithm.
 * 
 */
public class ObjectConnector {

    // the connector line id
    private int id;

    // the object connector lineA
    private byte[] lineA;

    // the object connector lineB
    private byte[] lineB;
    

    /**
     * Default constructor
     * @param id Id of this connector line
     */
    public ObjectConnector(int id) {
        // Holds two byte lines under an id; the arrays are stored and returned by reference, not
        // copied.
        this.id = id;
    }

    /**
     * Get the id of this connector line
     * @return int id of this connector line
     */
    public int getId() {
        return this.id;
    }

    /**
     * Get lineB
     * @return byte[]
     */
    public byte[] getLineB() {
        return lineB;
    }

    /**
     * Get lineA
     * @return byte[]
     */
    public byte[] getLineA() {
        return lineA;
    }

    /**
     * Set the LineA
     * @param lineA byte[]
     */
    public void setLineA(byte[] lineA) {
        this.lineA = lineA;
    }

    /**
     * Set the LineB
     * @param lineB byte[]
     */
    public void setLineB(byte[] lineB) {
        this.lineB = lineB;
    }
}
