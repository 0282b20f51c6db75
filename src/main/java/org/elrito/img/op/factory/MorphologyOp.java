/*
 * Morphology operator for the image factory view. process reads the chosen operator and
 * structuring element from combo boxes, puts the element preview and its parameter panels into the
 * view's parameter panel, and passes the kernel and iteration count to the static morphologyOp.
 * morphologyOp chains JAI ErodeGray/DilateGray calls through one shared ParameterBlock to build
 * the composite operators, then passes the result through Zone.applyZoneToImage with the view's
 * area. The New Element and Delete buttons edit the list of custom kernels, and deletion is saved
 * through IniProps.
 */
package org.elrito.img.op.factory;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.image.renderable.ParameterBlock;
import java.util.List;

import javax.media.jai.JAI;
import javax.media.jai.KernelJAI;
import javax.media.jai.PlanarImage;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;

import org.elrito.config.IniProps;
import org.elrito.img.data.KernelData;
import org.elrito.img.seg.data.Zone;
import org.elrito.tools.JMVUtils;
import org.elrito.tools.StructElementView;
import org.elrito.tools.WinUtil;

// Used to keep the informations relative with a Morphological operator

public class MorphologyOp extends ImageFactoryOp
{

    //predefine kernel
    public static final KernelData SHORT_HORIZONTAL_LINE =
	new KernelData ("Horizontal line",true ,3,1,1 ,0,new float[]
				    { 1F, 1F, 1F }, 1);

    public static final KernelData SHORT_VERTICAL_LINE =
	new KernelData ("Vertical line",true ,1,3,0 ,1,new float[] {1F, 1F, 1F },1);

    public static final KernelData DIAMOND =
	new KernelData ("Cross",true ,3,3,1 ,1,new float[]
				    {0F,1F,0F, 1F,1F,1F, 0F,1F,0F }, 1);

    public static final KernelData SQUARE =
	new KernelData ("Square",true ,3,3,1 ,1,new float[]
				    {1F,1F,1F, 1F,1F,1F, 1F,1F,1F }, 1);

    public static final KernelData RING =
	new KernelData ("Ring",true ,3,3,1 ,1,new float[]
				    {1F,1F,1F, 1F,0F,1F, 1F,1F,1F }, 1);

    /**
     * The 5x5 square has its four corner cells set to 0.
     */
    public static final KernelData DISC =
	new KernelData ("Disk",true ,5,5,2 ,2,new float[]
				    {0F,1F,1F,1F,0F,
		1F,1F,1F,1F,1F,
		1F,1F,1F,1F,1F,
		1F,1F,1F,1F,1F,
		0F,1F,1F,1F,0F}, 1);
    /**
     * The 7x7 square has its corners cut by three cells each.
     */
    public static final KernelData DISC2 =
	new KernelData ("Disk 2",true ,7,7,3 ,3,new float[]
				    { 0F,0F,1F,1F,1F,0F,0F,
		0F,1F,1F,1F,1F,1F,0F,
		1F,1F,1F,1F,1F,1F,1F,
		1F,1F,1F,1F,1F,1F,1F,
		1F,1F,1F,1F,1F,1F,1F,
		0F,1F,1F,1F,1F,1F,0F,
		0F,0F,1F,1F,1F,0F,0F}, 1);

    /**
     * Items of the element combo box in this order, so SQUARE is selected at first.
     */
    public static final KernelData []		ELEMENT = new KernelData[]
			{SQUARE, DISC, DISC2, DIAMOND, RING,SHORT_HORIZONTAL_LINE,
		SHORT_VERTICAL_LINE
	    };

    //******************************************
    //				DATA MEMBERS								*
    //******************************************

    private StructElementView	element;


    /**
     * Footer holding the Delete and New Element buttons, docked SOUTH by process.
     */
    private JPanel jPanelPramFoot = new JPanel ();
    private JButton jButtonRefresh = new JButton ();
    private FlowLayout flowLayout2 = new FlowLayout ();
    private JButton jButtonDelete = new JButton ();
    private JPanel jPanelParamHeader = new JPanel ();
    private JLabel jLabelElement = new JLabel ();
    private JComboBox<KernelData> jComboBoxElements =
	new JComboBox<>(ELEMENT);
    /**
     * Holds the iteration count that process reads as an Integer.
     */
    private JSpinner jPVSpinLineWidth = new JSpinner ();
    private JLabel jLabelIter = new JLabel ();
    private GridBagLayout gridBagLayout1 = new GridBagLayout ();
    private Component hstrut1 = Box.createHorizontalStrut (5);

    /** Constructor */

    public MorphologyOp(ImageFactoryView imageFactoryView)
    {
	// The operator list is filled with MorphologyOpEnum values, which lets process cast the
	// selected item to that enum.
	super("Morphology", MorphologyOpEnum.values(), 1, imageFactoryView);


	try {
	    // Custom kernels are appended before jbInit registers the item listener, so adding them is
	    // not reported to the view.
	    ConvolveOp.addCustomFilters(jComboBoxElements, true);
	    jbInit ();
	} catch (Exception e) {
	    // A failure is only printed, and the object stays usable with partly set up panels.
	    e.printStackTrace ();
	}
    }

    private void jbInit() throws Exception
    {
	jPanelPramFoot.setLayout (flowLayout2);
	JMVUtils.setPreferredWidth (jComboBoxElements, 130);
	// Choosing another element is reported to the view's operator item listener.
	jComboBoxElements.addItemListener (imageFactoryView.getOperatorItemListener());
	flowLayout2.setAlignment (FlowLayout.RIGHT);
	flowLayout2.setHgap (15);
	flowLayout2.setVgap (7);
	jButtonRefresh.setText ("New Element");
	jButtonRefresh.addActionListener(ae->newFilter());
	jButtonDelete.setText ("Delete");
	jButtonDelete.addActionListener(e->deleteFilter());
	jPanelParamHeader.setLayout (gridBagLayout1);
	jLabelElement.setText ("Structuring element:");
	JMVUtils.setNumberModel (jPVSpinLineWidth, 1, 1, 50, 1);
	jPVSpinLineWidth.addChangeListener (imageFactoryView.getOperatorChangeListener());
	jLabelIter.setText ("Iteration : ");


	jPanelPramFoot.add (jButtonDelete);
	jPanelPramFoot.add (jButtonRefresh);
	// Row 1 holds the Iteration label (column 0) and the spinner (column 1, spanning 2); row 2
	// holds the element label (columns 0-1) and the combo box (column 2).
	jPanelParamHeader.add (jPVSpinLineWidth,
			       new GridBagConstraints (1, 1, 2, 1, 0, 0,
						       GridBagConstraints.WEST,
						       GridBagConstraints.NONE,
						       new Insets (0, 2,
								   0, 0), 0, 0));
	jPanelParamHeader.add (jComboBoxElements,
			       new GridBagConstraints (2, 2, 1, 1, 1.0, 0,
						       GridBagConstraints.WEST,
						       GridBagConstraints.NONE,
						       new Insets (5, 2, 10,
								   5), 0, 0));
	jPanelParamHeader.add (jLabelIter,
			       new GridBagConstraints (0, 1, 1, 1, 0, 0,
						       GridBagConstraints.WEST,
						       GridBagConstraints.NONE,
						       new Insets (0, 0, 0,
								   0), 0, 0));
	jPanelParamHeader.add (jLabelElement,
			       new GridBagConstraints (0, 2, 2, 1, 0, 0,
						       GridBagConstraints.WEST,
						       GridBagConstraints.NONE,
						       new Insets (5, 0, 10,
								   0), 0, 0));

    }


    //******************************************
    //			OPERATOR IMPLEMENTATION							*
    //******************************************

    public String getHelpEntry()
    {
	return "tools/MorphologyOp.htm";
    }


    // -----------------------------------
    // Method :				process
    // Description:		Do process for an unary operation
    // -----------------------------------

    public PlanarImage	process (PlanarImage source1,PlanarImage source2)
    {
	int					iter = 1;
	boolean				enable = false;

	// NONE returns the input as is and adds no panels.
	MorphologyOpEnum operator = (MorphologyOpEnum) getJComboBoxOpList().getSelectedItem();
	if (operator.equals(MorphologyOpEnum.NONE))
	    return source1;
	KernelData kernel = (KernelData)jComboBoxElements.getSelectedItem();
	// A new preview view is built from the selected kernel on each call and stored in element.
	element = new StructElementView(kernel);

	// Show the structuring element and its parameters
	imageFactoryView.getJPanelParam().add(jPanelParamHeader, BorderLayout.NORTH);
	imageFactoryView.getJPanelParam().add(hstrut1, BorderLayout.WEST);
	imageFactoryView.getJPanelParam().add(element, BorderLayout.CENTER);
	imageFactoryView.getJPanelParam().add(jPanelPramFoot, BorderLayout.SOUTH);

	// The iteration count applies only to erode, dilate, open and close
	if (operator.equals(MorphologyOpEnum.ERODE) ||
	    operator.equals(MorphologyOpEnum.DILATE) ||
	    operator.equals(MorphologyOpEnum.OPEN) ||
	    operator.equals(MorphologyOpEnum.CLOSE))
	{
	    // For the other operators iter stays 1, and morphologyOp ignores it for gradients and
	    // top-hats.
	    iter = (Integer) jPVSpinLineWidth.getValue();
	    enable = true;
	}


	// Update options components.
	jLabelIter.setVisible(enable);
	// The spinner and its label are hidden when the count does not apply.
	jPVSpinLineWidth.setVisible(enable);

	return (morphologyOp (operator, source1, kernel.getKernelJAI(),
			      iter, imageFactoryView.getArea()));
    }



    /**
     * All steps share pb, whose source slot 0 is replaced as results are chained, and whose only
     * parameter is the kernel. For OPEN with iteration 2 the result is
     * dilate(dilate(erode(erode(source1)))).
     */
    public static PlanarImage morphologyOp(MorphologyOpEnum operator, PlanarImage source1,KernelJAI kernel, int  iteration, Zone area)
    {
	ParameterBlock pb = new ParameterBlock ();
	pb.addSource (source1);
	pb.add (kernel);
	PlanarImage dst;
	if (operator.equals(MorphologyOpEnum.OPEN))
	{
	    // After basicOp, slot 0 holds the input of its last step rather than its result, so the
	    // erosion result must be set explicitly before dilating.
	    pb.setSource(basicOp(MorphologyOpEnum.ERODE.getOperation(),pb,iteration),0);
	    dst = basicOp(MorphologyOpEnum.DILATE.getOperation(),pb,iteration);
	} else if (operator.equals(MorphologyOpEnum.CLOSE))
	{
	    pb.setSource(basicOp(MorphologyOpEnum.DILATE.getOperation(),pb,iteration),0);
	    dst = basicOp(MorphologyOpEnum.ERODE.getOperation(),pb,iteration);
	}
	else if (operator.equals(MorphologyOpEnum.INTGRAD))
	{
	    // Internal gradient is source1 minus one erosion, as Subtract takes the first source minus
	    // the second.
	    ParameterBlock pb2 = new ParameterBlock ();
	    pb2.addSource (source1);
	    pb2.addSource(JAI.create (MorphologyOpEnum.ERODE.getOperation(),pb, null));
	    dst=JAI.create("Subtract", pb2,null);
	}
	else if (operator.equals(MorphologyOpEnum.EXTGRAD))
	{
	    // External gradient is one dilation minus source1.
	    ParameterBlock pb2 = new ParameterBlock ();
	    pb2.addSource(JAI.create (MorphologyOpEnum.DILATE.getOperation(),pb, null));
	    pb2.addSource (source1);
	    dst =JAI.create("Subtract", pb2,null);
	}
	else if (operator.equals(MorphologyOpEnum.BLACKTOP))
	{
	    ParameterBlock pb2 = new ParameterBlock ();
	    // Dilating and then eroding that result gives a closing, and the top-hat is closing minus
	    // source1.
	    pb.setSource(JAI.create (MorphologyOpEnum.DILATE.getOperation(),pb, null),0);
	    pb2.addSource(JAI.create (MorphologyOpEnum.ERODE.getOperation(),pb, null));
	    pb2.addSource(source1);
	    dst= JAI.create("Subtract", pb2,null);
	}
	else if (operator.equals(MorphologyOpEnum.WHITETOP))
	{
	    ParameterBlock pb2 = new ParameterBlock ();
	    // Eroding and then dilating that result gives an opening, and the top-hat is source1 minus
	    // the opening.
	    pb.setSource(JAI.create (MorphologyOpEnum.ERODE.getOperation(),pb, null),0);
	    pb2.addSource(source1);
	    pb2.addSource(JAI.create (MorphologyOpEnum.DILATE.getOperation(),pb, null));
	    dst = JAI.create("Subtract", pb2,null);
	}
	else  dst = basicOp(operator.getOperation(),pb,iteration);
	return (Zone.applyZoneToImage(area, dst));
    }

    // -----------------------------------
    // Method :				basicOp
    // Description:		Do the basic morphology operations for an unary operation.
    // -----------------------------------
    private static PlanarImage basicOp (String opName, ParameterBlock pb,int iteration)
    {
	// Each pass feeds the previous result back into slot 0, so iteration 3 gives
	// op(op(op(source))), and iteration 0 returns the source unchanged.
	PlanarImage source = (PlanarImage) pb.getRenderedSource (0);
	// Compute iterations
	for (int i=0;i<iteration;i++)
	{
	    pb.setSource(source,0);
	    source = JAI.create(opName,pb,null);
	}
	return source;
    }

    //********************************************************************
    /**
     * New user filter dialog
     */
    private void newFilter()
    {
	// The dialog is given this operator and the element combo box.
	CustomFilterDialog dlg = new CustomFilterDialog (this, jComboBoxElements);

	// place the window at the button
	WinUtil.adjustLocationToFitScreen (dlg, jButtonRefresh.getLocationOnScreen());
	dlg.setVisible(true);
    }

    //********************************************************************
    /**
     * delete a user filter dialog
     */

    public void deleteFilter()
    {

	    // Only an item found in the saved custom filters list can be deleted, so a predefined
	    // kernel leads to no action.
	    Object object = jComboBoxElements.getSelectedItem();
	    List<KernelData> list = IniProps.getCustomFiltersList();
	    if(list.contains(object))
	    {
		KernelData kernel = (KernelData) object;
		int response = JOptionPane.showConfirmDialog(jButtonDelete,"Do you really want to delete " +
			kernel.getName() + " ?",
			"Delete Filter",
			JOptionPane.YES_NO_OPTION,
			JOptionPane.WARNING_MESSAGE);
		if (response == JOptionPane.YES_OPTION)
		{
		    // The kernel is removed from the combo box and from the list, and the shortened list
		    // is then saved.
		    jComboBoxElements.removeItem(kernel);
		    list.remove(kernel);
		    IniProps.saveCustomFiltersList (list);
		}
	    }

    }
}
