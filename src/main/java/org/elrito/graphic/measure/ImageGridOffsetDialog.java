/*
 * Lets the user pick a reference pixel of the main image and type the coordinates that pixel
 * should have, then stores the difference as the calibration's X and Y offsets. The constructor
 * saves the current offsets and sets them to zero while the modal dialog is open. OK writes the
 * offset computed from the spinners and fields, while Cancel or closing the window puts the saved
 * offsets back. The location combo and the two spinners choose the pixel, and the two formatted
 * fields hold its new coordinates in the unit shared by the two linked unit combos. Listeners are
 * detached around programmatic updates so the controls do not feed back into each other.
 */
package org.elrito.graphic.measure;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeListener;

import org.elrito.CalibrationView;
import org.elrito.JMVisionWin;
import org.elrito.img.data.CalibrationData;
import org.elrito.tools.FormatFactory;
import org.elrito.tools.JMVUtils;
import org.elrito.tools.Unit;

public class ImageGridOffsetDialog extends JDialog {
	
	private CalibrationView calibrationView;
	/**
	 * Offsets in force when the dialog opened; restored by cancel and added to a pixel position to
	 * prefill the new coordinates.
	 */
	private int oldXOffset = 0;
	private int oldYOffset = 0;
	/**
	 * Main image bounds, read once in the constructor; the preset locations are the corners and
	 * centre of this rectangle, and Y flips use its height.
	 */
	private Rectangle imageBound;
	/**
	 * When true the Y spinner counts rows up from the bottom edge, so spinner Y = height - 1 -
	 * image Y.
	 */
	private boolean upAxis = false;
	
	private JPanel jPanelFooter = new JPanel();
	private JButton jButtonCancel = new JButton();
	private GridBagLayout gridBagLayout2 = new GridBagLayout();
	/**
	 * Both unit combos list the same units and are kept on the same selection by itemListener.
	 */
	private JComboBox<Unit> jComboBoxUnit1 = new JComboBox<>(Unit.values());
	private JSpinner jPVSpinPlusXorigin = new JSpinner();
	private JSpinner jPVSpinPlusYOrigin = new JSpinner();
	private JFormattedTextField jFormattedFieldX = new JFormattedTextField();
	private JLabel jLabel2 = new JLabel();
	private JLabel jLabel1 = new JLabel();
	private JFormattedTextField jFormattedFieldY = new JFormattedTextField();
	private JButton jButtonShow = new JButton();
	private JComboBox<Unit> jComboBoxUnit2 = new JComboBox<>(Unit.values());
	/**
	 * Fires when either spinner changes; changeLocation removes and re-adds it around its own
	 * spinner writes.
	 */
	private ChangeListener positionListener = e -> upadteOriginValues();
	private ItemListener itemListener = new ItemListener(){
		@Override
		public void itemStateChanged(ItemEvent e) {
			if(e.getStateChange() == ItemEvent.SELECTED) {
				// Pick the combo that did not fire; its selection is still the previous unit, so
				// it supplies the unit to convert from.
				JComboBox jComboBoxUnit =  e.getSource().equals(jComboBoxUnit1)? jComboBoxUnit2 :jComboBoxUnit1;
				upadteUnit((Unit)jComboBoxUnit.getSelectedItem(), (Unit)e.getItem());
				// Detach before syncing the other combo so the sync does not trigger a second
				// conversion.
				jComboBoxUnit.removeItemListener(itemListener);
				jComboBoxUnit.setSelectedItem(e.getItem());
				jComboBoxUnit.addItemListener(itemListener);
			}
		}
		
	};
	/**
	 * Recomputes the spinners and fields from the preset chosen in the location combo.
	 */
	private ItemListener itemListener2 = e -> {
		if ((e.getStateChange() == ItemEvent.SELECTED)
				&& (e.getStateChange() == ItemEvent.SELECTED))
			changeLocation();
	};
	private JPanel jPanelPosition = new JPanel();
	private GridBagLayout gridBagLayout1 = new GridBagLayout();
	private JLabel jLabelpos = new JLabel();
	/**
	 * Indexes 0 to 4 map to cases in changeLocation; index 5 leaves x and y at 0 there and is
	 * selected by upadteOriginValues when the spinners are edited by hand.
	 */
	private JComboBox<String> jComboBoxLocation = new JComboBox<>(new String[]{"Top Left", "Bottom Left", "Center", "Top Right", "Bottom Right", "Custom Position"});
	private JLabel jLabelXpos = new JLabel();
	private JLabel jLabelYpos = new JLabel();
	private JPanel jPanel2 = new JPanel();
	private JButton jButtonOk = new JButton();
	private JPanel jPanel1 = new JPanel();
	private GridLayout gridLayout1 = new GridLayout();
	private Border border1 = BorderFactory.createEmptyBorder(15, 15, 0, 15);
	private JButton jButtonDefault = new JButton();
	private GridBagLayout gridBagLayout3 = new GridBagLayout();
	
	public ImageGridOffsetDialog(CalibrationView calibrationView) {
		super(JMVisionWin.getInstance(), "Shift Image Origin", true);
		this.calibrationView = calibrationView;
		
		imageBound = calibrationView.getImageFrame().getMainImgBound();
		upAxis = calibrationView.getImageFrame().getSettingsData().isCal2upAxis();
		oldXOffset = calibrationView.getCalibData().getOffsetX();
		oldYOffset = calibrationView.getCalibData().getOffsetY();
	
		// Stored offsets stay at zero while the dialog is open; cancel puts oldXOffset and
		// oldYOffset back and applyOk writes new ones.
		calibrationView.getCalibData().setOffsetX(0);
		calibrationView.getCalibData().setOffsetY(0);
		
		jbInit();
		
		// Must follow jbInit, since changeLocation reads and writes the controls built there.
		iniRatio();
		
		pack();
	}
	
	
	private void jbInit(){	
		jButtonCancel.setText("Cancel");
		jButtonCancel.addActionListener(e -> cancel());
		
		JMVUtils.setPreferredWidth(jFormattedFieldX, 150);
		JMVUtils.setPreferredWidth(jFormattedFieldY, 150);
		
		jFormattedFieldX.setFormatterFactory(FormatFactory.setPreciseDoubleFormat());
		jFormattedFieldX.setValue(0.0);
		
		JMVUtils.addCheckAction(jFormattedFieldX);
		
		jFormattedFieldY.setFormatterFactory(FormatFactory.setPreciseDoubleFormat());
		jFormattedFieldY.setValue(0.0);
		
		JMVUtils.addCheckAction(jFormattedFieldY);
		
		// Spinners accept any int and step by 10; they hold the chosen pixel in image bound
		// coordinates, with Y counted from the bottom when upAxis is set.
		JMVUtils.setNumberModel(jPVSpinPlusXorigin,0,Integer.MIN_VALUE,Integer.MAX_VALUE,10);
		jPVSpinPlusXorigin.addChangeListener(positionListener);
		JMVUtils.setNumberModel(jPVSpinPlusYOrigin,0,Integer.MIN_VALUE,Integer.MAX_VALUE,10);
		jPVSpinPlusYOrigin.addChangeListener(positionListener);
		
		jPanelFooter.setLayout(gridBagLayout2);
		jLabel2.setText("X:");
		jLabel1.setText("Y:");
		jButtonShow.setText("Show Position");
		jButtonShow.addActionListener(e -> applyValueToPosition());
		
		jComboBoxUnit1.addItemListener(itemListener);
		jComboBoxUnit2.addItemListener(itemListener);
		
		jPanelPosition.setLayout(gridBagLayout1);
		jLabelpos.setText("Position:");
		jPanelPosition.setBorder(new TitledBorder("Default Image Coordinates"));
		jLabelXpos.setText("X (pixels):");
		jLabelYpos.setText("Y (pixels):");
		
		jPanelFooter.setBorder(new TitledBorder("New Coordinates"));
		
		jButtonOk.setText("OK");
		jButtonOk.addActionListener(e -> applyOk());
		
		jPanel2.setLayout(gridBagLayout3);
		jComboBoxLocation.addItemListener(itemListener2);
		
		jPanel1.setLayout(gridLayout1);
		gridLayout1.setColumns(1);
		gridLayout1.setHgap(15);
		gridLayout1.setRows(2);
		gridLayout1.setVgap(15);
		jPanel1.setBorder(border1);
		
		jButtonDefault.setText("Default Values");
		jButtonDefault.addActionListener(e -> applyDefault());
		
		jPanelFooter.add(jFormattedFieldX, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0,
	            GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 2, 0, 0), 0, 0));
		jPanelFooter.add(jComboBoxUnit1, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 5), 0, 0));
		jPanelFooter.add(jComboBoxUnit2, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 5, 0, 5), 0, 0));
		jPanelFooter.add(jFormattedFieldY, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0,
	            GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(10, 2, 0, 0), 0, 0));
		jPanelFooter.add(jLabel1, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
		        GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 5, 0, 0), 0, 0));
		jPanelFooter.add(jLabel2, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
	            GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
		
		jPanel1.add(jPanelPosition, null);
		jPanel1.add(jPanelFooter, null);
		
		getContentPane().add(jPanel2, BorderLayout.SOUTH);
		getContentPane().add(jPanel1,  BorderLayout.CENTER);
		
		jPanelPosition.add(jLabelXpos, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
	            GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 0), 0, 0));
	    jPanelPosition.add(jLabelpos, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
	            GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
	    jPanelPosition.add(jComboBoxLocation, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
	            GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 2, 0, 0), 0, 0));
	    jPanelPosition.add(jPVSpinPlusXorigin, new GridBagConstraints(1, 1, 2, 1, 0.0, 0.0,
	            GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 0), 0, 0));
	    jPanelPosition.add(jPVSpinPlusYOrigin, new GridBagConstraints(1, 2, 3, 1, 0.0, 0.0,
	            GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 5, 10, 5), 0, 0));
	    jPanelPosition.add(jLabelYpos, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0,
	            GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(10, 5, 10, 0), 0, 0));
	    jPanelPosition.add(jButtonShow, new GridBagConstraints(2, 0, 1, 1, 1.0, 0.0,
	            GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 15, 0, 5), 0, 0));
	    
	    jPanel2.add(jButtonCancel, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0,
	            GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(15, 25, 15, 25), 0, 0));
	    jPanel2.add(jButtonOk, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0,
	            GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(15, 25, 15, 0), 0, 0));
	    jPanel2.add(jButtonDefault, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
	            GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(15, 25, 15, 0), 0, 0));
	}
	
	@Override
	protected void processWindowEvent(WindowEvent e){
		// Closing with the window button is treated as Cancel, so the saved offsets are restored
		// before the default handling runs.
		if(e.getID() == WindowEvent.WINDOW_CLOSING){
			cancel();
		}
		super.processWindowEvent(e);
	}
	
	private void iniRatio(){		
		jComboBoxUnit1.setSelectedItem(Unit.PIXEL);
		// Switches the canvas pointer and status bar into the mode used while the dialog is open;
		// closeWin resets the pointer.
		calibrationView.getImageFrame().getImageCanvas().setPointerType(3);
		JMVisionWin.getInstance().getStatusBar().setState(1);
		
		changeLocation();
	}
	
	private void upadteUnit(Unit prevUnit, Unit unit){
		// Converts both fields from prevUnit back to pixels via getValue, then scales them into
		// the new unit with ratio2; pixel on either side uses factor 1.
		double ratio = prevUnit.equals(Unit.PIXEL) ?1 : calibrationView.getCalibData().getRatioInMeter(); //ratio to pixel convertion
		double ratio2 = unit.equals(Unit.PIXEL) ?1 : unit.getConversionRatio(calibrationView.getCalibData().getRatioInMeter());
		
		//compute value
		double xVal = getValue(jFormattedFieldX,prevUnit, ratio);
		double yVal = getValue(jFormattedFieldY, prevUnit, ratio);
		
		//set value
		jFormattedFieldX.setValue(xVal*ratio2);
		jFormattedFieldY.setValue(yVal*ratio2);
	}
	
	private void upadteOriginValues() {
		jComboBoxLocation.removeItemListener(itemListener2);
		// Mark the location as Custom Position without firing itemListener2, which would reset the
		// spinners to a preset.
		jComboBoxLocation.setSelectedIndex(5);
		jComboBoxLocation.addItemListener(itemListener2);
		
		//show points
		int x = (int)jPVSpinPlusXorigin.getValue();
		int y = (int)jPVSpinPlusYOrigin.getValue(); 
		// Turn spinner Y back into image Y; getRealToYCoordinate flips it again, so the field
		// shows spinner Y plus oldYOffset.
		if (upAxis) y = imageBound.height - 1 - y;
		setNewValue(getRealToXCoordinate(x), getRealToYCoordinate(y));
	}
	
	private void cancel() {
		CalibrationData calib = calibrationView.getCalibData();
		
		//set old origin
		calib.setOffsetX(oldXOffset);
		calib.setOffsetY(oldYOffset);
		
		closeWin();
	}
	
	private void closeWin() {		
		// Clear the highlight set by Show Position, and restore pointer type 1 when the multi view
		// holds views, otherwise 0.
		calibrationView.getImageFrame().getImageCanvas().setHighlightedPosition(null);
		
		int pointerType = calibrationView.getImageFrame().getMultiView().getNumberOfView()>0?
				1 : 0;
		calibrationView.getImageFrame().getImageCanvas().setPointerType(pointerType);
		
		dispose();
	}
	
	private double getValue(JFormattedTextField field, Unit unit, double ratio){
		double imputVal = JMVUtils.getFormattedValue(field).doubleValue();
		
		// Multiplies the typed value by the unit's conversion factor and divides by ratio to
		// express it in pixels; callers pass ratio 1 for PIXEL.
		return imputVal*unit.getConvFactor()/ratio;	
	}
	
	//---- Action Callback
	public void changeLocation() {		
		//set point location
		int index = jComboBoxLocation.getSelectedIndex();
		
		int x = 0, y = 0;
		// Example for bounds (0,0,100,50): case 4 gives x = 99 and y = 49; with upAxis the Y
		// spinner shows 50 - 1 - 49 = 0.
		switch (index){
			case 0:
				x = imageBound.x;
				y = imageBound.y;
				break;
			case 1:
				x = imageBound.x;
				y = imageBound.y+imageBound.height-1;
				break;
			case 2:
				x = imageBound.x + imageBound.width/2;
				y = imageBound.y + imageBound.height/2;
				break;
			case 3:
				x = imageBound.x + imageBound.width -1;
				y = imageBound.y;
				break;
			case 4:
				x = imageBound.x + imageBound.width -1;
				y = imageBound.y+imageBound.height-1;
				break;
			default:
				break;
		}
		
		//update position points
		jPVSpinPlusXorigin.removeChangeListener(positionListener);
		jPVSpinPlusYOrigin.removeChangeListener(positionListener);
		
		jPVSpinPlusXorigin.setValue(x);
		jPVSpinPlusYOrigin.setValue(upAxis?imageBound.height-1-y : y);
		
		// Fields get the spinner position plus the old offsets, so pressing OK without edits in
		// pixel unit gives back the old offsets from computeOffset.
		setNewValue(getRealToXCoordinate(x), getRealToYCoordinate(y));
		
		jPVSpinPlusXorigin.addChangeListener(positionListener);
		jPVSpinPlusYOrigin.addChangeListener(positionListener);
	}
	
	private int getRealToXCoordinate(int x){
		//compute the real position
		x = x + oldXOffset;
		return x;
	}
	
	private int getRealToYCoordinate(int y){
		// Turns image Y into spinner Y when upAxis is set, before adding the old offset.
		if (upAxis) y = imageBound.height - 1 - y ;
		
		//compute the real position
		y = y + oldYOffset;
		return y;
	}
	
	private int getXCoordinateToReal(int x){
		//compute the real position
		x = x - oldXOffset;
		return x;
	}
	
	private int getYCoordinateToReal(int y){
		if (upAxis) return imageBound.height - 1 - y + oldYOffset;
		return (y - oldYOffset);
	}
	
	private void setNewValue(int x, int y){
		double xVal = x;
		double yVal = y;
	
		// Values are computed in pixels and converted to the first combo's unit, which
		// itemListener keeps equal to the second.
		Unit unit = (Unit)jComboBoxUnit1.getSelectedItem();
		if(!unit.equals(Unit.PIXEL)){
			double ratio = unit.getConversionRatio(calibrationView.getCalibData().getRatioInMeter());
			xVal = xVal * ratio;
			yVal = yVal * ratio;
		}
		
		jFormattedFieldX.setValue(xVal);
		jFormattedFieldY.setValue(yVal);
	}
	
	/**
	 * Offset is the new coordinate in pixels minus the spinner position. Example: spinner X 10 and
	 * field X 25.4 in pixels give floor(25.9) - 10 = 15.
	 */
	public Point computeOffset(){
		int x = (int)jPVSpinPlusXorigin.getValue();
		int y = (int)jPVSpinPlusYOrigin.getValue();
		
		//convert value
		CalibrationData calib = calibrationView.getCalibData();
		
		Unit unit = (Unit)jComboBoxUnit1.getSelectedItem();

		double ratio = calib.getRatioInMeter();
		if(unit.equals(Unit.PIXEL)) ratio = 1;
		
		//compute values in pixel		
		x = (int)Math.floor(getValue(jFormattedFieldX, unit, ratio)+0.5) -x;
		y = (int)Math.floor(getValue(jFormattedFieldY, unit, ratio)+0.5) -y;
		
		return new Point(x, y);
	}
	
	//---- Action Callback
	public void applyValueToPosition(){
		//get values
		int x = (int)jPVSpinPlusXorigin.getValue();
		int y = (int)jPVSpinPlusYOrigin.getValue();
		
		// Spinner Y is flipped back to image Y because the canvas centre and highlight take image
		// coordinates.
		y = upAxis ? imageBound.height-1-y : y;
		
		//show points
		calibrationView.getImageFrame().getImageCanvas().setCenter(x, y);
		calibrationView.getImageFrame().getImageCanvas().setHighlightedPosition(new Point(x, y));
	}
	
	public void applyOk(){
		Point p = computeOffset();
		
		CalibrationData calib = calibrationView.getCalibData(); 
		// Offsets are written here on OK; cancel restores the constructor's saved values instead.
		calib.setOffsetX(p.x); 
		calib.setOffsetY(p.y); 
			
		closeWin();
	}
	
	public void applyDefault(){
		// Bottom Left when Y counts upward, Top Left otherwise, so the spinners read 0,0 for a
		// bound starting at 0,0.
		int index = upAxis?1:0;
		
		jComboBoxLocation.setSelectedIndex(index);
		// Fields are zeroed after the combo change, which may have filled them, so OK then gives
		// an offset of 0 minus the spinner position.
		jFormattedFieldX.setValue(0.0);
		jFormattedFieldY.setValue(0.0);
	}
}
