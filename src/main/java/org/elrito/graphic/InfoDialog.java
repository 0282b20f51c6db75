/*
 * Modal editor for a single InfoGraphic note covering its name, comment text, line width and line
 * color. The form is filled from the graphic on construction. OK writes the values back with the
 * current time, clears the graphic's link to this dialog, fires an updatePane property change and
 * repaints; Cancel only clears the link. Closing the window asks whether to save only when the
 * form differs from the graphic.
 */
package org.elrito.graphic;

import com.infragistics.ui.jfcx.JPVButton;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.WindowEvent;
import java.time.ZonedDateTime;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.elrito.JMVisionWin;
import org.elrito.graphic.data.InfoGraphic;
import org.elrito.tools.JMVUtils;

public class InfoDialog extends JDialog {

    private JPanel panel1 = new JPanel();
    private BorderLayout borderLayout1 = new BorderLayout();
    private JScrollPane jScrollPane1 = new JScrollPane();
    private JTextArea jTextArea1 = new JTextArea();
    private InfoGraphic graphic;
    private JPanel jPanelHeader = new JPanel();
    private JLabel jLabel1 = new JLabel();
    private JTextField jTextField1 = new JTextField();
    private GridBagLayout gridBagLayout1 = new GridBagLayout();
    private JPanel jPanelFooter = new JPanel();
    private JButton jButtonOk = new JButton();
    private JButton jButtonCancel = new JButton();
    private JSpinner jPVSpinLineWidth = new JSpinner();
    private JLabel jLabelLineWidth = new JLabel();
    private JLabel jLabelLineColor = new JLabel();
    private GridBagLayout gridBagLayout2 = new GridBagLayout();
    private JPVButton jPVButtonColor = new JPVButton();

    public InfoDialog(InfoGraphic graphic) {
        // The graphic is dereferenced here for the title, so a null graphic fails before
        // iniInfoGraphicDialog's null check is reached; a null name gives the title "Note : " with
        // nothing after it.
        super(JMVisionWin.getInstance(), "Note : " + (graphic.getName() == null ? "" : graphic.getName()), true);
        this.graphic = graphic;
        jbInit();
        iniInfoGraphicDialog();
        pack();
    }

    private void jbInit() {
        jScrollPane1.setPreferredSize(new Dimension(280, 150));
        panel1.setLayout(borderLayout1);
        jTextArea1.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 10));
        jTextArea1.setLineWrap(true);
        jTextArea1.setWrapStyleWord(true);
        jLabel1.setText("Name :");
        jPanelHeader.setLayout(gridBagLayout1);
        jButtonOk.setText("OK");
        jButtonOk.addActionListener(e -> writeNewValue());
        jLabelLineWidth.setText("Width :");
        jLabelLineColor.setText("Line color :");
        jButtonCancel.setText("Cancel");
        jButtonCancel.addActionListener(e -> quitWithoutSaving());
        jPanelFooter.setLayout(gridBagLayout2);
        JMVUtils.setNumberModel(jPVSpinLineWidth, 2, 1, 8, 1);
        JMVUtils.formatColoredJPVButton(jPVButtonColor);
        // The chosen color is read back from the button's background color in writeNewValue and
        // hasChanged.
        jPVButtonColor.addActionListener(e -> JMVUtils.jButtonColorClickAction((JPVButton) e.getSource()));
        panel1.add(jPanelFooter, BorderLayout.SOUTH);
        // Footer grid: row 0 holds the color label and button in columns 0 to 1 and the width
        // label and spinner in columns 2 to 3; row 1 centres OK under columns 0 to 1 and Cancel
        // under columns 2 to 3.
        jPanelFooter.add(jLabelLineColor, new GridBagConstraints(0, 0, 1, 1, 0.0,
                0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
                new Insets(15, 10, 0, 0), 0, 0));
        jPanelFooter.add(jButtonCancel, new GridBagConstraints(2, 1, 2, 1, 1.0,
                0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE,
                new Insets(20, 25, 15, 25), 0, 0));
        jPanelFooter.add(jButtonOk, new GridBagConstraints(0, 1, 2, 1, 1.0, 0.0,
                GridBagConstraints.CENTER, GridBagConstraints.NONE,
                new Insets(20, 0, 15, 0), 0, 0));
        jPanelFooter.add(jLabelLineWidth, new GridBagConstraints(2, 0, 1, 1,
                0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
                new Insets(15, 10, 0, 0), 0, 0));
        jPanelFooter.add(jPVSpinLineWidth, new GridBagConstraints(3, 0, 1, 1,
                0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
                new Insets(15, 2, 0, 2), 0, 0));
        jPanelFooter.add(jPVButtonColor, new GridBagConstraints(1, 0, 1, 1, 0.0,
                0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
                new Insets(15, 2, 0, 0), 0, 0));
        panel1.add(jScrollPane1, BorderLayout.CENTER);
        panel1.add(jPanelHeader, BorderLayout.NORTH);
        getContentPane().add(panel1);
        // Header grid puts the name label in column 0 and the name field in column 1, which takes
        // all extra width.
        jPanelHeader.add(jTextField1, new GridBagConstraints(1, 0, 1, 1, 1.0,
                0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                new Insets(10, 2, 10, 10), 0, 0));
        jPanelHeader.add(jLabel1, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE,
                new Insets(10, 10, 10, 0), 0, 0));
        jScrollPane1.getViewport().add(jTextArea1, null);
    }

    @Override
    protected void processWindowEvent(WindowEvent e) {
        // On a close request the unsaved-changes check runs first, and super still processes the
        // event afterwards.
        if (e.getID() == WindowEvent.WINDOW_CLOSING) {
            closeWin();
        }
        super.processWindowEvent(e);
    }

    /**
     * Saving and discarding both clear the graphic's reference to this dialog and dispose it;
     * answering No or dismissing the prompt takes the discard path.
     */
    void closeWin() {
        if (hasChanged()) {
            int response = JOptionPane.showConfirmDialog(this,
                    "Do you want to save changes ?", "Save Changes",
                    JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
            if (response == JOptionPane.YES_OPTION) {
                writeNewValue();
            } else {
                quitWithoutSaving();
            }
        } else {
            quitWithoutSaving();
        }
    }

    /**
     * Overwrites every editable property even when unchanged and stamps the date with
     * ZonedDateTime.now(); the spinner's Integer is widened to float, so 3 becomes 3.0f.
     */
    public void writeNewValue() {
        graphic.setName(jTextField1.getText());
        graphic.setComment(jTextArea1.getText());
        graphic.setDate(ZonedDateTime.now());
        graphic.setLineThickness(((Integer) jPVSpinLineWidth.getValue())
                .floatValue());
        graphic.setPaint(jPVButtonColor.getBackColor());
        graphic.setInfoDialog(null);
        graphic.firePropertyChange("updatePane", null, null);
        graphic.repaint();
        dispose();
    }

    public void quitWithoutSaving() {
        graphic.setInfoDialog(null);
        dispose();
    }

    /**
     * Name and comment are compared ignoring case, so changing only letter case, such as "note" to
     * "Note", counts as no change; a null name or comment on the graphic compares as empty text.
     * Width compares the spinner integer as a float against the stored thickness, so a thickness
     * such as 2.5 always counts as changed.
     */
    private boolean hasChanged() {
        boolean hasChanged = false;
        String comment = (graphic.getComment() == null) ? "" : graphic
                .getComment();
        String name = (graphic.getName() == null) ? "" : graphic.getName();
        if (!jTextArea1.getText().equalsIgnoreCase(comment)
                || !jTextField1.getText().equalsIgnoreCase(name)
                || !graphic.getPaint().equals(jPVButtonColor.getBackColor())
                || ((Integer) jPVSpinLineWidth.getValue()).floatValue() != graphic
                        .getLineThickness()) {
            hasChanged = true;
        }
        return hasChanged;
    }

    /**
     * Thickness is truncated to int for the spinner, so 2.7 shows as 2; getPaint is cast to Color,
     * so a paint of another type throws ClassCastException.
     */
    public void iniInfoGraphicDialog() {
        if (graphic == null) {
            return;
        }
        jTextArea1.setText(graphic.getComment());
        jTextField1.setText(graphic.getName());
        jPVButtonColor.setBackColor((Color) graphic.getPaint());
        jPVSpinLineWidth.setValue((int) graphic.getLineThickness());
    }
}
