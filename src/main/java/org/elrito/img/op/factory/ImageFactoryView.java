package org.elrito.img.op.factory;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.media.jai.PlanarImage;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeListener;

import org.elrito.ImageFrame;
import org.elrito.JMVisionWin;
import org.elrito.Killer;
import org.elrito.img.data.ImageData;
import org.elrito.img.op.plugins.PluginsOp;
import org.elrito.img.seg.ArtificialBackgroundProcessDialog;
import org.elrito.img.seg.ChannelProcessDialog;
import org.elrito.img.seg.data.Zone;
import org.elrito.tools.FontTools;
import org.elrito.tools.JMVUtils;
import org.elrito.ui.GuiExecutor;

/**
 * The Image Factory tool panel: processes the project's images into new images. An operator family
 * (ImageFactoryOp) and one of its operations are chosen, with one or two source images and an area
 * the result is restricted to; the result is shown in the project window as the current operation
 * and "Add Image" adds it to the project as a virtual image. Operations that need more than a few
 * parameters run in a dialog of their own (ImageFactoryDialogOp), one at a time.
 */
public class ImageFactoryView extends JPanel implements Killer {

	private static final long serialVersionUID = -6517640263114367104L;

	private final ImageFrame imageFrame;

	/** The operator families, in the order of the operator combo box. */
	private final ImageFactoryOp[] operators;

	private final JComboBox<ImageFactoryOp> jComboBoxOperators;
	/** The operation list of the selected family (ImageFactoryOp.getJComboBoxOpList()). */
	private JComboBox currentOpList;
	private final JComboBox<ImageData> jComboBoxSource1;
	private final JComboBox<ImageData> jComboBoxSource2;
	private final JComboBox<Zone> jComboBoxArea;

	private JPanel jPanelHead = new JPanel();
	private JLabel jLabelOperator = new JLabel("Operator :");
	private JPanel jPanelOpList = new JPanel();
	private JLabel jLabelSource1 = new JLabel("Source 1 :");
	private JLabel jLabelSource2 = new JLabel("Source 2 :");
	private JLabel jLabelArea = new JLabel("Area :");
	/** The parameters of the operation; the operators refill it on every process(). */
	private JPanel jPanelParam = new JPanel();
	private JPanel jPanelParamBorder = new JPanel();
	/** The default control panel: recomputes the operation (after drawing markers...). */
	private JPanel jPanelPramFoot = new JPanel();
	private JButton jButtonRefresh = new JButton();
	private JPanel jPanelFoot = new JPanel();
	private JButton jButtonAdd = new JButton();
	private Component jButtonHelp;

	/** The dialog of the operation running in one, or null. */
	private JDialog currentDialog = null;

	/** The result of the last operation, the image "Add Image" adds. */
	private PlanarImage curImgOp = null;

	/** Recomputes the selected operation when a parameter of it is chosen. */
	private final ItemListener operatorItemListener = e -> {
		// A change of selection fires DESELECTED and then SELECTED; reacting to SELECTED alone
		// computes once.
		if (e.getStateChange() == ItemEvent.SELECTED) {
			computeSelectedOperator();
		}
	};

	/** Recomputes the selected operation when a slider is released or a spinner changes. */
	private final ChangeListener operatorChangeListener = e -> {
		// A slider computes only once released, not for each step of a drag; any other source
		// always computes.
		if (!(e.getSource() instanceof JSlider) || !((JSlider) e.getSource()).getValueIsAdjusting()) {
			computeSelectedOperator();
		}
	};

	/** Recomputes the selected operation when a button or check box of it is used. */
	private final ActionListener operatorActionListener = e -> computeSelectedOperator();

	/** Another operation of the family: the dialog of the previous one is closed. */
	private final ItemListener opListListener = e -> {
		if (e.getStateChange() == ItemEvent.SELECTED) {
			// Closing first clears the current dialog, so ProcessDialogsOp opens the one the new
			// operation needs. Choosing "None" just closes it.
			killCurrentDialogWin();
			computeSelectedOperator();
		}
	};

	/** Another family: its operation list replaces the previous one. */
	private final ItemListener familyListener = e -> {
		if (e.getStateChange() == ItemEvent.SELECTED) {
			killCurrentDialogWin();
			// The family's list and its source combo boxes must be in place before its process()
			// runs.
			showSelectedFamily();
			computeSelectedOperator();
		}
	};

	public ImageFactoryView(ImageFrame imageFrame) {
		this.imageFrame = imageFrame;
		// The source and area combo boxes are shared with the other tools: taking them removes
		// the listeners of the previous user.
		jComboBoxSource1 = imageFrame.getImageManager().getJComboImagesForVolatileTool();
		jComboBoxSource2 = imageFrame.getImageManager().getJComboImages2ForVolatileTool();
		jComboBoxArea = imageFrame.getJComboBoxAreaForVolatileTool();
		// With nothing selected, process() would get no source image; the first entry is taken if
		// there is one.
		if (jComboBoxSource1.getSelectedIndex() < 0 && jComboBoxSource1.getItemCount() > 0) {
			jComboBoxSource1.setSelectedIndex(0);
		}
		if (jComboBoxSource2.getSelectedIndex() < 0 && jComboBoxSource2.getItemCount() > 0) {
			jComboBoxSource2.setSelectedIndex(0);
		}
		if (jComboBoxArea.getSelectedIndex() < 0 && jComboBoxArea.getItemCount() > 0) {
			jComboBoxArea.setSelectedIndex(0);
		}

		// Nothing else creates the operators. Their constructors take the listeners above.
		operators = new ImageFactoryOp[] { new ArithmeticOp(this), new BinaryOp(this), new ConvolveOp(this),
				new GradientOp(this), new LogicalOp(this), new MorphologyOp(this), new NonLinearFilterOp(this),
				new PseudoColorOp(this), new RasterizeDrawingsOp(this), new SegmentationOp(this),
				new ProcessDialogsOp(this), new PluginsOp(this) };
		for (ImageFactoryOp op : operators) {
			// Every family's list gets the listener, although only the shown one can be changed by
			// the user.
			op.getJComboBoxOpList().addItemListener(opListListener);
		}
		// The combo box selects the first family; showSelectedFamily relies on there being a
		// selection. familyListener is added later, in jbInit, so this fires nothing.
		jComboBoxOperators = new JComboBox<>(operators);
		// All families are shown without scrolling.
		jComboBoxOperators.setMaximumRowCount(operators.length);
		jbInit();
		// Nothing is computed here: the first result comes with the first selection or Refresh.
		showSelectedFamily();
	}

	private void jbInit() {
		setLayout(new BorderLayout());
		jPanelHead.setLayout(new GridBagLayout());
		JMVUtils.setPreferredWidth(jComboBoxOperators, 185);
		jComboBoxOperators.addItemListener(familyListener);
		jPanelOpList.setLayout(new BorderLayout());
		jComboBoxSource1.addItemListener(operatorItemListener);
		jComboBoxSource2.addItemListener(operatorItemListener);
		jComboBoxArea.addItemListener(operatorItemListener);
		jLabelOperator.setFont(FontTools.getSmallFont());
		jLabelSource1.setFont(FontTools.getSmallFont());
		jLabelSource2.setFont(FontTools.getSmallFont());
		jLabelArea.setFont(FontTools.getSmallFont());

		addHeadRow(0, jLabelOperator, jComboBoxOperators);
		jPanelHead.add(jPanelOpList, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(5, 2, 0, 5), 0, 0));
		addHeadRow(2, jLabelSource1, jComboBoxSource1);
		addHeadRow(3, jLabelSource2, jComboBoxSource2);
		addHeadRow(4, jLabelArea, jComboBoxArea);

		jPanelParam.setLayout(new BorderLayout());
		jPanelParamBorder.setLayout(new BorderLayout());
		jPanelParamBorder.setBorder(new TitledBorder("Parameters"));
		jPanelParamBorder.add(jPanelParam, BorderLayout.NORTH);

		jButtonRefresh.setText("Refresh");
		jButtonRefresh.setToolTipText("Compute the operation again");
		jButtonRefresh.addActionListener(operatorActionListener);
		jPanelPramFoot.setLayout(new FlowLayout(FlowLayout.RIGHT, 15, 7));
		jPanelPramFoot.add(jButtonRefresh);

		jButtonAdd.setText("Add Image");
		jButtonAdd.setToolTipText("Add the processed image to the project");
		// The lambda reads curImgOp at click time, so it adds the latest result.
		jButtonAdd.addActionListener(e -> addCurrentImage(curImgOp, jButtonAdd, getResultName()));
		jPanelFoot.setLayout(new FlowLayout(FlowLayout.RIGHT, 10, 7));
		jPanelFoot.add(jButtonAdd);

		JPanel jPanelCenter = new JPanel(new BorderLayout());
		jPanelCenter.add(jPanelParamBorder, BorderLayout.NORTH);
		jPanelCenter.add(jPanelFoot, BorderLayout.CENTER);
		add(jPanelHead, BorderLayout.NORTH);
		add(jPanelCenter, BorderLayout.CENTER);
	}

	private void addHeadRow(int row, JLabel label, JComboBox combo) {
		jPanelHead.add(label, new GridBagConstraints(0, row, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(row == 0 ? 10 : 5, 10, 0, 0), 0, 0));
		jPanelHead.add(combo, new GridBagConstraints(1, row, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(row == 0 ? 10 : 5, 2, 0, 5), 0, 0));
	}

	/**
	 * Shows the operation list and the help of the selected family. Getting the list also shows the
	 * source combo boxes the family uses.
	 */
	private void showSelectedFamily() {
		ImageFactoryOp op = (ImageFactoryOp) jComboBoxOperators.getSelectedItem();
		jPanelOpList.removeAll();
		jPanelParam.removeAll();
		currentOpList = op.getJComboBoxOpList();
		JMVUtils.setPreferredWidth(currentOpList, 185);
		jPanelOpList.add(currentOpList, BorderLayout.CENTER);
		if (jButtonHelp != null) {
			jPanelFoot.remove(jButtonHelp);
		}
		jButtonHelp = JMVUtils.createHelpButton(op.getHelpEntry(), true, this);
		// Index 0 puts the help button before "Add Image".
		jPanelFoot.add(jButtonHelp, 0);
		revalidate();
		repaint();
	}

	// ----- Killer -----

	/**
	 * Also takes this panel's listeners off the shared source and area combo boxes, so that the
	 * panel no longer computes once another tool is shown.
	 */
	@Override
	public boolean kill() {
		// Only kill takes the listeners off; closeAdditionalWindow just closes the dialog, so the
		// panel keeps computing.
		jComboBoxSource1.removeItemListener(operatorItemListener);
		jComboBoxSource2.removeItemListener(operatorItemListener);
		jComboBoxArea.removeItemListener(operatorItemListener);
		return closeAdditionalWindow();
	}

	@Override
	public boolean closeAdditionalWindow() {
		killCurrentDialogWin();
		return true;
	}

	// ----- Computing -----

	/**
	 * Processes the selected sources with the selected operation and shows the result. An
	 * operation that runs in a thread or in a dialog gives null here and hands its result over with
	 * setCurImgOp.
	 */
	public void computeSelectedOperator() {
		ImageFactoryOp op = (ImageFactoryOp) jComboBoxOperators.getSelectedItem();
		if (op == null) {
			return;
		}
		jPanelParam.removeAll();
		// Cleared first, so after a failure, or while a thread or dialog is still working, "Add
		// Image" finds nothing to add.
		curImgOp = null;
		try {
			// A source combo box with no selection gives a null image. process() also fills
			// jPanelParam again.
			PlanarImage result = op.process(getSelectedImage(jComboBoxSource1), getSelectedImage(jComboBoxSource2));
			if (result != null) {
				setCurImgOp(imageFrame.getImageCanvas().displayProcessedImage(result, null, null));
			}
		} catch (Exception e) {
			e.printStackTrace();
			JMVisionWin.setImgProcessErrorMessage(op + " :");
		}
		// The components added by process() need a new layout to show.
		jPanelParam.revalidate();
		jPanelParam.repaint();
	}

	private static PlanarImage getSelectedImage(JComboBox<ImageData> combo) {
		ImageData data = (ImageData) combo.getSelectedItem();
		return data == null ? null : data.getImage();
	}

	/**
	 * Takes the result of an operation (made in a thread or a dialog) as the current operation of
	 * the project: "Add Image" adds it.
	 */
	public void setCurImgOp(PlanarImage img) {
		curImgOp = img;
		if (img != null) {
			// Called from an operation's thread as well, so the combo box update goes through
			// GuiExecutor.
			GuiExecutor.instance().execute(() -> imageFrame.getImageManager().setCurrentImageSelectComboPos(img));
		}
	}

	/**
	 * Locks (false) or unlocks the controls while an operation runs in a thread.
	 */
	public void enableAnotherOperation(boolean b) {
		GuiExecutor.instance().execute(() -> {
			jComboBoxOperators.setEnabled(b);
			currentOpList.setEnabled(b);
			jComboBoxSource1.setEnabled(b);
			jComboBoxSource2.setEnabled(b);
			jComboBoxArea.setEnabled(b);
			jButtonRefresh.setEnabled(b);
			jButtonAdd.setEnabled(b);
		});
	}

	/**
	 * Resets the operation of the selected family to its first entry ("None"), which shows the
	 * source again.
	 */
	public void resetOperator() {
		// A family with an empty list has nothing to reset.
		if (currentOpList.getItemCount() > 0) {
			currentOpList.setSelectedIndex(0);
		}
	}

	/**
	 * Adds the image to the project as a virtual image, under a name the user confirms (the label
	 * is proposed).
	 *
	 * @param img the image to add; null: nothing has been computed
	 * @param src the button used, the dialogs are placed over it
	 * @param label the proposed name
	 */
	public void addCurrentImage(PlanarImage img, JButton src, String label) {
		if (img == null) {
			JOptionPane.showMessageDialog(src, "There is no processed image to add.", "Add Image",
					JOptionPane.ERROR_MESSAGE);
			return;
		}
		// The proposed name is the initial text; Cancel gives null.
		Object name = JOptionPane.showInputDialog(src, "Name of the new image :", "Add Image",
				JOptionPane.QUESTION_MESSAGE, null, null, label);
		// Cancel adds nothing; an empty name is named "image" by the image manager.
		if (name != null) {
			imageFrame.getImageManager().addVirtualImage(img, name.toString().trim());
		}
	}

	/** "Operation [source 1]", the name proposed for the result. */
	private String getResultName() {
		String name = String.valueOf(currentOpList.getSelectedItem());
		ImageData source = (ImageData) jComboBoxSource1.getSelectedItem();
		// The source's name is added only when the family shows Source 1.
		if (jComboBoxSource1.isVisible() && source != null) {
			name += " [" + source.getShortName() + "]";
		}
		return name;
	}

	// ----- Dialogs -----

	/**
	 * Shows the dialog of an operation, closing the previous one. A modal dialog returns once
	 * closed.
	 */
	public void openDialog(JDialog dialog) {
		killCurrentDialogWin();
		// Set before the dialog is shown: a modal dialog blocks in showCenterScreen, and process()
		// checks currentDialog meanwhile.
		currentDialog = dialog;
		JMVUtils.showCenterScreen(dialog);
	}

	public JDialog getCurrentDialog() {
		return currentDialog;
	}

	public void killCurrentDialogWin() {
		if (currentDialog != null) {
			JDialog dialog = currentDialog;
			// Cleared before dispose, so a call made while the dialog closes finds no dialog and
			// does not dispose it again.
			currentDialog = null;
			dialog.dispose();
		}
	}

	// ----- Components and values for the operators -----

	public ImageFrame getImageFrame() {
		return imageFrame;
	}

	/**
	 * The area chosen to restrict the result to; the first entry is the whole image (its bounds
	 * are empty).
	 */
	public Zone getArea() {
		return (Zone) jComboBoxArea.getSelectedItem();
	}

	/**
	 * The area chosen, the first entry (the whole image) being given the bounds of the image.
	 */
	public Zone getRealAreaForWholeImg() {
		Zone z = (Zone) jComboBoxArea.getSelectedItem();
		if (jComboBoxArea.getSelectedIndex() < 1) {
			// The bounds are written into the combo box's own entry, so getArea returns it with
			// them afterwards.
			z.setBounds(imageFrame.getMainImgBound());
		}
		return z;
	}

	public JPanel getJPanelParam() {
		return jPanelParam;
	}

	public JPanel getJPanelPramFoot() {
		return jPanelPramFoot;
	}

	public ItemListener getOperatorItemListener() {
		return operatorItemListener;
	}

	public ChangeListener getOperatorChangeListener() {
		return operatorChangeListener;
	}

	public ActionListener getOperatorActionListener() {
		return operatorActionListener;
	}

	public void setSource1ImgDisplay(boolean b) {
		jLabelSource1.setVisible(b);
		jComboBoxSource1.setVisible(b);
	}

	public void setSource2ImgDisplay(boolean b) {
		jLabelSource2.setVisible(b);
		jComboBoxSource2.setVisible(b);
	}

	/**
	 * The operations that run in a dialog of their own and take their sources there: a colour image
	 * made of channels of several images, and an artificial background fitted to points.
	 */
	private static class ProcessDialogsOp extends ImageFactoryOp {

		private static final String[] LABELS = { "None", "Channel Process", "Artificial Background" };

		ProcessDialogsOp(ImageFactoryView factoryView) {
			super("Channels and Background", LABELS, 0, factoryView);
		}

		@Override
		public PlanarImage process(PlanarImage source1, PlanarImage source2) {
			// Index 0 is "None" and shows the source. Each of the others opens its dialog.
			switch (getJComboBoxOpList().getSelectedIndex()) {
			case 1:
				// Refresh or a new source calls process() again; an open dialog of this operation
				// is kept, not opened twice.
				if (!(imageFactoryView.getCurrentDialog() instanceof ChannelProcessDialog)) {
					imageFactoryView.openDialog(new ChannelProcessDialog(imageFactoryView));
				}
				// The dialog hands its result over with setCurImgOp.
				return null;
			case 2:
				if (!(imageFactoryView.getCurrentDialog() instanceof ArtificialBackgroundProcessDialog)) {
					imageFactoryView.openDialog(new ArtificialBackgroundProcessDialog(imageFactoryView));
				}
				return null;
			default:
				return source1;
			}
		}

		@Override
		public String getHelpEntry() {
			return "tools/channelProcess.htm";
		}
	}
}
