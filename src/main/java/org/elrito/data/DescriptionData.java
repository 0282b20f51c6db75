/*
 * Pairs a property label with a text value and supports default Java serialization; toString joins
 * them as the label, a colon and a space, then the value.
 */
package org.elrito.data;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class DescriptionData implements Serializable {

    private static final long serialVersionUID = -997309936553838616L;
    private String propertry;
    private String value;

    public DescriptionData(String propertry, String value) {
        this.propertry = propertry;
        this.value = value;
    }
    
    /**
     * The one-argument form sets value to an empty string rather than null, so toString prints the
     * label followed by ": " and nothing after it.
     */
    public DescriptionData(String propertry) {
        this.propertry = propertry;
        this.value = "";
    }
    
    @Override
    public String toString() {
        return propertry + ": " + value;
    }

    public String getValue() {
        return this.value;
    }

    public String getPropertry() {
        return this.propertry;
    }

    public void setValue(String value) {
        this.value = value;
    }
    
    public void setPropertry(String propertry) {
        this.propertry = propertry;
    }

    /**
     * readObject and writeObject only delegate to the default mechanism, so both fields are stored
     * and restored as they are.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
    }

}
