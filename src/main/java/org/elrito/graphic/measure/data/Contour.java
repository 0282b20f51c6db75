package org.elrito.graphic.measure.data;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import org.elrito.classif.data.ClassParam;
import org.elrito.graphic.data.ClassGraphic;

/**
 * The outline of an object or of a hole: its start pixel and the Freeman chain walking its border
 * pixels back to the start, with the pixel count of the object.
 * <p>
 * An outer contour also holds the statistic parameters (centroid relative to the bounding box,
 * central moments, then the hull area and perimeter) and three lists of additional parameters:
 * Feret diameters, context and texture values. A hole has no parameters.
 */
public class Contour implements Serializable {

    /**
     * Kept fixed, since a new value makes streams written with this one fail to read.
     */
    private static final long serialVersionUID = 6107337633751474528L;

    /**
     * Number of additional parameter lists: Feret, context and texture.
     */
    private static final int NB_ADD_PARAMETERS = 3;

    private int coordx;

    private int coordy;

    /**
     * Codes 0 to 7 index ClassGraphic.DIRX and DIRY. Empty for a one pixel object.
     */
    private byte[] codeFreeman;

    private int area;

    private List<Double> parameters;

    private List<Double>[] addParameters;

    /**
     * @param coordx x of the start pixel
     * @param coordy y of the start pixel
     * @param freeman chain code from the start pixel back to it
     * @param area number of pixels
     * @param params statistic parameters, null for a hole
     */
    public Contour(int coordx, int coordy, byte[] freeman, int area, List<Double> params) {
        this.coordx = coordx;
        this.coordy = coordy;
        this.codeFreeman = freeman;
        this.area = area;
        this.parameters = params;
        iniAddParameters();
    }

    @SuppressWarnings("unchecked")
    private void iniAddParameters() {
        // Only null slots are filled, so this serves both the constructor and readObject without
        // dropping lists read from the stream.
        if (addParameters == null) {
            addParameters = new List[NB_ADD_PARAMETERS];
        }
        for (int i = 0; i < NB_ADD_PARAMETERS; i++) {
            if (addParameters[i] == null) {
                addParameters[i] = new ArrayList<>();
            }
        }
    }

    public int getCoordx() {
        return coordx;
    }

    public int getCoordy() {
        return coordy;
    }

    public byte[] getCodeFreeman() {
        return codeFreeman;
    }

    public int getArea() {
        return area;
    }

    /**
     * The live list of statistic parameters.
     */
    public List<Double> getParameters() {
        return parameters;
    }

    /**
     * The three additional parameter lists, Feret, context and texture.
     */
    public List<Double>[] getAddParameters() {
        return addParameters;
    }

    /**
     * The live list of one kind of additional parameters.
     *
     * @param type 0 Feret, 1 context, 2 texture
     */
    public List<Double> getAddParameters(int type) {
        return addParameters[type];
    }

    /**
     * The values must not be null, because getOneParameterFromAdditional reads the size of every
     * list.
     */
    public void overWriteAddPArameters(List<Double> values, int type) {
        addParameters[type] = values;
    }

    /**
     * One additional parameter by its position in the Feret, context and texture lists put end to
     * end. A position beyond the values of this contour gives 0.
     */
    public double getOneParameterFromAdditional(int index) {
        // Example with lists of 2, 3 and 1 values: index 3 skips the first list and returns the
        // second value of the second list. Index 6 runs past all of them and gives 0.
        for (List<Double> list : addParameters) {
            if (index < list.size()) {
                return list.get(index);
            }
            index -= list.size();
        }
        return 0;
    }

    /**
     * Positions, among the additional parameters put end to end, of the classification
     * parameters.
     */
    public static int[] getIndexPostionFromClassifParameter(List<ClassParam> params) {
        int[] index = new int[params.size()];
        for (int i = 0; i < index.length; i++) {
            index[i] = params.get(i).getIndex();
        }
        return index;
    }

    /**
     * Map of the object and of the rings around it. The map covers the pixels of the chain plus a
     * margin of d on each side: cell [0][0] is the pixel (left - d, top - d). A contour pixel is 1,
     * an inside pixel 0, an outside pixel at distance k from the object (8-neighbour steps, k from
     * 1 to d) is k + 2, and the other outside pixels are 2.
     *
     * @param d width of the ring
     */
    public byte[][] dilate(int d) {
        // pixels of the chain
        int n = codeFreeman == null ? 0 : codeFreeman.length;
        // One slot more than the codes: the start pixel, then the pixel reached by each code. A
        // closed chain repeats the start at the end.
        int[] xs = new int[n + 1];
        int[] ys = new int[n + 1];
        xs[0] = coordx;
        ys[0] = coordy;
        int minX = coordx, maxX = coordx, minY = coordy, maxY = coordy;
        for (int i = 0; i < n; i++) {
            xs[i + 1] = xs[i] + ClassGraphic.DIRX[codeFreeman[i]];
            ys[i + 1] = ys[i] + ClassGraphic.DIRY[codeFreeman[i]];
            minX = Math.min(minX, xs[i + 1]);
            maxX = Math.max(maxX, xs[i + 1]);
            minY = Math.min(minY, ys[i + 1]);
            maxY = Math.max(maxY, ys[i + 1]);
        }
        // Example: a chain spanning x 5 to 8 with d = 2 gives a width of 4 + 4 = 8 cells.
        int width = maxX - minX + 1 + 2 * d;
        int height = maxY - minY + 1 + 2 * d;
        byte[][] map = new byte[height][width];
        for (int i = 0; i <= n; i++) {
            map[ys[i] - minY + d][xs[i] - minX + d] = 1;
        }

        // outside: the cells reached from the border without crossing the contour; the contour is
        // 8-connected, so the outside is walked 4-connected
        Stack<int[]> stack = new Stack<>();
        for (int j = 0; j < height; j++) {
            for (int i = 0; i < width; i++) {
                // The flood starts from every border cell still at 0. With d of at least 1 the
                // border is all margin, so no seed lies inside the object.
                if ((j == 0 || i == 0 || j == height - 1 || i == width - 1) && map[j][i] == 0) {
                    map[j][i] = 2;
                    stack.push(new int[] { i, j });
                }
            }
        }
        while (!stack.empty()) {
            int[] p = stack.pop();
            for (int k = 0; k < 8; k += 2) {
                int i = p[0] + ClassGraphic.DIRX[k];
                int j = p[1] + ClassGraphic.DIRY[k];
                if (i >= 0 && j >= 0 && i < width && j < height && map[j][i] == 0) {
                    map[j][i] = 2;
                    stack.push(new int[] { i, j });
                }
            }
        }

        // rings: ring k is the outside touching the object or ring k - 1
        for (int ring = 1; ring <= d; ring++) {
            // Cells are gathered first and written after the scan, so a cell marked in this ring
            // cannot pull its neighbours into the same ring. Each ring is therefore one step wide.
            List<int[]> cells = new ArrayList<>();
            for (int j = 0; j < height; j++) {
                for (int i = 0; i < width; i++) {
                    // Ring k looks for neighbours valued k + 1, the code of ring k - 1. Ring 1
                    // passes -1, so only object pixels count.
                    if (map[j][i] == 2 && touches(map, i, j, ring == 1 ? -1 : ring + 1)) {
                        cells.add(new int[] { i, j });
                    }
                }
            }
            for (int[] c : cells) {
                // The code must fit in a byte: d above 125 wraps ring + 2 to a negative value.
                map[c[1]][c[0]] = (byte) (ring + 2);
            }
        }
        return map;
    }

    /**
     * Whether an 8-neighbour of (i, j) is part of the object (0 or 1) or has the value previous
     * (-1 for none).
     */
    private static boolean touches(byte[][] map, int i, int j, int previous) {
        for (int k = 0; k < 8; k++) {
            int x = i + ClassGraphic.DIRX[k];
            int y = j + ClassGraphic.DIRY[k];
            if (x >= 0 && y >= 0 && y < map.length && x < map[0].length) {
                int v = map[y][x];
                if (v == 0 || v == 1 || v == previous) {
                    return true;
                }
            }
        }
        return false;
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        // lists missing from the file start empty
        iniAddParameters();
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
    }
}
