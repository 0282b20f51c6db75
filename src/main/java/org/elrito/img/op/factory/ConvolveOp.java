package org.elrito.img.op.factory;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.image.renderable.ParameterBlock;
import java.util.List;

import javax.media.jai.BorderExtender;
import javax.media.jai.JAI;
import javax.media.jai.KernelJAI;
import javax.media.jai.PlanarImage;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.elrito.config.IniProps;
import org.elrito.img.data.KernelData;
import org.elrito.img.seg.data.Zone;
import org.elrito.tools.JMVUtils;
import org.elrito.tools.StructElementView;
import org.elrito.tools.WinUtil;

/**
 * Convolution of an image with a preset filter (ConvolveFilters) or with one of the user's own
 * filters, made with CustomFilterDialog and saved with the settings.
 */
public class ConvolveOp extends ImageFactoryOp {

	private JPanel jPanelParamHeader = new JPanel();
	private JLabel jLabelFilter = new JLabel();
	/** The user's convolution filters (not the structuring elements). */
	private JComboBox<KernelData> jComboBoxFilters = new JComboBox<>();
	private JPanel jPanelPramFoot = new JPanel();
	private JButton jButtonNew = new JButton();
	private JButton jButtonDelete = new JButton();

	public ConvolveOp(ImageFactoryView factoryView) {
		super("Convolution", ConvolveFilters.values(), 1, factoryView);
		// Filled before jbInit attaches the operator listener, so filling does not compute.
		addCustomFilters(jComboBoxFilters, false);
		jbInit();
	}

	private void jbInit() {
		jPanelParamHeader.setLayout(new GridBagLayout());
		jLabelFilter.setText("Filter :");
		JMVUtils.setPreferredWidth(jComboBoxFilters, 130);
		jComboBoxFilters.addItemListener(imageFactoryView.getOperatorItemListener());
		jButtonNew.setText("New Filter");
		jButtonNew.addActionListener(e -> newFilter());
		jButtonDelete.setText("Delete");
		jButtonDelete.addActionListener(e -> deleteFilter());
		jPanelPramFoot.setLayout(new FlowLayout(FlowLayout.RIGHT, 15, 7));
		jPanelPramFoot.add(jButtonDelete);
		jPanelPramFoot.add(jButtonNew);
		jPanelParamHeader.add(jLabelFilter, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(5, 0, 10, 0), 0, 0));
		jPanelParamHeader.add(jComboBoxFilters, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 2, 10, 5), 0, 0));
	}

	@Override
	public String getHelpEntry() {
		return "tools/convolveOp.htm";
	}

	@Override
	public PlanarImage process(PlanarImage source1, PlanarImage source2) {
		ConvolveFilters operator = (ConvolveFilters) getJComboBoxOpList().getSelectedItem();
		if (operator.equals(ConvolveFilters.NONE)) {
			return source1;
		}
		KernelData kernel;
		if (operator.equals(ConvolveFilters.CUSTOM)) {
			// The user's filters are chosen, made and deleted here; with none yet, the source is
			// shown until one is made.
			imageFactoryView.getJPanelParam().add(jPanelParamHeader, BorderLayout.NORTH);
			imageFactoryView.getJPanelParam().add(jPanelPramFoot, BorderLayout.SOUTH);
			kernel = (KernelData) jComboBoxFilters.getSelectedItem();
			if (kernel == null) {
				return source1;
			}
		} else {
			kernel = operator.getKernelData();
		}
		// The view emptied jPanelParam before calling process, so the kernel's view is added again
		// on every call.
		imageFactoryView.getJPanelParam().add(Box.createHorizontalStrut(5), BorderLayout.WEST);
		imageFactoryView.getJPanelParam().add(new StructElementView(kernel), BorderLayout.CENTER);
		return filter(source1, kernel.getKernelJAI(), imageFactoryView.getArea());
	}

	/**
	 * Convolves the image with the kernel (a binary image is first turned into bytes), the pixels
	 * past the edges being copies of the edge pixels, then restricts the result to the area.
	 */
	public static PlanarImage filter(PlanarImage source1, KernelJAI kernel, Zone area) {
		ParameterBlock pb = new ParameterBlock();
		pb.addSource(BinaryOp.formatIfBinary(PlanarImage.wrapRenderedImage(source1)));
		pb.add(kernel);
		// Without a border extender, JAI shrinks the result by the kernel's margins; copying the
		// edge pixels keeps it the size of the source.
		RenderingHints hints = new RenderingHints(JAI.KEY_BORDER_EXTENDER,
				BorderExtender.createInstance(BorderExtender.BORDER_COPY));
		PlanarImage dst = JAI.create("convolve", pb, hints);
		return Zone.applyZoneToImage(area, dst);
	}

	/**
	 * Appends the user's kernels to the combo box: the structuring elements when morphological is
	 * true, the convolution filters otherwise.
	 */
	public static void addCustomFilters(JComboBox<KernelData> combo, boolean morphological) {
		// The saved list holds both kinds of kernel, so only the kind this combo box shows is
		// taken.
		for (KernelData kernel : IniProps.getCustomFiltersList()) {
			if (kernel.isMorphological() == morphological) {
				combo.addItem(kernel);
			}
		}
	}

	/**
	 * Row labels of a table's row header: "1" to rows.
	 */
	public static String[] createHeaderNumbers(int rows) {
		// Used for both the column and the row labels of the kernel grid: 3 gives {"1", "2", "3"},
		// 0 an empty array.
		String[] numbers = new String[rows];
		for (int i = 0; i < rows; i++) {
			numbers[i] = String.valueOf(i + 1);
		}
		return numbers;
	}

	private void newFilter() {
		// The dialog is modal, so setVisible returns only once it is closed; the dialog itself
		// adds the new filter to the combo box and saves it.
		CustomFilterDialog dlg = new CustomFilterDialog(this, jComboBoxFilters);
		WinUtil.adjustLocationToFitScreen(dlg, jButtonNew.getLocationOnScreen());
		dlg.setVisible(true);
	}

	/**
	 * Deletes the selected filter from the combo box and from the saved filters.
	 */
	private void deleteFilter() {
		KernelData kernel = (KernelData) jComboBoxFilters.getSelectedItem();
		List<KernelData> list = IniProps.getCustomFiltersList();
		// A filter is deleted only if it is in the saved list; with nothing selected nothing
		// happens.
		if (kernel != null && list.contains(kernel)) {
			int response = JOptionPane.showConfirmDialog(jButtonDelete, "Do you really want to delete "
					+ kernel.getName() + " ?", "Delete Filter", JOptionPane.YES_NO_OPTION,
					JOptionPane.WARNING_MESSAGE);
			if (response == JOptionPane.YES_OPTION) {
				// When other filters remain, removing the selected one makes the combo box select
				// another, and the operator listener recomputes with it.
				jComboBoxFilters.removeItem(kernel);
				list.remove(kernel);
				IniProps.saveCustomFiltersList(list);
			}
		}
	}
}
