/*
 * A dialog page with two radio buttons in one group lets the user pick between converting every 2D
 * drawing or only the selected ones, and isAllDrawings reports that choice; "All 2D drawings" is
 * selected when the page is built.
 */
package org.elrito.img.seg;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JRadioButton;

import org.elrito.tools.FontTools;

public class DrawingsSelectionView extends AbstractItemDialogPage {
	public static final String pageName="Drawings Selection";
	
	private ButtonGroup group = new ButtonGroup();
	private Component component1;
	private GridBagLayout gridBagLayout1 = new GridBagLayout();
	
	private JRadioButton jRadioButtonOnlySelect=new JRadioButton();
	private JRadioButton jRadioButtonAll=new JRadioButton();

	public DrawingsSelectionView() {
		setTitle(pageName);
		// Setup errors are printed and swallowed, so a page is still returned even if the layout
		// failed.
		try {
			jbInit();
			initialize();
		} catch(Exception e) {
			e.printStackTrace();
		}
	}


	private void jbInit() throws Exception {
		this.setLayout(gridBagLayout1);
		setOpaque(false);
		component1 = Box.createHorizontalStrut(8);
		jRadioButtonOnlySelect.setOpaque(false);
		jRadioButtonAll.setOpaque(false);
		group.add(jRadioButtonOnlySelect);
		group.add(jRadioButtonAll);
		jRadioButtonOnlySelect.setFont(FontTools.getSmallFont());
		jRadioButtonOnlySelect.setText("Only selected 2D drawings");
		jRadioButtonAll.setFont(FontTools.getSmallFont());
		// All drawings is the default, so a fresh dialog converts everything unless the user
		// changes it.
		jRadioButtonAll.setSelected(true);
		jRadioButtonAll.setText("All 2D drawings");
		// The "All" button sits in grid row 0 above "Only selected" in row 1; the strut in row 2,
		// column 1 has weights of 1 and takes the spare space, keeping both buttons at the top
		// left.
		this.add(jRadioButtonOnlySelect, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
				,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 5), 0, 0));
		this.add(jRadioButtonAll, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
				,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 5, 0, 0), 0, 0));
		this.add(component1, new GridBagConstraints(1, 2, 1, 1, 1.0, 1.0
				,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
	}

	/**
	 * Default method à surcharcher pour initialisation dans les classe derivées
	 * après construction de l'iherface graphique
	 *
	 */
	protected void initialize(){}
	
	/**
	 * Surcharge si besoin
	 */
	public void resetoDefaultValues(){}
	
	/**
	 * Surcharge si besoin
	 */
	public void closeAdditionalWindow(){}

	/**
	 * Both buttons share one group, so false here means only the selected drawings are to be
	 * converted.
	 */
	public boolean isAllDrawings() {
		return jRadioButtonAll.isSelected();
	}

}
