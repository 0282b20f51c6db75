/*
 * A dialog page with a single check box records whether objects should be filled to remove their
 * holes. Callers load a stored value with initialize, reset clears it, and isFillMode reads it
 * back.
 */
package org.elrito.img.seg;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.Box;
import javax.swing.JCheckBox;

import org.elrito.tools.FontTools;

public class FillholeView extends AbstractItemDialogPage {
	public static final String pageName="Fill object";
	
	private Component component1;
	private GridBagLayout gridBagLayout1 = new GridBagLayout();
	
	private JCheckBox jCheckBoxFill=new JCheckBox();

	public FillholeView() {
		setTitle(pageName);
		// Setup errors are printed and swallowed, so the page is still built.
		try {
			jbInit();
		} catch(Exception e) {
			e.printStackTrace();
		}
	}


	private void jbInit() throws Exception {
		this.setLayout(gridBagLayout1);
		setOpaque(false);
		component1 = Box.createHorizontalStrut(8);
		jCheckBoxFill.setText("Fill object (remove holes)");
		jCheckBoxFill.setFont(FontTools.getSmallFont());
		jCheckBoxFill.setOpaque(false);
		this.add(component1, new GridBagConstraints(1, 1, 1, 1, 1.0, 1.0
				,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		this.add(jCheckBoxFill, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
				,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(15, 10, 0, 0), 0, 0));
		
	}
	
	/**
	 * Unlike the other pages' no-argument initialize hook, this one takes the mode to show, so
	 * callers must pass in the stored fill setting.
	 */
	public void initialize(boolean fillMode) {
		jCheckBoxFill.setSelected(fillMode); 
	}
	
	/**
	 * Surcharge si besoin
	 */
	public void resetoDefaultValues() {
		// The default is unfilled, so holes are kept.
		jCheckBoxFill.setSelected(false); 
	}
	
	/**
	 * Surcharge si besoin
	 */
	public void closeAdditionalWindow(){}

	public boolean isFillMode() {
		return jCheckBoxFill.isSelected();
	}
}
