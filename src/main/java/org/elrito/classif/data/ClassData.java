package org.elrito.classif.data;

import java.awt.Color;
import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.elrito.ImageFrame;
import org.elrito.ThumbnailView;
import org.elrito.Tools;

/**
 * A class of objects, points or markers: an id, a name, a colour and an optional shortcut key.
 * The id comes from a global counter, which the class editors set to the largest id of their list
 * before new classes are made.
 */
public class ClassData implements Serializable {

    private static final long serialVersionUID = 4326128318853342867L;

    /**
     * Last id given. Not saved: the editors set it again from their lists.
     */
    private static int globalID = 0;

    private int idClass;

    private String name;

    private Color color;

    /**
     * Shortcut key; null when the class has none.
     */
    private String mnemonic;

    /**
     * Shown in the thumbnail tree.
     */
    private boolean selected = true;

    /**
     * A new class with the next id of the global counter.
     */
    public ClassData() {
        // With the counter at n, the new id is n + 1. Setting the counter to the largest id of a
        // list means no id of that list is given again.
        idClass = ++globalID;
        // A class made with this constructor is white until a colour is set.
        color = Color.white;
    }

    public ClassData(String name, Color color) {
        this();
        this.name = name;
        this.color = color;
    }

    public int getIdClass() {
        return idClass;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Color getColor() {
        return color;
    }

    public void setColor(Color color) {
        this.color = color;
    }

    public String getMnemonic() {
        return mnemonic;
    }

    public void setMnemonic(String mnemonic) {
        this.mnemonic = mnemonic;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean hasTheSameNameAndColor(ClassData data) {
        // Two classes without a name never match; the colours are compared with equals.
        return name != null && name.equals(data.getName()) && color.equals(data.getColor());
    }

    /**
     * Combo boxes and lists show the name.
     */
    @Override
    public String toString() {
        // This returns null for a class without a name.
        return name;
    }

    public static int getGlobalID() {
        return globalID;
    }

    public static void setGlobalID(int id) {
        globalID = id;
    }

    /**
     * Id to name of the classes of a tool that are visible in the thumbnail tree. The point
     * counting and image factory tools use their own class lists, any other tool the object
     * extraction list.
     *
     * @param toolId draw type of the layer, a {@link Tools} id
     * @param imageFrame the project window holding the class lists
     */
    public static Map<Integer, String> createClassReference(int toolId, ImageFrame imageFrame) {
        List<ClassData> list;
        // Tool ids are compared by value; an unknown id falls to the object extraction list.
        if (toolId == Tools.POINTCOUNT.getId()) {
            list = imageFrame.getPointCountClassList();
        } else if (toolId == Tools.IMAGEFACTORY.getId()) {
            list = imageFrame.getMarkerClassList();
        } else {
            list = imageFrame.getObjectsExtractClassList();
        }
        ThumbnailView thumbOption = imageFrame.getThumbOption();
        Map<Integer, String> table = new HashMap<>(list.size());
        for (ClassData data : list) {
            // Hidden classes are left out, so the table can be smaller than the list.
            if (thumbOption.isClassVisible(toolId, data.getIdClass())) {
                table.put(data.getIdClass(), data.getName());
            }
        }
        return table;
    }
}
