/*
 * Builds a modal dialog with a two-row grid (colour button and width spinner, then the fill check
 * box) above an OK and Cancel footer. OK hands over to the subclass's okAction, while Cancel
 * disposes without applying anything. Closing from the window frame goes through closeWin, which
 * asks the subclass's hasChanged and may apply instead of discarding. The widgets are protected
 * and built by jbInit in this constructor, so a subclass constructor can already set their values.
 */
package org.elrito.graphic;

import com.infragistics.ui.jfcx.JPVButton;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;

import org.elrito.JMVisionWin;
import org.elrito.tools.JMVUtils;

/**
 * Modal editor of the line width, colour and fill shared by a set of drawings. Subclasses fill the
 * widgets, apply them in okAction and tell in hasChanged whether closing the window should offer
 * to save.
 */
public abstract class PropertiesDialog extends JDialog {

    private JPanel panel1 = new JPanel();
    private GridBagLayout gridBagLayout1 = new GridBagLayout();
    private JPanel jPanelFooter = new JPanel();
    private JButton jButtonOk = new JButton();
    private JButton jButtonCancel = new JButton();
    private JLabel jLabelLineWidth = new JLabel();
    protected JLabel jLabelLineColor1 = new JLabel();
    protected JSpinner jPVSpinLineWidth = new JSpinner();
    protected JPVButton jPVButtonColor = new JPVButton();
    protected JCheckBox jCheckBoxFilled = new JCheckBox();

    public PropertiesDialog(String title) {
        // The true flag makes the dialog modal, so showing it blocks the caller until it is
        // disposed.
        super(JMVisionWin.getInstance(), title, true);
        jbInit();
    }

    private void jbInit() {
        panel1.setLayout(gridBagLayout1);
        jLabelLineWidth.setText("Width :");
        jLabelLineColor1.setText("Color :");
        jCheckBoxFilled.setText("Filled");
        JMVUtils.setNumberModel(jPVSpinLineWidth, 2, 1, 8, 1);
        JMVUtils.formatColoredJPVButton(jPVButtonColor);
        jPVButtonColor.addActionListener(e -> JMVUtils.jButtonColorClickAction((JPVButton) e.getSource()));
        jButtonOk.setText("OK");
        jButtonOk.addActionListener(e -> okAction());
        jButtonCancel.setText("Cancel");
        jButtonCancel.addActionListener(e -> dispose());

        panel1.add(jLabelLineColor1, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE,
                new Insets(15, 10, 0, 0), 0, 0));
        panel1.add(jPVButtonColor, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE,
                new Insets(15, 2, 0, 0), 0, 0));
        panel1.add(jLabelLineWidth, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE,
                new Insets(15, 10, 0, 0), 0, 0));
        panel1.add(jPVSpinLineWidth, new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE,
                new Insets(15, 2, 0, 10), 0, 0));
        // A grid width of 4 spans the check box under all four cells of the first row.
        panel1.add(jCheckBoxFilled, new GridBagConstraints(0, 1, 4, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE,
                new Insets(10, 10, 0, 0), 0, 0));

        jPanelFooter.setLayout(new GridBagLayout());
        // Both footer buttons have a weight of 1.0, so they share the spare width equally and stay
        // centred in their halves.
        jPanelFooter.add(jButtonOk, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0,
                GridBagConstraints.CENTER, GridBagConstraints.NONE,
                new Insets(20, 0, 15, 0), 0, 0));
        jPanelFooter.add(jButtonCancel, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0,
                GridBagConstraints.CENTER, GridBagConstraints.NONE,
                new Insets(20, 25, 15, 25), 0, 0));

        getContentPane().add(panel1, BorderLayout.CENTER);
        getContentPane().add(jPanelFooter, BorderLayout.SOUTH);
    }

    @Override
    protected void processWindowEvent(WindowEvent e) {
        // closeWin runs before the superclass handles the event, so the save prompt appears over
        // the dialog while it is still shown.
        if (e.getID() == WindowEvent.WINDOW_CLOSING) {
            closeWin();
        }
        super.processWindowEvent(e);
    }

    /**
     * Offers to apply the changes before closing when hasChanged tells there are some.
     */
    void closeWin() {
        if (hasChanged()) {
            int response = JOptionPane.showConfirmDialog(this,
                    "Do you want to save changes ?", "Save Changes",
                    JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
            // okAction is expected to close the dialog itself, so this branch returns without
            // disposing. Answering No, or dismissing the prompt, falls through to dispose and
            // drops the edits.
            if (response == JOptionPane.YES_OPTION) {
                okAction();
                return;
            }
        }
        dispose();
    }

    /**
     * Applies the values of the widgets to the drawings and closes the dialog.
     */
    protected abstract void okAction();

    /**
     * Asked only when the window is closed from its frame; Cancel disposes without calling it.
     */
    protected abstract boolean hasChanged();
}
