/*
 * Holds one project's settings for display, thumbnail, multiview, zoom, calibration, notes, 1D and
 * 2D measures, objects, point counting and vertical profiles. The constructor calls
 * resetAllSettings, which runs every group reset in turn, and each of those reads its fields from
 * IniProps by string key. setToDefaultGeneralSettings writes the current values back to IniProps
 * under those same keys, so a later reset in any project loads them. The getters and setters read
 * and replace single fields. The object is Serializable, and its private readObject and
 * writeObject hooks use default serialization, so a saved project restores exactly the values
 * stored in it.
 */
package org.elrito.config.data;

import java.awt.Color;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import org.elrito.config.IniProps;

/**
 * Project specific settings
 *
 */
public class ProjectSettingsData implements Serializable{

	/**
	 * A fixed id keeps streams written by earlier builds of this class readable after compatible
	 * field changes; changing it makes older streams fail with InvalidClassException when read.
	 */
	private static final long serialVersionUID = 4737051091068810965L;
	/* Display settings */
	private int dis2handleSize;
	/**
	 * Set equal to dis2handleSize on every display reset, but never written to IniProps, so after
	 * a setter call it lives only in this object and its serialized form.
	 */
	private int dis2handleDisplaySize;
	private Color dis2BackColor;
	private float dis2opacity;
	private boolean dis2antialiasing;
	/**
	 * Integer code read and written as is; no range is enforced here.
	 */
	private int dis2interpolation;
	private boolean dis2autoMove;
	// thumbnail
	private Color dis2thumbLineColor;
	private int dis2thumbLineWidth;
	private int dis2thumbWidth;
	// multiview
	private Color dis2pointerColor1;
	private Color dis2pointerColor2;
	
	/* Zoom settings */
	private int zo2magWidth;
	private int zo2magHeight;
	private boolean zo2constrain;
	private int zo2lineWidth;
	private Color zo2lineColor;
	private int zo2interpolationType;
	private boolean zo2roundShape;
	
	/* Calibration */
	private boolean cal2keepPos;
	private int cal2maxLength;
	private boolean cal2upAxis;
	
	/* Note settings */
	private int note2lineWidth;
	private Color note2lineColor;
	/**
	 * Flag array whose length comes from IniProps.NOTE_SELECTMEASURES.length on reset, so index i
	 * lines up with entry i of that array.
	 */
	private boolean[] note2SelectMeasures;
	
	/* Measure1D settings */
	private int meas1D2lineWidth;
	private Color meas1D2lineColor;
	/**
	 * Sized from IniProps.MEAS1D_SELECTMEASURES.length on reset, on the same index scheme as the
	 * note flags.
	 */
	private boolean[] meas1D2SelectMeasures;
	
	/* Measure2D settings */
	private int meas2D2lineWidth;
	private Color meas2D2lineColor;
	private boolean meas2D2filled;
	/**
	 * Sized from IniProps.MEAS2D_SELECTMEASURES.length on reset.
	 */
	private boolean[] meas2D2SelectMeasures;
	
	/* Object2D settings */
	private int obj2lineWidth;
	private boolean obj2filled;
	/**
	 * Sized from IniProps.OBJ_SELECTMEASURES.length on reset.
	 */
	private boolean[] obj2SelectMeasures;
	
	/* Point counting settings */
	private int pt2gridType;
	private boolean pt2filled;
	private int pt2fixWidth;
	private int pt2borderLineWidth;
	private boolean pt2limitPoint;
	private int pt2limitCount;
	private Color pt2pointerColor1;
	private Color pt2pointerColor2;
	
	/* Vertical profiles settings */
	private int pr2lineWidth;
	
	
	
	
	/**
	 * Every field is filled from the IniProps values current at construction, so a new project
	 * starts from the general defaults, not from Java zero values.
	 */
	public ProjectSettingsData(){
		this.resetAllSettings();
	}

	
	/* Load settings */
	public void resetAllSettings(){
		// Each group reset writes its own fields and no others, so the order of these calls does
		// not change the result.
		this.resetDisplaySettings();
		this.resetDisplayTumbnailSettings();
		this.resetDisplayMultiviewSettings();
		this.resetZoomSettings();
		this.resetCalibrationSettings();
		this.resetNoteSettings();
		this.resetMeasure1DSettings();
		this.resetMeasure2DSettings();
		this.resetObjectSettings();
		this.resetPointCountingSettings();
		this.resetVerticalProfilesSettings();
	}
	
	public void resetDisplaySettings(){
		// Handle size must be read first, because the next line copies it into the display size.
		// Swapping the two lines would copy the value from before this reset.
		this.dis2handleSize=IniProps.getPropertyInt("dis2handlesize");
		this.dis2handleDisplaySize=this.dis2handleSize;
		// Colors, floats, booleans and ints each go through a typed IniProps getter, so the stored
		// text is converted to the field type here.
		this.dis2BackColor=IniProps.getPropertyColor("dis2backcolor");
		this.dis2opacity=IniProps.getPropertyFloat("dis2opacity");
		this.dis2antialiasing=IniProps.getPropertyBool("dis2antialiasing");
		this.dis2interpolation=IniProps.getPropertyInt("dis2interpolation");
		this.dis2autoMove=IniProps.getPropertyBool("dis2automove");
	}
	
	/**
	 * Resets only the three thumbnail fields; the other display fields keep their current values.
	 */
	public void resetDisplayTumbnailSettings(){
		this.dis2thumbLineColor=IniProps.getPropertyColor("dis2thumblinecolor");
		this.dis2thumbLineWidth=IniProps.getPropertyInt("dis2thumblinewidth");
		this.dis2thumbWidth=IniProps.getPropertyInt("dis2thumbwidth");
	}
	
	/**
	 * Two separate pointer colors are loaded from their own keys.
	 */
	public void resetDisplayMultiviewSettings(){
		this.dis2pointerColor1=IniProps.getPropertyColor("dis2pointerColor1");
		this.dis2pointerColor2=IniProps.getPropertyColor("dis2pointerColor2");
	}
	
	/**
	 * Width, height and the constrain flag are loaded separately; nothing here forces width and
	 * height to agree when constrain is true.
	 */
	public void resetZoomSettings(){
		this.zo2magWidth=IniProps.getPropertyInt("zo2magwidth");
		this.zo2magHeight=IniProps.getPropertyInt("zo2magheight");
		this.zo2constrain=IniProps.getPropertyBool("zo2constrain");
		this.zo2lineWidth=IniProps.getPropertyInt("zo2linewidth");
		this.zo2lineColor=IniProps.getPropertyColor("zo2linecolor");
		this.zo2interpolationType=IniProps.getPropertyInt("zo2interpolationtype");
		this.zo2roundShape=IniProps.getPropertyBool("zo2roundShape");
	}
	
	/**
	 * The key read for cal2upAxis is "cal2upyaxis"; the save method writes that same key, so the
	 * pair stays in step.
	 */
	public void resetCalibrationSettings(){
		this.cal2keepPos=IniProps.getPropertyBool("cal2keepPos");
		this.cal2maxLength=IniProps.getPropertyInt("cal2maxlength");
		this.cal2upAxis=IniProps.getPropertyBool("cal2upyaxis");
	}
	
	public void resetNoteSettings(){
		this.note2lineWidth=IniProps.getPropertyInt("note2linewidth");
		this.note2lineColor=IniProps.getPropertyColor("note2linecolor");
		// The length argument ties the size of the loaded array to the IniProps constant. A change
		// to that constant resizes the flags on the next reset.
		this.note2SelectMeasures=IniProps.getPropertyArrayBool("note2SelectMeasures",IniProps.NOTE_SELECTMEASURES.length);
	}
	
	public void resetMeasure1DSettings(){
		this.meas1D2lineWidth=IniProps.getPropertyInt("meas1D2linewidth");
		this.meas1D2lineColor=IniProps.getPropertyColor("meas1D2linecolor");
		// Replaces the whole array, so a reference held earlier through the getter no longer
		// reflects this object.
		this.meas1D2SelectMeasures=IniProps.getPropertyArrayBool("meas1D2SelectMeasures",IniProps.MEAS1D_SELECTMEASURES.length);
	}
	
	public void resetMeasure2DSettings(){
		this.meas2D2lineWidth=IniProps.getPropertyInt("meas2D2linewidth");
		this.meas2D2lineColor=IniProps.getPropertyColor("meas2D2linecolor");
		this.meas2D2filled=IniProps.getPropertyBool("meas2D2filled");
		// Of the measurement groups, only this one and the object group load a filled flag.
		this.meas2D2SelectMeasures=IniProps.getPropertyArrayBool("meas2D2SelectMeasures",IniProps.MEAS2D_SELECTMEASURES.length);
	}
	
	public void resetObjectSettings(){
		this.obj2lineWidth=IniProps.getPropertyInt("obj2linewidth");
		this.obj2filled=IniProps.getPropertyBool("obj2filled");
		// Object settings have no color field; only width, the filled flag and the flags array are
		// loaded.
		this.obj2SelectMeasures=IniProps.getPropertyArrayBool("obj2SelectMeasures",IniProps.OBJ_SELECTMEASURES.length);
	}
	
	public void resetPointCountingSettings(){
		this.pt2gridType=IniProps.getPropertyInt("pt2gridtype");
		this.pt2filled=IniProps.getPropertyBool("pt2filled");
		this.pt2fixWidth=IniProps.getPropertyInt("pt2fixwidth");
		this.pt2borderLineWidth=IniProps.getPropertyInt("pt2borderlinewidth");
		this.pt2limitPoint=IniProps.getPropertyBool("pt2limitPoint");
		// The limit count is loaded even when pt2limitPoint is false, so both are always set
		// together.
		this.pt2limitCount=IniProps.getPropertyInt("pt2limitCount");
		this.pt2pointerColor1=IniProps.getPropertyColor("pt2pointerColor1");
		this.pt2pointerColor2=IniProps.getPropertyColor("pt2pointerColor2");
	}
	
	public void resetVerticalProfilesSettings(){
		// The profile group has a single field, so this reset and its save line are the only
		// places its key is used.
		this.pr2lineWidth=IniProps.getPropertyInt("pr2lineWidth");
	}
	
	
	
	
	/* Save current values as general default settings */
	public void setToDefaultGeneralSettings(){
		// Every key written here matches the key its reset method reads. Saving and then resetting
		// in any project therefore reproduces these values, except dis2handleDisplaySize, which is
		// not saved and is rebuilt from dis2handleSize.
		IniProps.setProperty("dis2handlesize", this.dis2handleSize);
		IniProps.setProperty("dis2backcolor", this.dis2BackColor);
		IniProps.setProperty("dis2opacity", this.dis2opacity);
		IniProps.setProperty("dis2antialiasing", this.dis2antialiasing);
		IniProps.setProperty("dis2interpolation", this.dis2interpolation);
		IniProps.setProperty("dis2automove", this.dis2autoMove);
		// thumbnail
		IniProps.setProperty("dis2thumblinecolor", this.dis2thumbLineColor);
		IniProps.setProperty("dis2thumblinewidth", this.dis2thumbLineWidth);
		IniProps.setProperty("dis2thumbwidth", this.dis2thumbWidth);
		// multiview
		IniProps.setProperty("dis2pointerColor1", this.dis2pointerColor1);
		IniProps.setProperty("dis2pointerColor2", this.dis2pointerColor2);
		
		IniProps.setProperty("zo2magwidth", this.zo2magWidth);
		IniProps.setProperty("zo2magheight", this.zo2magHeight);
		IniProps.setProperty("zo2constrain", this.zo2constrain);
		IniProps.setProperty("zo2linewidth", this.zo2lineWidth);
		IniProps.setProperty("zo2linecolor", this.zo2lineColor);
		IniProps.setProperty("zo2interpolationtype", this.zo2interpolationType);
		IniProps.setProperty("zo2roundShape", this.zo2roundShape);
		
		IniProps.setProperty("cal2keepPos", this.cal2keepPos);
		IniProps.setProperty("cal2maxlength", this.cal2maxLength);
		IniProps.setProperty("cal2upyaxis", this.cal2upAxis);
		
		IniProps.setProperty("note2linewidth", this.note2lineWidth);
		IniProps.setProperty("note2linecolor", this.note2lineColor);
		// The whole flag array is handed to IniProps; its current length is saved, whatever the
		// constant's length is.
		IniProps.setProperty("note2SelectMeasures", this.note2SelectMeasures);
		
		IniProps.setProperty("meas1D2linewidth", this.meas1D2lineWidth);
		IniProps.setProperty("meas1D2linecolor", this.meas1D2lineColor);
		IniProps.setProperty("meas1D2SelectMeasures", this.meas1D2SelectMeasures);
		
		IniProps.setProperty("meas2D2linewidth", this.meas2D2lineWidth);
		IniProps.setProperty("meas2D2linecolor", this.meas2D2lineColor);
		IniProps.setProperty("meas2D2filled", this.meas2D2filled);	
		IniProps.setProperty("meas2D2SelectMeasures", this.meas2D2SelectMeasures);
		
		IniProps.setProperty("obj2linewidth", this.obj2lineWidth);
		IniProps.setProperty("obj2filled", this.obj2filled);
		IniProps.setProperty("obj2SelectMeasures", this.obj2SelectMeasures);
		
		IniProps.setProperty("pt2gridtype", this.pt2gridType);
		IniProps.setProperty("pt2filled", this.pt2filled);
		IniProps.setProperty("pt2fixwidth", this.pt2fixWidth);
		IniProps.setProperty("pt2borderlinewidth", this.pt2borderLineWidth);
		IniProps.setProperty("pt2limitPoint", this.pt2limitPoint);
		IniProps.setProperty("pt2limitCount", this.pt2limitCount);
		IniProps.setProperty("pt2pointerColor1", this.pt2pointerColor1);
		IniProps.setProperty("pt2pointerColor2", this.pt2pointerColor2);
		
		// The last write. After it IniProps holds the values of every group, so a new project
		// built later starts from them.
		IniProps.setProperty("pr2lineWidth", this.pr2lineWidth);
		
	}
	
	
	
	
	/* Getter & Setter methods */
	
	public Color getMeas2D2lineColor() {
		return meas2D2lineColor;
	}


	public Color getDis2BackColor() {
		return dis2BackColor;
	}


	public int getPt2gridType() {
		return pt2gridType;
	}


	public boolean isPt2filled() {
		return pt2filled;
	}


	public int getZo2magWidth() {
		return zo2magWidth;
	}


	public boolean isObj2filled() {
		return obj2filled;
	}


	public int getZo2interpolationType() {
		return zo2interpolationType;
	}


	public int getZo2magHeight() {
		return zo2magHeight;
	}


	public boolean isMeas2D2filled() {
		return meas2D2filled;
	}


	public int getMeas2D2lineWidth() {
		return meas2D2lineWidth;
	}


	public int getZo2lineWidth() {
		return zo2lineWidth;
	}


	public Color getDis2thumbLineColor() {
		return dis2thumbLineColor;
	}


	public int getMeas1D2lineWidth() {
		return meas1D2lineWidth;
	}


	/**
	 * Returns the stored size, which can differ from getDis2handleDisplaySize once either setter
	 * has run.
	 */
	public int getDis2handleSize() {
		return dis2handleSize;
	}


	public Color getZo2lineColor() {
		return zo2lineColor;
	}


	public int getObj2lineWidth() {
		return obj2lineWidth;
	}


	public int getPt2borderLineWidth() {
		return pt2borderLineWidth;
	}


	public Color getMeas1D2lineColor() {
		return meas1D2lineColor;
	}


	public int getNote2lineWidth() {
		return note2lineWidth;
	}


	public int getDis2thumbWidth() {
		return dis2thumbWidth;
	}


	public int getPt2fixWidth() {
		return pt2fixWidth;
	}


	public Color getNote2lineColor() {
		return note2lineColor;
	}


	public int getDis2thumbLineWidth() {
		return dis2thumbLineWidth;
	}

	
	/**
	 * The parameter differs from the field only in letter case, so this unqualified assignment
	 * still sets the field.
	 */
	public void setMeas2D2lineColor(Color meas2d2lineColor) {
		meas2D2lineColor = meas2d2lineColor;
	}


	public void setDis2BackColor(Color dis2BackColor) {
		this.dis2BackColor = dis2BackColor;
	}


	public void setPt2gridType(int pt2gridType) {
		this.pt2gridType = pt2gridType;
	}


	public void setPt2filled(boolean pt2filled) {
		this.pt2filled = pt2filled;
	}


	public void setZo2magWidth(int zo2magWidth) {
		this.zo2magWidth = zo2magWidth;
	}


	public void setObj2filled(boolean obj2filled) {
		this.obj2filled = obj2filled;
	}


	public void setZo2interpolationType(int zo2interpolationType) {
		this.zo2interpolationType = zo2interpolationType;
	}


	public void setZo2magHeight(int zo2magHeight) {
		this.zo2magHeight = zo2magHeight;
	}


	public void setMeas2D2filled(boolean meas2D2filled) {
		this.meas2D2filled = meas2D2filled;
	}


	public void setMeas2D2lineWidth(int meas2D2lineWidth) {
		this.meas2D2lineWidth = meas2D2lineWidth;
	}


	public void setZo2lineWidth(int zo2lineWidth) {
		this.zo2lineWidth = zo2lineWidth;
	}


	public void setDis2thumbLineColor(Color dis2thumbLineColor) {
		this.dis2thumbLineColor = dis2thumbLineColor;
	}


	public void setMeas1D2lineWidth(int meas1D2lineWidth) {
		this.meas1D2lineWidth = meas1D2lineWidth;
	}


	/**
	 * Changes only the stored size. dis2handleDisplaySize keeps its old value until the next
	 * resetDisplaySettings.
	 */
	public void setDis2handleSize(int dis2handleSize) {
		this.dis2handleSize = dis2handleSize;
	}


	public void setZo2lineColor(Color zo2lineColor) {
		this.zo2lineColor = zo2lineColor;
	}


	public void setObj2lineWidth(int obj2lineWidth) {
		this.obj2lineWidth = obj2lineWidth;
	}


	public void setPt2borderLineWidth(int pt2borderLineWidth) {
		this.pt2borderLineWidth = pt2borderLineWidth;
	}


	public void setMeas1D2lineColor(Color meas1D2lineColor) {
		this.meas1D2lineColor = meas1D2lineColor;
	}


	public void setNote2lineWidth(int note2lineWidth) {
		this.note2lineWidth = note2lineWidth;
	}


	public void setDis2thumbWidth(int dis2thumbWidth) {
		this.dis2thumbWidth = dis2thumbWidth;
	}


	public void setPt2fixWidth(int pt2fixWidth) {
		this.pt2fixWidth = pt2fixWidth;
	}


	public void setNote2lineColor(Color note2lineColor) {
		this.note2lineColor = note2lineColor;
	}


	public void setDis2thumbLineWidth(int dis2thumbLineWidth) {
		this.dis2thumbLineWidth = dis2thumbLineWidth;
	}


	public int getDis2handleDisplaySize() {
		return dis2handleDisplaySize;
	}


	/**
	 * Set on its own, without touching dis2handleSize. This is the only way to make the two differ
	 * before a reset.
	 */
	public void setDis2handleDisplaySize(int dis2handleDisplaySize) {
		this.dis2handleDisplaySize = dis2handleDisplaySize;
	}


	public boolean isZo2constrain() {
		return zo2constrain;
	}


	public void setZo2constrain(boolean zo2constrain) {
		this.zo2constrain = zo2constrain;
	}


	public boolean isPt2limitPoint() {
		return pt2limitPoint;
	}


	public int getPt2limitCount() {
		return pt2limitCount;
	}


	/**
	 * Set on its own, apart from pt2limitCount; the two setters do not check each other.
	 */
	public void setPt2limitPoint(boolean pt2limitPoint) {
		this.pt2limitPoint = pt2limitPoint;
	}


	public void setPt2limitCount(int pt2limitCount) {
		this.pt2limitCount = pt2limitCount;
	}


	/**
	 * Returns the stored array itself, not a copy. Writing to it changes this object and what
	 * setToDefaultGeneralSettings saves.
	 */
	public boolean[] getObj2SelectMeasures() {
		return obj2SelectMeasures;
	}


	/**
	 * Stores the caller's array reference as given, with no copy and no check of its length
	 * against IniProps.OBJ_SELECTMEASURES.
	 */
	public void setObj2SelectMeasures(boolean[] obj2SelectMeasures) {
		this.obj2SelectMeasures = obj2SelectMeasures;
	}


	public boolean[] getMeas1D2SelectMeasures() {
		return meas1D2SelectMeasures;
	}


	public void setMeas1D2SelectMeasures(boolean[] meas1D2SelectMeasures) {
		this.meas1D2SelectMeasures = meas1D2SelectMeasures;
	}


	public boolean[] getMeas2D2SelectMeasures() {
		return meas2D2SelectMeasures;
	}


	public boolean[] getNote2SelectMeasures() {
		return note2SelectMeasures;
	}


	public void setNote2SelectMeasures(boolean[] note2SelectMeasures) {
		this.note2SelectMeasures = note2SelectMeasures;
	}


	/**
	 * As with the line color setter, the lowercase parameter name still assigns the field.
	 */
	public void setMeas2D2SelectMeasures(boolean[] meas2d2SelectMeasures) {
		meas2D2SelectMeasures = meas2d2SelectMeasures;
	}


	/**
	 * The float read from "dis2opacity" is returned as stored; no range is applied here or in the
	 * setter.
	 */
	public float getDis2opacity() {
		return dis2opacity;
	}


	public boolean isCal2keepPos() {
		return cal2keepPos;
	}


	public int getPr2lineWidth() {
		return pr2lineWidth;
	}


	public boolean isZo2roundShape() {
		return zo2roundShape;
	}


	public boolean isDis2antialiasing() {
		return dis2antialiasing;
	}


	public int getDis2interpolation() {
		return dis2interpolation;
	}


	public boolean isDis2autoMove() {
		return dis2autoMove;
	}


	public Color getDis2pointerColor1() {
		return dis2pointerColor1;
	}


	public Color getDis2pointerColor2() {
		return dis2pointerColor2;
	}


	public Color getPt2pointerColor1() {
		return pt2pointerColor1;
	}


	public Color getPt2pointerColor2() {
		return pt2pointerColor2;
	}


	public int getCal2maxLength() {
		return cal2maxLength;
	}


	public boolean isCal2upAxis() {
		return cal2upAxis;
	}


	/**
	 * Stores any float, including values outside 0 to 1, and saves it as is on the next default
	 * save.
	 */
	public void setDis2opacity(float dis2opacity) {
		this.dis2opacity = dis2opacity;
	}


	public void setCal2keepPos(boolean cal2keepPos) {
		this.cal2keepPos = cal2keepPos;
	}


	public void setPr2lineWidth(int pr2lineWidth) {
		this.pr2lineWidth = pr2lineWidth;
	}


	public void setZo2roundShape(boolean zo2roundShape) {
		this.zo2roundShape = zo2roundShape;
	}


	public void setDis2antialiasing(boolean dis2antialiasing) {
		this.dis2antialiasing = dis2antialiasing;
	}


	public void setDis2interpolation(int dis2interpolation) {
		this.dis2interpolation = dis2interpolation;
	}


	public void setDis2autoMove(boolean dis2autoMove) {
		this.dis2autoMove = dis2autoMove;
	}


	public void setDis2pointerColor1(Color dis2pointerColor1) {
		this.dis2pointerColor1 = dis2pointerColor1;
	}


	public void setDis2pointerColor2(Color dis2pointerColor2) {
		this.dis2pointerColor2 = dis2pointerColor2;
	}


	public void setPt2pointerColor2(Color pt2pointerColor2) {
		this.pt2pointerColor2 = pt2pointerColor2;
	}


	public void setPt2pointerColor1(Color pt2pointerColor1) {
		this.pt2pointerColor1 = pt2pointerColor1;
	}


	/**
	 * Sets the stored max length as given; resetCalibrationSettings replaces it with the IniProps
	 * value.
	 */
	public void setCal2maxLength(int cal2maxLength) {
		this.cal2maxLength = cal2maxLength;
	}


	public void setCal2upAxis(boolean cal2upAxis) {
		this.cal2upAxis = cal2upAxis;
	}
	
	
	/* Read / write as object */
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		// Restores every non-static field from the stream, Color objects and flag arrays included.
		// Java does not run this class's constructor when deserializing it, so resetAllSettings is
		// not called and IniProps is not read. Fields come only from the stream.
		in.defaultReadObject();
	}


	private void writeObject(ObjectOutputStream out) throws IOException {
		// Writes every instance field. All of them are primitives, Color or boolean arrays, which
		// are all Serializable, so the default writer needs no custom handling.
		out.defaultWriteObject();
	}

}
