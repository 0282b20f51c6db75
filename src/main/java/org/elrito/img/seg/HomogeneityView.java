/*
 * Measures how evenly the pixels of a selected background threshold are spread over an image area,
 * at several tile sizes. Compute starts a Process thread that binarizes the image with the
 * background's min/max, counts pixels tile by tile over the chosen zone, and hands the grid to
 * computSmallToBig. That method merges 2x2 blocks of tiles again and again, computing a standard
 * deviation of tile density at each size. It then stores the list on the BackgroundData and shows
 * it in the table. The background combo box belongs to the frame, so the listener added in the
 * constructor must be removed through closeAdditionalWindow.
 */
package org.elrito.img.seg;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.image.renderable.ParameterBlock;
import java.util.ArrayList;
import java.util.List;

import javax.media.jai.JAI;
import javax.media.jai.PlanarImage;
import javax.media.jai.ROIShape;
import javax.media.jai.RenderedOp;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.SpinnerListModel;
import javax.swing.table.DefaultTableCellRenderer;

import org.elrito.ImageFrame;
import org.elrito.graphic.measure.AbstractParameterPage;
import org.elrito.graphic.measure.data.HomogenityData;
import org.elrito.img.data.ImageData;
import org.elrito.img.seg.data.BackgroundData;
import org.elrito.img.seg.data.Zone;
import org.elrito.tools.JMVUtils;
import org.elrito.tools.JmvThread;
import org.elrito.tools.SimpleTableModel;
import org.elrito.ui.DataTableFiler;
import org.elrito.ui.GuiExecutor;
import org.elrito.ui.TablePercentRenderer;

public class HomogeneityView extends AbstractParameterPage {

    public static final String pageName = "Homogeneity";

    private JTable jtable;

    private JScrollPane jScrollPane1 = new JScrollPane();
    private DefaultTableCellRenderer percentRender;
    private JPanel jPanel2 = new JPanel();
    private GridBagLayout gridBagLayout2 = new GridBagLayout();
    private JSpinner jPVSpinWidth = new JSpinner();
    private final JComboBox<BackgroundData> jComboBox1;
    private JLabel jLabelbck = new JLabel();
    private JLabel jLabeldiv = new JLabel();
    private BorderLayout borderLayout2 = new BorderLayout();

    private ImageFrame imageFrame;
    /**
     * Acts only on SELECTED events, so the table reloads once per change and not again for the
     * DESELECTED event of the previous item.
     */
    private ItemListener bckSelectListener = event -> {
        if (event.getStateChange() == ItemEvent.SELECTED) {
            HomogeneityView.this.updateSelectedBackground();
        }

    };

    private JLabel jLabel1 = new JLabel();

    private JComboBox<Zone> jComboBoxArea = new JComboBox<>();
    private JButton jButtonExport = new JButton();

    public HomogeneityView(ImageFrame imageFrame) {
        super();
        setTitle(pageName);
        this.imageFrame = imageFrame;
        // The frame supplies this combo box and it is used outside this page, so the item listener
        // added here has to be removed in closeAdditionalWindow or it keeps calling this view.
        jComboBox1 = imageFrame.getJComboBckForVolatileTool();
        jComboBox1.addItemListener(bckSelectListener);

        try {
            jbInit();
            initialize();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void jbInit() throws Exception {
        this.setLayout(borderLayout2);
        this.setOpaque(false);
        JMVUtils.setPreferredWidth(jComboBoxArea, 180);
        jComboBoxArea.removeAllItems();
        // The "Whole Image" zone is always item 0; Process falls back to it when no zone is
        // selected. Only selection zones of type 0 are added after it.
        jComboBoxArea.addItem(new Zone("Whole Image", imageFrame.getMainImgBound(), 0));

        List<Zone> areaSelection = imageFrame.getAreaSelection();
        for (Zone zone : areaSelection) {
            if (zone.getType() == 0) {
                jComboBoxArea.addItem(zone);
            }
        }

        percentRender = new TablePercentRenderer();

        jPanel2.setLayout(gridBagLayout2);
        jPanel2.setOpaque(false);

        // The value is the number of tiles along the longer side of the area. The text field is
        // not editable, so the value is always one of these powers of two.
        jPVSpinWidth.setModel(new SpinnerListModel(new Integer[]{2, 4, 8, 16, 32, 64, 128, 256}));
        ((JSpinner.DefaultEditor) jPVSpinWidth.getEditor()).getTextField().setEditable(false);
        JMVUtils.setPreferredWidth(jPVSpinWidth, 55);

        jLabelbck.setText("Background :");

        jLabeldiv.setText("Division (max) :");
        jLabel1.setText("Area :");
        jButtonExport.setText("Export");
        jButtonExport.addActionListener(e -> jButtonExport_actionPerformed(e));

        jScrollPane1.setPreferredSize(new Dimension(220, 80));

        jtable = new JTable(new SimpleTableModel(createHeader(), null));
        jtable.setPreferredScrollableViewportSize(new Dimension(500, 70));
        jtable.getTableHeader().setReorderingAllowed(false);
        jScrollPane1.setViewportView(jtable);

        this.add(jScrollPane1, BorderLayout.CENTER); //table
        this.add(jPanel2, BorderLayout.NORTH);

        jPanel2.add(jLabeldiv, new GridBagConstraints(0, 2, 2, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(7, 5, 20, 0), 0, 0));
        jPanel2.add(jLabelbck, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 5, 0, 0), 0, 0));
        jPanel2.add(jComboBox1, new GridBagConstraints(1, 0, 3, 1, 10.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 2, 0, 0), 0, 0));
        jPanel2.add(jPVSpinWidth, new GridBagConstraints(2, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(7, 2, 20, 0), 0, 0));
        jPanel2.add(jLabel1, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(7, 0, 0, 0), 0, 0));
        jPanel2.add(jComboBoxArea, new GridBagConstraints(1, 1, 3, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(7, 2, 0, 0), 0, 0));
        jPanel2.add(jButtonExport, new GridBagConstraints(3, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(7, 5, 20, 5), 0, 0));
    }

    protected void initialize() {
        updateSelectedBackground();
    }

    public void setResultToTable(final List<HomogenityData> list) {
        if (list == null) {
            return;
        }

        // Results come from the Process thread, so the table model is replaced on the GUI executor
        // rather than on the calling thread.
        GuiExecutor.instance().execute(() -> {
            jtable.setModel(new SimpleTableModel(createHeader(), createRows(list)));
            jtable.getColumnModel().getColumn(1).setPreferredWidth(100);
            jtable.getColumnModel().getColumn(0).setCellRenderer(percentRender);
            JMVUtils.formatTableHeaders(jtable, JLabel.CENTER);
        });
    }

    public String[] createHeader() {
        // Surface is an area, so the calibration unit is given a "2" suffix for squared units.
        return new String[]{"Std dev.", "Surface " + imageFrame.getCalibData().getUnit() + "2", "Tile width", "Tile height"};
    }

    /**
     * Tile sizes arrive in pixels and are scaled by the calibration ratio; surface uses the ratio
     * squared. Example: a 16x16 tile with ratio 0.5 gives width 8, height 8 and surface 64.
     */
    public Object[][] createRows(List<HomogenityData> list) {
        double ratio = (double) imageFrame.getCalibData().getCalibRatio();

        Object[][] data = new Object[list.size()][4];

        for (int j = 0; j < data.length; j++) {
            HomogenityData val = list.get(j);

            data[j][0] = val.getstDeviation();
            data[j][1] = val.getTileX() * val.getTileY() * ratio * ratio;
            data[j][2] = val.getTileX() * ratio;
            data[j][3] = val.getTileY() * ratio;
        }
        return data;
    }

    public void resetoDefaultValues() {

    }

    public void closeAdditionalWindow() {
        jComboBox1.removeItemListener(bckSelectListener);
    }

    /**
     * The shared combo box may hold an item that is not a BackgroundData; in that case nothing is
     * computed.
     */
    public void compute() {
        if (jComboBox1.getSelectedItem() instanceof BackgroundData) {

            (new Process()).start();
        }
    }


    /**
     * Takes the grid of per-tile pixel counts in row-major order. It records one entry per tile
     * size, from the smallest up to a final entry for the whole covered area.
     */
    public void computSmallToBig(double[] tile, int nbxtiles, int nbytiles, int tileWidth, BackgroundData backgroundData) {
        List<HomogenityData> list = new ArrayList<>();
        int imgWidth = nbxtiles * tileWidth;
        // Tiles are square, so the covered height also uses tileWidth.
        int imgHeight = nbytiles * tileWidth;

        double mean = 0;
        for (int i = 0; i < tile.length; i++) {
            mean += tile[i];
        }
        // The mean is the total count divided by the covered pixel count, which is the density
        // over the whole area. stDev compares each tile's count divided by its own area against
        // it.
        mean /= (double) (imgWidth * imgHeight);

        double val = stDev(tile, mean, (double) tileWidth * tileWidth);
        list.add(new HomogenityData(tileWidth, tileWidth, val));


        int k;
        int oldNbxTiles = nbxtiles;
        int oldNbyTiles = nbytiles;

        // number of times the tiles can be merged by 2x2 blocks
        int loop = 0;
        // Counts how many halvings the longer side allows while it stays above 2. Example: 16 by
        // 10 tiles gives 16, 8, 4, 2, so loop is 3 and the grid goes 16x10, 8x5, 4x2, 2x1.
        int temp = nbxtiles > nbytiles ? nbxtiles : nbytiles;
        while (temp > 2) {
            temp /= 2;
            loop++;
        }


        for (k = 0; k < loop; k++) {
            // Halving uses integer division, so with an odd count the last column or row of tiles
            // is dropped from the next level.
            double[] nexttile = new double[(oldNbxTiles / 2) * (oldNbyTiles / 2)];
            for (int j = 0; j < oldNbyTiles / 2; j++) {
                for (int i = 0; i < oldNbxTiles / 2; i++) {
                    // Index of the top-left tile of the 2x2 block whose merged cell is (i, j). The
                    // block also uses the next tile to the right and the two tiles one row below,
                    // oldNbxTiles further on.
                    int index = 2 * j * oldNbxTiles + i * 2;
                    nexttile[j * (oldNbxTiles / 2) + i] = tile[index] + tile[index + 1] + tile[index + oldNbxTiles] + tile[index + oldNbxTiles + 1];
                }
            }
            tileWidth *= 2;
            tile = nexttile;
            val = stDev(tile, mean, (double) tileWidth * tileWidth);
            list.add(new HomogenityData(tileWidth, tileWidth, val));
            oldNbxTiles /= 2;
            oldNbyTiles /= 2;
        }
        // The full covered area is a single sample, so its deviation is stored as 0.
        list.add(new HomogenityData(imgWidth, imgHeight, 0));
        backgroundData.setAddParameters(list);
        setResultToTable(list);
    }

    /**
     * Sample standard deviation, using n-1, of the tile densities around the given mean. An empty
     * grid returns 0.
     */
    private double stDev(double[] tile, double mean, double area) {

        if (tile.length == 0) {
            return 0;
        }


        double val;
        double shat = 0;

        for (int j = 0; j < tile.length; j++) {
            val = (double) tile[j] / area;
            shat += (val - mean) * (val - mean);
        }
        shat = Math.sqrt(shat / (double) (tile.length - 1));
        return shat;
    }


    public void updateSelectedBackground() {
        if (jComboBox1.getSelectedItem() instanceof BackgroundData) {
            BackgroundData backgroundData = (BackgroundData) jComboBox1.getSelectedItem();
            setResultToTable(backgroundData.getAddParameters());
        }
    }

    public void jButtonExport_actionPerformed(ActionEvent e) {
        DataTableFiler filer = new DataTableFiler(this, jtable);
        filer.saveAsDocument();
    }

    private class Process extends JmvThread {
        public Process() {
            super("Computing homogeneity descriptor...", true, true);
        }

        public void doProcessing() {
            BackgroundData backgroundData = (BackgroundData) jComboBox1.getSelectedItem();
            ImageData imgData = imageFrame.getImageManager().resolveImageDialog(backgroundData);

            if (imgData == null) {
                return;
            }

            PlanarImage binary = ColorTreshConfigView.binarizeImage(imgData.getImage(), backgroundData.getMin(), backgroundData.getMax(), backgroundData.isIHSSpace());

            if (binary != null) {

                Zone area = (Zone) jComboBoxArea.getSelectedItem();
                if (area == null) {
                    area = jComboBoxArea.getItemAt(0);
                }

                int nbxtiles = (Integer) jPVSpinWidth.getValue();
                int nbytiles = nbxtiles;

                // The longer side gets the spinner's tile count and the shorter side gets as many
                // whole tiles of the same width as fit. Example: 400x300 with 8 gives width 50 and
                // an 8x6 grid; 300x400 gives width 50 and a 6x8 grid.
                int tileWidth = Math.max(1, area.width / nbxtiles);

                if (area.width < area.height) {
                    tileWidth = Math.max(1, area.height / nbxtiles);
                    nbxtiles = area.width / tileWidth;
                } else {
                    nbytiles = area.height / tileWidth;
                }

                // Tiles are never narrower than 4 pixels. Example: a 100x60 area with 64 tiles
                // would give width 1, so this becomes 4 with a 25x15 grid.
                if (tileWidth < 4) {
                    tileWidth = 4;
                    nbxtiles = area.width / 4;
                    nbytiles = area.height / 4;
                }

                double[] tile = new double[nbxtiles * nbytiles];
                int tileCount = 1;

                for (int j = 0; j < nbytiles; j++) {
                    for (int i = 0; i < nbxtiles; i++) {

                        ParameterBlock pb = new ParameterBlock();
                        pb.addSource(binary);

                        // Tile rectangles are offset by the zone origin, so only the selected area
                        // is counted. Any leftover strip that does not fill a whole tile is
                        // ignored.
                        pb.add(new ROIShape(new Rectangle(area.x + i * tileWidth, area.y + j * tileWidth, tileWidth, tileWidth)));
                        pb.add(null);

                        RenderedOp img = JAI.create("countpixels", pb);


                        long[] val2 = (long[]) img.getProperty("countpixels");

                        // The second element of the "countpixels" property is taken as the tile's
                        // count.
                        tile[j * nbxtiles + i] = val2[1];
                        // Tiling accounts for up to 95 percent of the progress bar; the remaining
                        // part is set after the merge step.
                        getStatusBar().setProgress(95 * (tileCount) / tile.length);
                        tileCount++;

                        // When the user stops the thread, the binary image is disposed and the
                        // method returns before computSmallToBig. No results are stored and the
                        // table is left as it was.
                        if (checkStoppedThread()) {
                            binary.dispose();
                            return;
                        }
                    }
                }
                computSmallToBig(tile, nbxtiles, nbytiles, tileWidth, backgroundData);
                getStatusBar().setProgress(100);
            }
        }
    }


}
