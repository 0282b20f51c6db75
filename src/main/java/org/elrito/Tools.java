package org.elrito;

import java.util.ArrayList;

/**
 * The tools of a project window. The order of the constants is the order of the tool combo box:
 * callers compare the combo index with {@link #ordinal()}. The first ten are shown to the user,
 * the last two only name the temporary layers.
 * <p>
 * The id is the draw type of the tool's layer. It is saved inside the project files with every
 * layer, so each id must stay as it is.
 */
public enum Tools {

    /**
     * Order and id both matter. The ordinal is the combo index and the id is saved in project
     * files. A new visible tool must go before TEMPDRAGLAYER and raise NB_TOOLS_TO_DISPLAY.
     */
    G_DESCRIPTION(0, "General Description", "generalDescription.png"),
    CALIBRATION(1, "Calibration", "calibration.png"),
    NOTE(2, "Note", "note.png"),
    MEASURE1D(3, "1D Measurement", "measure1D.png"),
    MEASURE2D(4, "2D Measurement", "measure2D.png"),
    OBJECTEXTRACT(5, "Object Extraction", "objectExtraction.png"),
    POINTCOUNT(6, "Point Counting", "pointCounting.png"),
    BACKGROUND(7, "Background", "background.png"),
    VPROFILE(8, "Profile", "profile.png"),
    IMAGEFACTORY(9, "Image Factory", "imageFactory.png"),
    // Not shown in the tool combo box: draw types of the temporary layers.
    TEMPDRAGLAYER(10, "Temporary Drawings", null),
    TEMPCLASSIFLAYER(11, "Temporary Objects", null);

    /**
     * Number of tools shown to the user, the first constants in order.
     */
    private static final int NB_TOOLS_TO_DISPLAY = 10;

    private final int id;
    private final String title;
    private final String imgName;

    private Tools(int id, String title, String imgName) {
        this.id = id;
        this.title = title;
        this.imgName = imgName;
    }

    /**
     * Draw type of the layer of this tool.
     */
    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Icon file name, under /icon24/.
     */
    public String getImgName() {
        return imgName;
    }

    /**
     * The combo box shows the title.
     */
    @Override
    public String toString() {
        return title;
    }

    /**
     * The tools shown to the user, in combo box order.
     */
    public static ArrayList<Tools> getToolsToDisplay() {
        ArrayList<Tools> list = new ArrayList<>(NB_TOOLS_TO_DISPLAY);
        // values() returns a new array on every call.
        Tools[] values = values();
        for (int i = 0; i < NB_TOOLS_TO_DISPLAY; i++) {
            list.add(values[i]);
        }
        return list;
    }

    /**
     * Titles of the tools shown to the user; the index of a title is the ordinal of its tool.
     */
    public static Object[] getToolsName() {
        Object[] names = new Object[NB_TOOLS_TO_DISPLAY];
        Tools[] values = values();
        for (int i = 0; i < NB_TOOLS_TO_DISPLAY; i++) {
            names[i] = values[i].getTitle();
        }
        return names;
    }

    /**
     * The tool at a combo box index.
     */
    public static Tools getCurrentTools(int index) {
        // There is no bounds check. Indices 10 and 11 return the temporary layers, and anything
        // outside 0..11 throws ArrayIndexOutOfBoundsException.
        return values()[index];
    }
}
