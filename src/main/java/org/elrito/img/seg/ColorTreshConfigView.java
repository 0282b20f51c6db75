/*
 * Configures and runs colour-threshold object extraction. Six sub pages (area, surface filter,
 * border filter, hole filling, threshold and class) hold the settings, and this page shows them as
 * a styled text summary. The page also lets the user load, update or save these settings as
 * threshold templates kept by IniProps. Choosing a template in the combo box pushes its values
 * into every sub page and refreshes the summary, while saving reads the values back from the sub
 * pages. processCongfig starts a background Process that binarizes the image with binarizeImage,
 * clips it with the selected area and hands it to a BlobMergingManager together with the chosen
 * class.
 */
package org.elrito.img.seg;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.image.renderable.ParameterBlock;

import javax.media.jai.JAI;
import javax.media.jai.PlanarImage;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.StyledDocument;

import org.elrito.ImageManager;
import org.elrito.ObjectExtractView;
import org.elrito.classif.data.ClassData;
import org.elrito.config.IniProps;
import org.elrito.img.op.factory.BinaryOp;
import org.elrito.img.op.seg.BlobMergingManager;
import org.elrito.img.seg.data.ThresholdTemplate;
import org.elrito.img.seg.data.Zone;
import org.elrito.tools.FontTools;
import org.elrito.tools.JMVUtils;
import org.elrito.tools.JmvThread;
import org.elrito.util.StringUtil;

public class ColorTreshConfigView extends AbstractItemDialogPage
{
	public static final String pageName="Extraction Config";

	private AreaView areaView;
	private ClassDataView classDataView;
	private AreaFilterView areaFilterView;
	private FillholeView fillholeView;
	private BorderFilterView borderFilterView;
	private ThresholdView thresholdView;
	private ObjectExtractView objectExtractView;

	/**
	 * Template last applied from the combo box, or null when the first entry is chosen or applying
	 * failed; saveCurrentAsTemplate uses it to choose between updating a template in place and
	 * creating a new one.
	 */
	private ThresholdTemplate curTemplate;

	private GridBagLayout gridBagLayout1 = new GridBagLayout();
	
	/**
	 * The entry at index 0 is not treated as a template: applySelTemplate resets the sub pages for
	 * it and casts only entries from index 1 on to ThresholdTemplate.
	 */
	private JComboBox jComboBoxTemplate =IniProps.getJComboBoxTheshTemplatesList();
	private JLabel jLabelTemplate = new JLabel();

	private JButton jButtonSaveTemp = new JButton();
	private JButton jButtonTempEdit = new JButton();
	/**
	 * Acts only on SELECTED events, so the DESELECTED event that a change of selection also fires
	 * does not apply a template a second time.
	 */
	private ItemListener ImageSelectListener = (ItemEvent e) ->
	    {
	        if(e.getStateChange()==ItemEvent.SELECTED)
	        {
	            applySelTemplate();
	        }
	    };
	    
	private JTextPane jTextArea2 = new JTextPane();
	private StyledDocument doc;
	

	/**
	 * jbInit runs before the sub pages exist, and areaView is created before borderFilterView
	 * because the border filter is built from it; upadeTextConfig and applySelTemplate read every
	 * sub page, so neither can run until this constructor has finished.
	 */
	public ColorTreshConfigView(ObjectExtractView objectExtractView)
	{
		this.objectExtractView=objectExtractView;
		this.setTitle(pageName);
		jbInit();
		addSubPage(areaView=new AreaView(objectExtractView.getImageFrame()));
		addSubPage(areaFilterView=new AreaFilterView(objectExtractView.getImageFrame()));
		addSubPage(borderFilterView=new BorderFilterView(areaView));
		addSubPage(fillholeView=new FillholeView());
		addSubPage(thresholdView=new ThresholdView(objectExtractView.getImageFrame()));
		addSubPage(classDataView=new ClassDataView(objectExtractView,true));
	}
	private void jbInit()
	{
		this.setLayout(gridBagLayout1);
		this.setOpaque(false);
		
		
		jLabelTemplate.setText("Template :");
		jLabelTemplate.setFont(FontTools.getSmallFont());
		
		JMVUtils.setPreferredWidth(jComboBoxTemplate,185); 
		
		jButtonSaveTemp.setText("Save as Template");
		jButtonSaveTemp.setToolTipText("Save the current config as Template");
		jButtonSaveTemp.setFont(FontTools.getSmallFont());
		jButtonSaveTemp.addActionListener((ActionEvent e) ->
		    {
		        saveCurrentAsTemplate();
		    });
		    
		jButtonTempEdit.setText("Editor");
		jButtonTempEdit.setFont(FontTools.getSmallFont());
		jButtonTempEdit.addActionListener((ActionEvent e) ->
		    {
		        TresholdConfigEditor classDialog=new TresholdConfigEditor(true,0);
		        JMVUtils.showCenterScreen(classDialog);
		        // Once showCenterScreen returns, the combo box is rebuilt from IniProps so
		        // template changes made in the editor are listed, and it goes back to its first
		        // entry.
		        upateJComboBoxTemplates(null);
		    });
		jComboBoxTemplate.setSelectedIndex(0);//choix du cla nul par defaut
		jComboBoxTemplate.setFont(FontTools.getSmallFont());
		// The listener is attached only after the default selection is set, so building the page
		// does not apply a template.
		jComboBoxTemplate.addItemListener(ImageSelectListener);
		
		jTextArea2.setEditable(false);
		jTextArea2.setMargin(new Insets(5,5,5,5));
		doc=jTextArea2.getStyledDocument();
		JMVUtils.addStylesToDocument(doc);
		
		// Row 0 holds the label, combo box and editor button; the save button spans the first two
		// columns of row 1, and the summary pane spans all three columns of row 2 and takes all
		// extra space.
		this.add(jComboBoxTemplate, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 2, 0, 5), 0, 0));
		this.add(jLabelTemplate, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
		            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 5, 0, 0), 0, 0));
		this.add(jButtonTempEdit, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0
		        ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 5, 0, 0), 0, 0));
		this.add(jButtonSaveTemp, new GridBagConstraints(0, 1, 2, 1, 0.0, 0.0
		        ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(15, 5, 0, 0), 0, 0));
		this.add(jTextArea2, new GridBagConstraints(0, 2, 3, 1, 1, 1
                ,GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(15, 0, 0, 0), 0, 0));
	}
//PageProps interface	
	public void resetoDefaultValues()
	{
		
		
	}
	public void closeAdditionalWindow()
	{
		// This page only forwards the request to each of its sub pages.
		for(PageProps p: getSubPages())
		{
			p.closeAdditionalWindow();
		}
	}
	public void selectPageAction()
	{
		upadeTextConfig();
	}

	/**
	 * Rebuilds the read-only summary from the current sub page values; the class name and colour
	 * stay empty when no class is selected.
	 */
	public void upadeTextConfig()
	{
		ClassData classData=classDataView.getSelectedClassData(false);
		String name="";
		String color="";
		
		if(classData!=null)
		{
			name=classData.getName();
			color=JMVUtils.getValueRGBasText(classData.getColor());
		}
		
		// Fragments are appended in order, each with the style at the same index in initStyles;
		// both arrays hold 36 entries and must stay in step: a title, then alternating regular
		// labels and bold values.
		String[] initString =
        {
			"Area\n","\tName = ",areaView.getArea().toString()+"\n\n",
			
			"Surface filter\n",
				"\tMin (square pixels) = ", areaFilterView.getMinSurface() + "\n",
                "\tMax (square pixels) = ", areaFilterView.getMaxSurface() + "\n\n",
			"Border filter\n",
	            "\tTop = ", borderFilterView.isTop() + "\n",
                "\tBottom = ", borderFilterView.isBottom() + "\n",
                "\tLeft = ", borderFilterView.isLeft() + "\n",
                "\tRight = ", borderFilterView.isRight() + "\n\n",
            "Fill object\n",
                "\tFilled = ", fillholeView.isFillMode() + "\n\n",
            "Threshold\n",
                "\tIHS = ", thresholdView.isIHSMode() + "\n",
                "\tLow Values =", thresholdView.getLowValuesText() ,
                	"\n\tHigh Values =", thresholdView.getHighValuesText() + "\n",
                "\tColor = ", JMVUtils.getValueRGBasText(thresholdView.getThresholdColor()) + "\n\n",
        	"Assign a class\n",
        		"\tName = ", name,
        		"\n\tColor = ",color ,
        		"\n\tDelete all previous objects = ",""+classDataView.isDeletePreviousObjects() 		
        };
		String[] initStyles =
        {
            "title", "regular", "bold", 
            "title", "regular", "bold", "regular", "bold", //Surface filter
            "title", "regular", "bold", "regular", "bold", "regular", "bold", "regular", "bold",	//Border
            "title", "regular", "bold",	//Fill
            "title", "regular", "bold", "regular", "bold", "regular", "bold", "regular", "bold", 	//tresh
            "title", "regular", "bold","regular", "bold", "regular", "bold"	//class
        };
		// The pane is cleared first so that inserting at doc.getLength() builds the text from the
		// start; the caret is then set to 0 so the view shows the top of the summary.
		jTextArea2.setText("");
		try
        {
            for (int i = 0; i < initString.length; i++)
            {
                doc.insertString(doc.getLength(), initString[i], doc.getStyle(initStyles[i]));
            }
        } catch (BadLocationException e)
        {
        }
        jTextArea2.setCaretPosition(0);
	}
	 //binarize the image with the low/high threshold values (one band or color image)
	public static PlanarImage binarizeImage(PlanarImage img, double[] low, double[] high,boolean convertToIHS)
	{
		PlanarImage binary=null;
		if (img!= null)
        {
           
            // Single-band images go through BinaryOp with only low[0] and high[0], truncated to
            // int (12.7 becomes 12); images with more bands are optionally converted to IHS and
            // passed with the full low and high arrays to the JAI "ColorThreshold" operation. A
            // null input or a failed IHS conversion yields null.
            if (img.getSampleModel().getNumBands() == 1)
            {
                binary=BinaryOp.binarizeOneBandImage(img, (int)low[0],(int) high[0]);
            } else
            {
            	if(convertToIHS)
            	{
            		img=ImageManager.convertRGBtoIHS(img);
            		if(img==null)
            		{
            			return null;
            		}
            	}
                ParameterBlock pb = new ParameterBlock();
                pb.addSource(img);
                pb.add(low);
                pb.add(high);
                binary = JAI.create("ColorThreshold", pb);
            }
        }
        return binary;
       
	}
	/**
	 * Returns true as soon as the extraction thread has started, not when it ends; returns false
	 * when no class is assigned or a sub page is missing.
	 */
	public boolean processCongfig()
	{
		//selection de la classe
		ClassData data=classDataView.getSelectedClassData(true);
		if(data==null)
		{
			JOptionPane.showMessageDialog(this,"No class is assigned !","Color Segmentation",JOptionPane.OK_OPTION);
			return false;
		}
		if(areaView!=null && areaFilterView!=null && borderFilterView!=null && fillholeView!=null
				&& thresholdView!=null)
		{
			new Process(data).start();
			return true;
		}
		else
		{
			return false;
		}
	}
	/**
	 * With a current template, Yes overwrites it from the sub pages, No saves a new template whose
	 * name prompt starts empty and keeps that template's class colour, and Cancel or closing the
	 * dialog does nothing. Without a current template, a class must be selected, and its name and
	 * colour seed the new template.
	 */
	private void saveCurrentAsTemplate()
	{
		if(curTemplate!=null)
		{
			// met à jour le template en cours
			int response = JOptionPane.showConfirmDialog(this, "Do you want to upate the template ?",
	                "Update Template", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
	        if(response==JOptionPane.YES_OPTION)
	        {
	        	try
	        	{
	        		curTemplate.setMinArea(areaFilterView.getMinSurface());
	            	curTemplate.setMaxArea(areaFilterView.getMaxSurface());
	            	curTemplate.setFilled(fillholeView.isFillMode());
	            	curTemplate.setThresholdColor(thresholdView.getThresholdColor());
	            	curTemplate.setIhsMode(thresholdView.isIHSMode());
	            	curTemplate.setLow(thresholdView.getLowValues());
	            	curTemplate.setHigh(thresholdView.getHighValues());
	            	curTemplate.setBorder(borderFilterView.getSelectedBorder());
									
	            	curTemplate.setArea(areaView.getArea());
	            	
	            	curTemplate.setDeleteAllPrevious(classDataView.isDeletePreviousObjects());
	            	
	            	// The whole template list from IniProps is written back, not only the changed
	            	// template.
	            	IniProps.saveThreshTemplatesList(IniProps.getTheshTemplatesList());
	        	}
	        	catch(Exception ex)
	        	{
	        		ex.printStackTrace();
	        	}
	        }
	        if(response==JOptionPane.NO_OPTION)
	        {
	        	saveCurrentAsNewTemplate("",curTemplate.getClassColor());
	        }
		}
		else
		{
			//sauvegarde si une classe a ete choisi
			ClassData classData=classDataView.getSelectedClassData(false);
			if(classData==null)
			{
				JOptionPane.showMessageDialog(this,"No class is assigned !","Save as Template",JOptionPane.OK_OPTION);
			}
			else
			{
				saveCurrentAsNewTemplate(classData.getName(),classData.getColor());
			}
		}
	}
	
	
	/**
	 * The prompt is prefilled with name, and only a name with text creates a template. The new
	 * template is appended to the IniProps list, the whole list is saved, and the template is then
	 * selected in the rebuilt combo box.
	 */
	private void saveCurrentAsNewTemplate(String name, Color color)
	{
		String inputName = (String) JOptionPane.showInputDialog(this,"Save as Template : ",
                "Saving Template", JOptionPane.PLAIN_MESSAGE, null, null, name);
        if(StringUtil.hasText(inputName))
        {
        	try
        	{
        		ThresholdTemplate template=new ThresholdTemplate(color,fillholeView.isFillMode()
        				,thresholdView.isIHSMode(),thresholdView.getThresholdColor(),thresholdView.getLowValues()
        				,thresholdView.getHighValues(),areaFilterView.getMinSurface(),areaFilterView.getMaxSurface()
        				,borderFilterView.getSelectedBorder(),areaView.getArea(),classDataView.isDeletePreviousObjects());
				
            	template.setName(inputName);
            	IniProps.getTheshTemplatesList().add(template);
            	IniProps.saveThreshTemplatesList(IniProps.getTheshTemplatesList());
            	upateJComboBoxTemplates(template);
        	}
        	catch(Exception ex)
        	{
        		ex.printStackTrace();
        	}
        }
	}
	/**
	 * The combo box is replaced by a fresh one from IniProps rather than refilled. The old box is
	 * unhooked and removed first, and the new one gets the same constraints, font, width and
	 * listener as in jbInit.
	 */
	public void upateJComboBoxTemplates(ThresholdTemplate template)
	{
		jComboBoxTemplate.removeItemListener(ImageSelectListener);
		remove(jComboBoxTemplate);
		add(jComboBoxTemplate= IniProps.getJComboBoxTheshTemplatesList(), new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
					,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 2, 0, 5), 0, 0));
		jComboBoxTemplate.setFont(FontTools.getSmallFont());
		JMVUtils.setPreferredWidth(jComboBoxTemplate,185); 
		jComboBoxTemplate.addItemListener(ImageSelectListener);
		// The listener is already attached, so a change of selection here goes through
		// applySelTemplate: loading the template, or resetting the sub pages for index 0.
		if(template!=null)
		{
			jComboBoxTemplate.setSelectedItem(template);
		}
		else
		{
			jComboBoxTemplate.setSelectedIndex(0);
		}
		// Swapping a child component needs revalidate for the layout and repaint for the display.
		revalidate() ;
		repaint();
		
	}
	/**
	 * An index of 1 or more loads that template into every sub page; index 0, or -1 when nothing
	 * is selected, resets all sub pages and forgets the current template. If a sub page throws on
	 * the template values, curTemplate is cleared and a message is shown. The summary is refreshed
	 * in every case.
	 */
	private void applySelTemplate()
	{
		int sel=jComboBoxTemplate.getSelectedIndex();
		if(sel>=1)
		{
			try
			{
				curTemplate=(ThresholdTemplate)jComboBoxTemplate.getSelectedItem();
				areaView.iniAreaValue(curTemplate.getArea());
				areaFilterView.initialize(curTemplate.getMinArea(),curTemplate.getMaxArea());
				borderFilterView.initialize(curTemplate.getBorder());
				
				fillholeView.initialize(curTemplate.isFilled());
				
				thresholdView.iniThresholdValues(curTemplate.getThresholdColor(), curTemplate.isIhsMode(),
						curTemplate.getLow(), curTemplate.getHigh());
				classDataView.initialize(curTemplate.getName(), curTemplate.getClassColor(),
						curTemplate.isDeleteAllPrevious());
			}
			catch(Exception ex)
			{
				curTemplate=null;
				JOptionPane.showMessageDialog(this,"Cannot applied this Template !",
						"Apply a Template",JOptionPane.OK_OPTION);
			}
		}
		else
		{
			resetAllSubPagesToDefaultValues();
			curTemplate=null;
		}
		upadeTextConfig();
	}
	/**
	 * Extraction job started by processCongfig; the target class is fixed when the job is created.
	 */
	private class Process extends JmvThread
	{
		private ClassData data;
		public Process(ClassData data)
		{
			super("Extracting objects...",true,true);
			this.data=data;
		}
		public void doProcessing()
		{
			// The thresholded image from the threshold page is combined with the selected area by
			// Zone.applyZoneToImage, and that result is what the blob manager processes.
			PlanarImage binary=binarizeImage(thresholdView.getImgToTresh(),
					thresholdView.getLowValues(),thresholdView.getHighValues(),false);
			PlanarImage areaImg=Zone.applyZoneToImage(areaView.getArea(),binary);
		
			BlobMergingManager blobManager=new BlobMergingManager(objectExtractView.getImageFrame());
			// Existing objects of this class are removed before the new ones are added only when
			// the class page asks for it.
			if(classDataView.isDeletePreviousObjects())
			{
				blobManager.removeAllClassifGraphics(data);
			}
			blobManager.ProcessImageArea(areaImg, 
					areaFilterView.getMinSurface(), areaFilterView.getMaxSurface(), 
					borderFilterView.getSelectedBorderForObjectExtraction(),fillholeView.isFillMode(),
					data,this,areaView.getRealAreaForWholeImg());
			// Both intermediate images are disposed after the blobs are built; then both the main
			// canvas and the zoom window are repainted so the new objects are drawn.
			if(binary!=null)
			{
				binary.dispose();
			}
			areaImg.dispose();
			this.setMessage("End of extraction");
			objectExtractView.getImageFrame().getImageCanvas().repaint();
			objectExtractView.getImageFrame().getMultiView().repaintDrawingsZoomWindow();
		}
		
	}

}
