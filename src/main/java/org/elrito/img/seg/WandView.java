/*
 * Region-growing selection dialog: the user picks pixels on the image frame, setPickerValues turns
 * them into a per-band value range and starts a background Process, and createAnObject widens that
 * range by the slider tolerances, flood-fills from the picked point, traces the outer and hole
 * contours and draws the result on the frame's temporary layer. Depending on the selection mode,
 * the new region is merged with temporary selections it touches. The stored UndoWand lets slider
 * changes regrow the same pick, while the class, hole, convex and view controls restyle the
 * current object. Add Selection copies the temporary selections to the object layer, and the
 * processing flag blocks most actions while a grow runs.
 */
package org.elrito.img.seg;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowEvent;
import java.awt.geom.Area;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import javax.media.jai.PlanarImage;
import javax.media.jai.iterator.RandomIter;
import javax.media.jai.iterator.RandomIterFactory;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;

import org.elrito.ImageManager;
import org.elrito.JMVisionWin;
import org.elrito.ObjectExtractView;
import org.elrito.classif.data.ClassData;
import org.elrito.graphic.ShowDrawing;
import org.elrito.graphic.data.ClassGraphic;
import org.elrito.graphic.data.FreeHandSelection;
import org.elrito.graphic.data.Graphic;
import org.elrito.graphic.data.ObjectLayer;
import org.elrito.graphic.data.TempClassLayer;
import org.elrito.graphic.measure.BlobAnalyse2D;
import org.elrito.graphic.measure.ConvexHullManager;
import org.elrito.graphic.measure.data.Contour;
import org.elrito.img.data.ImageData;
import org.elrito.img.op.seg.MakeClassGraphic;
import org.elrito.tools.FontTools;
import org.elrito.tools.InitializeCombobox;
import org.elrito.tools.JMVUtils;
import org.elrito.tools.JmvThread;
import org.elrito.ui.GuiExecutor;
import org.elrito.ui.action.WandAction;

/**
 * Wand (region growing) segmentation view 
 */

public class WandView extends JDialog implements PickerOwner {
    
    /**
     * Choices of the view combobox; updateObjectView relies on their order, with index 0 and 1
     * choosing the outline colors and index 2 switching to filled drawing.
     */
    public static final String[] wandView= {"Yellow & Pink", "Black & White", "Filled"};

    /**
     * True while a Process is growing a region; pickNewObject, updateImageSource,
     * updateObjectView, clear and add do nothing while it is set.
     */
    private boolean processing = false;
    /**
     * Temporary layer of the image frame's canvas that holds the selections until Add Selection
     * moves them to the object layer; dispose empties it.
     */
    private TempClassLayer layer;
    private ObjectExtractView objectExtractView;
    /**
     * Selection built by the latest grow; slider, class, hole and convex changes act on it, and it
     * is reset to null when the image source changes or on clear.
     */
    private FreeHandSelection curObject;
    /**
     * Temporary selections that the last grow merged into the current object and removed from the
     * layer; the next grow in merge mode puts them back so it can test contact again. Cleared when
     * the selection mode changes, on clear, and whenever a grow runs without merging.
     */
    private ArrayList<FreeHandSelection> connected = new ArrayList<FreeHandSelection>();
    /**
     * Raw band range and seed point of the latest pick, before tolerance is applied; null until a
     * pick is made, so slider moves before that regrow nothing.
     */
    private UndoWand lastSelection;
    /**
     * Per-run marks of pixels already added to the region, indexed [row][column] over the full
     * image size.
     */
    private boolean visited[][]; 
    /**
     * Reads the band values used for growing: the IHS conversion for multi-band images, the image
     * itself otherwise.
     */
    private RandomIter readIterator;
    /**
     * Image coordinates {x, y} of every pixel of the region grown by the latest run, seed first.
     */
    private ArrayList<int[]> blobSumCoorXY;
    /**
     * Band count and size of the selected source image, set by updateImageSource and used as
     * bounds by the grow.
     */
    private int nbBand, dwidth, dheight;
    
	 /**
	  * Rebuilds the reading state when another image is chosen in the frame's shared image
	  * combobox; only SELECTED events act, so the DESELECTED event of the old item is ignored.
	  */
	 private ItemListener imageSelectListener = (ItemEvent e) -> {
            if (e.getStateChange() == ItemEvent.SELECTED) {
                updateImageSource();
            }
        };  

    
    /**
     * Recolors the current object when another class is selected.
     */
    private ItemListener classSelectListener = (ItemEvent e) -> {
        if (e.getStateChange() == ItemEvent.SELECTED) {
            updateClassToCurrentObject();
        }
    };

    private JLabel jLabelAuto = new JLabel();
    private JComboBox jComboBoxClassVal = new JComboBox();
    private JPanel jPanelObject = new JPanel();
    private GridBagLayout gridBagLayout2 = new GridBagLayout();
    private JPanel jPanelPickerTool = new JPanel();
    private GridBagLayout gridBagLayout3 = new GridBagLayout();
    /**
     * Pixel picker panel that samples the image and reports back through setPickerValues; it is
     * created in the constructor because it needs this dialog.
     */
    private PickerView jPanelPickerPixel;
    private BorderLayout borderLayout3 = new BorderLayout();    
    private JPanel jPanelPicker = new JPanel();
    private JButton jButtonPicker = new JButton();
    private JLabel jLabelPickSize = new JLabel();
    private JComboBox jComboBoxPickSize = new JComboBox();
    private JSlider jSliderTol1 = new JSlider();
    private JSlider jSliderTol2 = new JSlider();
    private JSlider jSliderTol3 = new JSlider();
    private JLabel jLabelSelect = new JLabel();
    private JComboBox jComboBoxSelect = new JComboBox();
    private JPanel jPanel1 = new JPanel();
    private GridBagLayout gridBagLayout1 = new GridBagLayout();
    private JCheckBox jCheckBoxHole = new JCheckBox();
    private JPanel jPanelFoot = new JPanel();
    private JButton jButtonClose = new JButton();
    private JCheckBox jCheckBoxConvex = new JCheckBox();
    private JLabel jLabelImg = new JLabel();
    private JComboBox jComboBoxImgSource = new JComboBox();
    /**
     * Slider borders whose titles are rewritten with the current value on each change.
     */
    private TitledBorder title1 = new TitledBorder("Luminosity");
    private TitledBorder title2 = new TitledBorder("Hue");
    private TitledBorder title3 = new TitledBorder("Saturation");
    private Component component1 = Box.createVerticalStrut(8);
    private JPanel jPanelWand = new JPanel();
    private BorderLayout borderLayout1 = new BorderLayout();
    private JPanel jPanel2 = new JPanel();
    private GridBagLayout gridBagLayout5 = new GridBagLayout();
    private FlowLayout flowLayout1 = new FlowLayout();
    private WandAction wandAction;
    private Border border1 = BorderFactory.createEmptyBorder(0, 5, 5, 0);
    private JButton jButtonAdd = new JButton();
    private JButton jButtonClear = new JButton();
    private JLabel jLabelView = new JLabel();
    private JComboBox jComboBoxView = new JComboBox(wandView);

    /**
     * Create a new wand view of the object extractor panel.
     * @param  title  name of this dialog window
     */
    public WandView(String title, ObjectExtractView objectExtractView) {
        // Non-modal dialog owned by the main window, so the image frame stays usable for picking
        // while it is open.
        super(JMVisionWin.getInstance(), title, false);

        this.objectExtractView = objectExtractView;
        // Layer the selections are drawn on; fetched first because initialize sets its colors.
        this.layer = objectExtractView.getImageFrame().getDrawObject().getCanvas().getTemporyClassifLayer();
        
        // Picker size and selection mode lists are shared with ThresholdView.
        InitializeCombobox.setList(jComboBoxPickSize, ThresholdView.pickerSize);  
        InitializeCombobox.setList(jComboBoxSelect, ThresholdView.pickerSelection);  
        // Must exist before jbInit, which places it in the layout and registers a listener that
        // resizes it.
        jPanelPickerPixel = new PickerView(this);
        // The class and image comboboxes are the image frame's own components, replacing the ones
        // created at field initialization; the listeners added to them are removed in dispose
        // because the comboboxes outlive this dialog.
        jComboBoxClassVal = objectExtractView.getImageFrame().getJComboBoxClassForVolatileTool();
        // use the image combobox of the image frame
        jComboBoxImgSource = objectExtractView.getImageFrame().getImageManager().getJComboImagesTreshForVolatileTool();
        jComboBoxImgSource.addItemListener(imageSelectListener);  

        // jbInit creates wandAction, which initialize then binds to keys, so this order is
        // required; initialize also loads the first image source.
        jbInit();
        initialize();
        pack();
    }

    /**
     * GUI components initialization
     */
    private void jbInit() {

        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        jPanelPickerTool.setFont(FontTools.getSmallFont());
        jPanelObject.setLayout(gridBagLayout2);
        jLabelAuto.setText("Class :");
        jPanelObject.setBorder(new TitledBorder("Object Properties"));
        jPanelWand.setBorder(new TitledBorder("Wand Selection"));        
        jButtonPicker.setPreferredSize(JMVUtils.getBigIconButtonSize());
        jButtonPicker.setToolTipText("Pick a new object (Alt-w)");
        jButtonPicker.setIcon(new ImageIcon(this.getClass().getResource("/icon24/wand.png")));
        // Action shared by the picker button and the keyboard binding set up in initialize.
        wandAction = new WandAction(this);
        jButtonPicker.addActionListener(wandAction);
        jPanelPickerTool.setLayout(gridBagLayout3);
        jPanelPicker.setLayout(borderLayout3);    
        jLabelPickSize.setText("Size :");
        // Each tolerance slider spans 0 to 255; setTolerance scales its value before widening the
        // band range.
        jSliderTol1.setMaximum(255);
        jSliderTol1.setMinimum(0);
        // Each change rewrites the slider title, while updateToleranceToCurrentObject only regrows
        // once the drag has ended.
        jSliderTol1.addChangeListener((ChangeEvent e) -> {
            title1.setTitle("Luminosity : " + jSliderTol1.getValue());
            updateToleranceToCurrentObject(e);
        });
        jSliderTol1.setBorder(title1);
        JMVUtils.setPreferredWidth(jSliderTol1, 100);
        jSliderTol2.setMaximum(255);
        jSliderTol2.setMinimum(0);
        jSliderTol2.addChangeListener((ChangeEvent e) -> {
            title2.setTitle("Hue : " + jSliderTol2.getValue());
            updateToleranceToCurrentObject(e);
        });
        jSliderTol2.setBorder(title2);
        JMVUtils.setPreferredWidth(jSliderTol2, 100);
        jSliderTol3.setMaximum(255);
        jSliderTol3.setMinimum(0);
        jSliderTol3.addChangeListener((ChangeEvent e) -> {
            title3.setTitle("Saturation : " + jSliderTol3.getValue());
            updateToleranceToCurrentObject(e);
        });
        jSliderTol3.setBorder(title3);
        JMVUtils.setPreferredWidth(jSliderTol3, 100);
        // Picker matrix size is the selected index plus one, so index 2 gives 3.
        jComboBoxPickSize.addItemListener((ItemEvent e) -> jPanelPickerPixel.setMatrixSize(jComboBoxPickSize.getSelectedIndex() + 1));
        jLabelSelect.setToolTipText("");
        jLabelSelect.setText("Selection :");
        jPanel1.setLayout(gridBagLayout1);
        jCheckBoxHole.setText("Fill hole");
        // The Fill hole box is passed on inverted: the object keeps its holes only while the box
        // is unchecked.
        jCheckBoxHole.addActionListener((ActionEvent e) -> updateFilledToCurrentObject());
        jButtonClose.setText("Close");
        jButtonClose.addActionListener((ActionEvent e) -> cancel());
        jPanelFoot.setLayout(flowLayout1);
        jCheckBoxConvex.setText("Convex hull");
        jCheckBoxConvex.addActionListener((ActionEvent e) -> {
            applyConvex();
        });
        jLabelImg.setText("Image : ");
        jPanel1.setBorder(new TitledBorder("Tolerance (0-255)"));
        jButtonAdd.setText("Add Selection");
        jButtonAdd.addActionListener((ActionEvent e) -> {
            add();
        });
        jButtonClear.setText("Clear");
        jButtonClear.addActionListener((ActionEvent e) -> {
            clear();
        });
        jPanelWand.setLayout(borderLayout1);
        jPanel2.setLayout(gridBagLayout5);
        jPanelPicker.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        flowLayout1.setAlignment(FlowLayout.RIGHT);
        flowLayout1.setHgap(25);
        flowLayout1.setVgap(10);
        jComboBoxClassVal.addItemListener(classSelectListener);
        jPanelPickerPixel.setBorder(border1);
        // A new selection mode starts with no merged selections, so an earlier merge is not
        // restored by the next grow.
        jComboBoxSelect.addItemListener((ItemEvent e) -> {
            if (e.getStateChange() == ItemEvent.SELECTED) {
                connected.clear();
            }
        });
        jLabelView.setText("View :");
        jComboBoxView.addItemListener((ItemEvent e) -> {
            if (e.getStateChange() == ItemEvent.SELECTED) {
                updateObjectView();
            }
        });
        // **** GUI disposition ------------------------------------------------
        add(jPanelPicker, BorderLayout.CENTER);        
        // Layout: picker tools and image choice on top, tolerance sliders in the middle, object
        // properties below, buttons in the foot.
        jPanelWand.add(jPanel2, BorderLayout.NORTH);
        jPanel1.add(component1, new GridBagConstraints(0, 3, 1, 1, 0.0, 1.0
                ,GridBagConstraints.CENTER, GridBagConstraints.VERTICAL, new Insets(0, 0, 0, 0), 0, 0));
        getContentPane().add(jPanelFoot, BorderLayout.SOUTH);
        jPanelWand.add(jPanelPickerTool, BorderLayout.CENTER);
        jPanel1.add(jSliderTol1, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 5), 0, 0));
        jPanel1.add(jSliderTol2, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 5), 0, 0));
        jPanel1.add(jSliderTol3, new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 5), 0, 0));
        jPanelWand.add(jPanelPickerPixel, BorderLayout.WEST);
        jPanelPicker.add(jPanelObject, BorderLayout.SOUTH);        
        jPanelPicker.add(jPanel1, BorderLayout.CENTER);
        jPanelPicker.add(jPanelWand, BorderLayout.NORTH);
        jPanelFoot.add(jButtonAdd);
        jPanelFoot.add(jButtonClose, null);
         jPanelObject.add(jCheckBoxHole,
                 new GridBagConstraints(0, 1, 2, 1, 0.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
        jPanelObject.add(jLabelAuto, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
        jPanelObject.add(jComboBoxClassVal, new GridBagConstraints(1, 0, 2, 1, 0.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 2, 0, 0), 0, 0));
        jPanelObject.add(jCheckBoxConvex, new GridBagConstraints(2, 1, 1, 1, 1.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 10, 0, 0), 0, 0));
        jPanelPickerTool.add(jComboBoxPickSize, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 2, 0, 0), 0, 0));
        jPanelPickerTool.add(jComboBoxSelect, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 2, 0, 0), 0, 0));
        jPanelPickerTool.add(jLabelSelect, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
                ,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 10, 0, 0), 0, 0));
        jPanel2.add(jButtonPicker, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
        jPanel2.add(jLabelImg, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
                ,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 10, 0, 0), 0, 0));
        jPanel2.add(jComboBoxImgSource, new GridBagConstraints(2, 0, 2, 1, 1.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 2, 0, 0), 0, 0));
        jPanel2.add(jButtonClear, new GridBagConstraints(0, 1, 2, 1, 0.0, 0.0
                ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 0, 7, 0), 0, 0));
        jPanel2.add(jComboBoxView, new GridBagConstraints(3, 1, 1, 1, 0.0, 0.0
        ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 2, 7, 5), 0, 0));
        jPanel2.add(jLabelView, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0
        ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 0, 7, 0), 0, 0));
        jPanelPickerTool.add(jLabelPickSize, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
                ,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 10, 0, 0), 0, 0));
    }

    /**
     * Initialize the jframe view
     */
    protected void initialize() {

        // The wand key is bound in both the image frame and this dialog, so the shortcut works
        // whichever of the two windows has focus.
        InputMap inputMap2 = objectExtractView.getImageFrame().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
        InputMap inputMap1 = getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
        inputMap1.put(wandAction.getKey(), wandAction.getName());
        inputMap2.put(wandAction.getKey(), wandAction.getName());
        getRootPane().getActionMap().put(wandAction.getName(), wandAction);
        objectExtractView.getImageFrame().getActionMap().put(wandAction.getName(), wandAction);
        
        //default value
        jSliderTol1.setValue(10);
        // Default tolerances; the resulting change events regrow nothing because no pick has been
        // made yet.
        jSliderTol2.setValue(5);
        jSliderTol3.setValue(100);
        // Outline colors matching the first view mode, which jComboBoxView shows at start.
        this.layer.setColor1(Color.yellow);
        this.layer.setColor2(Color.magenta);
        // Loads the currently selected image so growing can start without another image selection.
        updateImageSource();
    }

    /**
     * Overridden so the dialog is closed when the window is closing
     */
    @Override
    protected void processWindowEvent(WindowEvent e) {
        // Closing the window takes the same path as the Close button before the normal handling
        // runs.
        if (e.getID() == WindowEvent.WINDOW_CLOSING) {
            cancel();
        }
        super.processWindowEvent(e);
    }

    /**
     * kill the gui after close
     */
    @Override
    public void dispose() {
        
        // Removes the temporary selections, detaches the listeners from the frame-owned
        // comboboxes, unbinds the wand action and clears the canvas color picker so the frame no
        // longer reports picks to this dialog.
        this.layer.deleteAllGraphic();
        jComboBoxImgSource.removeItemListener(imageSelectListener); 
        jComboBoxClassVal.removeItemListener(classSelectListener);
        getRootPane().getActionMap().remove(wandAction.getName());
        objectExtractView.getImageFrame().getActionMap().remove(wandAction.getName());
        objectExtractView.getImageFrame().getToolsBar().setDrawWithOtherTools(false);
        objectExtractView.getImageFrame().getImageCanvas().setColorPicker(null);
        super.dispose();
    }

    /**
     * Close the gui
     */
    protected void cancel() {
        // Close and window closing both delegate to the extractor view rather than disposing here.
        objectExtractView.killCurrentDialogWin();
    }

    /**
     * Return the imagedata object to work with
     */
    public ImageData getSelectedImgSource() {
        // Items of the frame's image combobox are ImageData.
        return (ImageData) jComboBoxImgSource.getSelectedItem();
    }

    /**
     * Activate the color picker to select a new object.
     */
    public void pickNewObject() {
        
        // Forgets the previous pick so slider moves do not regrow it, sets the picker matrix size
        // from the combobox, and hands canvas picking over to jPanelPickerPixel with a cross
        // cursor.
        if (!processing) {
            this.lastSelection = null;
            int size = jComboBoxPickSize.getSelectedIndex() + 1;
            jPanelPickerPixel.setMatrixSize(size);
            objectExtractView.getImageFrame().getToolsBar().setDrawWithOtherTools(true);
            objectExtractView.getImageFrame().getDrawObject().getCanvas().setCursor(ShowDrawing.CROSS_CURSOR);
            objectExtractView.getImageFrame().getImageCanvas().setColorPicker(this.jPanelPickerPixel);
        }
    }

    /**
     * Show the hue and saturation sliders only for multi-band images.
     */
    public void updateChannel() {
        
        // Hue and saturation tolerances only matter for multi-band images, since createAnObject
        // applies sliders 2 and 3 only when nbBand > 1; pack resizes the dialog after hiding or
        // showing them.
        boolean flg = nbBand > 1;
        jSliderTol2.setVisible(flg);
        jSliderTol3.setVisible(flg);
        pack();
    }

    /**
     * Update the selected image into the imageview
     */
    public void updateImageSource() {
 
        if (!processing) {
            PlanarImage img = getSelectedImgSource().getImage();
            // Images that ImageManager does not report as computable are skipped, leaving the
            // previous reading state in place.
            if (ImageManager.isImageComputable(img)) {
                objectExtractView.getImageFrame().getImageCanvas().setOrginalsizeOpToDisplay(img);
                curObject = null;
                // Band count and size drive the grow bounds, the visited array and how many bands
                // setPickerValues and isAcceptValue compare.
                nbBand = img.getSampleModel().getNumBands();
                dheight = img.getHeight();
                dwidth = img.getWidth();
                PlanarImage image = img;
                // Multi-band images are converted to IHS so their three bands are compared against
                // the three tolerance sliders in band order 0, 1, 2.
                if (nbBand > 1) {
                    image = ImageManager.convertRGBtoIHS(img);
                }
                readIterator = RandomIterFactory.create(image, null);
                // The picker receives both the original image and the converted one; readIterator
                // reads the converted one.
                jPanelPickerPixel.setImageView(img);
                jPanelPickerPixel.setImageData(image);
                updateChannel();
            }
        }
    }

    /** 
     * New color representation
     * @param val array of lum (array size 1), array of hue, lum and sat(size 3)
     * @param area area of the scan
     */
    @Override
    public void setPickerValues(int[][] val, Rectangle area) {
        
        // val holds one band array per sampled pixel; nothing happens for a null or empty sample.
        if (val == null || val .length == 0) {
            return;
        }
        
        ClassData classData = null;
        // A class must be selected, since the new object takes its color from it.
        if (jComboBoxClassVal.getSelectedIndex() >= 0) {
            classData =  (ClassData) jComboBoxClassVal.getSelectedItem();
        }
        
        if (classData == null) {
            JOptionPane.showMessageDialog(this, "No class is assigned !",
                    "Wand Segmentation", JOptionPane.ERROR_MESSAGE);
            return;   
        }        
        // Per-band min and max over the sampled pixels; for example luminosities 100, 104 and 110
        // give min 100 and max 110.
        int[] min = new int[nbBand];
        int[] max = new int[nbBand];
        for (int i = 0; i < nbBand; i++) {
            min[i] = Integer.MAX_VALUE;
            max[i] = Integer.MIN_VALUE;
        }
        for (int[] ints : val) {
            for (int j = 0; j < nbBand; j++) {
                if (ints[j] < min[j]) {
                    min[j] = ints[j];
                }
                if (ints[j] > max[j]) {
                    max[j] = ints[j];
                }
            }
        }
        // Copies kept for UndoWand, because createAnObject widens min and max in place; slider
        // changes then re-apply tolerance to the raw range rather than to an already widened one.
        int[] undoMin= new int[nbBand];
        int[] undoMax= new int[nbBand];
        for (int j = 0; j < nbBand; j++) {
            undoMin[j] = min[j];
            undoMax[j] = max[j];
        }
        // The seed of the grow is the top-left corner of the sampled area.
        this.lastSelection = new UndoWand(undoMin, undoMax, new Point(area.x, area.y));
        // Growing runs on a Process thread; update false means a new object is created.
        new Process(min, max, area.x, area.y, false).start();       
    }     

    /**
     * Regrows the current object from a stored pick with the current slider tolerances; fresh
     * copies of the ranges are passed because each run widens its arrays. Does nothing before the
     * first pick or once the current object has been cleared.
     */
    public void updateCurrentObject(UndoWand undo) {
        
        if (undo != null && curObject != null) {
            int[] min = new int[nbBand];
            int[] max = new int[nbBand];
            for (int i = 0; i < nbBand; i++) {
                min[i] = undo.getMin()[i];
                max[i] = undo.getMax()[i];
            }
            new Process(min, max, undo.getSartXY().x, undo.getSartXY().y, true).start(); 
        }  
    }  
    
    /**
     * Runs on the Process thread: widens the picked range by the tolerances, grows the region from
     * (x, y), checks its size, optionally merges it with touching selections, builds the outer and
     * hole contours and draws the result on the temporary layer. With update true the current
     * object is replaced instead of a new one being added.
     */
    private void createAnObject(JmvThread process, int[] min, int[] max, int x, int y, boolean update) {
        int mathIndex = jComboBoxSelect.getSelectedIndex();
        // Merge mode is on when the temporary layer already holds selections and the selection
        // mode is not the first entry.
        boolean isPrev = layer.getGraphicsNumber() > 0 && mathIndex > 0;
        blobSumCoorXY = new ArrayList<int[]>();
        try {
            // Allocated per run at full image size, e.g. 2000 by 1500 pixels gives 3 million
            // flags; running out of memory ends the run with a message.
            visited = new boolean[dheight][dwidth];        
        } catch (OutOfMemoryError e) {
            JMVisionWin.setOutOfMemoryMessage();
            return;
        }

        // Without merging, selections absorbed by an earlier merge are forgotten.
        if (!isPrev) {
            this.connected.clear();
        }
        // Only band 0 is widened for single-band images, matching the hidden hue and saturation
        // sliders.
        setTolerance(jSliderTol1, min, max, 0);
        if (nbBand > 1) {
            setTolerance(jSliderTol2, min, max, 1);
            setTolerance(jSliderTol3, min, max, 2);
        }
        int size = 0;
        try {
            size = growingSize(process, x, y, min, max);
        } catch (OutOfMemoryError e) {
            JMVisionWin.setOutOfMemoryMessage();
            return;
        }
        // Regions under 10 pixels are rejected with a message and nothing is drawn.
        if (size < 10) {
            GuiExecutor.instance().invokeAndWait(() -> JOptionPane.showMessageDialog(this,
                    "The object is to small, less than 10 pixels !",
                    "Object Factory", JOptionPane.ERROR_MESSAGE));
            return;
        }
        if (size > 250000) {
            // The returns inside this lambda only leave the lambda, so a refusal empties
            // blobSumCoorXY and the check below turns that into leaving the method.
            GuiExecutor.instance().invokeAndWait(() -> {
                int response = JOptionPane.showConfirmDialog(this,
                        "The object is large, the rendering can be very slow !\nDo you want to continue anyway ?",
                        "Object Factory", JOptionPane.OK_CANCEL_OPTION);
                if (response != JOptionPane.OK_OPTION) {
                    blobSumCoorXY.clear();
                    return;
                }
            });
            if (blobSumCoorXY.isEmpty()) {
                return;
            }
        }
        // compute minX and min y
        int minX = Integer.MAX_VALUE;
        // minPosx is the leftmost x on the top row minY, the start point for tracing the outer
        // contour; e.g. pixels (5,3), (7,3) and (4,4) give minY 3, minPosx 5 and minX 4.
        int minPosx = Integer.MAX_VALUE;
        int maxX = Integer.MIN_VALUE;
        int minY = Integer.MAX_VALUE;
        int maxY = Integer.MIN_VALUE;
        for (int[] coord :  blobSumCoorXY) {
            if (coord[0] < minX) minX = coord[0];
            if (coord[0] > maxX) maxX = coord[0];
            if (coord[1] < minY)  {minY = coord[1]; minPosx = coord[0];}
             else if (coord[1] == minY && coord[0] < minPosx) minPosx = coord[0];
            if (coord[1] > maxY) maxY = coord[1];
        }
        // Box used only to find nearby candidate selections; its width and height are the span
        // minus one, e.g. x from 4 to 9 gives width 5.
        Rectangle newBound =  new Rectangle(minX, minY, maxX - minX, maxY - minY);
        
         boolean isConnected = false;
        if (isPrev) {
            // Selections absorbed by the previous merge are put back on the layer first, so a
            // regrow can test them again.
            for (int i = this.connected.size() - 1; i >= 0; i--) {
                layer.addTempClassGraphic(this.connected.get(i),
                    jCheckBoxConvex.isSelected(), !jCheckBoxHole.isSelected());           
            }
            ArrayList<FreeHandSelection> newconnected = new ArrayList<FreeHandSelection>();
            List selGraphics = layer.getGraphics();
            for (Object selGraphic : selGraphics) {
                FreeHandSelection sel = (FreeHandSelection) (selGraphic);
                // On update the object being replaced is not tested against itself.
                if (sel.equals(curObject) && update) {
                    continue;
                }
                Shape shape = sel.getShape();
                Rectangle rect = shape.getBounds();
                // Cheap test on the bounds grown by 2 pixels before the exact Area test; the exact
                // bounds are then restored for the per-pixel check.
                rect.grow(2, 2);
                if (rect.intersects(newBound)) {
                    rect = shape.getBounds();
                    Area area = new Area(shape);
                    // A selection counts as connected as soon as one region pixel lies inside its
                    // shape.
                    for (int[] coord : blobSumCoorXY) {
                        if (rect.contains(coord[0], coord[1])) {
                            if (area.contains(coord[0], coord[1])) {
                                if (!newconnected.contains(sel)) {
                                    newconnected.add(sel);
                                    isConnected = true;
                                }
                                break;
                            }
                        }
                    }
                }
            }
            // With no contact at all, the put-back selections are removed again, so the layer
            // returns to how the previous merge left it.
            if (!isConnected) {
                for (int i = this.connected.size() - 1; i >= 0; i--) {
                    layer.removeGraphic(this.connected.get(i));            
                }
            }
            // connected now lists exactly the selections the new region touches, which are merged
            // below.
            this.connected = newconnected;
        }
            
        // create object
        int matrixWidth = maxX - minX + 1;
        int matrixHeight = maxY - minY + 1;
         boolean[] matrix = new boolean [matrixWidth * matrixHeight];
        for (int[] coord :  blobSumCoorXY) {
           matrix[matrixWidth * (coord[1]-minY) + coord[0] -minX] = true;
        }

        // The outer contour is traced on the mask from the top-row leftmost pixel, given relative
        // to the mask, then placed at (minPosx, minY) in image coordinates; the pixel count and
        // BlobAnalyse2D statistics come from the region list.
        Contour contour = new Contour(minPosx, minY, MakeClassGraphic.chainMergeBlob8(minPosx - minX, 0, matrix,
                matrixWidth, matrixHeight), size, BlobAnalyse2D.getStatValue(blobSumCoorXY,
                new Point(minX, minY)));

        List<Contour> holes = new ArrayList<>();
        // The hole search can be stopped, and a stopped thread leaves without drawing.
        addHolesToBlob(process, holes, matrix, new Rectangle(minX, minY, matrixWidth, matrixHeight));
         if (process.checkStoppedThread())  return;

        ClassData classData = (ClassData) jComboBoxClassVal.getSelectedItem();
        FreeHandSelection newObject;
        // Merging: when connected selections exist, their areas are united with the new object's
        // area, they are removed from the layer, and the contour is rebuilt from the union through
        // BlobAnalyse2D.
        if (isPrev) {
            newObject = new FreeHandSelection(ClassData.getGlobalID(),
            classData.getColor(), contour, holes);

            if (update) {
				// In merge mode an update removes the previous object before the new one is drawn.
				layer.removeGraphicAndRepaint(curObject);
			}
            if (connected.size() > 0) {
                newObject.updateShapeOnDrawing(true);
                Area area = newObject.getArea();
                for (FreeHandSelection sel : connected) {
                    area.add(sel.getArea());
                    layer.removeGraphicAndRepaint(sel);            
                }
                BlobAnalyse2D blob = new BlobAnalyse2D(area);
                ClassGraphic graphic = blob.transformToClassGraphic(classData);
                newObject.setContour(graphic.getContour());
            }
            curObject = newObject;
         } else {
            // Without merging only one temporary object is kept: the layer is cleared before the
            // new one is drawn.
            if (curObject != null) {
                layer.deleteAllGraphic();
            }
            // On update the existing object keeps its identity and class and only receives the new
            // outer contour.
            if (update) {
				layer.removeGraphicAndRepaint(curObject);
				curObject.setContour(contour);	
            } else {
                newObject = new FreeHandSelection(ClassData.getGlobalID(),
                classData.getColor(), contour, holes);
                curObject = newObject;
                curObject.updateShapeOnDrawing(true);
            }
        }
        // Convex and hole flags are read from the checkboxes, the hole flag inverted as in
        // updateFilledToCurrentObject.
        layer.addTempClassGraphic(curObject, jCheckBoxConvex.isSelected(), !jCheckBoxHole.isSelected());
     }

    /**
     * value related to the scan.
     * @param slid JSlider to get tolerance pourcent value to apply to the scan
     * @param min array of lum (size 1), array of hue, lum and sat(size 3)
     * @param max array of lum (size 1), array of hue, lum and sat(size 3)
     * @param index index of the available value, lum, color, ect.
     */
    private void setTolerance(JSlider slid, int[] min, int[] max, int index) {
        
        // Slider value v widens the band by v*255/100 with integer division: the default 10 gives
        // 25, so a picked range 100..110 becomes 75..135. The bounds may go below 0 or above 255
        // and are compared as they are.
        int tol =  slid.getValue() * 255 / 100;
        min[index] -= tol;
        max[index] += tol;
    }

    /**
     * Check that each band value is inside the [min, max] range.
     */
    private boolean isAcceptValue(int[] c, int[] min, int[] max) {
        
        // A pixel is accepted only if every band lies within its inclusive bounds; only the first
        // nbBand entries are compared.
        for (int i = 0; i < nbBand; i++) {
            if (max[i] < c[i]) return false;
            if (min[i] > c[i]) return false;
        }
        return true;
    }

    /**
     * 8-connected region growing from the seed (i, j); returns the number of pixels, or -1 when stopped.
     */
    private int growingSize(JmvThread process, int i, int j, int[] min, int[] max) {

        int[] c = {0, 0, 0};
        c = readIterator.getPixel(i, j, c);
        // Explicit stack instead of recursion, so large regions do not deepen the call stack; a
        // pixel is marked visited when pushed, so it is pushed at most once.
        Stack stack = new Stack();
        int x, y, xp, yp;
        int size = 1;
        // The seed pixel joins the region without its value being tested.
        blobSumCoorXY.add(new int[] {i, j});
        visited[j][i] = true;        
        stack.push(new int[]{i, j});
        while (!stack.empty()) {
            // Checked once per popped pixel so a cancelled thread stops promptly, returning -1.
            if (process.checkStoppedThread()) {
                return -1;
            }
            int[] ai = (int[])(stack.pop());
            x = ai[0]; y = ai[1];
            // The eight neighbours are tested in turn, up, down, right, left, then the four
            // diagonals; each must lie inside the image, be unvisited and pass isAcceptValue.
            xp = x; yp = y-1;
            if (xp >= 0 && xp < dwidth && yp >=0 && yp < dheight) {
                c = readIterator.getPixel(xp, yp, c);
                if (!visited[yp][xp] && isAcceptValue(c, min, max)) {
                    blobSumCoorXY.add(new int[] {xp, yp});
                    size++;
                    visited[yp][xp] = true;        
                    stack.push(new int[]{xp, yp});
                }
            }
            xp = x; yp = y+1;
            if (xp >= 0 && xp < dwidth && yp >=0 && yp < dheight) {
                c = readIterator.getPixel(xp, yp, c);
                if (!visited[yp][xp] && isAcceptValue(c, min, max)) {
                    blobSumCoorXY.add(new int[] {xp, yp});
                    size++;
                    visited[yp][xp] = true;        
                    stack.push(new int[]{xp, yp});
                }
            }
            xp = x+1; yp = y;
            if (xp >= 0 && xp < dwidth && yp >=0 && yp < dheight) {
                c = readIterator.getPixel(xp, yp, c);
                if (!visited[yp][xp] && isAcceptValue(c, min, max)) {
                    blobSumCoorXY.add(new int[] {xp, yp});
                    size++;
                    visited[yp][xp] = true;        
                    stack.push(new int[]{xp, yp});
                }
            }
            xp = x-1; yp = y;
            if (xp >= 0 && xp < dwidth && yp >=0 && yp < dheight) {
                c = readIterator.getPixel(xp, yp, c);
                if (!visited[yp][xp] && isAcceptValue(c, min, max)) {
                    blobSumCoorXY.add(new int[] {xp, yp});
                    size++;
                    visited[yp][xp] = true;        
                    stack.push(new int[]{xp, yp});
                }
            }
            xp = x+1; yp = y-1;
            if (xp >= 0 && xp < dwidth && yp >=0 && yp < dheight) {
                c = readIterator.getPixel(xp, yp, c);
                if (!visited[yp][xp] && isAcceptValue(c, min, max)) {
                    blobSumCoorXY.add(new int[] {xp, yp});
                    size++;
                    visited[yp][xp] = true;        
                    stack.push(new int[]{xp, yp});
                }
            }
            xp = x-1; yp = y+1;
            if (xp >= 0 && xp < dwidth && yp >=0 && yp < dheight) {
                c = readIterator.getPixel(xp, yp, c);
                if (!visited[yp][xp] && isAcceptValue(c, min, max)) {
                    blobSumCoorXY.add(new int[] {xp, yp});
                    size++;
                    visited[yp][xp] = true;        
                    stack.push(new int[]{xp, yp});
                }
            }
            xp = x+1; yp = y+1;
            if (xp >= 0 && xp < dwidth && yp >=0 && yp < dheight) {
                c = readIterator.getPixel(xp, yp, c);
                if (!visited[yp][xp] && isAcceptValue(c, min, max)) {
                    blobSumCoorXY.add(new int[] {xp, yp});
                    size++;
                    visited[yp][xp] = true;        
                    stack.push(new int[]{xp, yp});
                }
            }
            xp = x-1; yp = y-1;
            if (xp >= 0 && xp < dwidth && yp >=0 && yp < dheight) {
                c = readIterator.getPixel(xp, yp, c);
                if (!visited[yp][xp] && isAcceptValue(c, min, max)) {
                    blobSumCoorXY.add(new int[] {xp, yp});
                    size++;
                    visited[yp][xp] = true;        
                    stack.push(new int[]{xp, yp});
                }
            }
        }
        // Equals the number of entries in blobSumCoorXY.
        return size;
   }

    /** 
     * The tolerance of the object change
     */
   public void updateToleranceToCurrentObject(ChangeEvent e) {

        // Only regrows when the slider is released, not on every drag step; the initial setValue
        // calls pass through here too while lastSelection is still null.
        JSlider source = (JSlider) e.getSource();
        if (!source.getValueIsAdjusting()) {
            updateCurrentObject(this.lastSelection);
        }
    }

    /** 
     * The class of the object change
     */
    public void updateClassToCurrentObject() {
    
        // Changes only the class id and paint of the current object; its shape is kept.
        ClassData data =  (ClassData) jComboBoxClassVal.getSelectedItem();
        if (data != null && curObject != null) {
            curObject.setClassId(data.getIdClass());
            curObject.setPaint(data.getColor());
        }
    }

    /**
     * The object change
     */
    public void updateFilledToCurrentObject() {

        if (curObject != null) {
            // A checked Fill hole box means the object is drawn without holes.
            curObject.setHole(!jCheckBoxHole.isSelected());
            curObject.updateShapeOnDrawing(true);
            repaintCurrentObject();
        }
    }

    /**
     * The object view change
     */
    public void updateObjectView() {

        if (curObject != null && !processing) {
            int index = jComboBoxView.getSelectedIndex();
            // Index 2 fills the object and keeps whatever outline colors were last set.
            boolean filled = index == 2;
            if (index == 0) {
                this.layer.setColor1(Color.yellow);
                this.layer.setColor2(Color.magenta);
            } else if (index == 1) {
                this.layer.setColor1(Color.white);
                this.layer.setColor2(Color.black);
            }        
            this.layer.setFilled(filled);
            this.layer.repaint(curObject.getRepaintBounds());
        }
    }

    /**
     * draw the current object
     */
    public void repaintCurrentObject() {

        if (curObject != null) {
            this.layer.repaint(curObject.getRepaintBounds());
        }
    }

    /**
     * Apply or remove the convex hull on the current object.
     */
    public void applyConvex() {

        if (curObject != null) {
            // Only toggles the convex flag and repaints; add later uses the convex contour for
            // such objects.
            curObject.setConvex(jCheckBoxConvex.isSelected());
            repaintCurrentObject();
        }
    }

    /**
     * Remove all the temporary selections.
     */
    public void clear() {

        // Ignored while a grow is running, since the worker still writes curObject and the layer.
        if (!processing) {
            this.layer.deleteAllGraphic();
            curObject = null;
            this.connected.clear();
        }
    }

    /**
     * create a new object.
     */
    public void add() {
        
        if (!processing) {
            // Each temporary selection becomes a ClassGraphic of the selected class on the object
            // layer; selections whose bounds are 1 pixel wide or high, or less, are dropped. The
            // temporary layer is emptied afterwards.
            ClassData data =  (ClassData) jComboBoxClassVal.getSelectedItem();
            ObjectLayer layer1 = objectExtractView.getImageFrame().getDrawObject().getCanvas().getObjectExtractLayer();
            // Read before adding, so additional parameters are computed for the new objects only
            // if the object layer already had objects.
            boolean hasPrevious = layer1.getGraphicsNumber() > 0;
            List<Graphic> selGraphics = layer.getGraphics();
            ClassGraphic classGraph;
            ArrayList<ClassGraphic> newObjects = new ArrayList<>();

            for (Graphic selGraphic : selGraphics) {
                FreeHandSelection sel = (FreeHandSelection) (selGraphic);
                Rectangle bound = sel.getBounds();
                if (bound.width > 1 && bound.height > 1) {
                    // Convex selections use their convex contour and lose their holes; the others
                    // keep their contour and, when holes are shown, their hole contours.
                    Contour contour = sel.isConvex() ? sel.getConvexContour(true) : sel.getContour();
                    List<Contour> holes = sel.isHole() && !sel.isConvex() ? sel.getContourInBlob() : new ArrayList<>();
                    classGraph = new ClassGraphic(data, contour, holes);
                    classGraph.updateShapeOnDrawing(false);
                    // Non-convex objects get their hull area and then hull perimeter appended to
                    // the contour parameters.
                    if (!sel.isConvex()) {
                        // have to add area and perimeter 
                        ConvexHullManager hull = new ConvexHullManager(classGraph);
                        classGraph.getContour().getParameters().add(Double.valueOf(hull.getArea()));
                        classGraph.getContour().getParameters().add(Double.valueOf(hull.getPerimeter()));
                     }
                    layer1.formatClassGraphic(classGraph);
                    layer1.addClassGraphics(classGraph);
                    newObjects.add (classGraph);
                }
            }
            layer.deleteAllGraphic();
            if (hasPrevious) {
                layer1.getAddParametersManager().computeAllAddParameters(newObjects, objectExtractView.getImageFrame());
            }           
        }
    }


    /** 
     * Collect the contours of the holes inside the blob
     */
     private void addHolesToBlob(JmvThread process, List<Contour> holes, boolean[] particule, Rectangle realBounds) {
        // Finds enclosed holes by flooding each unset cell of a copy of the mask: a fill that
        // never reaches the mask border is a hole. The copy is filled in while the original mask
        // stays intact for tracing the hole contour.
        boolean[] particuleCopy = new boolean[realBounds.height * realBounds.width];
        System.arraycopy(particule, 0, particuleCopy, 0, realBounds.height * realBounds.width);
        int[] area = new int[]{0};
        // Raster order means a hole is first met at its topmost-left cell, so the cell above it
        // belongs to the blob, and m - 1 is at least 0 because a fill starting on row 0 always
        // touches the border.
        for (int m = 0; m < realBounds.height; m++) {
            for (int n = 0; n < realBounds.width; n++) {
                if (!particuleCopy[m * realBounds.width + n]) {
                    if (!growingBHoleSize(process, n, m, particuleCopy, realBounds, area)) {
                        byte[] holeChain = MakeClassGraphic.chainHole8(n, m - 1, particule, realBounds.width, realBounds.height);
                        // The hole contour starts at that blob cell in image coordinates, with the
                        // area counted by the fill.
                        Contour contour = new Contour(realBounds.x + n, realBounds.y + m - 1, holeChain, area[0], null);
                        holes.add(contour);
                    }
                }
            }
        }
    }
       
    /**
     * see addHolesToBlob
     */
    private boolean growingBHoleSize(JmvThread process, int i, int j, boolean[] paticule, Rectangle realBounds, int[] area) {

        // 4-connected fill over unset mask cells from (i, j), setting each to true; area[0] counts
        // the start cell plus every reached cell off the mask border. Returns true if any reached
        // cell lies on the border, and also when the thread is stopped, so a cancelled search
        // records no hole.
        int pwidth = realBounds.width;
        int pheight = realBounds.height;
        Stack<Integer[]> stack = new Stack<>();
        int x, y, xp, yp;
        int index;
        area[0] = 1;
        boolean borderHit = false;
        if (i == 0 || i == pwidth - 1 || j == 0 || j == pheight - 1) {
            borderHit = true;
        }
        // Cells are set before being pushed, so each is pushed once.
        paticule[j * pwidth + i] = true;
        stack.push(new Integer[]{i, j});
        while (!stack.empty()) {
            // process may be null here, unlike in growingSize.
            if (process != null && process.checkStoppedThread()) {
                return true;
            }
            Integer[] ai = stack.pop();
            x = ai[0];
            y = ai[1];
            // Only the four direct neighbours are followed, so background touching the outside
            // only diagonally, through blob corners, still counts as enclosed.
            xp = x;
            yp = y - 1;
            if (xp >= 0 && xp < pwidth && yp >= 0 && yp < pheight) {
                index = yp * pwidth + xp;
                if (!paticule[index]) {
                    if (xp == 0 || xp == pwidth - 1 || yp == 0 || yp == pheight - 1) {
                        borderHit = true;
                    } else {
                        area[0]++;
                    }
                    paticule[index] = true;
                    stack.push(new Integer[]{xp, yp});
                }
            }
            xp = x;
            yp = y + 1;
            if (xp >= 0 && xp < pwidth && yp >= 0 && yp < pheight) {
                index = yp * pwidth + xp;
                if (!paticule[index]) {
                    if (xp == 0 || xp == pwidth - 1 || yp == 0 || yp == pheight - 1) {
                        borderHit = true;
                    } else {
                        area[0]++;
                    }
                    paticule[index] = true;
                    stack.push(new Integer[]{xp, yp});
                }
            }
            xp = x + 1;
            yp = y;
            if (xp >= 0 && xp < pwidth && yp >= 0 && yp < pheight) {
                index = yp * pwidth + xp;
                if (!paticule[index]) {
                    if (xp == 0 || xp == pwidth - 1 || yp == 0 || yp == pheight - 1) {
                        borderHit = true;
                    } else {
                        area[0]++;
                    }
                    paticule[index] = true;
                    stack.push(new Integer[]{xp, yp});
                }
            }
            xp = x - 1;
            yp = y;
            if (xp >= 0 && xp < pwidth && yp >= 0 && yp < pheight) {
                index = yp * pwidth + xp;
                if (!paticule[index]) {
                    if (xp == 0 || xp == pwidth - 1 || yp == 0 || yp == pheight - 1) {
                        borderHit = true;
                    } else {
                        area[0]++;
                    }
                    paticule[index] = true;
                    stack.push(new Integer[]{xp, yp});
                }
            }
        }
        return borderHit;
    }

    /**
     * Raw band range and seed of a pick, kept so a regrow starts from the pick and not from an
     * already widened range.
     */
    private class UndoWand {
        
        private int[] min;
        private int[] max;
        /**
         * Seed point in image coordinates.
         */
        private Point sartXY;
        
        UndoWand(int[] min, int[] max, Point sartXY) {
            this.min = min;
            this.max = max;
            this.sartXY = sartXY;
        }
        
        public int[] getMin() {
            return this.min;
        }
        
        public int[] getMax() {
            return this.max;
        }
        
        public Point getSartXY() {
            return this.sartXY;
        }
    }

    /**
     * Background job for one grow; it receives its own min and max arrays, which createAnObject
     * widens in place.
     */
    private class Process extends JmvThread {

        private int[] min;
        private int[] max;
        private int x;
        private int y;
        private boolean update;
        
        public Process(int[] min, int[] max, int x, int y, boolean update) {
            super("Creating an object...", true, true);
            this.min = min;
            this.max = max;
            this.x = x;
            this.y = y;
            this.update =  update;
        }

        @Override
        public void doProcessing() {

            // processing and the disabled controls keep the user from changing the source, class,
            // tolerances or flags while the region is built; the picker size and selection
            // comboboxes stay enabled.
            processing = true;
            getStatusBar().setUnknownProgress(true);
            jComboBoxClassVal.setEnabled(false);
            jComboBoxImgSource.setEnabled(false);
            jSliderTol1.setEnabled(false);
            jSliderTol2.setEnabled(false);
            jSliderTol3.setEnabled(false);
            jCheckBoxHole.setEnabled(false);
            jCheckBoxConvex.setEnabled(false);
            // Every early return in createAnObject comes back here, so the controls are re-enabled
            // and processing is cleared.
            createAnObject(this, min, max, x, y, this.update);
            jComboBoxClassVal.setEnabled(true);
            jSliderTol1.setEnabled(true);
            jSliderTol2.setEnabled(true);
            jSliderTol3.setEnabled(true);
            jCheckBoxHole.setEnabled(true);
            jCheckBoxConvex.setEnabled(true);
            jComboBoxImgSource.setEnabled(true);
            processing = false;
            getStatusBar().setUnknownProgress(false);
            getStatusBar().setProgress(100);
        }
    }
}
