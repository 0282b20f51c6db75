package org.elrito.tools;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

/**
 * fr: Permet d'afficher une boite de dialogue avec table
 * 
 * <br>
 * en: Allows the display of a dialog box with array
 */
public class DisplayPropDialog extends JDialog {
	/** fr: Panneau 1 */
	private JPanel jPanel1 = new JPanel();
	/** fr: Le bouton de fermeture */
	private JButton jButton1 = new JButton();
	/** fr: La disposition de la boite à la grille */
	private GridBagLayout gridBagLayout1 = new GridBagLayout();
	/** fr: La table */
	private JTable jtable;
	/** fr: Le barreau de défilement */
	private JScrollPane jScrollPane1 = new JScrollPane();
	/** fr: Le panneau 2 */
	private JPanel jPanel2 = new JPanel();
	/** fr: La disposition d'emplacement de la bordure */
	private BorderLayout borderLayout1 = new BorderLayout();

	/**
	 * fr: Afficher les attributs de table
	 *  
	 * <br>
	 * en: Displays the array attributes
	 * 
	 * @param frame1
	 *            le frame de la boite de dialogue
	 * 
	 * @param title1
	 *            le titre de la boite de dialogue
	 * 
	 * @param modal1
	 *            true si la boite est modale
	 * 
	 * @param data
	 *            la matrice
	 * @param columnNames
	 *            le nom des colonnes
	 */
	public DisplayPropDialog(Frame frame1, String title1, boolean modal1,
			String data[][], String columnNames[]) {
		// The dialog is built on its owner frame; with modal1 true, setVisible blocks until the
		// dialog closes.
		super(frame1, title1, modal1);

		// The table must exist before jbInit, which sizes it and places it in the scroll pane.
		jtable = new JTable(new SimpleTableModel(columnNames, data));

		jtable.getColumnModel().setColumnMargin(5);
		JMVUtils.formatTableHeaders(jtable, 2);

		jbInit();
		// pack runs after jbInit so the size comes from the preferred sizes of the added
		// components.
		pack();
	}

	/**
	 * fr: Initialise les composants
	 * 
	 * <br>
	 * en: Initialised the components
	 */
	private void jbInit() {
		jButton1.setText("Close");
		// Close disposes the dialog, releasing its window resources rather than only hiding it.
		jButton1.addActionListener((e) -> dispose());

		jPanel1.setLayout(gridBagLayout1);
		jScrollPane1.setPreferredSize(new Dimension(250, 200));
		jtable.setPreferredScrollableViewportSize(new Dimension(500, 70));
		// Column dragging is disabled so columns stay in the order of columnNames.
		jtable.getTableHeader().setReorderingAllowed(false);

		jPanel2.setLayout(borderLayout1);
		jPanel2.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		jScrollPane1.setViewportView(jtable);
		jPanel2.add(jScrollPane1, BorderLayout.CENTER);
		jPanel2.add(jPanel1, BorderLayout.SOUTH);
		// A weightx of 1.0 with EAST anchor keeps the button at the right edge as the dialog
		// widens; insets leave 15 px on the right.
		jPanel1.add(jButton1, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0,
				GridBagConstraints.EAST, GridBagConstraints.NONE,
				new Insets(10, 0, 5, 15), 0, 0));
		getContentPane().add(jPanel2, BorderLayout.CENTER);
	}
}
