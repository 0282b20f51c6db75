/*
 * Swing panel that lists the profile graphics of an image frame's profile layer and lets the user
 * add, edit and delete them with buttons, a Delete key binding and double-click. The constructor
 * registers a view-model listener that repaints the vertical profile. It then builds the widgets,
 * fills the list from the layer and calls updateProfileCanvas(true), while closeAdditionalWindow
 * removes the listener and calls updateProfileCanvas(false). Only one dialog is held in
 * currentDialog at a time: opening the editor disposes the previous one, but opening the add
 * dialog does nothing while one is held. Deleting and addProfile both end by refilling the list
 * through initializeList, which also updates the thumbnail profile nodes and repaints the vertical
 * profile.
 */
package org.elrito;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.DefaultListSelectionModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.border.CompoundBorder;

import org.elrito.graphic.data.ProfileGraphic;
import org.elrito.tools.ProfileGraphicEditor;
import org.elrito.tools.WinUtil;
import org.elrito.ui.GuiExecutor;

public class ProfileView extends JPanel implements Killer {

    private ImageFrame imageFrame;
    /**
     * The open editor or add dialog, or null; killCurrentDialog disposes it and sets it back to
     * null.
     */
    private JDialog currentDialog;
    private JButton jButtonEdit = new JButton();
    private GridBagLayout gridBagLayout3 = new GridBagLayout();
    private JPanel jPanelAll = new JPanel();
    private JList jList1 = new JList();
    private JScrollPane jScrollPane1 = new JScrollPane();
    /**
     * Set to single selection in jbInit, so getSelectedProfile deals with at most one profile.
     */
    private DefaultListSelectionModel selctedModel = new DefaultListSelectionModel();
    private CompoundBorder border2 = BorderFactory.createCompoundBorder(
            BorderFactory.createEtchedBorder(Color.white, new Color(178, 178, 178)), BorderFactory.createEmptyBorder(5, 5, 5, 5));
    private JButton jButtonDelete = new JButton();
    private JButton jButtonAdd = new JButton();
    private BorderLayout borderLayout1 = new BorderLayout();
    /**
     * Kept so closeAdditionalWindow can remove the same listener instance the constructor
     * registered.
     */
    private ViewModelHandler viewModelHandler;

    public ProfileView(ImageFrame imageFrame) {
        super();
        this.imageFrame = imageFrame;
        this.viewModelHandler = this.new ViewModelHandler();
        // Registered before the widgets are built; if jbInit or initializeList throws, the
        // exception is only printed and the listener stays registered.
        imageFrame.getImageCanvas().getViewModel().addViewModelChangeListener(this.viewModelHandler);
        try {
            jbInit();
            initializeList();
            imageFrame.updateProfileCanvas(true);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    private void jbInit() throws Exception {
        this.setLayout(borderLayout1);
        jPanelAll.setLayout(gridBagLayout3);
        selctedModel.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Uses the component's default (focused) input map, so the key release of DELETE only acts
        // while the list has focus, and it runs the same confirmed delete as the button.
        jList1.getInputMap().put(KeyStroke.getKeyStroke("released DELETE"), "deleteCurItem");
        jList1.getActionMap().put("deleteCurItem", new AbstractAction("deleteCurItem") {
            @Override
            public void actionPerformed(ActionEvent evt) {
                deleteSelectedComponents();
            }

        });
        jButtonAdd.setText("Add");
        jButtonAdd.setToolTipText("Add a new profile to the list");
        jButtonAdd.addActionListener((ActionEvent e) -> {
            openAddDialog();
        });
        jButtonEdit.setText("Edit");
        jButtonEdit.setToolTipText("Edit the selected profile");
        jButtonEdit.addActionListener((ActionEvent e) -> {
            openProfileEditor();
        });
        jButtonDelete.setText("Delete");
        jButtonDelete.setToolTipText("Delete the selected profile");
        jButtonDelete.addActionListener((ActionEvent e) -> {
            deleteSelectedComponents();
        });
        jScrollPane1.setPreferredSize(new Dimension(200, 100));
        jList1.setBorder(border2);
        jList1.setSelectionModel(selctedModel);
        jList1.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // Only double clicks open the editor; a single click just changes the selection.
                if (e.getClickCount() == 2) {
                    openProfileEditor();
                }
            }
        });
        this.add(jScrollPane1, BorderLayout.CENTER);
        this.add(jPanelAll, BorderLayout.SOUTH);
        // Anchor 10 is CENTER and fill 0 is NONE; the three buttons share row 0 with a 15-pixel
        // gap before each and an extra 15-pixel right inset only after Delete.
        jPanelAll.add(jButtonAdd, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, 10, 0, new Insets(5, 15, 5, 0), 0, 0));
        jPanelAll.add(jButtonEdit, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, 10, 0, new Insets(5, 15, 5, 0), 0, 0));
        jPanelAll.add(jButtonDelete, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, 10, 0, new Insets(5, 15, 5, 15), 0, 0));
        jScrollPane1.getViewport().add(jList1, null);
    }

    @Override
    public boolean kill() {
        return closeAdditionalWindow();
    }

    @Override
    public boolean closeAdditionalWindow() {
        killCurrentDialog();
        this.imageFrame.getImageCanvas().getViewModel().removeViewModelChangeListener(viewModelHandler);
        imageFrame.updateProfileCanvas(false);
        return true;
    }

    /**
     * Replaces the list model with a snapshot array of the layer's graphics, which also clears the
     * selection; later layer changes stay invisible until this runs again.
     */
    private synchronized void initializeList() {
        jList1.setListData(imageFrame.getDrawObject().getCanvas().getProfileLayer().getGraphics().toArray());
        imageFrame.getThumbOption().updateProfileNodes();
        imageFrame.repaintVerticalProfile();
    }

    /**
     * Only repaints the existing entries without rereading the layer; adding or removing profiles
     * needs initializeList instead.
     */
    public void refreshProfileList() {
        jList1.repaint();
    }

    public ProfileGraphic getSelectedProfile() {
        // Returns null when nothing is selected, so callers must check for null.
        if (!selctedModel.isSelectionEmpty()) {
            return (ProfileGraphic) jList1.getSelectedValue();
        }
        return null;
    }

    private void deleteSelectedComponents() {
        // Only proceed when a profile is selected
        if (!isNoComponentSelected("Delete a Profile")) {
            // Asks for confirmation; any answer other than Yes, including closing the dialog,
            // leaves the profile in place.
            int response =
                    JOptionPane.showConfirmDialog(this, "The selected profile will be deleted  !\n"
                            + "         Do you want to continue ?", "Delete Profile", JOptionPane.YES_NO_OPTION,
                            JOptionPane.WARNING_MESSAGE);
            if (response == JOptionPane.YES_OPTION) {
                ProfileGraphic profile = getSelectedProfile();
                if (profile != null) {
                    // Removes the profile from the layer, repaints the main canvas and zoom
                    // window, then rebuilds the list so the entry disappears.
                    imageFrame.getDrawObject().getCanvas().getProfileLayer().removeGraphic(profile);
                    imageFrame.getImageCanvas().repaint();
                    imageFrame.getMultiView().repaintDrawingsZoomWindow();
                    initializeList();
                }
            }
        }
    }

    /**
     * Shows an error dialog under the given title and returns true when nothing is selected;
     * otherwise returns false with no dialog.
     */
    private boolean isNoComponentSelected(String title) {
        if (selctedModel.isSelectionEmpty()) {
            JOptionPane.showMessageDialog(this, "No profile is selected !", title, JOptionPane.ERROR_MESSAGE);
            return true;
        }
        return false;
    }

    public void addProfile(ProfileGraphic newProfile) {
        // The layer change and the list refill are handed to GuiExecutor together, so the list is
        // rebuilt after the profile is added.
        GuiExecutor.instance().execute(() -> {
            imageFrame.getDrawObject().getCanvas().getProfileLayer().addProfileGraphic(newProfile);
            initializeList();
        });
    }

    public ImageFrame getImageFrame() {
        return imageFrame;
    }

    public void killCurrentDialog() {
        if (currentDialog != null) {
            currentDialog.dispose();
            currentDialog = null;
        }
    }

    /**
     * Editing replaces any open dialog, including an add dialog, with a new editor for the
     * selected profile; with no selection nothing happens.
     */
    public synchronized void openProfileEditor() {
        ProfileGraphic profile = getSelectedProfile();
        if (profile != null) {
            killCurrentDialog();
            currentDialog = new ProfileGraphicEditor(this, profile);
            showDialog();
        }
    }

    public synchronized void openAddDialog() {
        // Ignored while any dialog, editor or add, is still held.
        if (currentDialog == null) {
            currentDialog = new AddProfileDialog(this);
            showDialog();
        }
    }

    private void showDialog() {
        if (currentDialog != null) {
            // Places the dialog 50 pixels right of and below the list's top-left screen corner
            // before WinUtil fits it to the screen; the list must be showing for
            // getLocationOnScreen to succeed.
            Point p = jList1.getLocationOnScreen();
            p.x += 50;
            p.y += 50;
            WinUtil.adjustLocationToFitScreen(currentDialog, p);
            currentDialog.setVisible(true);
        }
    }

    /**
     * Ignores the changed view model itself and just repaints the vertical profile on every
     * change.
     */
    private class ViewModelHandler implements ViewModelChangeListener {

        @Override
        public void handleViewModelChanged(ViewModel viewModel) {
            imageFrame.repaintVerticalProfile();
        }
    }

}
