/*
 * Names the slots of the object array a project is loaded into, each constant holding its index.
 * getObject reads one slot and returns it cast to the requested type, or null when the array is
 * null or too short, or when the slot is null or of another type.
 */
package org.elrito;

public enum ProjectFile {
    VERSION(0),
    LAYERS(1),
    CALIBRATION(2),
    POINT_COUNTING_CLASSES_LIST(3),
    GRID(4),
    OBJECT_EXTRACTION_CLASSES_LIST(5),
    GDESCRIPTION_LIST(6),
    MATRIX_LIST(7),
    ZONE_LIST(8),
    PROFILE_LIST(9),
    IMAGE_LIST(10),
    PROJECT_PREFERENCES(11),
    MARKER_CLASSES_LIST(12),
    SLIDE_SHOW(13),
    MULTIVIEW(14);

    private final int position;

    private ProjectFile(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }

    public static <T> T getObject(Object[] object, ProjectFile pf, Class<T> toCast) {
        int pos = pf.getPosition();
        if (object != null && pos < object.length && toCast.isInstance(object[pos])) {
            return toCast.cast(object[pos]);
        }
        return null;
    }
}
