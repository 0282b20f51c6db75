/*
 * Runs a marker-based watershed segmentation on an image the user picks and hands the labelled
 * result to the image factory view. The user chooses a source image and a marker source: another
 * image, the visible drawn markers, or ultimate eroded points for binary sources. The user also
 * sets connectivity and options, and Start launches a background Process thread. That thread
 * preprocesses the source, builds the marker image, calls the "WatershedFromMarkersUntiled" JAI
 * operation, optionally recolours the labels with class colours, displays the result and stores it
 * in curOp, which addImage returns. A listener on the source combo keeps the eroded-points option
 * enabled only while the source is binary.
 */
package org.elrito.img.seg;

import com.sun.media.jai.util.ImageUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.image.renderable.ParameterBlock;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import javax.media.jai.JAI;
import javax.media.jai.LookupTableJAI;
import javax.media.jai.PlanarImage;
import javax.media.jai.operator.MedianFilterDescriptor;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

import org.elrito.classif.data.ClassData;
import org.elrito.graphic.data.FreeHandMarkerGraphic;
import org.elrito.img.data.ImageData;
import org.elrito.img.op.factory.BinaryOpEnum;
import org.elrito.img.op.factory.ConvolveFilters;
import org.elrito.img.op.factory.ConvolveOp;
import org.elrito.img.op.factory.GradientOp;
import org.elrito.img.op.factory.ImageFactoryDialogOp;
import org.elrito.img.op.factory.ImageFactoryView;
import org.elrito.img.op.factory.LogicalOp;
import org.elrito.img.op.factory.MagnitudeFilters;
import org.elrito.img.op.factory.NonLinearFilterOp;
import org.elrito.img.op.factory.PseudoColorOp;
import org.elrito.img.op.factory.RasterizeDrawingsOp;
import org.elrito.img.op.seg.ByteUntiledOpManager;
import org.elrito.img.seg.data.Zone;
import org.elrito.tools.ByteLutCollection;
import org.elrito.tools.ConvertToOneChannel;
import org.elrito.tools.InitializeCombobox;
import org.elrito.tools.JMVUtils;
import org.elrito.tools.JmvThread;

public class WatershedProcessDialog extends ImageFactoryDialogOp
{
	/**
	 * Last watershed result, read by addImage; set back to null when displaying the result throws.
	 */
	private PlanarImage curOp = null;

	private JButton jButtonStart = new JButton();
	private JPanel jPanel1 = new JPanel();
	private GridBagLayout gridBagLayout2 = new GridBagLayout();
	private JLabel jLabelSrc = new JLabel();
    /**
     * Replaced in the constructor by the image manager's combo, so this initial instance is never
     * shown.
     */
    private JComboBox jComboBoxImgSrc = new JComboBox<>();
	private JLabel jLabelConnectivity = new JLabel();
    private JComboBox jComboBoxMarker = new JComboBox<>();
	private JRadioButton jRadioButtonMarkers = new JRadioButton();
	private JRadioButton jRadioButtonImage = new JRadioButton();
	private JRadioButton jRadioButtonUEPMarker = new JRadioButton();
    private ButtonGroup buttonGroupMarker = new ButtonGroup();
    private ButtonGroup buttonGroupConnect = new ButtonGroup();
	private JCheckBox jCheckBoxMerge = new JCheckBox();
	private JPanel jPanelSource = new JPanel();
	private GridBagLayout gridBagLayout1 = new GridBagLayout();
	private JCheckBox jCheckBoxFilter = new JCheckBox();
	private JPanel jPanelMarker = new JPanel();
	private GridBagLayout gridBagLayout3 = new GridBagLayout();
	private JPanel jPanelOption = new JPanel();
	private GridBagLayout gridBagLayout4 = new GridBagLayout();
    private Border border5=BorderFactory.createEmptyBorder(10, 10, 0, 10);
    private JCheckBox jCheckBoxLine = new JCheckBox();
    private JRadioButton jRadioButtonC4 = new JRadioButton();
    private JRadioButton jRadioButtonC8 = new JRadioButton();

	public WatershedProcessDialog(ImageFactoryView imageFactoryView)
    {
        super(imageFactoryView, false);

        // The combo is fetched before jbInit so that jbInit attaches the listener and places this
        // combo, not the discarded one. Selecting index 0 requires the combo to hold at least one
        // image.
        jComboBoxImgSrc = imageFactoryView.getImageFrame().getImageManager().getJComboImages3ForVolatileTool();
        jComboBoxImgSrc.setSelectedIndex(0);
		// Called directly because the listener is not attached yet, so the eroded-points button
		// state must be synced by hand for the initial selection.
		jComboBoxImgSrc_itemStateChanged();
		InitializeCombobox.setList(jComboBoxMarker, imageFactoryView.getImageFrame().getProjetPropsData().getAllImageDataExceptCurrentOperation());
		
        jbInit();
        pack();
    }

	private void jbInit()
    {
        jPanel1.setLayout(gridBagLayout2);
		// Each click starts a new Process thread; doProcessing disables the button so two runs
		// cannot overlap.
		jButtonStart.addActionListener(e -> new Process().start());
		JMVUtils.setPreferredWidth(jComboBoxMarker, 160);
		jLabelSrc.setText("Image : ");
		jButtonStart.setText("Start Watershed");
		jLabelConnectivity.setText("Pixel connectivity :");
		jRadioButtonMarkers.setActionCommand("eight");
		jRadioButtonMarkers.setText("Visible markers");
		jRadioButtonImage.setActionCommand("four");
		jRadioButtonImage.setSelected(true);
		jRadioButtonImage.setText("Image :");
		jCheckBoxMerge.setSelected(true);
		jCheckBoxMerge.setText("Merge the markers of the same class");
		jPanelSource.setLayout(gridBagLayout1);
		jCheckBoxFilter.setSelected(true);
        jCheckBoxFilter.setText("Median filter (preprocessing)");
		jPanelSource.setBorder(new TitledBorder("Source Image"));
        jPanelMarker.setLayout(gridBagLayout3);
		jPanelOption.setLayout(gridBagLayout4);
		jPanelMarker.setBorder(new TitledBorder("Markers"));
		jPanelOption.setBorder(new TitledBorder("Options"));
		jCheckBoxLine.setSelected(true);
		jCheckBoxLine.setText("Display a line of separation");
		jRadioButtonC4.setText("4");
		jRadioButtonC8.setSelected(true);
		jRadioButtonC8.setText("8");
		jPanel1.setBorder(border5);
		jRadioButtonUEPMarker.setText("Ultimate eroded points (only binary)");
		// Removed again in closeDialog so the combo obtained from the image manager stops
		// notifying this dialog once it closes.
		jComboBoxImgSrc.addItemListener(sourceImgListener);
		panel1.add(jPanel1, BorderLayout.CENTER);
		buttonGroupMarker.add(jRadioButtonMarkers);
		buttonGroupMarker.add(jRadioButtonImage);
		buttonGroupMarker.add(jRadioButtonUEPMarker);
		buttonGroupConnect.add(jRadioButtonC4);
		buttonGroupConnect.add(jRadioButtonC8);
        // Layout puts the source panel in row 0, markers in row 1, options in row 2 and the start
        // button in row 3 of jPanel1.
        jPanelSource.add(jLabelSrc,               new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
		jPanel1.add(jPanelMarker,           new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanel1.add(jPanelOption,            new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelOption.add(jRadioButtonC4,                          new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		jPanelOption.add(jLabelConnectivity,                 new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
		jPanelOption.add(jCheckBoxLine,                 new GridBagConstraints(0, 1, 3, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 7, 0), 0, 0));
		jPanel1.add(jPanelSource,                     new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanel1.add(jButtonStart,        new GridBagConstraints(0, 3, 2, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(10, 20,0, 20), 0, 0));
        jPanelSource.add(jCheckBoxFilter, new GridBagConstraints(0, 1, 2, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 5), 0, 0));
        jPanelSource.add(jComboBoxImgSrc,                     new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 2, 0, 5), 0, 0));
		jPanelOption.add(jRadioButtonC8,                          new GridBagConstraints(2, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 10, 0, 5), 0, 0));
		jPanelMarker.add(jRadioButtonImage,             new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
		jPanelMarker.add(jRadioButtonMarkers,           new GridBagConstraints(0, 1, 2, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 5), 0, 0));
		jPanelMarker.add(jCheckBoxMerge,        new GridBagConstraints(0, 3, 2, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 0), 0, 0));
        jPanelMarker.add(jComboBoxMarker,                    new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 2, 0, 5), 0, 0));
		jPanelMarker.add(jRadioButtonUEPMarker,              new GridBagConstraints(0, 2, 2, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 5), 0, 0));
	}

    @Override
	protected void closeDialog()
    {
		jComboBoxImgSrc.removeItemListener(sourceImgListener);
		super.closeDialog();
    }

    @Override
	public PlanarImage addImage()
    {
        return curOp;
    }

    public ImageData getSelectedImgSource()
    {
		return (ImageData)jComboBoxImgSrc.getSelectedItem();
    }

    public ImageData getSelectedImgMarker()
    {
		return (ImageData)jComboBoxMarker.getSelectedItem();
    }

    @Override
	public String getPluginName()
    {
		return "Watershed segmentation";
	}

	/**
	 * Only SELECTED events are handled, so the deselection event fired by the same change does not
	 * run the check a second time.
	 */
	private ItemListener sourceImgListener=e -> {
		if(e.getStateChange()==ItemEvent.SELECTED)
		{
			jComboBoxImgSrc_itemStateChanged();
		}
	};

	/**
	 * The eroded-points marker mode needs a binary source. If the source is not binary and that
	 * mode is selected, the Image mode is selected first, so the group never keeps a disabled
	 * button selected.
	 */
	public void jComboBoxImgSrc_itemStateChanged()
    {
		PlanarImage img= getSelectedImgSource().getImage();
		if(ImageUtil.isBinary(img.getSampleModel()))
        {
			jRadioButtonUEPMarker.setEnabled(true);
		}
        else
        {
			if(jRadioButtonUEPMarker.isSelected())
            {
				jRadioButtonImage.setSelected(true);
			}
			jRadioButtonUEPMarker.setEnabled(false);
		}
	}

    private class Process extends JmvThread
    {
        public Process() {
            super("Watershed...", true, true);
        }

        @Override
        public void doProcessing()
        {
            // Stays disabled until the run finishes or display fails, both of which re-enable it.
            jButtonStart.setEnabled(false);
            byte[][] lut = null;
            ImageData imgdata = getSelectedImgSource();
            PlanarImage img = imgdata.getImage();
            boolean uep = jRadioButtonUEPMarker.isSelected();
            boolean binarySrc = ImageUtil.isBinary(img.getSampleModel());
            // For a non-binary source, an optional 7-wide separable square median smooths noise,
            // and the Sobel gradient magnitude then becomes the relief to flood, so basins follow
            // edges. A binary source without eroded points passes through unchanged.
            if(!binarySrc)
            {
                if (jCheckBoxFilter.isSelected())
                {
                    img = NonLinearFilterOp.median(img, MedianFilterDescriptor.MEDIAN_MASK_SQUARE_SEPARABLE, 7, null);
                }

                img = GradientOp.process(img, MagnitudeFilters.SOBEL.getKernelJAI(), null);
            }
            else if(uep)
            {
                // Eroded-points path: the distance transform over the whole image area gives high
                // values at object cores. A 5-wide Gaussian smooths them and the logical NOT turns
                // those peaks into minima for the flooding.
                ByteUntiledOpManager manager=new ByteUntiledOpManager(img,BinaryOpEnum.DISTANCE);
                ParameterBlock pbd = new ParameterBlock();
                pbd.addSource(img);
                img=manager.distanceTransform(this, pbd, imageFactoryView.getRealAreaForWholeImg());
                img = ConvolveOp.filter(img, ConvolveFilters.GAUSSIAN5.getKernelJAI(), null);
                img = LogicalOp.process_Not(img, null);
            }
            // If preprocessing yields null, the watershed is skipped, yet the UI is still
            // re-enabled below and curOp keeps its previous value.
            if(img!=null)
            {
                // Three-band sources are reduced to one gray band before the watershed.
                if(img.getSampleModel().getNumBands()==3)
                {
                    img=ConvertToOneChannel.convertToGray(img);
                }
                PlanarImage markers;
                // Drawn markers get a gray LUT that createLUT fills with class colours from entry
                // 2 upward, and each marker is rasterized with its class's gray level. In the
                // eroded-points mode no marker image is passed, so the operation receives a single
                // source.
                if (jRadioButtonMarkers.isSelected())
                {
                    lut = ByteLutCollection.grays();
                    markers = getMarkerImage(img, RasterizeDrawingsOp.getVisibleMarkers(imageFactoryView), createLUT(lut));
                }
                else
                {
                    if (uep)
                    {
                        markers = null;
                    }
                    else
                    {
                        markers = getSelectedImgMarker().getImage();
                    }
                }
                // Marker images, like the source, are reduced to one band when they have three.
                if (markers != null && markers.getSampleModel().getNumBands() == 3)
                {
                    markers = ConvertToOneChannel.convertToGray(markers);
                }

                // Parameter order must match the operation's descriptor: the source, then markers
                // if present, then a null destination, followed by the 8-connectivity flag, the
                // binary-source flag, the merge flag, the separation-line flag and this thread.
                ParameterBlock pb = new ParameterBlock();
                pb.addSource(img);
                if(markers!=null)
                {
                    pb.addSource(markers);
                }
                //Dest
                pb.add(null);
                // Operation Parameters
                pb.add(Boolean.valueOf(jRadioButtonC8.isSelected()));
                pb.add(Boolean.valueOf(binarySrc));
                pb.add(Boolean.valueOf(jCheckBoxMerge.isSelected()));
                pb.add(Boolean.valueOf(jCheckBoxLine.isSelected()));
                pb.add(this);
                curOp = JAI.create("WatershedFromMarkersUntiled", pb, null);

                // The LUT is only set in drawn-markers mode; it maps the label gray levels (2, 3,
                // …) back to the colours of their marker classes.
                if(lut!=null)
                {
                    curOp=PseudoColorOp.applyLookupTable(curOp,new LookupTableJAI(lut),null);
                }
                // Display the image after computation
                getStatusBar().setUnknownProgress(true);
                getStatusBar().setMessage("Watershed...");
                try
                {
                    // The untiled result is computed first and then shown on the canvas, and each
                    // call returns the image kept in curOp.
                    curOp = imageFactoryView.getImageFrame().getImageCanvas().triggerUntiledProcess(curOp,this,null);
                    curOp=imageFactoryView.getImageFrame().getImageCanvas().displayProcessedImage(curOp,this,null);
                }
                catch (Exception ex)
                {
                    // On failure, the UI state is restored before the exception is rethrown, so
                    // the dialog can start another run. The new exception carries no cause.
                    curOp=null;
                    getStatusBar().setUnknownProgress(false);
                    imageFactoryView.enableAnotherOperation(true);
                    jButtonStart.setEnabled(true);
                    throw new RuntimeException();
                }
            }
            getStatusBar().setUnknownProgress(false);
            // Reached whether or not a watershed ran; it records the source name and publishes
            // curOp to the view.
            sourceImageName=imgdata.getShortName();
            jButtonStart.setEnabled(true);
            imageFactoryView.enableAnotherOperation(true);
            imageFactoryView.setCurImgOp(curOp);
            getStatusBar().setProgress(100);
        }
    }

    /**
     * Maps each marker class id to an opaque ARGB gray and writes that class's colour into the
     * matching LUT entry. Class i gets level k = i + 2, so the first class gives 0xFF020202 and
     * LUT index 2. Capping at 254 classes keeps k at most 255, and levels 0 and 1 are never given
     * to a class. A duplicate class id keeps the later mapping.
     */
    private Hashtable<Integer, Integer> createLUT(byte[][] lut)
    {
        ArrayList componentDataList = imageFactoryView.getImageFrame().getMarkerClassList();
        ClassData componentData;
        int value;
        Hashtable<Integer, Integer> table = new Hashtable<Integer, Integer>(componentDataList.size());
        int limit = componentDataList.size() > 254 ? 254 : componentDataList.size();
        int k = 2;
        for (int i = 0; i < limit; i++)
        {
            componentData = (ClassData) componentDataList.get(i);
            // Packs alpha 0xFF with the same byte k in red, green and blue, e.g. k = 5 gives
            // 0xFF050505.
            value = 0xFF << 24 | ((k & 0xFF) << 16) | ((k & 0xFF) << 8) | (k & 0xFF);
            table.put(componentData.getIdClass(), value);
            lut[0][k] = (byte) componentData.getColor().getRed();
            lut[1][k] = (byte) componentData.getColor().getGreen();
            lut[2][k] = (byte) componentData.getColor().getBlue();
            k++;
        }
        return table;
    }

    /**
     * Builds one row per drawn marker holding its first x, first y and the gray value of its class
     * from tableLUT. Every marker's class id must be present in the table, because the lookup is
     * unboxed to int. The rows go with the markers to the "MarkerFactory" operation, whose output
     * is then limited to the view's current area.
     */
    private PlanarImage getMarkerImage(PlanarImage source1, List<FreeHandMarkerGraphic> markers, Hashtable<Integer, Integer> tableLUT)
    {
        FreeHandMarkerGraphic graphic;
        int coords[][] = new int[markers.size()][3];
        for(int i=0; i<markers.size(); i++)
        {
            graphic=markers.get(i);
            // Fractional first coordinates are truncated toward zero by the int cast, e.g. 12.8
            // becomes 12.
            coords[i][0] = (int) graphic.getFirstX();
            coords[i][1] = (int) graphic.getFirstY();
            coords[i][2] = tableLUT.get(graphic.getClassId());
        }

        ParameterBlock pb = new ParameterBlock();
        pb.addSource(source1);
        pb.add(markers);
        pb.add(coords);
        pb.add(1);
        pb.add(false);
        pb.add(Color.black);
        PlanarImage dst=JAI.create("MarkerFactory", pb, null);
        //Add Area Mask
        return Zone.applyZoneToImage(imageFactoryView.getArea(), dst);
    }
}
