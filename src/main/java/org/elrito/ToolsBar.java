/*
 * A Swing panel that rebuilds its own row of drawing controls for whichever analysis tool is
 * active, and turns the toggled button into a prototype graphic on the drawing canvas.
 * setModeOptions stores the tool, rebuilds the bar through createCurrentToolBar and then calls
 * updateButtonAction, which takes line width, color and fill from updateSettingsOptions (project
 * settings, or the spinner and class combo in the image factory) and hands a new graphic to the
 * ProjectFiler. The toggle buttons share one ButtonGroup and one listener, so any click reruns
 * updateButtonAction. setImageFrame has to be called before a tool is set or a button is used,
 * because these paths dereference imageFrame. A listener installed by createGraphicHandler sends
 * selection changes to updateOne on the event thread, which passes the selected graphic to the
 * matching tab view.
 */
package org.elrito;

import com.infragistics.ui.jfcx.JPVButton;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Rectangle;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListCellRenderer;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JToggleButton;

import org.elrito.classif.MarkerClassEditor;
import org.elrito.classif.data.ClassData;
import org.elrito.config.data.ProjectSettingsData;
import org.elrito.graphic.ProjectFiler;
import org.elrito.graphic.ShowDrawing;
import org.elrito.graphic.data.AbstractDragGraphic;
import org.elrito.graphic.data.CircleGraphic;
import org.elrito.graphic.data.ClassGraphic;
import org.elrito.graphic.data.FreeHandGraphic;
import org.elrito.graphic.data.FreeHandLineGraphic;
import org.elrito.graphic.data.FreeHandMarkerGraphic;
import org.elrito.graphic.data.Graphic;
import org.elrito.graphic.data.InfoGraphic;
import org.elrito.graphic.data.LineGraphic;
import org.elrito.graphic.data.PointCountGraphic;
import org.elrito.graphic.data.PolygonGraphic;
import org.elrito.graphic.data.RectangleGraphic;
import org.elrito.graphic.data.SelectionGraphic;
import org.elrito.tools.InitializeCombobox;
import org.elrito.tools.JMVUtils;

public class ToolsBar extends JPanel {
    /**
     * Shared by every toggle button and assigned in init, so a click on any of them rebuilds the
     * graphic to create.
     */
    private ActionListener buttonsListener = null;
    private ImageFrame imageFrame = null;
    /**
     * Current drawing style, refreshed by updateSettingsOptions just before each prototype graphic
     * is built; the calibration and 1D branch there does not touch filled, so it keeps its
     * previous value.
     */
    private float lineTickness = 1.0f;
    private Color lineColor = Color.green;
    private boolean filled = false;
    /**
     * When true, updateButtonAction returns early and leaves the canvas's current create graphic
     * in place.
     */
    private boolean drawWithOtherTools = false;

    /**
     * Orange separators of 2 by 30 pixels: the first follows the tool icon, the second follows the
     * delete button.
     */
    private JLabel verticalLine = new JLabel();
    private JLabel verticalLine2 = new JLabel();
    /**
     * Tool the bar is built for; it also decides which freehand graphic class is created and which
     * layer prev/next walk through.
     */
    private Tools selTool = Tools.G_DESCRIPTION;
    private FlowLayout flowlayout = new FlowLayout(FlowLayout.LEFT, 2, 5);
    private Dimension iconDim = JMVUtils.getBigIconToogleButtonSize();

    /**
     * Makes the ten drawing toggles mutually exclusive; delete, prev, next and the color buttons
     * stay outside the group.
     */
    private ButtonGroup buttonChoice = new ButtonGroup();
    private JButton jButtondelete = new JButton();
    private JToggleButton jTgleButtonHand = new JToggleButton();
    private JToggleButton jTgleButtonCircle = new JToggleButton();
    private JToggleButton jTgleButtonPolygon = new JToggleButton();
    private JToggleButton jTgleButtonPolygonLine = new JToggleButton();
    private JToggleButton jTgleButtonArrow = new JToggleButton();
    private JToggleButton jTgleButtonLine = new JToggleButton();
    private JToggleButton jTgleButtonRectangle = new JToggleButton();
    private JToggleButton jTgleButtonFreehand = new JToggleButton();
    private JToggleButton jTgleButtonFreehandLine = new JToggleButton();
    private JToggleButton jTgleButtonInfo = new JToggleButton();
    private JPVButton jButtonPrev = new JPVButton();
    private JPVButton jButtonNext = new JPVButton();
    private JButton jButtonMulticolor = new JButton();
    private JButton jButtonClassColor = new JButton();

    /* Used by ImageFactory */
    private JSpinner jPVSpinLineWidth = new JSpinner();
    private JLabel jLabelLineWidth1 = new JLabel();
    private JLabel jLabelLineColor1 = new JLabel();
    /**
     * Holds ClassData items; their ids and colors feed the image-factory marker graphics.
     */
    private JComboBox jComboBoxClass = new JComboBox();
    private JButton jButtonClassEditor = new JButton();
    /**
     * Paints each unselected combo row with its class color.
     */
    private ComboBoxRenderer classDataColor = new ComboBoxRenderer();


    /**
     * ToolsBar Constructor
     */
    public ToolsBar() {
        init();
    }

    /**
     * Initialize ToolsBar objects
     */
    private void init() {
        // Left-aligned flow with 2 pixel horizontal and 5 pixel vertical gaps, so the bar grows
        // from the left as controls are added.
        setLayout(flowlayout);
        setDoubleBuffered(true);

        // One lambda for all toggles: the ButtonGroup has already updated the selection when it
        // runs, so updateButtonAction sees the new choice.
        buttonsListener = e -> updateButtonAction();

        // Line separators
        verticalLine.setOpaque(true);
        verticalLine.setBackground(Color.orange);
        verticalLine.setPreferredSize(new Dimension(2,30));
        verticalLine2.setOpaque(true);
        verticalLine2.setBackground(Color.orange);
        verticalLine2.setPreferredSize(new Dimension(2,30));


        // circle
        jTgleButtonCircle.setPreferredSize(iconDim);
        jTgleButtonCircle.setIcon(new ImageIcon(getClass().getResource("/icon24/circle.png")));
        jTgleButtonCircle.addActionListener(buttonsListener);

        // polygon
        jTgleButtonPolygon.setPreferredSize(iconDim);
        jTgleButtonPolygon.setIcon(new ImageIcon(getClass().getResource("/icon24/polyline.png")));
        jTgleButtonPolygon.addActionListener(buttonsListener);

        // polygon line
        jTgleButtonPolygonLine.setPreferredSize(iconDim);
        jTgleButtonPolygonLine.setIcon(new ImageIcon(getClass().getResource("/icon24/segments.png")));
        jTgleButtonPolygonLine.addActionListener(buttonsListener);

        // hand to move the image
        jTgleButtonHand.setPreferredSize(iconDim);
        jTgleButtonHand.setIcon(new ImageIcon(getClass().getResource("/icon24/hand.png")));
        jTgleButtonHand.addActionListener(buttonsListener);

        // selection arrow
        jTgleButtonArrow.setPreferredSize(iconDim);
        jTgleButtonArrow.setIcon(new ImageIcon(getClass().getResource("/icon24/selection.png")));
        jTgleButtonArrow.addActionListener(buttonsListener);

        // delete button
        jButtondelete.setToolTipText("Delete the selected drawings");
        jButtondelete.setPreferredSize(JMVUtils.getBigIconButtonSize());
        jButtondelete.setIcon(new ImageIcon(getClass().getResource("/icon24/selection_delete.png")));
        // Deletion acts on the canvas directly and does not go through updateButtonAction, so the
        // current tool stays selected.
        jButtondelete.addActionListener(e -> imageFrame.getDrawObject().getCanvas().deleteSelectedGraphics());

        // line segment
        jTgleButtonLine.setPreferredSize(iconDim);
        jTgleButtonLine.setIcon(new ImageIcon(getClass().getResource("/icon24/segment.png")));
        jTgleButtonLine.addActionListener(buttonsListener);

        // rectangle
        jTgleButtonRectangle.setPreferredSize(iconDim);
        jTgleButtonRectangle.setIcon(new ImageIcon(getClass().getResource("/icon24/square.png")));
        jTgleButtonRectangle.addActionListener(buttonsListener);

        // freehand
        jTgleButtonFreehand.setPreferredSize(iconDim);
        jTgleButtonFreehand.setIcon(new ImageIcon(getClass().getResource("/icon24/freehand.png")));
        jTgleButtonFreehand.addActionListener(buttonsListener);

        // freehand line segment
        jTgleButtonFreehandLine.setPreferredSize(iconDim);
        jTgleButtonFreehandLine.setIcon(new ImageIcon(getClass().getResource("/icon24/freehandLine.png")));
        jTgleButtonFreehandLine.addActionListener(buttonsListener);

        // Info
        jTgleButtonInfo.setPreferredSize(iconDim);
        jTgleButtonInfo.setIcon(new ImageIcon(getClass().getResource("/icon24/note_new.png")));
        jTgleButtonInfo.addActionListener(buttonsListener);

        // Previous Line/Path
        jButtonPrev.setPreferredSize(iconDim);
        jButtonPrev.setText("");
        jButtonPrev.setTriangle(2);
        jButtonPrev.setThreeButtonStates(true);
        jButtonPrev.setFocusRect(false);
        jButtonPrev.setBorderStyle(11);
        jButtonPrev.addActionListener(e -> selectPrevGraphic());

        // Next Line/Path
        jButtonNext.setPreferredSize(iconDim);
        jButtonNext.setText("");
        jButtonNext.setTriangle(4);
        jButtonNext.setThreeButtonStates(true);
        jButtonNext.setFocusRect(false);
        jButtonNext.setBorderStyle(11);
        jButtonNext.addActionListener(e -> selectNextGraphic());

        // Random Colors
        jButtonMulticolor.setPreferredSize(iconDim);
        jButtonMulticolor.setIcon(new ImageIcon(getClass().getResource("/icon24/multicolor.png")));
        jButtonMulticolor.setToolTipText("Random colors");
        // Recolors the extracted objects through ObjectExtractView; the button is only placed on
        // the bar in object extraction mode.
        jButtonMulticolor.addActionListener(e -> ObjectExtractView.updateObjectsMluticolorPosition(imageFrame));

        // Class Colors
        jButtonClassColor.setPreferredSize(iconDim);
        jButtonClassColor.setIcon(new ImageIcon(getClass().getResource("/icon24/classColor.png")));
        jButtonClassColor.setToolTipText("Class colors");
        jButtonClassColor.addActionListener(e -> ObjectExtractView.updateObjectsClassColor(imageFrame));

        // Line width selection spinner
        JMVUtils.setNumberModel(jPVSpinLineWidth, 5, 1, 50, 1);

        // Labels
        jLabelLineWidth1.setText("   Line :");
        jLabelLineColor1.setText("   Class :");

        // Class combobox
        JMVUtils.setPreferredWidth(jComboBoxClass, 120);
        jComboBoxClass.setRenderer(classDataColor);

        // Marker Class Editor
        jButtonClassEditor.setToolTipText("Class Editor for markers");
        jButtonClassEditor.setIcon(new ImageIcon(getClass().getResource("/icon16/classEdit.png")));
        jButtonClassEditor.setPreferredSize(JMVUtils.getSmallIconButtonSize());
        // A new editor dialog is built on every click; its changes come back through
        // updateMarkerClassList.
        jButtonClassEditor.addActionListener(e -> {
            MarkerClassEditor classDialog = new MarkerClassEditor(imageFrame);
            JMVUtils.showCenterScreen(classDialog);
        });

        // Add all buttons to a group
        buttonChoice.add(jTgleButtonHand);
        buttonChoice.add(jTgleButtonArrow);
        buttonChoice.add(jTgleButtonLine);
        buttonChoice.add(jTgleButtonRectangle);
        buttonChoice.add(jTgleButtonCircle);
        buttonChoice.add(jTgleButtonPolygon);
        buttonChoice.add(jTgleButtonPolygonLine);
        buttonChoice.add(jTgleButtonFreehand);
        buttonChoice.add(jTgleButtonFreehandLine);
        buttonChoice.add(jTgleButtonInfo);
    }

    /**
     * Create toolbar according selected tool
     * @param tool current tool
     */
    private void createCurrentToolBar(Tools tool) {
        boolean[] tools = new boolean[8];
        // Controls are fields and are reused, so the bar is cleared and the chosen subset added
        // again on each rebuild.
        removeAll();

        // add icon image here
        JLabel iconTool = new JLabel(new ImageIcon(getClass().getResource("/icon24/" + tool.getImgName())));
        iconTool.setPreferredSize(iconDim);
        add(iconTool);
        add(verticalLine);

        add(jTgleButtonHand);
        add(jTgleButtonArrow);
        // Calibration sets no active layer here, unlike the other branches, and changeBarAction
        // runs a second time further down.
        if (tool == Tools.CALIBRATION) {
            add(jTgleButtonLine);
            changeBarAction();
        } else if (tool == Tools.NOTE){
            tools[0] = true;    // Select
            tools[6] = true;    // Prev
            tools[7] = true;    // Next
            add(jTgleButtonInfo);
            add(jButtonPrev);
            add(jButtonNext);
            // Graphics created while this tool is active go to the layer whose id matches the
            // tool.
            imageFrame.getDrawObject().getCanvas().setActiveLayer(tool.getId());
        } else if (tool == Tools.MEASURE1D) {
            add(jTgleButtonLine);
            add(jTgleButtonPolygonLine);
            add(jTgleButtonFreehandLine);
            add(jButtonPrev);
            add(jButtonNext);
            imageFrame.getDrawObject().getCanvas().setActiveLayer(tool.getId());
        } else if (tool == Tools.MEASURE2D) {
            add(jTgleButtonRectangle);
            add(jTgleButtonCircle);
            add(jTgleButtonPolygon);
            add(jTgleButtonFreehand);
            add(jButtonPrev);
            add(jButtonNext);
            imageFrame.getDrawObject().getCanvas().setActiveLayer(tool.getId());
        } else if (tool == Tools.OBJECTEXTRACT){
            // These two buttons are added again after the strut below; Container.add first removes
            // a component that is already a child, so they finally sit after the strut.
            add(jButtonPrev);
            add(jButtonNext);
            add(jButtonClassColor);
            add(jButtonMulticolor);
            imageFrame.getDrawObject().getCanvas().setActiveLayer(tool.getId());
        } else if (tool == Tools.POINTCOUNT) {
            add(jButtonPrev);
            add(jButtonNext);
            imageFrame.getDrawObject().getCanvas().setActiveLayer(tool.getId());
        } else if (tool == Tools.VPROFILE) {
            imageFrame.getDrawObject().getCanvas().setActiveLayer(tool.getId());
        } else if (tool == Tools.IMAGEFACTORY) {
            add(jTgleButtonFreehandLine);
            add(jTgleButtonFreehand);
            imageFrame.getDrawObject().getCanvas().setActiveLayer(tool.getId());
        }
        add(jButtondelete);
        add(verticalLine2);

        // Runs after the buttons are placed so that, when neither arrow nor hand is selected, the
        // arrow is clicked and the selection mode is active.
        changeBarAction();
        if (tool == Tools.OBJECTEXTRACT) {
            add(Box.createHorizontalStrut(8));
            add(jButtonClassColor);
            add(jButtonMulticolor);
        } else if (tool == Tools.IMAGEFACTORY) {
            // The combo is refilled from the frame's marker class list on every rebuild, so edits
            // made elsewhere show up when the tab is reopened.
            InitializeCombobox.setList(jComboBoxClass, imageFrame.getMarkerClassList().toArray());
            add(jLabelLineWidth1);
            add(jPVSpinLineWidth);
            add(jLabelLineColor1);
            add(jComboBoxClass);
            add(jButtonClassEditor);
        }

        // Components were added or removed, so layout must be redone before the bar is painted.
        revalidate();
        repaint();
    }

    /**
     * Unselects all tools
     */
    private void unselectAllTools() {
        buttonChoice.getSelection().setSelected(false);
    }

    /**
     * Gets the selected tool ID
     * @return Selected tool ID
     */
    public int getCurrentToolsLayerID() {
        // The same id is passed to setActiveLayer when the bar is built, so callers can find the
        // tool's drawing layer.
        return selTool.getId();
    }

    /**
     * Gets the Selected Tool
     * @return current Tool
     */
    public Tools getCurrentTool() {
        return selTool;
    }

    /**
     * Set toolbar according to current tool
     * @param tool Selected tool
     */
    public synchronized void setModeOptions(Tools tool) {
        // selTool is set first because both the rebuild and updateButtonAction branch on it.
        selTool = tool;
        createCurrentToolBar(selTool);
        updateButtonAction();
    }

    /**
     * Allow to switch from one toolbar layout to another.
     * @param show Boolean value
     */
    public synchronized void setPolylineOnTempLayer(boolean show) {
        // Adds a polygon toggle on the temporary drag layer during object extraction and takes it
        // away again.
        if (show) {
            selTool = Tools.TEMPDRAGLAYER;
            // Index 3 places the polygon just before the arrow, after the tool icon, separator and
            // hand; doClick fires the shared listener, so a PolygonGraphic is created with selTool
            // already set to TEMPDRAGLAYER.
            add(jTgleButtonPolygon, 3);
            jTgleButtonPolygon.doClick();
        } else {
            // The removed polygon toggle is still selected in the group, so changeBarAction finds
            // neither arrow nor hand selected and clicks the arrow.
            selTool = Tools.OBJECTEXTRACT;
            remove(jTgleButtonPolygon);
            changeBarAction();
        }
        revalidate();
        repaint();
        updateButtonAction();
    }

    /**
     * Set ImageFrame object
     * @param frame ImageFrame object
     */
    public void setImageFrame(ImageFrame frame) {
        imageFrame = frame;
    }

    /**
     * Active/Deactivate the possibility to draw graphic
     * even duing the time a different tool is active
     * @param drawWithOtherTools Boolean value
     */
    public void setDrawWithOtherTools(boolean drawWithOtherTools) {
        // The cursor is reset only on the change from true to false, not when the flag is set
        // again to the same value.
        if (this.drawWithOtherTools && !drawWithOtherTools)
            imageFrame.getDrawObject().getCanvas().resetCursor();
        this.drawWithOtherTools = drawWithOtherTools;
        updateButtonAction();
    }

    /**
     * Updates Graphic objects properties with valus in ProjectSettingsData global variable
     */
    private void updateSettingsOptions() {
        ProjectSettingsData setting = imageFrame.getSettingsData();
        // The current tab index is compared with enum ordinals, so the tab order has to match the
        // order of Tools.
        int mode = imageFrame.getCurrentTab();
        if (mode == Tools.NOTE.ordinal()) {
            lineTickness = setting.getNote2lineWidth();
            lineColor = setting.getNote2lineColor();
            filled = false;
        } else if (mode == Tools.CALIBRATION.ordinal() || mode == Tools.MEASURE1D.ordinal()) {
            lineTickness = setting.getMeas1D2lineWidth();
            lineColor = setting.getMeas1D2lineColor();
        } else  if (mode == Tools.IMAGEFACTORY.ordinal()) {
            // In the image factory the line toggle draws an unfilled stroke of the spinner width
            // (5 gives 5.0f), while the freehand area is filled with a 1.0f outline.
            boolean line = jTgleButtonFreehandLine.isSelected();
            if (line) {
                lineTickness = ((Integer)jPVSpinLineWidth.getValue()).floatValue();
                filled = false;
            } else {
                lineTickness = 1.0f;
                filled = true;
            }
            // With no class selected the color is left at its previous value.
            if (jComboBoxClass.getSelectedIndex() != -1)
                lineColor = ((ClassData)jComboBoxClass.getSelectedItem()).getColor();
        } else {
            // Covers MEASURE2D and every tab not matched above, including object extraction.
            lineTickness = setting.getMeas2D2lineWidth();
            lineColor = setting.getMeas2D2lineColor();
            filled = setting.isMeas2D2filled();
        }
    }

    /**
     * Create the selected item to draw.
     * Show current selected tool.
     */
    public synchronized void updateButtonAction() {
        // Nothing is done until the frame has a drawing object.
        if (imageFrame.getDrawObject() != null) {
            final ProjectFiler draw = imageFrame.getDrawObject();
            // In Point count, Creates only points. So no need to verify if selected or not
            if (drawWithOtherTools || draw.getCanvas().getCreateGraphic() instanceof PointCountGraphic) {
                if (jTgleButtonHand.isSelected()) {
                    jTgleButtonArrow.setSelected(true);
                    imageFrame.getImageCanvas().enableMouseAndKeyListener(true);
                }
                return;
            } else {
                // The hand disables the canvas mouse and key listeners so the image can be panned
                // instead of drawn on.
                imageFrame.getImageCanvas().enableMouseAndKeyListener(!jTgleButtonHand.isSelected());
            }

            // Style values must be current before any of the constructors below read them.
            updateSettingsOptions();
            // The first selected toggle in this chain wins; the arrow gives no create graphic, so
            // clicks select existing graphics.
            if (jTgleButtonArrow.isSelected()) {
                draw.setCreateGraphic(null);
            } else if (jTgleButtonLine.isSelected()) {
                draw.setCreateGraphic(new LineGraphic(lineTickness, lineColor));
            } else if (jTgleButtonCircle.isSelected()) {
                draw.setCreateGraphic(new CircleGraphic(lineTickness, lineColor, filled));
            } else if (jTgleButtonPolygon.isSelected()) {
                // The polygon tool builds a graphic that uses the fill setting, while the segments
                // tool passes false for both flags.
                draw.setCreateGraphic(new PolygonGraphic(lineTickness, lineColor, filled, true));
            } else if (jTgleButtonPolygonLine.isSelected()) {
                draw.setCreateGraphic(new PolygonGraphic(lineTickness, lineColor, false, false));
            } else if (jTgleButtonRectangle.isSelected()) {
                draw.setCreateGraphic(new RectangleGraphic(lineTickness, lineColor, filled));
            } else if (jTgleButtonFreehand.isSelected() || jTgleButtonFreehandLine.isSelected()) {
                // Which freehand graphic is created depends on selTool: class markers in the image
                // factory, a line-only graphic in 1D measure, and otherwise a freehand graphic
                // that may be filled or open.
                if (selTool == Tools.IMAGEFACTORY) {
                    // Takes the class id from the combo's selected item, so a ClassData has to be
                    // selected when drawing starts.
                    draw.setCreateGraphic(new FreeHandMarkerGraphic(lineTickness, lineColor, filled, jTgleButtonFreehandLine.isSelected(), ((ClassData)jComboBoxClass.getSelectedItem()).getIdClass()));
                } else
                    if (selTool == Tools.MEASURE1D)
                        draw.setCreateGraphic(new FreeHandLineGraphic(lineTickness, lineColor));
                    else
                        draw.setCreateGraphic(new FreeHandGraphic(lineTickness, lineColor, filled, jTgleButtonFreehandLine.isSelected()));
            } else if (jTgleButtonInfo.isSelected()) {
                draw.setCreateGraphic(new InfoGraphic(lineTickness, lineColor));
            } else {
                // Reached when the hand is selected or nothing is, so no graphic is created.
                draw.setCreateGraphic(null);
            }
        }
    }

    /**
     * Selects the hand tool if it is not already selected
     */
    public void setHandButton() {
        // doClick fires the shared listener, so the canvas input state is updated as if the user
        // clicked.
        if (!jTgleButtonHand.isSelected())
            jTgleButtonHand.doClick();
    }

    /**
     * Called to deactivate the hand tool
     * when working with drawings/objects
     */
    public void setSelectionButton() {
        // Also goes through doClick so updateButtonAction clears the create graphic.
        if (!jTgleButtonArrow.isSelected())
            jTgleButtonArrow.doClick();
    }

    /**
     * Enables the selection when hand is not selected
     */
    private void changeBarAction() {
        if (!jTgleButtonArrow.isSelected() && !jTgleButtonHand.isSelected())
            jTgleButtonArrow.doClick();
    }

    /**
     * Update properties of graphic differently according the current tool.
     * @param show Current ShowDrawing
     */
    public void createGraphicHandler(ShowDrawing show) {
        // Each call adds another listener, so calling it twice for the same drawing runs updateOne
        // twice per selection.
        show.addPropertyChangeListener(new GraphicPropertyChangeHandler());
    }

    /**
     * Reads the property event and gets notified when
     * a selection occurs.
     */
    private class GraphicPropertyChangeHandler implements PropertyChangeListener {
        @Override
        public void propertyChange(PropertyChangeEvent propertychangeevent) {
            String s = propertychangeevent.getPropertyName();
            if ("selectedGraphic".equals(s)) {
                // Selection events may arrive during canvas work; updateOne is queued on the event
                // dispatch thread instead of running inline.
                EventQueue.invokeLater(new Thread(() -> updateOne()));
            }
        }
    }

    /**
     * Select next or previous Graphic in the current layer
     * @param pos 1 for the next Graphic else -1
     */
    private Graphic selectGraphic(int pos) {
        // Walks the current tool's layer from the last selected graphic with wrap-around: with
        // four graphics, +1 from index 3 gives 0 and -1 from index 0 gives 3.
        List<Graphic> list2 = null;
        try {
            // Any failure while looking up the layer leaves list2 null, and the method returns
            // null.
            list2 = imageFrame.getDrawObject().getCanvas().getLayer(getCurrentTool()).getGraphics();
        } catch (Exception ex) {}
        if (list2 != null && list2.size() > 0) {
            List<Graphic> list = imageFrame.getDrawObject().getCanvas().getSelectedGraphics();
            Graphic selGraph = null;
            if (list != null && list.size() > 0)
                selGraph = list.get(list.size()-1);
            // With no selection, or a selection outside this layer, the last graphic of the layer
            // is chosen.
            if (selGraph == null)
                return list2.get(list2.size()-1);
            int index = list2.indexOf(selGraph);
            if (index == -1)
                return list2.get(list2.size()-1);
            // Only steps of 1 or -1 are passed in, so a single wrap to either end is enough to
            // stay in range.
            pos = index + pos;
            if (pos < 0)
                pos = list2.size()-1;
            if (pos > list2.size()-1)
                pos = 0;
            return list2.get(pos);
        }
        return null;
    }

    /**
     * Select Next Graphic in the current layer
     */
    private void selectNextGraphic() {
        // A null result means the layer is empty or could not be read, and nothing changes on
        // screen.
        Graphic selGraph = selectGraphic(1);
        if (selGraph != null)
            showSelectedGraphic(selGraph, imageFrame);
    }

    /**
     * Select Previous Graphic in the current layer
     */
    private void selectPrevGraphic() {
        Graphic selGraph = selectGraphic(-1);
        if (selGraph != null)
            showSelectedGraphic(selGraph, imageFrame);
    }

    /**
     * Updates the information in the class combobox when it changed in
     * Marker Class Editor.
     * @param dataList List of ClassData object
     */
    public synchronized void updateMarkerClassList(ArrayList<ClassData> dataList) {
            // The frame keeps the list for later rebuilds, and the combo is refilled right away so
            // the bar reflects the editor.
            imageFrame.setMarkerClassList(dataList);
            InitializeCombobox.setList(jComboBoxClass, dataList.toArray());
    }

    /**
     * Internal class
     */
    class ComboBoxRenderer extends DefaultListCellRenderer {

        /**
         * Constructor
         */
        public ComboBoxRenderer() {
            super();
        }

        /**
         * Sets the background color with the real class color instead of a selection color
         * @param list JList
         * @param value object value
         * @param index Index of the item
         * @param isSelected
         * @param cellHasFocus
         * @return the current setBackground color
         */
        @Override
        public Component getListCellRendererComponent(JList list,  Object value, int index, boolean isSelected, boolean cellHasFocus) {
          // The superclass call sets text and the selection colors; only unselected rows get the
          // class color, so the highlighted row still stands out.
          super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
          ClassData data = (ClassData)value;
          if (!isSelected && data != null)
            setBackground(data.getColor());
          return this;
        }
      }

    /**
     * Show the current selected Graphic.
     * Needs ImageCanvas.
     */
    public static void showSelectedGraphic(Graphic selGraph, ImageFrame frame) {
        // Centers the view on the middle of the graphic's bounds, for example x 10, y 20, width
        // 30, height 40 gives center 25, 40, then selects it; it is static so other views can use
        // it.
        if (selGraph == null || frame == null)
            return;
        Rectangle graphBound = selGraph.getBounds();
        frame.getImageCanvas().setCenter(graphBound.x+graphBound.width/2.0, graphBound.y+graphBound.height/2.0);
        frame.getDrawObject().getCanvas().setSelectedGraphic(selGraph);
    }

    /**
     * Take the only Selected graphic to get property of the
     * dataview class (currentTAb) to fill graphic information in each mode (tab - current None, Line,Area...)
     * After processing data, updates the Dataview if opened
     */
    public void updateOne() {
        // Only the first selected graphic is handled, and an empty selection does nothing.
        List<Graphic> list = imageFrame.getDrawObject().getCanvas().getSelectedGraphics();
        if (list.size() == 0)
            return;
        int currentTab = imageFrame.getCurrentTab();
        Graphic graphic = list.get(0);
        if (graphic instanceof AbstractDragGraphic) {
            AbstractDragGraphic graph = (AbstractDragGraphic) graphic;
            // do not select Editing Graphic (Editing AbstractDragGraphic, (Polygon/Freehand/Markers...))
            if (graph instanceof SelectionGraphic && graph.isCreatePoints())
                return;
            // Each tab branch casts the current tab pane; if it is another view the cast fails,
            // the reference stays null, and the graphic is ignored.
            if (currentTab == Tools.MEASURE1D.ordinal()) {
                int drawType = graph.getLayer().getDrawType();
                Measure1DView meas1d = null;
                try {
                    meas1d = (Measure1DView) imageFrame.getCurrentTabPane();
                } catch (Exception ex){
                    meas1d = null;
                }
                // The graphic's layer must be the 1D layer, and only lines, freehand lines and
                // polygons are passed on as measured lines.
                if (drawType == Tools.MEASURE1D.getId() && meas1d != null &&
                        (graph instanceof LineGraphic ||
                                graph instanceof FreeHandLineGraphic ||
                                graph instanceof PolygonGraphic))
                    meas1d.setLine(graph);
            } else if (currentTab == Tools.MEASURE2D.ordinal()) {
                int drawType = graph.getLayer().getDrawType();
                Measure2DView meas2d = null;
                try {
                    meas2d = (Measure2DView) imageFrame.getCurrentTabPane();
                } catch (Exception ex){
                    meas2d = null;
                }
                // Any graphic on the 2D layer updates the histogram, whatever its shape.
                if (drawType == Tools.MEASURE2D.getId() && meas2d != null) {
                    meas2d.updateHistogramFrame(graph);
            }
            } else if (currentTab == Tools.NOTE.ordinal()) {
                int drawType = graph.getLayer().getDrawType();
                NoteView descrip = null;
                try {
                    descrip =(NoteView) imageFrame.getCurrentTabPane();
                } catch (Exception ex){
                    descrip = null;
                }
                // Only info graphics on the note layer are given to the note view.
                if (drawType == Tools.NOTE.getId() && descrip != null && graph instanceof InfoGraphic)
                    descrip.setInfoGraphic((InfoGraphic) graph);
            } else if (currentTab == Tools.CALIBRATION.ordinal()) {
                int drawType = graph.getLayer().getDrawType();
                CalibrationView calib = null;
                try {
                    calib = (CalibrationView) imageFrame.getCurrentTabPane();
                } catch (Exception ex){}
                // Calibration reads lines from the temporary drag layer, and only when the view
                // reports mode 2.
                if (calib != null && drawType == Tools.TEMPDRAGLAYER.getId() && calib.getCurrentMode() == 2
                        && graph instanceof LineGraphic)
                    calib.setGraphicLine((LineGraphic) graph);
            }
        } else if (graphic instanceof ClassGraphic) {
            ClassGraphic graph = (ClassGraphic) graphic;
            if (currentTab == Tools.OBJECTEXTRACT.ordinal()) {
                ObjectExtractView objectext = null;
                try {
                    objectext = (ObjectExtractView) imageFrame.getCurrentTabPane();
                } catch (Exception ex){
                    objectext = null;
                }
                if (objectext != null) {
                    ClassData classdata = objectext.getCurrentClassValue();
                    if (classdata != null) {
                        // The graphic takes the class currently chosen in the extraction view,
                        // both its id and its color.
                        graph.setClassId(classdata.getIdClass());
                        graph.setPaint(classdata.getColor());
                    }

                    // In edit mode the same graphic is also passed to the view for editing.
                    if (objectext.isObjectEditParaMode())
                        objectext.updateGraphicToEdit(graph);
                }
            }
        }

        // Updates the Dataview, always done
        if (imageFrame.isDataViewerOpen())
            imageFrame.getDataview().setRowSelectedFromGraphic(graphic);
    }

    /**
     * Gets the current selected tool
     * @return the current selected tool
     */
    public Tools getSelTool() {
        // Returns the same field as getCurrentTool.
        return selTool;
    }

}
