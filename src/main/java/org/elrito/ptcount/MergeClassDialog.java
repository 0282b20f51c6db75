/*
 * Modal dialog that merges the classes selected in an AbstractClassEditor into one other class
 * chosen from a combo box. The constructor first reads the editor's class list and selection,
 * filling the combo with each unselected class and a label with the selected names, then lays out
 * the widgets. OK, or Yes when the close box is used, hands the chosen class to the editor's
 * mergeSelectedComponents and disposes the dialog; Cancel or No only disposes it.
 */
package org.elrito.ptcount;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.elrito.JMVisionWin;
import org.elrito.classif.AbstractClassEditor;
import org.elrito.classif.data.ClassData;
import org.elrito.tools.FontTools;
import org.elrito.tools.InitializeCombobox;

/**
 * @see PointClassEditor
 * @see AbstractClassEditor
 */
public class MergeClassDialog extends JDialog {
	/**
	 * Source of the class list and selection, and receiver of the merge; set once in the
	 * constructor.
	 */
	private AbstractClassEditor componentsEditor;
	private JPanel panel1 = new JPanel();
	private BorderLayout borderLayout1 = new BorderLayout();
	private JPanel jPanel1 = new JPanel();
	private JButton jButtonOk = new JButton();
	private JButton jButtonCancel = new JButton();
	private GridBagLayout gridBagLayout1 = new GridBagLayout();
	private JComboBox jComboBoxComponents = new JComboBox();
	private JPanel jPanelChange = new JPanel();
	private GridBagLayout gridBagLayout2 = new GridBagLayout();
	private JLabel jLabelchange = new JLabel();
	private JLabel jLabelSelCompo = new JLabel();
	/**
	 * Shows the comma-separated names of the selected classes; its preferred width is fixed at 180
	 * pixels, so the full text is also set as its tooltip.
	 */
	private JLabel jPVStaticText1 = new JLabel();

	/**
	 * @pre componentsEditor != null
	 * @post La boite de dialogue a &eacute;t&eacute; cr&eacute;&eacute;e
	 */
	public MergeClassDialog(AbstractClassEditor componentsEditor) {
		// Modal, so the caller's setVisible blocks until the dialog is disposed.
		super(JMVisionWin.getInstance(), "Class Merging", true);
		this.componentsEditor = componentsEditor;
		try {
			// The lists are filled before jbInit so that pack sizes the combo and label to their
			// content; an exception is only printed, leaving a partly built dialog.
			initializeList();
			iniSelectedComponent();
			jbInit();
			pack();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void jbInit() throws Exception {
		// The close box also goes through processWindowEvent, which asks about saving before this
		// default dispose happens.
		this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		
		this.panel1.setLayout(borderLayout1);
		this.jButtonOk.setText("OK");
		this.jButtonOk.addActionListener(e->applyOk());
		this.jButtonCancel.setText("Cancel");
		this.jButtonCancel.addActionListener(e->jButtonCancel_actionPerformed(e));
		this.jPanel1.setLayout(gridBagLayout1);
		this.jPanelChange.setLayout(gridBagLayout2);
		this.jLabelchange.setFont(FontTools.getNormalBold());
		this.jLabelchange.setText("Merge into:");
		this.jPanelChange.setOpaque(true);
		this.jLabelSelCompo.setFont(FontTools.getNormalBold());
		this.jLabelSelCompo.setText("Selected classes:");
		jPVStaticText1.setPreferredSize(new Dimension(180, 16));
		getContentPane().add(panel1);
		panel1.add(jPanel1, BorderLayout.SOUTH);
		jPanel1.add(jButtonOk,		new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0
				, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(30, 25, 15, 15), 0, 0));
		jPanel1.add(jButtonCancel, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0
				, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(30, 15, 15, 25), 0, 0));
		panel1.add(jPanelChange, BorderLayout.CENTER);
		jPanelChange.add(jLabelchange, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
				,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(10, 0, 0, 0), 0, 0));
		jPanelChange.add(jLabelSelCompo, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
				,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(25, 15, 0, 0), 0, 0));
		jPanelChange.add(jPVStaticText1, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
				,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(25, 2, 0, 15), 0, 0));
		jPanelChange.add(jComboBoxComponents, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0
				,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 2, 0, 15), 0, -2));
	}

	/**
	 * @post Les changements ont &eacute;t&eacute; appliqu&eacute;s et
	 *       la bo&icirc;te de dialogue s'est ferm&eacute;e.
	 */
	protected void applyOk() {
		// With an empty combo the selected item is null, and null is passed to the editor as the
		// merge target.
		componentsEditor.mergeSelectedComponents((ClassData)jComboBoxComponents.getSelectedItem());
		quitWithoutSaving();
	}

	/**
	 * @post La bo&icirc;te de dialogue s'est ferm&eacute;e
	 */
	private void jButtonCancel_actionPerformed(ActionEvent e) {
		quitWithoutSaving();
	}

	/**
	 * Si l'utilisateur ferme la fen&ecirc;tre par la petite croix, on lui demande
	 * s'il veut sauver les changements
	 */
	protected void processWindowEvent(WindowEvent e){
		if (e.getID() == WindowEvent.WINDOW_CLOSING) closeWin();
		// Runs after closeWin whatever the answer, so the dialog is disposed even when the
		// confirmation box is closed without a choice.
		super.processWindowEvent(e);
	}

	/**
	 * @pre La bo&icirc;te de dialogue est en cours d'utilisation
	 * @post L'utilisateur a d&eacute;cid&eacute; s'il voulait conserver
	 *       les changements faits et s'est r&eacute;v&eacute;l&eacute;
	 *       en cons&eacute;quence.<br>
	 *       La bo&icirc;te de dialogue s'est ferm&eacute;e quelque soit
	 *       le choix de l'utilisateur.<br>
	 */
	private void closeWin() {
		int response = JOptionPane.showConfirmDialog(this,"Do you want to save changes ?"
		 , "Save Changes", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
		// Yes merges into the class shown in the combo, exactly as OK does.
		if (response == JOptionPane.YES_OPTION) applyOk();
		else if(response == JOptionPane.NO_OPTION) quitWithoutSaving();
	}

	/**
	 * Ferme la bo&icirc;te de dialogue
	 *
	 * @pre la bo&icirc;te de dialogue existe
	 * @post la bo&icirc;te de dialogue s'est ferm&eacute;e
	 */
	public void quitWithoutSaving() {
		dispose();
	}

	protected void initializeList(){
		List lstComponentsData = componentsEditor.getComponentDataList();
		List lstSelectedComponentsData = componentsEditor.getSelectedComponentItem();
		if (lstComponentsData != null) {
			// Only a capacity hint: with 5 classes and 2 selected the list starts with room for 3.
			int nbComponent = lstComponentsData.size() - lstSelectedComponentsData.size();
			ArrayList lstActualComponentsData = new ArrayList(nbComponent);
			int k = 0;
			for (int i = 0; i < lstComponentsData.size(); i++) {
				Object objDataItem = lstComponentsData.get(i);
				// Uses the list's contains, so a selected class is excluded by equality and cannot
				// become its own merge target.
				if (! lstSelectedComponentsData.contains(objDataItem)) {
					lstActualComponentsData.add(objDataItem);
				}
			}
			// When the editor returns no class list this is skipped and the combo stays empty.
			InitializeCombobox.setList(jComboBoxComponents, lstActualComponentsData.toArray());
		}
	}

	protected void iniSelectedComponent(){
		List lstComponentsDataSel = componentsEditor.getSelectedComponentItem();
		String strNames = "";
		if (lstComponentsDataSel != null) {
			// Names before the last get a trailing separator: for A, B and C the loop adds "A, B,
			// " and C is appended after it.
			int last = lstComponentsDataSel.size() - 1;
			for (int i = 0; i < last; i++) {
				strNames += ((ClassData)lstComponentsDataSel.get(i)).getName() + ", ";
			}
			strNames += ((ClassData)lstComponentsDataSel.get(last)).getName();
		}
		this.jPVStaticText1.setText(strNames);
		this.jPVStaticText1.setToolTipText(jPVStaticText1.getText());
	}
}
