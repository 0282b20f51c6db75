/*
 * Builds a side control panel for a grid of MultiViewZoomWin views, which it creates, lays out,
 * resizes, saves, restores and closes, and hands to the ImageFrame through setMutliView. The
 * edit-view combo chooses where the image, synchronize, show-drawings and zoom controls apply: to
 * every view when curZoomWin is null ("All"), or to the one view it selects. Each time views are
 * added or removed, the grid shape is recomputed, the edit combo is rebuilt, and curZoomWin is
 * rebound, in that order. While controls are being filled from a view's state,
 * updatingEditingPanel is true, so the control listeners do not write those values back.
 * zoomEnable records whether views exist and gates the public repaint and update loops. The canvas
 * pointer type moves from 0 to 1 when views appear and is set back to 0 once none are left.
 */
package org.elrito;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.elrito.config.data.ProjectSettingsData;
import org.elrito.data.MultiViewData;
import org.elrito.data.MultiViewZoomWinData;
import org.elrito.img.data.ImageData;
import org.elrito.tools.DecFormater;
import org.elrito.tools.JMVUtils;

public class MultiView extends JScrollPane
{
    /**
     * Null while "All" is selected in jComboBoxEdit; otherwise the view at edit index minus one.
     * Every setter below branches on it.
     */
    private MultiViewZoomWin curZoomWin = null;
    /**
     * Set true when views are created or restored, and false when the count drops to zero. While
     * it is false, the broadcast methods skip their loops.
     */
    private boolean zoomEnable = false;
    private ImageFrame imageFrame = null;
    /**
     * Guard flag. updateSelectedView and updateCurrentEditView set it while they load view state
     * into controls, so that setZoomValue, setShowDrawings, setSynchronizeEnable and
     * updateSourceForZoomWin ignore the events this causes.
     */
    private boolean updatingEditingPanel = false;

    /**
     * Holds the per-view editing controls. Its titled border switches between " All views " and "
     * View n ".
     */
    private JPanel jPanelZoomWin = new JPanel();

    private JSlider jSliderZoom = new JSlider();
    private JCheckBox jCheckBoxSynchronize = new JCheckBox();
    private JLabel jLabelImgSource = new JLabel();
    /**
     * The constructor replaces this instance with the combo supplied by the image manager, so the
     * control shown is the shared one.
     */
    private JComboBox jComboBoxImgSource = new JComboBox();
    private JCheckBox jCheckBoxShowDrawings = new JCheckBox();
    private JSpinner jPVSpinSize = new JSpinner();

    /**
     * Border on the zoom slider. updateZoomMagnitude rewrites its text with the current zoom
     * percentage.
     */
    private TitledBorder title1 = new TitledBorder("Zoom : 100%");

    // listeners
    private ItemListener imageSelectListener = (ItemEvent e) -> {
        // Changing the selection also fires a DESELECTED event for the old item, so only SELECTED
        // is handled and the image is applied once.
        if (e.getStateChange() == ItemEvent.SELECTED)
        {
            updateSourceForZoomWin();
        }
    };

    /**
     * Updates the panel title and aggregate checkboxes first, then binds curZoomWin and loads that
     * view's settings.
     */
    private ItemListener viewEditListener = (ItemEvent e) -> {
        if (e.getStateChange() == ItemEvent.SELECTED)
        {
            updateSelectedView();
            updateEditView();
        }
    };

    /**
     * Pushes the raw slider position (-100..100) into the views, then rereads the resulting ratio
     * for the border title.
     */
    private ChangeListener zoomListener = (ChangeEvent e) -> {
        setZoomValue(jSliderZoom.getValue());
        updateZoomMagnitude();
    };

    private ChangeListener spinnerListener = (ChangeEvent e) -> {
        updatesizeFrame();
    };
    private GridBagLayout gridBagLayout1 = new GridBagLayout();
    private Component component1 = Box.createVerticalStrut(8);
    private JPanel jPanel2 = new JPanel();
    private BorderLayout borderLayout1 = new BorderLayout();
    private JPanel jPanelCommon = new JPanel();
    private GridBagLayout gridBagLayout2 = new GridBagLayout();
    private TitledBorder titledBorder1 = new TitledBorder("");
    private JLabel jLabel2 = new JLabel();
    /**
     * Starts with "All" only. updateEditList rebuilds it as "All" followed by Integer 1..n, so
     * combo index i maps to grid component i-1.
     */
    private JComboBox jComboBoxEdit = new JComboBox(new String[]
    {
        "All"
    });
    private JLabel jLabel3 = new JLabel();
    private JPanel jPanelMultiView = new JPanel();
    private JCheckBox jCheckBoxAlign = new JCheckBox();
    private GridLayout gridLayout1 = new GridLayout();
    private JButton jButtonNewMulitView = new JButton();
    private JButton jButtonClose = new JButton();

    /**
     * The image combo and its listener are attached before jbInit builds the layout. An exception
     * from jbInit is printed and construction still completes.
     */
    public MultiView(ImageFrame imageFrame)
    {
        super();
        this.imageFrame = imageFrame;
        this.jComboBoxImgSource = imageFrame.getImageManager().getJComboImagesForMulitView();
        this.jComboBoxImgSource.addItemListener(imageSelectListener);

        try
        {
            jbInit();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    private void jbInit() throws Exception
    {
        titledBorder1 = new TitledBorder(BorderFactory.createLineBorder(new Color(153, 153, 153), 2), "All View ");
        jPanelZoomWin.setLayout(gridBagLayout1);
        jSliderZoom.setBorder(title1);

        jCheckBoxSynchronize.setText("Synchronize");
        jCheckBoxSynchronize.addActionListener((ActionEvent e) -> {
            setSynchronizeEnable(jCheckBoxSynchronize.isSelected());
        });

        jLabelImgSource.setText("Image:");

        jCheckBoxShowDrawings.setText("Show Drawings");
        jCheckBoxShowDrawings.addActionListener((ActionEvent e) -> {
            setShowDrawings(jCheckBoxShowDrawings.isSelected());
        });

        // The default slider range is 0..100, so setting 0 first keeps the value valid. Lowering
        // the minimum to -100 then makes 0 the midpoint. The listener is added afterwards, so none
        // of these calls reach setZoomValue.
        jSliderZoom.setValue(0);
        jSliderZoom.setMinimum( -100);
        jSliderZoom.setMaximum(100);
        JMVUtils.setPreferredWidth(jSliderZoom, 80);
        jSliderZoom.addChangeListener(zoomListener);

        jPanel2.setLayout(borderLayout1);
        jPanelCommon.setLayout(gridBagLayout2);
        jPanelZoomWin.setBorder(titledBorder1);

        jLabel2.setText("Edit view :");
        jLabel3.setText("Size :");

        // getFrameSize casts the spinner value to Integer and uses it as the square side, in
        // pixels, of each view.
        JMVUtils.setNumberModel(jPVSpinSize, 250, 150, 800, 25);

        // Added after the model is set, so the initial value does not trigger updatesizeFrame.
        jPVSpinSize.addChangeListener(spinnerListener);

        jCheckBoxAlign.setText("Vert. / Horiz.");
        jCheckBoxAlign.addActionListener((ActionEvent e) -> {
            updateMultiViewFrame();
        });

        jPanelMultiView.setLayout(gridLayout1);
        gridLayout1.setHgap(2);
        gridLayout1.setVgap(2);

        jComboBoxEdit.addItemListener(viewEditListener);
        
        jButtonNewMulitView.setText("New Multiview");
        jButtonNewMulitView.addActionListener((ActionEvent e) -> {
            newViews();
        });

        jButtonClose.setText("Close");
        jButtonClose.addActionListener((ActionEvent e) -> {
            close();
        });
        
        
        // jPanelMultiView is not placed here. updateMultiViewFrame passes it to the ImageFrame
        // instead.
        this.getViewport().add(jPanel2);
        jPanel2.add(jPanelCommon, BorderLayout.NORTH);
        jPanel2.add(jPanelZoomWin, BorderLayout.CENTER);
        // jPanelCommon row 0 holds the New Multiview button (columns 0-2) followed by the size
        // label and spinner. Row 1 holds the edit label, the edit combo and the alignment
        // checkbox.
        jPanelCommon.add(jLabel3, new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0
                                                         , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 15, 0, 0), 0, 0));
        jPanelCommon.add(jPVSpinSize, new GridBagConstraints(4, 0, 1, 1, 0.0, 0.0
                                                             , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 2, 0, 5), 0, 0));
        jPanelCommon.add(jLabel2, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
                                                         , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 0), 0, 0));
        jPanelCommon.add(jComboBoxEdit, new GridBagConstraints(1, 1, 2, 1, 0.0, 0.0
                                                               , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 2, 0, 0), 0, 0));
        jPanelZoomWin.add(jCheckBoxSynchronize, new GridBagConstraints(0, 0, 2, 1, 0.0, 0.0
                                                                       , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
        jPanelZoomWin.add(jCheckBoxShowDrawings, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0
                                                                        , GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 5, 0, 5), 0, 0));
        jPanelCommon.add(jButtonNewMulitView, new GridBagConstraints(0, 0, 3, 1, 0.0, 0.0
                                                              , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 0), 0, 0));

        // A vertical strut in row 4 with weighty 1.0 takes up the spare height, which keeps the
        // controls above it pinned to the top.
        jPanelZoomWin.add(component1, new GridBagConstraints(3, 4, 1, 1, 0.0, 1.0
                                                             , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        jPanelZoomWin.add(jComboBoxImgSource, new GridBagConstraints(1, 1, 3, 1, 0.0, 0.0
                                                                     , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 2, 0, 5), 0, 0));
        jPanelZoomWin.add(jLabelImgSource, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
                                                                  , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 0), 0, 0));

        // The slider spans columns 0-2 in row 2 and is the only component here with horizontal
        // weight, so it stretches with the panel.
        jPanelZoomWin.add(jSliderZoom, new GridBagConstraints(0, 2, 3, 1, 1.0, 0.0
                                                              , GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5), 0, 0));

        jPanelZoomWin.add(jButtonClose, new GridBagConstraints(2, 3, 2, 1, 0.0, 0.0
                                                              , GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        jPanelCommon.add(jCheckBoxAlign, new GridBagConstraints(3, 1, 2, 1, 1.0, 0.0
                                                                , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 15, 0, 5), 0, 0));
        
        

    }

    /**
     * Converts the changed rectangle into each view's own coordinates and repaints only that area,
     * and only for views that show drawings.
     */
    public void repaintDrawingsZoomWindow(Rectangle rect)
    {
        if (zoomEnable)
        {
            for (int i = 0; i < getNumberOfView(); i++)
            {
                // The cast holds because MultiViewZoomWin instances are the only components ever
                // added to jPanelMultiView.
                MultiViewZoomWin zoom = (MultiViewZoomWin) jPanelMultiView.getComponent(i);
                if (zoom.isShowDrawings())
                {
                    zoom.repaint(zoom.updateRectToRelativeCoord(rect));
                }
            }
        }
    }

    public void repaintAll()
    {
        if (zoomEnable)
        {
            for (int i = 0; i < getNumberOfView(); i++)
            {
                MultiViewZoomWin zoom = (MultiViewZoomWin) jPanelMultiView.getComponent(i);
                zoom.repaint();
            }
        }
    }

    /**
     * Snapshots each view in grid order as id, image, zoom value and the two flags.
     * setMultiViewData reads the same fields back. With no views the list is empty.
     */
    public List<MultiViewZoomWinData> getMultiViewZoomWinData()
    {
        int size = getNumberOfView();
        List<MultiViewZoomWinData> data = new ArrayList<>(size);

        MultiViewZoomWin zoom;
        for (int i = 0; i < size; i++)
        {
            zoom = (MultiViewZoomWin) jPanelMultiView.getComponent(i);
            data.add(new MultiViewZoomWinData(zoom.getId(), zoom.getImage(), zoom.getZoomValue()
                                              , zoom.isShowDrawings(), zoom.isSynchronize()));
        }
        return data;
    }

    /**
     * A null argument is ignored. Otherwise the spinner and alignment are restored, the views are
     * replaced from the saved list, and the layout, edit combo and binding are refreshed.
     */
    public void setMultiViewData(MultiViewData multiViewData)
    {
        if (multiViewData != null)
        {
            // update spinner WITHOUT to trig event
            jPVSpinSize.removeChangeListener(spinnerListener);
            // With the listener removed, the old views about to be discarded are not resized. New
            // views take the size through getFrameSize when they are built.
            jPVSpinSize.setValue(multiViewData.getSize());
            jPVSpinSize.addChangeListener(spinnerListener);

            // setSelected does not fire the checkbox's ActionListener, so the grid shape is
            // applied explicitly by updateMultiViewFrame below.
            jCheckBoxAlign.setSelected(multiViewData.isVertical());

            jPanelMultiView.removeAll();

            List<MultiViewZoomWinData> data = multiViewData.getMultiViewZoomWinData();
            // Views are enabled only when at least one saved view exists. Each one is rebuilt with
            // its saved id, image, flags and zoom value.
            if (!data.isEmpty())
            {
                zoomEnable = true;
                MultiViewZoomWin zoom;
                int size = getFrameSize();
                for (MultiViewZoomWinData datum : data)
                {
                    zoom = new MultiViewZoomWin(this, datum.getId(), datum.getImageData(), datum.isShowDrawings()
                                                , datum.isSynchronize(), datum.getZoomValue());
                    zoom.setPreferredSize(new Dimension(size, size));
                    jPanelMultiView.add(zoom);
                }

                // The pointer type is changed only when it is 0. Any other value is left
                // unchanged.
                if (imageFrame.getImageCanvas().getPointerType() == 0)
                {
                    imageFrame.getImageCanvas().setPointerType(1);
                }
            }
            // The grid is laid out first, then the edit list is rebuilt against the new view
            // count, then curZoomWin is rebound to the view at the kept index.
            updateMultiViewFrame();
            updateEditList();
            updateEditView();
        }
    }

    public void updateAllCurrentImage()
    {
        if (zoomEnable)
        {
            for (int i = 0; i < getNumberOfView(); i++)
            {
                MultiViewZoomWin zoom = (MultiViewZoomWin) jPanelMultiView.getComponent(i);
                zoom.updateCurrentImage();
            }
        }
    }

    public void repaintDrawingsZoomWindow()
    {
        if (zoomEnable)
        {
            for (int i = 0; i < getNumberOfView(); i++)
            {
                MultiViewZoomWin zoom = (MultiViewZoomWin) jPanelMultiView.getComponent(i);
                if (zoom.isShowDrawings())
                {
                    zoom.repaint();
                }
            }
        }
    }

    /**
     * Asks each view to recompute its own zoom magnitude. The slider title is handled separately
     * by updateZoomMagnitude.
     */
    public void updateAllZoomMagnitude()
    {
        if (zoomEnable)
        {
            for (int i = 0; i < getNumberOfView(); i++)
            {
                MultiViewZoomWin zoom = (MultiViewZoomWin) jPanelMultiView.getComponent(i);
                zoom.updateZoomMagnitude();
            }
        }
    }

    /**
     * Reads the ratio from the edited view, or from the first view under "All". With no views it
     * shows 0. For example, a ratio of 1.5 is multiplied to 150 before DecFormater formats it.
     */
    private void updateZoomMagnitude()
    {
        double value = 0;
        if (curZoomWin == null)
        {
            if (getNumberOfView() > 0)
            {
                value = ((MultiViewZoomWin) jPanelMultiView.getComponent(0)).getZoomRatio();
            }
        }
        else
        {
            value = curZoomWin.getZoomRatio();
        }

        title1.setTitle("Zoom : " + DecFormater.twoDecimalUngroup(value * 100) + "% ");
        // Changing a border title does not repaint the component it decorates, so the slider is
        // repainted by hand.
        jSliderZoom.repaint();
    }

    /**
     * Reads the settings once, then applies the background colour and interpolation type to every
     * view.
     */
    public void updateSettingsOptions()
    {
        ProjectSettingsData settingData = this.imageFrame.getSettingsData();
        if (zoomEnable)
        {
            for (int i = 0; i < getNumberOfView(); i++)
            {
                MultiViewZoomWin zoom = (MultiViewZoomWin) jPanelMultiView.getComponent(i);
                zoom.setBackgroundColor(settingData.getDis2BackColor());
                zoom.setZoomType(settingData.getDis2interpolation());
            }
        }
    }

    public boolean isShowZoom()
    {
        return zoomEnable;
    }

    /**
     * A null selection is ignored. The guard stops updateCurrentEditView, which selects the edited
     * view's own image, from reapplying it or spreading it to the other views.
     */
    public void updateSourceForZoomWin()
    {
        if (zoomEnable && !updatingEditingPanel)
        {
            ImageData img = (ImageData) jComboBoxImgSource.getSelectedItem();
            if (img != null)
            {
                if (curZoomWin == null)
                {
                    for (int i = 0; i < getNumberOfView(); i++)
                    {
                        ((MultiViewZoomWin) jPanelMultiView.getComponent(i)).setImage(img);
                    }
                }
                else
                {
                    curZoomWin.setImage(img);
                }
            }
        }
    }

    /**
     * Applies the checkbox state to the edited view, or to every view under "All". It is ignored
     * while the panel is being filled.
     */
    private void setShowDrawings(boolean enable)
    {
        if (zoomEnable && !updatingEditingPanel)
        {
            if (curZoomWin == null)
            {
                for (int i = 0; i < getNumberOfView(); i++)
                {
                    ((MultiViewZoomWin) jPanelMultiView.getComponent(i)).setShowDrawings(enable);
                }
            }
            else
            {
                curZoomWin.setShowDrawings(enable);
            }
        }
    }

    /**
     * The slider is enabled or disabled before the guard is checked, so it always reflects the
     * checkbox. Synchronized views take no manual zoom.
     */
    private void setSynchronizeEnable(boolean enable)
    {
        jSliderZoom.setEnabled(!enable);
        if (zoomEnable && !updatingEditingPanel)
        {
            if (curZoomWin == null)
            {
                for (int i = 0; i < getNumberOfView(); i++)
                {
                    ((MultiViewZoomWin) jPanelMultiView.getComponent(i)).setSynchronize(enable);
                }
            }
            else
            {
                curZoomWin.setSynchronize(enable);
            }

        }

    }

    public ImageFrame getImageFrame()
    {
        return imageFrame;
    }

    public JComboBox getJComboBoxImgSource()
    {
        return jComboBoxImgSource;
    }

    // Zoom windows
    private void setZoomValue(int value)
    {
        if (zoomEnable && !updatingEditingPanel)
        {
            if (curZoomWin == null)
            {
                for (int i = 0; i < getNumberOfView(); i++)
                {
                    ((MultiViewZoomWin) jPanelMultiView.getComponent(i)).setZoomSliderValue(value);
                }
            }
            else
            {
                curZoomWin.setZoomSliderValue(value);
            }
        }

    }

    private void newViews()
    {
        // Offers 0 to 8 views, with 3 preselected. Choosing 0 removes every view through
        // createViews.
        Integer[] possibilities = new Integer[]
        {
            0, 1, 2, 3, 4, 5, 6, 7, 8
        };

        Icon icon = new ImageIcon(getClass().getResource("/icon16/multiview.png"));
        Integer nb = (Integer) JOptionPane.showInputDialog(
                jButtonNewMulitView,
                "Number of views : ",
                "Multiview",
                JOptionPane.PLAIN_MESSAGE,
                icon,
                possibilities,
                3);
        // Cancelling the dialog returns null and leaves the current views as they are.
        if (nb == null)return;

        createViews(nb);
    }

    /**
     * Replaces all views with nbViews new ones. Ids run from 1 to nbViews, matching the numbers
     * shown in the edit combo. A count of 0 or less turns views off and detaches the grid from the
     * ImageFrame.
     */
    private void createViews(int nbViews)
    {
        jPanelMultiView.removeAll();
        if (nbViews > 0)
        {
            zoomEnable = true;
            MultiViewZoomWin zoom;
            int size = getFrameSize();
            for (int i = 0; i < nbViews; i++)
            {
                zoom = new MultiViewZoomWin(this, i + 1);
                zoom.setPreferredSize(new Dimension(size, size));
                jPanelMultiView.add(zoom);
            }
            if (imageFrame.getImageCanvas().getPointerType() == 0)
            {
                imageFrame.getImageCanvas().setPointerType(1);
            }
        }
        else
        {
            zoomEnable = false;
            imageFrame.getImageCanvas().setPointerType(0);
            imageFrame.setMutliView(null, true);
        }
        // Runs in both branches. With no views, updateMultiViewFrame does nothing and the edit
        // list keeps only "All".
        updateMultiViewFrame();
        updateEditList();
        updateEditView();
    }

    /**
     * Rebuilds the combo with its listener removed, so the selection changes from removeAllItems
     * and addItem do not rebind views partway through. curZoomWin is not touched here, so callers
     * follow this with updateEditView.
     */
    private void updateEditList()
    {
        int oldindex = jComboBoxEdit.getSelectedIndex();
        jComboBoxEdit.removeItemListener(viewEditListener);
        int val = getNumberOfView();
        jComboBoxEdit.removeAllItems();
        
        jComboBoxEdit.addItem("All");
        for (int i = 1; i <= val; i++)
        {
            jComboBoxEdit.addItem(i);
        }
        // The old index is restored only if it still fits. For example, "View 3" with 2 views left
        // gives 3 > 2, so the selection stays on "All", which the first addItem selected
        // automatically.
        if (oldindex <= val)
        {
            jComboBoxEdit.setSelectedIndex(oldindex);
        }
        jComboBoxEdit.addItemListener(viewEditListener);
    }

    public int getNumberOfView()
    {
        return jPanelMultiView.getComponentCount();
    }

    /**
     * Selected means one row of val columns. Cleared means one column of val rows.
     */
    public boolean isHorizontalFrame()
    {
        return jCheckBoxAlign.isSelected();

    }

    public void updateMultiViewFrame()
    {
        int val = getNumberOfView();
        if (val > 0)
        {
            if (isHorizontalFrame())
            {
                gridLayout1.setRows(1);
                gridLayout1.setColumns(val);
            }
            else
            {
                gridLayout1.setRows(val);
                gridLayout1.setColumns(1);
            }

            // The second argument is true for the one-column (vertical) arrangement. ImageFrame
            // decides what to do with it.
            imageFrame.setMutliView(jPanelMultiView, !jCheckBoxAlign.isSelected());
        }
    }

    public int getFrameSize()
    {
        return ((Integer) jPVSpinSize.getValue());
    }

    /**
     * After the preferred sizes change, revalidate makes the GridLayout recompute the panel at the
     * new size.
     */
    private void updatesizeFrame()
    {
        int val = getNumberOfView();
        if (val > 0)
        {
            int size = getFrameSize();
            MultiViewZoomWin zoom;
            for (int i = 0; i < val; i++)
            {
                zoom = (MultiViewZoomWin) jPanelMultiView.getComponent(i);

                zoom.setPreferredSize(new Dimension(size, size));
            }
            jPanelMultiView.revalidate();
            jPanelMultiView.repaint();
        }
    }

    /**
     * Removes one view and shrinks the grid by one along its current direction. For example, 4
     * views in a horizontal row leave 3 columns. The other dimension stays 1, so a zero count
     * remains a valid GridLayout.
     */
    public void closeView(MultiViewZoomWin view)
    {
        int val = getNumberOfView();
        if (val > 0)
        {
            jPanelMultiView.remove(view);
            if (jCheckBoxAlign.isSelected())
            {
                gridLayout1.setColumns(val - 1);
            }
            else
            {
                gridLayout1.setRows(val - 1);
            }
            jPanelMultiView.revalidate();
            jPanelMultiView.repaint();
            // The view is disposed only after it leaves the panel. The edit list and binding are
            // then rebuilt for the smaller count.
            view.dispose();
            updateEditList();
            updateEditView();
            // Removing the last view resets state the same way createViews(0) does.
            if (this.getNumberOfView() == 0)
            {
                zoomEnable = false;
                imageFrame.getImageCanvas().setPointerType(0);
                imageFrame.setMutliView(null, true);
            }
        }
    }

    private void updateSelectedView()
    {
        int index = jComboBoxEdit.getSelectedIndex();
        String title;
        // Under "All", each checkbox is ticked only if every view has that flag. With no views,
        // the loop is skipped and both stay true. The slider value is left as it was.
        if (index == 0)
        {
            title = " All views ";
            updatingEditingPanel = true;
            curZoomWin = null;
            boolean allSynchronize = true;
            boolean allShowDrawings = true;
            for (int i = 0; i < getNumberOfView(); i++)
            {
                MultiViewZoomWin zoom = (MultiViewZoomWin) jPanelMultiView.getComponent(i);
                if (!zoom.isSynchronize())
                {
                    allSynchronize = false;
                }
                if (!zoom.isShowDrawings())
                {
                    allShowDrawings = false;
                }
            }
            jCheckBoxSynchronize.setSelected(allSynchronize);
            jCheckBoxShowDrawings.setSelected(allShowDrawings);
            jSliderZoom.setEnabled(!allSynchronize);
            
            updatingEditingPanel = false;

        }
        else
        {
            // For a single view only the title changes here. updateEditView binds curZoomWin and
            // loads its state.
            title = " View " + index + " ";
        }
        titledBorder1.setTitle(title);
        jPanelZoomWin.repaint();
    }

    /**
     * If the index is past the current component count, getComponent throws, and curZoomWin falls
     * back to null without loading any view state.
     */
    private void updateEditView()
    {
        int index = jComboBoxEdit.getSelectedIndex();
        if (index > 0)
        {
            try
            {
                curZoomWin = (MultiViewZoomWin) jPanelMultiView.getComponent(index - 1);
            }
            catch (Exception ex)
            {
                curZoomWin = null;
            }

            if (curZoomWin != null)
            {
                updateCurrentEditView(curZoomWin);
            }
        }
        else
        {
            updateSelectedView();
        }
    }

    /**
     * Only the bound view refreshes the controls, so other views calling this are ignored.
     * setValue still fires zoomListener: setZoomValue returns because of the guard, while
     * updateZoomMagnitude refreshes the title.
     */
    public void updateCurrentEditView(MultiViewZoomWin zoomWin)
    {
        if (zoomWin == curZoomWin)
        {
            updatingEditingPanel = true;

            jComboBoxImgSource.setSelectedItem(curZoomWin.getImage());
            jCheckBoxSynchronize.setSelected(curZoomWin.isSynchronize());
            jCheckBoxShowDrawings.setSelected(curZoomWin.isShowDrawings());
            jSliderZoom.setEnabled(!curZoomWin.isSynchronize());
            
            jSliderZoom.setValue(curZoomWin.getZoomValue());

            updatingEditingPanel = false;
            
        }

    }

    /**
     * Under "All", views are closed from last to first so each index stays valid as later
     * components shift down. Otherwise only the edited view is closed.
     */
    public void close()
    {
        int val = getNumberOfView();
        if (val > 0)
        {
            int index = jComboBoxEdit.getSelectedIndex();
            if (index <= 0)
            {
                for (int i=val-1;i>=0; i--)
                {
                   closeView ((MultiViewZoomWin) jPanelMultiView.getComponent(i));
                }
            }
            else
            {
                if (curZoomWin != null)
                {
                    closeView(curZoomWin);
                }
            }
            // Rebinds curZoomWin after the closings, using whatever index updateEditList left
            // selected.
            updateEditView();
        }
    }


}
