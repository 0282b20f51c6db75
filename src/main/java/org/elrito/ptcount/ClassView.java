package org.elrito.ptcount;

import com.infragistics.ui.jfcx.JPVButton;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

import org.elrito.PointCountingView;
import org.elrito.classif.data.ClassData;
import org.elrito.graphic.data.PointCountGraphic;
import org.elrito.graphic.data.PointcountLayer;
import org.elrito.ptcount.data.Grid;
import org.elrito.tools.FontTools;
import org.elrito.tools.WinUtil;

/**
 * This class represent the object which appear in the collection, 
 * Each object has a name, a shortcut and a color. 
 */
public class ClassView extends JPanel {
    private JLabel jLabelRes = new JLabel();
    private ClassData data;
    private PointCountingView pointView;
    Action KeyStrokeAction = new AbstractAction() {
        @Override
        public void actionPerformed(ActionEvent e) {
            jPVButtonName.doClick();
        }
    };

    private GridBagLayout gridBagLayout1 = new GridBagLayout();
    private JPVButton jPVButtonName = new JPVButton();

    /**
     * Instanciation of the object belonging to the collection
     * @param data The characteristics of the object (name, shortcut, color)
     * @param pointView the window point count window
     */
    public ClassView(ClassData data, PointCountingView pointView) {
        this.pointView = pointView;
        this.data = data;
        jbInit();
        initialize();
    }

    private void jbInit() {
        this.setLayout(gridBagLayout1);
        jLabelRes.setPreferredSize(new Dimension(50, 25));
        jLabelRes.setForeground(Color.blue);
        jLabelRes.setDoubleBuffered(false);
        jPVButtonName.setPreferredSize(new Dimension(50, 25));
        jPVButtonName.addActionListener(e -> jPVButtonNameAction());
        jPVButtonName.setLAF(false);
        jPVButtonName.setFont(FontTools.getNormalBold());
        jPVButtonName.setAureole(true);
        jPVButtonName.setSwitchColorsOnPress(true);
        this.add(jLabelRes, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0
                , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 5, 2, 2), 0, 0));
        this.add(jPVButtonName, new GridBagConstraints(1, 0, 1, 1, 0.9, 0.0
                , GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 0), 0, 0));
    }

    /**
     * Initialization of the button text, key shortcut and color
     */
    public void initialize() {
        // A null mnemonic shows as "no" in the text and tooltip, but no key binding is installed
        // for it.
        String mne = (data.getMnemonic() == null) ? "no" : data.getMnemonic(); //mne: mnemonic
        this.jPVButtonName.setText("[" + mne + "] " + data.getName());
        this.jPVButtonName.setToolTipText(data.getName() + " [Key = " + mne + "]");

        //Set Key shortcut to exec jPVButtonName.doClick()
        InputMap inputMap = jPVButtonName.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
        InputMap inputMap2 = pointView.getJPanelComponent().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
        // Only the button's own map is cleared; bindings put earlier into the panel's map stay, so
        // an old mnemonic keeps firing after the mnemonic changes.
        inputMap.clear(); //Clear jPVButtonName mapping only
        if(data.getMnemonic() != null) {
            // The binding fires on key release, not press, and is active whenever the window has
            // focus, not only the button.
            inputMap.put(KeyStroke.getKeyStroke("released "+ mne), "KeyActionReleased" + mne);
            inputMap2.put(KeyStroke.getKeyStroke("released "+ mne), "KeyActionReleased" + mne);
            jPVButtonName.getActionMap().put("KeyActionReleased" + mne, KeyStrokeAction);
            // Registering the same action on the panel lets the shortcut reach this button through
            // the panel as well; the action key carries the mnemonic, so a second class with the
            // same mnemonic replaces this binding.
            pointView.getJPanelComponent().getActionMap().put("KeyActionReleased" + mne, KeyStrokeAction);
        }

        this.jPVButtonName.setBackColor(data.getColor());
        this.jPVButtonName.setBackPressedColor(data.getColor());
        jPVButtonName.repaint();
    }

    public ClassData getData() {
        return data;
    }

    public void setPercentResult(String b) {
        jLabelRes.setText(b);
    }

    public PointCountingView getPointView() {
        return pointView;
    }

    /**
     * Action when the user would press on the button which would match at one object 
     */
    void jPVButtonNameAction() {
        // A failure to get the grid is printed and treated like no grid, so the click does
        // nothing.
        Grid grid = null;
        try {
            grid = pointView.getImageFrame().getGrid();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Clicks are ignored when there is no grid, the grid type is NO, or this class is hidden
        // in the thumbnail options.
        if (grid != null && grid.getType() != Grid.Type.NO && pointView.getImageFrame().getThumbOption().isPointCountClassVisible(data.getIdClass())) {
            pointView.getImageFrame().getDrawObject().getCanvas().setSelectedGraphics(null);
            /**
             * 1. state : a point is being navigated, it is reassigned to this class
             */
            if (pointView.getNavigGraph() != null) {
                // A navigated point is only reassigned; it takes this class's id and color and no
                // new point is added.
                PointCountGraphic ptGrph = pointView.getNavigGraph();
                ptGrph.setClassId(data.getIdClass());
                ptGrph.setPaint(data.getColor());
                pointView.updateResultGraph();
            } else {
                // No graph
                PointcountLayer layer = pointView.getImageFrame().getDrawObject().getCanvas().getPointCountLayer();
                // The new point gets a one-based number one past the current count, e.g. 12 points
                // already placed gives number 13.
                int numbPos = layer.getGraphicsNumber() + 1;
                /**
                 * 2. state : the number of point where the user already clicked reach the limit 
                 */
                if (grid.isPointLimitation() && grid.getPointLimit() < numbPos) {
                    // Any answer other than Yes, including Cancel or closing the dialog, drops the
                    // click.
                    int response = JOptionPane.showConfirmDialog(WinUtil.getParentWindow(pointView), "The number of points has reached the limit !" +
                            "\nDo you want to continue anyway ?", "Nubmer of Points", JOptionPane.YES_NO_CANCEL_OPTION);
                    if (response != JOptionPane.YES_OPTION)
                        return;
                    else
                        grid.setPointLimitation(false); // More than the point limit user ask only once for this
                }
                /**
                 *  3. state : his everything are ok, so in this case, we calculate the new point, 
                 */
                Point pos = grid.getPosition();
                // A null position means the grid has no current point, so nothing is added.
                if (pos != null) {
                    layer.addPointCountGraphic(new PointCountGraphic(data.getColor(), pos, data.getIdClass(), numbPos), pos);
                    pointView.updateResultGraph();
                    // The next position is computed only after the point is stored; a non-null
                    // result is an error text shown to the user, and then the views are not
                    // repainted.
                    String message = grid.calcNewPosition();

                    if (message == null) {
                        pointView.getImageFrame().getImageCanvas().repaint();
                        pointView.getImageFrame().getMultiView().repaintDrawingsZoomWindow();
                    } else {
                        // Show the message returned by the grid
                        JOptionPane.showMessageDialog(this, message, "Find New Point", JOptionPane.ERROR_MESSAGE);
                    }
                }
            }
        }
    }
}
