/*
 * Builds and drives the side panel that controls the magnifying lens (a ZoomWin): a zoom slider,
 * synchronize and drawings checkboxes, image and band combo boxes shared with the image manager,
 * and center and options buttons. Slider positions from -100 to 100 map logarithmically onto the
 * canvas view-scale range, so position 0 means scale 1, and zoomRatio keeps the last mapped scale.
 * createZoomWin must run before any method that uses mag, since those methods dereference it.
 * refreshZoomWin and closeZoomWin toggle zoomEnable, which gates most updates to the lens.
 */
package org.elrito;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.elrito.config.data.ProjectSettingsData;
import org.elrito.img.data.ImageData;
import org.elrito.tools.DecFormater;
import org.elrito.tools.FontTools;
import org.elrito.tools.JMVUtils;


/**
 * <b>ZoomView</b> is a panel which lets the user set up options to initialize
 * the magnifying glass.
 */
public class ZoomView extends JScrollPane
{

    /** list of interpolations methods supported in the zoom. */
    public final static String[] interpolation =
        { "nearest neighbour", "bilinear", "bicubic", "bicubic 2" };

    /** the maximum value for the slider controlling the zoom. */
    public static final int SLIDER_MAX_VALUE = 100;

    /** the magnifying glass. */
    ZoomWin mag = null;

    /** indicate if the magnifying glass is shown or not. */
    private boolean zoomEnable = false;

    /**
     * Scale derived from the slider and applied to the lens only while it is not synchronized; 1
     * matches the slider's starting position 0.
     */
    private double zoomRatio = 1.;

    private ImageFrame imageFrame = null;

    private JPanel jPanel1 = new JPanel();

    private JButton jButtonCenterImg = new JButton();

    private JSlider jSliderZoom = new JSlider();

    private JCheckBox jCheckBoxSetZoom = new JCheckBox();

    private JLabel jLabelImgSource = new JLabel();

    /**
     * The constructor replaces this with the image manager's lens combo box, so the same box is
     * shared with that manager.
     */
    private JComboBox jComboBoxImgSource = new JComboBox();

    private JCheckBox jCheckBoxAddDraw = new JCheckBox();

    /**
     * updateZoomMagnitude rewrites this title with the lens's current scale as a percentage.
     */
    private TitledBorder title1 = new TitledBorder("Zoom : 100%");

    // event handlers
    private ItemListener imageSelectListener = (ItemEvent e) ->
    {
        // Combo boxes fire both a deselect and a select event on a change, so only the select
        // event is acted on.
        if (e.getStateChange() == ItemEvent.SELECTED)
        {
            boolean isSource = false;
            // A new image needs its band list rebuilt, while a new band only needs to be
            // reapplied.
            if (e.getSource().equals(jComboBoxImgSource))
                isSource = true;
            updateSourceForZoomWin(isSource);
        }
    };

    private ChangeListener zoomListener = (ChangeEvent e) ->
    {
        // If the lens is hidden, the frame is asked to show it before the new scale is applied.
        zoomRatio = sliderValueToViewScale(jSliderZoom.getValue());
        if (!zoomEnable)
            imageFrame.showZoomWin(true);
        updateZoomMagnitude();
    };

    private GridBagLayout gridBagLayout1 = new GridBagLayout();
    private JButton jButtonOptions = new JButton();
    /**
     * The strut in row 6 has weighty 1.0, so it takes the spare height and keeps the controls at
     * the top.
     */
    private Component component1 = Box.createVerticalStrut(8);
    private JComboBox jComboBoxImgChannel = new JComboBox();
    private JLabel jLabelImgChannel = new JLabel();
    private JCheckBox jCheckBoxColor = new JCheckBox();

    /**
     * Creates a panel used to setup options to the magnifying glass.
     *
     * @param imageFrame the frame which contains this panel.
     */
    public ZoomView(ImageFrame imageFrame)
    {
        this.imageFrame = imageFrame;
        // Both shared combo boxes report to the same listener, which uses the event source to tell
        // them apart.
        jComboBoxImgSource = imageFrame.getImageManager().getJComboBoxImgLens();
        jComboBoxImgChannel = imageFrame.getImageManager().getJComboBoxChannelLens();
        jComboBoxImgSource.addItemListener(imageSelectListener);
        jComboBoxImgChannel.addItemListener(imageSelectListener);

        // If jbInit fails, the stack trace is printed and the panel stays partly built.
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
        jPanel1.setLayout(gridBagLayout1);
        jSliderZoom.setBorder(title1);
        jCheckBoxSetZoom.setText("Synchronize");

        jCheckBoxSetZoom.addActionListener((ActionEvent e) ->
        {
            setSynchronizeEnable(jCheckBoxSetZoom.isSelected());
        });

        jLabelImgSource.setText("Image:");

        jCheckBoxAddDraw.setText("Show Drawings");

        jCheckBoxAddDraw.addActionListener((ActionEvent e) ->
        {
            jCheckBoxAddDrawActionPerformed();
        });

        jButtonCenterImg.addActionListener((ActionEvent e) ->
        {
            centerAction();
        });

        jButtonCenterImg.setText("Center");
        jButtonCenterImg.setFont(FontTools.getVerySmallFont());
        jButtonCenterImg.setToolTipText("Center the lens");

        jSliderZoom.setValue(0);
        // With the range -100..100 and max scale M, 0 gives scale 1, 100 gives M, and -100 gives
        // 1/M before clamping to the minimum.
        jSliderZoom.setMinimum(-SLIDER_MAX_VALUE);
        jSliderZoom.setMaximum(SLIDER_MAX_VALUE);
        JMVUtils.setPreferredWidth(jSliderZoom, 100);
        // The listener is added only after the value and range are set, so setup does not trigger
        // showing the lens.
        jSliderZoom.addChangeListener(zoomListener);
        jButtonOptions.setToolTipText("Preferences of the lens");
        jButtonOptions.setFont(FontTools.getVerySmallFont());
        jButtonOptions.setText("More Options");

        jButtonOptions.addActionListener((ActionEvent e) ->
        {
            imageFrame.showOptionsDialog("Lens");
        });

        jLabelImgChannel.setText("Band:");
        jCheckBoxColor.setToolTipText("Color red, green, blue and hue channel");
        jCheckBoxColor.setText("Color Channels");

        jCheckBoxColor.addActionListener((ActionEvent e) ->
        {
            updateSourceForZoomWin(false);
        });

        // Rows: 0 holds synchronize and drawings, 1 the slider across three columns, 2 the image,
        // 3 the band, 4 color channels, 5 the buttons, 6 the strut.
        jPanel1.add(jLabelImgSource, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0
                , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 5, 0, 0), 0, 0));
        jPanel1.add(jCheckBoxSetZoom, new GridBagConstraints(0, 0, 2, 1, 0.0, 0.0
                , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 5, 0, 0), 0, 0));
        jPanel1.add(jComboBoxImgChannel, new GridBagConstraints(1, 3, 2, 1, 0.0, 0.0
                , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 2, 0, 0), 0, 0));
        jPanel1.add(jLabelImgChannel, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0
                , GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 0, 0), 0, 0));
        jPanel1.add(component1, new GridBagConstraints(0, 6, 1, 1, 0.0, 1.0
                , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        jPanel1.add(jButtonCenterImg, new GridBagConstraints(0, 5, 2, 1, 0.0, 0.0
                , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 15, 7, 5), 0, 0));
        jPanel1.add(jCheckBoxColor, new GridBagConstraints(1, 4, 2, 1, 1.0, 0.0
                , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 5), 0, 0));
        jPanel1.add(jComboBoxImgSource, new GridBagConstraints(1, 2, 2, 1, 0.0, 0.0
                , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 2, 0, 0), 0, 0));
        jPanel1.add(jCheckBoxAddDraw, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0
                , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 5, 0, 5), 0, 0));
        jPanel1.add(jSliderZoom, new GridBagConstraints(0, 1, 3, 1, 0.0, 0.0
                , GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(8, 5, 0, 5), 0, 0));
        jPanel1.add(jButtonOptions, new GridBagConstraints(2, 5, 1, 1, 0.0, 0.0
                , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 15, 7, 5), 0, 0));
        this.setViewportView(jPanel1);
    }

    /**
     * Center the magnifying glass on the image canvas.
     */
     void centerAction()
    {
        // centerZoomWin reads mag's size, so the lens is shown first.
        if (!zoomEnable)
            imageFrame.showZoomWin(true);
        centerZoomWin();
         // After moving, the magnitude is reapplied so the lens content follows its new center.
         updateZoomMagnitude();
    }

    /**
     * Redraw the updated rectangle in the magnifying glass image.
     *
     * @param rect the rectangle redrawn.
     */
    public void repaintZoomWindow(Rectangle rect)
    {
       // The short-circuit keeps mag untouched while the lens is disabled.
       if(zoomEnable && mag.isShowDrawings())
            mag.repaint(mag.updateRectToRelativeCoord(rect));
    }

    /**
     * Applies the zoom to the sub-image in the magnifying glass.
     */
    public void updateZoomMagnitude()
    {
        if(zoomEnable)
        {
            // A synchronized lens copies the canvas's own scale; otherwise it uses the slider's
            // zoomRatio.
            mag.updateZoomMagnitude(mag.isSynchronize()?
                    imageFrame.getImageCanvas().getViewModel().getViewScale():zoomRatio);
            // The percentage is read back from the lens view model rather than taken from the
            // requested value; a scale of 1.5 shows as 150.
            title1.setTitle("Zoom : "
                    + DecFormater.twoDecimalUngroup(mag.getViewModel().
                                                            getViewScale() * 100) + "% ");
            // The slider is repainted so the changed border title appears.
            jSliderZoom.repaint();
        }
    }

    /**
     * Creates the magnifying glass.
     *
     * @return the magnifying glass.
     */
    public ZoomWin createZoomWin()
    {
        // The lens starts hidden, and mouse wheel turns over it move the slider.
        mag = new ZoomWin(imageFrame.getImageCanvas());
        mag.setVisible(false);
        mag.addMouseWheelListener(new ZoomMouseWheels());

        return mag;
    }

    /**
     * Initialize the magnifying glass with zoom options.
     */
    private void refreshZoomWin()
    {
        // Set first because updateSourceForZoomWin and updateZoomMagnitude below do nothing while
        // it is false.
        zoomEnable = true;

        Point loc = mag.getLocation();
        // The lens is recentred if it sits at the origin or its top-left corner lies outside the
        // canvas bounds.
        if((loc.x == 0 && loc.y == 0) ||
                !imageFrame.getImageCanvas().getBounds().contains(loc))
            centerZoomWin();

        mag.setVisible(true);

        if(zoomEnable)
        {
            mag.setShowDrawings(jCheckBoxAddDraw.isSelected());
            // Zooms around the lens center, given in image coordinates, at the slider's scale.
            mag.zoom(mag.getCenterX(), mag.getCenterY(), zoomRatio);
        }

        // true rebuilds the band list for the selected image.
        updateSourceForZoomWin(true);
        updateZoomMagnitude();
    }

    /**
     * Close the magnifying glass.
     */
    private void closeZoomWin()
    {
        zoomEnable = false;
        mag.setVisible(false);
    }

    /**
     * Set the magnifying glass at the center of the image.
     */
    public void centerZoomWin()
    {
        // Integer centering: for an 800x600 canvas and a 200x200 lens, the location is (300, 200).
        int magPosx = imageFrame.getImageCanvas().getWidth() / 2 - mag.getWidth() / 2;
        int magPosy = imageFrame.getImageCanvas().getHeight() / 2 - mag.getHeight() / 2;
        mag.setLocation(magPosx, magPosy);
    }

    /**
     * Converts the viewScale into the value of the zoom slider.
     *
     * @param viewScale a scaling factor.
     * @param maxViewScale the maximum value of viewScale.
     * @return the value of the zoom slider.
     */
    public static int viewScaleToSliderValue(double viewScale, double maxViewScale)
    {
        // slider = round(100·ln(scale)/ln(max)); with max 8 and scale 2, that is 100/3, so 33.
        // Scale 1 gives 0 and scales below 1 give negative values.
        double v = Math.log(viewScale) / Math.log(maxViewScale) * SLIDER_MAX_VALUE;
        return (int) Math.round(v);
    }

    /**
     * Roundings the view scale to three decimals.
     *
     * @param viewScale a scaling factor.
     * @param minViewScale the minimum value for the scaling factor.
     * @param maxViewScale the maximum value for the scaling factor.
     * @return the scaling factor rounded. It can't be less than viewScaleMin and
     * greater than MaxViewScale.
     */
    public static double roundAndCropViewScale(double viewScale, double minViewScale,
            double maxViewScale)
    {
        // explicit round of viewScale to 3 decimals
        viewScale *= 1000.;
        // Rounds half up at three decimals: 1.23456 becomes 1234.56, floor 1234, and the fraction
        // .56 ≥ .5 gives 1235, so 1.235.
        double v = Math.floor(viewScale);
        if (viewScale - v >= 0.5)
            v += 1.;
        viewScale = v / 1000.;

        // Clamping happens after rounding, so the result always lies within [min, max].
        if (viewScale < minViewScale)
            viewScale = minViewScale;

        if (viewScale > maxViewScale)
            viewScale = maxViewScale;

        return viewScale;
    }

    /**
     * Set the zoom slider's value.
     *
     * @param viewScale the zoom ratio.
     */
    public void setMagnifyNX(double viewScale)
    {
        // Moving the slider fires zoomListener, which updates zoomRatio and the lens; nothing
        // happens while the lens is hidden or synchronized.
        setZoomSliderValue(viewScaleToSliderValue(viewScale,
                imageFrame.getImageCanvas().getViewModel().getViewScaleMax()));
    }

    /**
     * Transforms the value of the zoom slider into the zoom ratio.
     *
     * @param sliderValue the value of the zoom slider.
     * @return the zoom ratio.
     */
    private double sliderValueToViewScale(int sliderValue)
    {
        // Inverse of viewScaleToSliderValue: scale = max^(value/100). With max 8 and value 33,
        // this gives about 1.98618, rounded to 1.986, so the round trip from 2 is not exact.
        double v = sliderValue / (double) SLIDER_MAX_VALUE;
        ViewModel view = imageFrame.getImageCanvas().getViewModel();
        double viewScale = Math.exp(v * Math.log(view.getViewScaleMax()));

        // At -100 the raw value 1/max may fall below the minimum scale, and then the minimum is
        // used.
        viewScale = roundAndCropViewScale(viewScale, view.getViewScaleMin(),
                view.getViewScaleMax());

        return viewScale;
    }

    /**
     * Update displayed options.
     */
    public void updateSettingsOptions()
    {
        ProjectSettingsData settingData = imageFrame.getSettingsData();
        // Settings are applied here only to an existing lens; ZoomWin's constructor reads the same
        // settings when it is created.
        if (mag != null)
        {
            mag.setLensDecoration(settingData.getZo2lineWidth(),
                    settingData.getZo2lineColor(), settingData.getDis2BackColor(),
                    settingData.isZo2roundShape());

            mag.setSize(settingData.getZo2magWidth(), settingData.getZo2magHeight());
            mag.setZoomType(settingData.getZo2interpolationType());
            // Resizing moves the lens center, so the magnitude is reapplied around it.
            updateZoomMagnitude();
        }
    }

    public void showZoomFromImageFrame(boolean val)
    {
        if (val)
            refreshZoomWin();
        else
            closeZoomWin();
    }

    public boolean isShowZoom()
    {
        return zoomEnable;
    }

    public void updateSourceForZoomWin(boolean isSource)
    {
        if (zoomEnable)
        {
            // The combo box holds ImageData items; with nothing selected, the lens keeps its
            // current source.
            ImageData img = (ImageData) jComboBoxImgSource.getSelectedItem();
            if (img == null)
                return;
            if (isSource)
            {
                // The band index is remembered and the listener detached, so repopulating the list
                // does not fire this method again; the old band is restored only if it still
                // exists.
                int old = jComboBoxImgChannel.getSelectedIndex();
                jComboBoxImgChannel.removeItemListener(imageSelectListener);
                ImageManager.upadateImageChannel(img.getImage(), jComboBoxImgChannel);
                if ((jComboBoxImgChannel.getItemCount() > old) && (old != -1))
                    jComboBoxImgChannel.setSelectedIndex(old);
                jComboBoxImgChannel.addItemListener(imageSelectListener);
            }
            int indexChannel = jComboBoxImgChannel.getSelectedIndex();
            // With color channels checked, band indices above 0 are offset by 20 before reaching
            // the lens, so index 2 becomes 22; indices 0 and -1 pass through unchanged.
            if ((indexChannel > 0) && jCheckBoxColor.isSelected())
                indexChannel = indexChannel + 20;
            mag.setSourceImage(img, indexChannel);
        }
    }

    public void updateCurrentImage()
    {
        // Requires createZoomWin to have run.
        mag.updateCurrentImage();
    }

    private void jCheckBoxAddDrawActionPerformed()
    {
        // Applies even while the lens is hidden and repaints it at once.
        mag.setShowDrawings(jCheckBoxAddDraw.isSelected());
        mag.repaint();
    }

    private void jButton100perc_actionPerformed()
    {
        if (!zoomEnable)
            imageFrame.showZoomWin(true);
        setZoomSliderValue(0);
    }

    public void setDrawingsEnable(boolean enable)
    {
        // Acts only on a real change, and the checkbox is updated so it matches state set from
        // elsewhere.
        if(mag.isShowDrawings() != enable)
        {
            jCheckBoxAddDraw.setSelected(enable);
            mag.setShowDrawings(enable);
            mag.repaint();
        }
    }

    public boolean isDrawingsEnable()
    {
        return mag.isShowDrawings();
    }

    public void setSynchronizeEnable(boolean enable)
    {
        // mag is read below, so the lens is shown first.
        if(!zoomEnable)
            imageFrame.showZoomWin(true);

        if(mag.isSynchronize() != enable)
        {
            // The slider is disabled while synchronized because zoomRatio is ignored then.
            jSliderZoom.setEnabled(!enable);
            jCheckBoxSetZoom.setSelected(enable);
            mag.setSynchronize(enable);
            updateZoomMagnitude();
        }

    }

    public boolean isSynchronizeEnable()
    {
        return mag.isSynchronize();
    }

    public double getZoomRatio()
    {
        // This is the last slider-derived scale, not the lens's scale while synchronized.
        return zoomRatio;
    }

    private void setZoomSliderValue(int value)
    {
        // Ignored while the lens is hidden or synchronized; JSlider clamps values outside
        // -100..100.
        if(zoomEnable && !mag.isSynchronize())
            jSliderZoom.setValue(value);
    }

    private class ZoomMouseWheels implements MouseWheelListener
    {
        @Override
        public void mouseWheelMoved(MouseWheelEvent e)
        {
            // Each wheel event moves the slider by rotation times scroll amount; a rotation of 1
            // with a scroll amount of 3 adds 3, and positive rotation raises the zoom.
            setZoomSliderValue(jSliderZoom.getValue() + e.getWheelRotation() * e.getScrollAmount());
        }
    }
}
