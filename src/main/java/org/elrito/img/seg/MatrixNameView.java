/*
 * Provides a dialog page where the user types a name and picks a color for a segmented area. The
 * constructor sets the page title, builds the grid layout in jbInit and then calls initialize,
 * which resets the fields to an empty name and red. Callers may preload both values with
 * initialize(name, color) and later read them back through getMatrixName and getMatrixColor.
 */
package org.elrito.img.seg;

import com.infragistics.ui.jfcx.JPVButton;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JTextField;

import org.elrito.tools.FontTools;
import org.elrito.tools.JMVUtils;

/**
 * This is the class to enter the name and the color of the
 * Segmented Area (Texture Matrix Segmentation)
 * 
 */

public class MatrixNameView extends AbstractItemDialogPage
{
	public static final String pageName = "Name, Color";
	private Component component1;

	private GridBagLayout gridBagLayout1 = new GridBagLayout();
	private JLabel jLabel2 = new JLabel();
	private JTextField matrixName = new JTextField();
	private JPVButton jButtonBckColor = new JPVButton();
	private JLabel jLabelBckColor = new JLabel();

	public MatrixNameView() 
	{
		setTitle(pageName);
		try 
		{
			jbInit();
			initialize();
		}
		catch(Exception e) 
		{
			e.printStackTrace();
		}
	}
	private void jbInit() throws Exception 
	{
		jLabel2.setText("Name :");
		jLabel2.setFont(FontTools.getSmallFont());
		this.setLayout(gridBagLayout1);
		this.setOpaque(false);
		// The strut sits in the last grid cell with weights 1.0, so it takes up the spare room and
		// keeps the labels and controls packed toward the top left.
		component1 = Box.createHorizontalStrut(8);
		matrixName.setPreferredSize(new Dimension(170, 20));
		matrixName.setText("");
		JMVUtils.formatColoredJPVButton( jButtonBckColor );
		// The click handler passes the clicked button to a shared helper; getMatrixColor later
		// returns whatever back color the button holds at that point.
		jButtonBckColor.addActionListener( e -> JMVUtils.jButtonColorClickAction( (JPVButton)e.getSource()) );
		jLabelBckColor.setFont(FontTools.getSmallFont());
		jLabelBckColor.setText("Color :");
		// Labels go in column 0 and controls in column 1, with the name in row 0 and the color in
		// row 1.
		this.add(component1, new GridBagConstraints(2, 2, 1, 1, 1.0, 1.0
				,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		this.add(jLabel2, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
				,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 5, 0, 0), 0, 0));
		this.add(matrixName, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
				,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 2, 0, 5), 0, 0));
		this.add(jButtonBckColor, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0
				,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(7, 2, 0, 0), 0, 0));
		this.add(jLabelBckColor, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
				,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(7, 5, 0, 0), 0, 0));
	}

	protected void initialize() 
	{
		resetoDefaultValues();
	}
	public void initialize(String name, Color color) 
	{
		this.matrixName.setText(name);
		this.jButtonBckColor.setBackColor(color);
	}

	// ----- reset To Default Values -----
	public void resetoDefaultValues()
	{
		matrixName.setText("");
		// Red is the color shown after construction and after every reset.
		jButtonBckColor.setBackColor(Color.red);
	}

	// ----- unable and close additionnal window -----
	public void closeAdditionalWindow()
	{
	}

	// ----- get Matrix Name -----
	public String getMatrixName()
	{
	    return matrixName.getText();
	}
    
	// ----- get Matrix Color -----
	public Color getMatrixColor()
	{
	    return jButtonBckColor.getBackColor();
	}
}
