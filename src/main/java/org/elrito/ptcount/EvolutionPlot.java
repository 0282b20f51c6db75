/*
 * Shows a non-modal dialog, owned by the main application window, that holds a GraphResult chart
 * for the point-counting view inside a scroll pane, with Save Plot and Close buttons below it. The
 * Close button and the window's close box both go through closeWin, which calls killPlot on the
 * PointCountingView instead of hiding the dialog directly. repaintPlot lets callers redraw the
 * chart after the counts change.
 */
package org.elrito.ptcount;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.elrito.ChartFiler;
import org.elrito.JMVisionWin;
import org.elrito.PointCountingView;

/**
 * window showing the evolution plot, which can be saved to a file 
 */
public class EvolutionPlot extends JDialog {
    private JPanel panel1 = new JPanel();
    private BorderLayout borderLayout1 = new BorderLayout();
    private JScrollPane jScrollPane1 = new JScrollPane();
    private JPanel jPanelChangeCanal = new JPanel();
    private GridBagLayout gridBagLayout2 = new GridBagLayout();
    private JButton jButtonSavePlot = new JButton();
    private JButton jButtonClose = new JButton();
    private GraphResult evolutionPlot;
    private PointCountingView pointCountingView;

    public EvolutionPlot(PointCountingView pointView) {
        // The false argument makes the dialog non-modal, so the user can keep counting points
        // while the plot stays open.
        super(JMVisionWin.getInstance(), "Evolution Plot of Classes", false);
        this.evolutionPlot = new GraphResult(pointView);
        this.pointCountingView = pointView;
        jbInit();
    }

    private void jbInit() {
        this.panel1.setLayout(borderLayout1);
        // With DO_NOTHING_ON_CLOSE Swing neither hides nor disposes the dialog by itself, so
        // closing depends entirely on closeWin and killPlot.
        this.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE); // keep the windows
        this.setSize(350, 240);
        jPanelChangeCanal.setLayout(gridBagLayout2);
        jButtonSavePlot.addActionListener(e -> jButtonSavePlot());
        jButtonSavePlot.setText("Save Plot");
        jButtonClose.setText("Close");
        jButtonClose.addActionListener(e -> closeWin());
        this.getContentPane().add(panel1);
        panel1.add(jScrollPane1, BorderLayout.CENTER);
        // The chart sits in the scroll pane's viewport, so it can be scrolled when it is larger
        // than the 350 by 240 dialog.
        jScrollPane1.getViewport().add(evolutionPlot);
        panel1.add(jPanelChangeCanal, BorderLayout.SOUTH);
        jPanelChangeCanal.add(jButtonSavePlot, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0
                , GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        jPanelChangeCanal.add(jButtonClose, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
                , GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 10, 5, 25), 0, 0));
    }

    /**
     * This function close the window (unregister the windows in the pointcount class)
     */
    @Override
    protected void processWindowEvent(WindowEvent e)
        {
        // Routing WINDOW_CLOSING through closeWin makes the title-bar close act like the Close
        // button; super still runs so other window listeners get the event.
        if (e.getID() == WindowEvent.WINDOW_CLOSING) // close the window
            closeWin();
        super.processWindowEvent(e);
        }
    /**
     * This function make sure we will close and unregister the windows in the pointcount class
     */
    private void closeWin() {
        pointCountingView.killPlot(); // unregister
    }

    public void repaintPlot() {
        evolutionPlot.repaint();
    }

    /**
     * Function which permit to save the plot 
     */
    void jButtonSavePlot() {
        // The dialog is passed as the ChartFiler's parent, and its title is handed to saveChart
        // along with the chart.
        ChartFiler manage = new ChartFiler(this);
        manage.saveChart(evolutionPlot, this.getTitle());
    }
}
