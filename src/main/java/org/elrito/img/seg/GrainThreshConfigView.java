/*
 * Sets up a page for separating touching grains in an image. It holds sub-pages for the analysis
 * area, cut parameters, size and tolerance limits, border filtering, hole filling, thresholding
 * and the assigned class, and reads their values back. Choosing an entry in the template combo box
 * makes applySelTemplate push that template's values into each sub-page. Saving copies the current
 * sub-page values into a template and stores the list through IniProps. processCongfig starts a
 * background thread that thresholds the image, clips it to the area, cuts grains with the
 * "GrainCutting" JAI operation and turns the result into objects of the selected class.
 */
package org.elrito.img.seg;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.image.renderable.ParameterBlock;
import java.util.ArrayList;

import javax.media.jai.JAI;
import javax.media.jai.PlanarImage;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.StyledDocument;

import org.elrito.JMVisionWin;
import org.elrito.ObjectExtractView;
import org.elrito.classif.data.ClassData;
import org.elrito.config.IniProps;
import org.elrito.img.op.seg.BlobMergingManager;
import org.elrito.img.seg.data.GrainSeparationTemplate;
import org.elrito.img.seg.data.Zone;
import org.elrito.tools.DecFormater;
import org.elrito.tools.FontTools;
import org.elrito.tools.JMVUtils;
import org.elrito.tools.JmvThread;
import org.elrito.ui.GuiExecutor;
import org.elrito.util.StringUtil;

public class GrainThreshConfigView extends AbstractItemDialogPage
{
	public final static String pageName = "Separation Config";
	private AreaView areaView;
	private ClassDataView classDataView;
	private GrainParamsView grainParamsView;
	private FillholeView fillholeView;
	private BorderFilterView borderFilterView;
	private ThresholdView thresholdView;
	private ObjectExtractView objectExtractView;
	private GrainSizeView grainSizeView;
	private GrainToleranceView grainToleranceView;
	
	/**
	 * Template last applied from the combo box. It is null when entry 0 is selected or when
	 * applying a template failed, and saveCurrentAsTemplate uses it to choose between updating a
	 * template and creating a new one.
	 */
	private GrainSeparationTemplate curTemplate;	

	private GridBagLayout gridBagLayout1 = new GridBagLayout();
	/**
	 * The list is built by IniProps, and applySelTemplate treats index 0 as "no template", so
	 * selecting it resets the sub-pages.
	 */
	private JComboBox jComboBoxTemplate = IniProps.getJComboBoxGrainTemplatesList();
	private JLabel jLabelTemplate = new JLabel();
	private JButton jButtonSaveTemp = new JButton();
	private JButton jButtonTempEdit = new JButton();
	/**
	 * Kept in a field so upateJComboBoxTemplates can detach it from the old combo before replacing
	 * it. Only SELECTED events are handled, so one selection change applies the template once
	 * rather than also on the paired DESELECTED event.
	 */
	private ItemListener ImageSelectListener = e -> {
        if (e.getStateChange() == ItemEvent.SELECTED)
        {
            applySelTemplate();
        }
    };
	private JTextPane jTextArea2 = new JTextPane(); 
	/**
	 * upadeTextConfig looks styles up here by the names "title", "regular" and "bold", which
	 * jbInit passes to JMVUtils.addStylesToDocument.
	 */
	private StyledDocument doc;
	
	
	

	/**
	 * jbInit runs before any sub-page exists. grainParamsView is linked to the size and tolerance
	 * views before its defaults are reset. An exception is only printed, so a failure part way
	 * leaves the later sub-page fields null, and processCongfig checks for that.
	 */
	public GrainThreshConfigView(ObjectExtractView objectExtractView)
	{
		this.objectExtractView = objectExtractView;
		setTitle(pageName);
		try
		{
			jbInit();
			addSubPage(areaView = new AreaView(objectExtractView.getImageFrame()));
			addSubPage(grainParamsView = new GrainParamsView(objectExtractView.getImageFrame()));
			addSubPage(grainSizeView = new GrainSizeView(grainParamsView));
			addSubPage(grainToleranceView = new GrainToleranceView());
			grainParamsView.setGrainSizeView(grainSizeView);
			grainParamsView.setGrainToleranceView(grainToleranceView);
			grainParamsView.resetoDefaultValues();
			addSubPage(borderFilterView = new BorderFilterView(areaView));
			addSubPage(fillholeView = new FillholeView());
			addSubPage(thresholdView = new ThresholdView(objectExtractView.getImageFrame()));
			addSubPage(classDataView = new ClassDataView(objectExtractView, true));
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	
	private void jbInit() throws Exception
	{	
        setLayout(gridBagLayout1);
		setOpaque(false);
		
		jLabelTemplate.setText("Template :");
		jLabelTemplate.setFont(FontTools.getSmallFont());
		JMVUtils.setPreferredWidth(jComboBoxTemplate, 185);
		
		jButtonSaveTemp.setText("Save as Template");
		jButtonSaveTemp.setToolTipText("Save the current config as Template");
		jButtonSaveTemp.setFont(FontTools.getSmallFont());
		jButtonSaveTemp.addActionListener(e -> saveCurrentAsTemplate());
		
		jButtonTempEdit.setText("Editor");
		jButtonTempEdit.setFont(FontTools.getSmallFont());
		jButtonTempEdit.addActionListener(e -> {
        	TresholdConfigEditor classDialog = new TresholdConfigEditor(true, 1);
    		JMVUtils.showCenterScreen(classDialog);
    		upateJComboBoxTemplates(null);    		
        });
		
		// The index is set before the listener is attached at 119, so the first selection does not
		// call applySelTemplate while the sub-pages are still null.
		jComboBoxTemplate.setSelectedIndex(0);
        jComboBoxTemplate.setFont(FontTools.getSmallFont());
        jComboBoxTemplate.addItemListener(ImageSelectListener);
		
		jTextArea2.setEditable(false);
        jTextArea2.setMargin(new Insets(5,5,5,5));
        doc = jTextArea2.getStyledDocument();        
		JMVUtils.addStylesToDocument(doc); 
		
		this.add(jComboBoxTemplate, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 2, 0, 5), 0, 0));	
		this.add(jLabelTemplate, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 5, 0, 0), 0, 0));	
		this.add(jButtonTempEdit, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 5, 0, 0), 0, 0));
		this.add(jButtonSaveTemp, new GridBagConstraints(0, 1, 2, 1, 0.0, 0.0
	            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(15, 5, 0, 0), 0, 0));
		// The summary pane is the only cell with non-zero weights, so it takes all spare space and
		// spans the three columns above it.
		this.add(jTextArea2, new GridBagConstraints(0, 2, 3, 1, 1.0, 1.0
	            ,GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(15, 0, 0, 0), 0, 0));
	}

	@Override
	public void resetoDefaultValues()
	{
	}
	
	@Override
	public void closeAdditionalWindow()
	{
		// This page has no windows of its own, so it only closes those of its sub-pages.
		for (PageProps p : getSubPages())
			p.closeAdditionalWindow(); 
	}

	@Override
	public void selectPageAction() {
		upadeTextConfig();		
	}
	
	public void upadeTextConfig()
	{
		// With no selected class, the name and color below stay empty strings.
		ClassData classData = classDataView.getSelectedClassData(false);
		String name = "";
		String color = "";
		if(classData != null)
		{
			name = classData.getName();
			color = JMVUtils.getValueRGBasText(classData.getColor());		
		}
		
		// The entries alternate a label and its value, with section titles between them. Each
		// entry is styled by the entry at the same index in initStyles, which currently has the
		// same 42 entries. Adding a line here without adding its styles there throws
		// ArrayIndexOutOfBoundsException. The cut angle is held in radians and shown in whole
		// degrees, for example 0.7854 becomes "45".
		String[] initString =  {
				"Area\n", 
				"\tName = ", areaView.getArea().toString() + "\n\n", 
				"Separation\n", 
				"\tCustom shape = ", grainParamsView.getArea() == null ? "no\n" : "yes\n",
				"\tMax cut length(pixels) = ", grainParamsView.getMaxCutLength() + "\n",
				"\tMax cut angle(degrees) = ", DecFormater.zeroDecimal(Math.toDegrees(grainParamsView.getCutAngle())) + "\n",
				"\tMin interobject perimeter (pixels) = ", grainParamsView.getHoleSize() + "\n",
				"\tOutline approximation(pixels) = ", grainParamsView.getContourApproximation() + "\n\n",				
				"Border filter\n",  
				"\tTop = ", borderFilterView.isTop() + "\n",
				"\tBottom = ", borderFilterView.isBottom() + "\n",
				"\tLeft = ", borderFilterView.isLeft() + "\n",
				"\tRight = ", borderFilterView.isRight() + "\n\n",
				"Fill object\n", 
				"\tFilled = ", fillholeView.isFillMode() + "\n\n",
				"Threshold\n", 
				"\tIHS = ", thresholdView.isIHSMode() + "\n",
				"\tLow Values =", thresholdView.getLowValuesText(),
				"\n\tHigh Values =", thresholdView.getHighValuesText() + "\n",				
                "\tColor = ", JMVUtils.getValueRGBasText(thresholdView.getThresholdColor()) + "\n\n",
				"Assign a class\n",
				"\tName = ", name,
				"\n\tColor = ", color,
				"\n\tDelete all previous objects = ", classDataView.isDeletePreviousObjects() + ""
    	};
		
		String[] initStyles = {
				 "title", "regular", "bold", "title", "regular", "bold", 
				 "regular", "bold", "regular", "bold", "regular", "bold", "regular", "bold", "title", "regular", "bold", 
				 "regular", "bold", "regular", "bold", "regular", "bold", "title", "regular", "bold",
				 "title", "regular", "bold", "regular", "bold", "regular", "bold", "regular", "bold", "title", "regular", "bold",
				 "regular", "bold", "regular", "bold"
				};
		
		// Clears the pane so that repeated calls replace the summary instead of appending to it.
		jTextArea2.setText("");		
        try 
        {
			for (int i = 0; i < initString.length; i++) 
			{
			    doc.insertString(doc.getLength(), initString[i], 
			                     doc.getStyle(initStyles[i]));
			}
		}
        catch (BadLocationException e) 
        {}
        
        // Moves the view back to the top of the text after the appends left the caret at the end.
        jTextArea2.setCaretPosition(0);
	}
	

	public boolean processCongfig() 
	{
		// Without a class an error dialog is shown. A missing sub-page makes the method return
		// false silently. True only means the thread was started, not that separation succeeded.
		ClassData data = classDataView.getSelectedClassData(true);
		if(data == null)
		{
			JOptionPane.showMessageDialog(this, "No class is assigned !", "Color Segmentation", JOptionPane.ERROR_MESSAGE);
			return false;
		}
		else if(areaView == null || grainParamsView == null || borderFilterView == null
				|| fillholeView == null || thresholdView == null)
		{
			return false;
		}
		else //Process
		{
			new Process(data).start();
			return true;
		}
	}
	
	/**
	 * With a current template, YES overwrites that template with every current sub-page value and
	 * saves the whole list. NO creates a new template with an empty default name and the current
	 * template's class color, and any other answer does nothing. Without a current template, the
	 * selected class supplies the default name and color, and a missing class stops the save.
	 */
	private void saveCurrentAsTemplate() 
	{
		if(curTemplate != null)
		{
			int response = JOptionPane.showConfirmDialog(this, "Do you want to upate the template ?", "Update Template", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
			if(response == JOptionPane.YES_OPTION)
			{
				try
				{
					curTemplate.setArea(areaView.getArea());
					curTemplate.setBorder(borderFilterView.getSelectedBorder());
					curTemplate.setFilled(fillholeView.isFillMode());
					curTemplate.setCustomShape(grainParamsView.getArea());
					curTemplate.setMinArea(grainSizeView.getMin());
					curTemplate.setMaxArea(grainSizeView.getMax());
					curTemplate.setExcentricityTolerance(grainToleranceView.getExcentricityTolerance());
					curTemplate.setShapeTolerance(grainToleranceView.getShapeTolerance());
					curTemplate.setCutLength(grainParamsView.getMaxCutLength());
					curTemplate.setCutAngle(grainParamsView.getCutAngle());
					curTemplate.setInterParticleSize(grainParamsView.getHoleSize());
					curTemplate.setCoutourApproximation(grainParamsView.getContourApproximation());
					curTemplate.setThresholdColor(thresholdView.getThresholdColor());
					curTemplate.setIhsMode(thresholdView.isIHSMode());					
					curTemplate.setLow(thresholdView.getLowValues());
					curTemplate.setHigh(thresholdView.getHighValues());
					curTemplate.setDeleteAllPrevious(classDataView.isDeletePreviousObjects());					
					// The list is saved in full, and the combo box is not rebuilt after an update.
					IniProps.saveGrainTemplatesList(IniProps.getGrainTemplatesList());
				}
				catch (Exception e) 
				{}
			}
			
			if(response == JOptionPane.NO_OPTION)
			{
				saveCurrentAsNewTemplate("", curTemplate.getClassColor());
			}
		}
		else
		{
			ClassData classData = classDataView.getSelectedClassData(false);
			if(classData == null)
			{
				JOptionPane.showMessageDialog(this, "No class is assigned !", "Save as Template", JOptionPane.ERROR_MESSAGE);
				return;
			}
			saveCurrentAsNewTemplate(classData.getName(), classData.getColor());
		}
	}	
	
	private void saveCurrentAsNewTemplate(String name, Color color) 
	{
		// The dialog is prefilled with name and returns null when cancelled. A null or blank
		// answer fails StringUtil.hasText, so nothing is saved. Names are not checked against
		// existing templates.
		String inputName = (String)JOptionPane.showInputDialog(this
                ,"Save as Template : "
                ,"Saving Template"
                ,JOptionPane.PLAIN_MESSAGE
                ,null
                , null
                ,name);
		
		if(StringUtil.hasText(inputName))
		{
			try 
			{   
				GrainSeparationTemplate template = new GrainSeparationTemplate(color, fillholeView.isFillMode(), 
						thresholdView.isIHSMode(), thresholdView.getThresholdColor(), 
						thresholdView.getLowValues(), thresholdView.getHighValues(), 
						grainSizeView.getMin(), grainSizeView.getMax(),
						grainParamsView.getMaxCutLength(), grainParamsView.getCutAngle(), 
						grainParamsView.getHoleSize(), grainParamsView.getContourApproximation(), 
						grainParamsView.getArea(), grainToleranceView.getExcentricityTolerance(), 
						grainToleranceView.getShapeTolerance(), borderFilterView.getSelectedBorder(), 
						areaView.getArea(), classDataView.isDeletePreviousObjects());
				template.setName(inputName); 
				IniProps.getGrainTemplatesList().add(template);
				IniProps.saveGrainTemplatesList(IniProps.getGrainTemplatesList());
				// Rebuilding the combo with the new template selected makes it the current
				// template through the selection listener.
				upateJComboBoxTemplates(template);				
			}
			catch (Exception e) 
			{}
		}
	}		
	
		
	/**
	 * Replaces the combo with a fresh one from IniProps instead of editing its items, then moves
	 * the listener to it. The listener is attached before the selection is set, so a resulting
	 * selection change runs applySelTemplate. A given template is then applied, and null selects
	 * entry 0, which resets the sub-pages.
	 */
	public void upateJComboBoxTemplates(GrainSeparationTemplate template)
	{
		jComboBoxTemplate.removeItemListener(ImageSelectListener);
		remove(jComboBoxTemplate);
		add(jComboBoxTemplate = IniProps.getJComboBoxGrainTemplatesList(), new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
	            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 2, 0, 5), 0, 0));
		jComboBoxTemplate.setFont(FontTools.getSmallFont());
		JMVUtils.setPreferredWidth(jComboBoxTemplate, 185);
		jComboBoxTemplate.addItemListener(ImageSelectListener);
		if(template != null)
		{
			jComboBoxTemplate.setSelectedItem(template);
		}
		else 
			 jComboBoxTemplate.setSelectedIndex(0);

		revalidate();
		repaint();
	}	
	
	private void applySelTemplate()
	{
		int sel = jComboBoxTemplate.getSelectedIndex();
		
		// Index 0 and -1 (nothing selected) both fall to the reset branch.
		if(sel >= 1)
		{
			try
			{
				curTemplate = (GrainSeparationTemplate)jComboBoxTemplate.getSelectedItem();	
				areaView.iniAreaValue(curTemplate.getArea());
				grainParamsView.initialize(curTemplate.getCustomShape(), curTemplate.getCutLength(), 
						curTemplate.getCutAngle(), curTemplate.getInterParticleSize(), 
						curTemplate.getCoutourApproximation());
				grainSizeView.initialize(curTemplate.getMinArea(), curTemplate.getMaxArea());
				grainToleranceView.initialize(curTemplate.getExcentricityTolerance(), curTemplate.getShapeTolerance());
				borderFilterView.initialize(curTemplate.getBorder());
				fillholeView.initialize(curTemplate.isFilled());
				thresholdView.iniThresholdValues(curTemplate.getThresholdColor(), curTemplate.isIhsMode(), 
						curTemplate.getLow(), curTemplate.getHigh());
				// The template's own name is passed as the class name.
				classDataView.initialize(curTemplate.getName(), curTemplate.getClassColor(), curTemplate.isDeleteAllPrevious());
			}
			catch (Exception ex) 
			{
				// Sub-pages filled before the failure keep their new values, but the page no
				// longer counts as using a template.
				curTemplate = null;
				JOptionPane.showMessageDialog(this, "Cannot applied this Template !", "Apply a Template", JOptionPane.ERROR_MESSAGE);
			}
		}
		else
		{
			resetAllSubPagesToDefaultValues();
			curTemplate = null;
		}
		// Runs on every path, so the summary matches whatever the sub-pages now hold.
		upadeTextConfig();
	}	
	
	
	/**
	 * Worker for one separation run, holding the class chosen when processCongfig started it. All
	 * other parameters are read from the sub-pages while the thread runs.
	 */
	private class Process extends JmvThread
	{
		private ClassData data;
		
		public Process(ClassData data)
		{
			super("Object Separation...", true, true);
			this.data = data;
		}
		
		@Override
		public void doProcessing()
		{
			getStatusBar().setUnknownProgress(true);
			// Binarizes with the threshold view's low and high values, then masks the result to
			// the selected area.
			PlanarImage binary = ColorTreshConfigView.binarizeImage(thresholdView.getImgToTresh(), 
												thresholdView.getLowValues(), thresholdView.getHighValues(), false);
			PlanarImage areaImg = Zone.applyZoneToImage(areaView.getArea(), binary);		
			// Holds at least three entries used by position below. A null result means the size
			// and tolerance settings cannot be turned into limits, so the run stops with an error
			// dialog and no repaint.
			ArrayList minAndMax = grainSizeView.getMinAndMaxPerimeterExcentricityShape();
			if(minAndMax != null)
			{
				// Order matters: the area image and a null second source, then entries 0 and 1 of
				// minAndMax, the cut length as a float, hole size, contour approximation, cut
				// angle, entry 2, this thread, and the image frame.
				ParameterBlock pb = new ParameterBlock();
				pb.addSource(areaImg);
				pb.addSource(null);
		        pb.add(minAndMax.get(0));
		        pb.add(minAndMax.get(1));
		        pb.add((float)grainParamsView.getMaxCutLength());
		        pb.add(grainParamsView.getHoleSize());
		        pb.add(grainParamsView.getContourApproximation());
		        pb.add(grainParamsView.getCutAngle());
		        pb.add(minAndMax.get(2));
		        pb.add(this);
		        pb.add(objectExtractView.getImageFrame());
		        areaImg = JAI.create("GrainCutting", pb, null);
		        // The untiled computation of the cutting result happens here. A null result skips
		        // object creation, but the binary image is still disposed and the views repainted.
		        areaImg = objectExtractView.getImageFrame().getImageCanvas().triggerUntiledProcess(areaImg, this, null);
                if (areaImg != null) 
                {                
                    BlobMergingManager blobManager = new BlobMergingManager(objectExtractView.getImageFrame());
					// Previous objects of the class are removed before extraction, so the new
					// objects are not deleted with them.
					if(classDataView.isDeletePreviousObjects())
						blobManager.removeAllClassifGraphics(data);
    				getStatusBar().setUnknownProgress(false);
    				// The fixed bounds 10 and Integer.MAX_VALUE are passed as given. The border
    				// choice, fill mode and area for the whole image come from the sub-pages at
    				// this moment.
    				blobManager.ProcessImageArea(areaImg, 10, Integer.MAX_VALUE, borderFilterView.getSelectedBorderForObjectExtraction(), 
    						fillholeView.isFillMode(), data, this, areaView.getRealAreaForWholeImg());
    				getStatusBar().setProgress(100);
                    setMessage("End of Object Separation");
                } //end !null
                binary.dispose();
	        } //end minAndMax != null
			else 
			{
				// The dialog is shown through GuiExecutor because this code runs on the worker
				// thread, and the worker waits until it is closed.
				GuiExecutor.instance().invokeAndWait(() -> {
                    JOptionPane.showMessageDialog(
                            JMVisionWin.getInstance(), "Parameters cannot be applied !", "Object Separation...", JOptionPane.ERROR_MESSAGE);
                });
				return;
			}

			objectExtractView.getImageFrame().getImageCanvas().repaint();
			objectExtractView.getImageFrame().getMultiView().repaintDrawingsZoomWindow();
		}		
		
	}	
}
