/*
 * Hosts one open project as an internal frame. The constructor builds the menus, toolbar and split
 * panes. setNewImage then reads the project's saved objects, creates the image canvas, panner,
 * Display/Lens/MultiView tabs and drawing layers, and fills the class, area, background and
 * slideshow lists. Picking a tool in the combo goes through updateJTabDescrMeasure, which asks the
 * view now in the options scroll pane to kill itself before it puts the new tool's view there.
 * Saving and closing rely on a snapshot of list sizes and per-layer graphic counts, taken by
 * updateProjectDataChanges and compared by checkIfDataAsChanged. The canvas, image manager,
 * thumbnail view and drawing object stay null until setNewImage has run, so it must be called
 * after construction and before the methods that use them.
 */
package org.elrito;

import com.infragistics.ui.jfcx.JPVButton;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

import javax.media.jai.PlanarImage;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.DefaultListCellRenderer;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JToggleButton;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.event.ChangeListener;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

import org.elrito.classif.data.ClassData;
import org.elrito.config.ProjectSettingsView;
import org.elrito.config.data.ProjectSettingsData;
import org.elrito.data.DescriptionData;
import org.elrito.data.MultiViewData;
import org.elrito.data.SlideShowData;
import org.elrito.graphic.ProjectFiler;
import org.elrito.graphic.data.Layer;
import org.elrito.img.data.CalibrationData;
import org.elrito.img.data.ImageData;
import org.elrito.img.data.ProjetPropsData;
import org.elrito.img.op.factory.ImageFactoryView;
import org.elrito.img.seg.AreaEditor;
import org.elrito.img.seg.data.BackgroundData;
import org.elrito.img.seg.data.Zone;
import org.elrito.ptcount.data.Grid;
import org.elrito.tools.DisplayPropDialog;
import org.elrito.tools.ImageInfo;
import org.elrito.tools.InitializeCombobox;
import org.elrito.tools.JMVUtils;
import org.elrito.ui.DataViewer;
import org.elrito.ui.GuiExecutor;
import org.elrito.ui.action.AreaEditorAction;
import org.elrito.ui.action.CloseProjectAction;
import org.elrito.ui.action.OpenDataViewerAction;
import org.elrito.ui.action.OpenPrefAction;
import org.elrito.ui.action.OpenZoomAction;
import org.elrito.ui.action.SaveProjectAction;

/**
 * This frame contains the displayed image. It takes the input image, then it creates the right GUI operation.
 * It also has various links between GUI's components.
 *
 */
public class ImageFrame extends JInternalFrame 
{
    /**
     * Built in setNewImage; supplies the main-image combo that sits at toolbar slot 7 whenever the
     * slideshow slider is not shown.
     */
    private ImageManager imageManager = null;
    private ImageDisplay canvas = null;
    private Panner thumbnail = null;
    private ProjectFiler drawObject = null;
    private ProjetPropsData projetPropsData; 
    /**
     * Bounds of the project's main image, captured in setNewImage; getMainImgBound hands out
     * copies so callers cannot change it.
     */
    private Rectangle mainImgBound;
    
    /**
     * Not null once the constructor has run, because setAreaSelection swaps null for an empty
     * list; checkIfDataAsChanged and updateProjectDataChanges read its size without a check.
     */
    private List<Zone> areaSelection = null;
    
    private AreaManager areaManager;
    private SlideShowData slideShowData;
    
    //volatile data
    private JComboBox<Zone> jComboAreaForVolatileTool = new JComboBox<Zone>();
    /**
     * The three zone combos are single shared instances. Their getters strip every item listener
     * before returning them, so each caller starts with no leftover listeners. setAreaSelection
     * refills all three.
     */
    private JComboBox<Zone> jComboAreaForProfile = new JComboBox<Zone>();
    private JComboBox<Zone> jComboAreaForDataViewer = new JComboBox<Zone>();
    private CalibrationData calibData = null;
    private ProjectSettingsData settingsData = null;

    /**
     * Marker classes; setMarkerClassList never leaves this empty and cuts lists longer than 254
     * entries.
     */
    private ArrayList<ClassData> markerClassList = new ArrayList<ClassData>(); 
    private ArrayList<ClassData> pointCountClassList = new ArrayList<ClassData>();
    private List<DescriptionData> gDescriptionDataList = new ArrayList<DescriptionData>();
    private List<ClassData> objectsExtractClassList = new ArrayList<ClassData>();
    private JComboBox<ClassData> jComboBoxClassForVolatileTool = new JComboBox<ClassData>();

    /**
     * Background definitions; setMatrixList mirrors them into jComboBckForVolatileTool and
     * updateAllMatrixList recalculates them.
     */
    private ArrayList<BackgroundData> matrixList = new ArrayList<BackgroundData>();
    private JComboBox<BackgroundData> jComboBckForVolatileTool = new JComboBox<BackgroundData>();
    /**
     * Created lazily by adjustImage and reused until disposeMorphingEditor clears it.
     */
    private AjustImage morphingEditor = null;

    private ToolsBar toolsBar = new ToolsBar();
    /**
     * Part of the change-detection baseline: maps each layer's draw type to its graphic count at
     * the last updateProjectDataChanges.
     */
    private Hashtable<Integer,Integer> dataTools = new Hashtable<Integer, Integer>();
    /**
     * Baseline list sizes from the last updateProjectDataChanges, in a fixed order that
     * checkIfDataAsChanged reads back by index: areas, point-count classes, descriptions,
     * extraction classes, backgrounds, valid images, marker classes.
     */
    private ArrayList<Integer> changeList = new ArrayList<Integer>(5);
    /**
     * May stay null; setGrid binds a non-null grid to this frame.
     */
    private Grid grid = null;
    
    private ThumbnailView thumbOption = null;
    private ZoomView zoomOption = null;
    private MultiView multiView = null;
    private ProjectSettingsView settingsView = null;
    private DataViewer dataview = null;
    private AreaEditor areaEditor = null;
  
    /**
     * Tool whose view is shown in the options scroll pane; its ordinal also serves as the data
     * type for the data viewer and as an index into comboTools.
     */
    private Tools currentTool = Tools.G_DESCRIPTION;
    /**
     * Set false by setProjectHasChanged or by a failed comparison in warningDataChanged, and set
     * back to true only by updateProjectDataChanges.
     */
    private boolean drawingSaved = true;

    //GUI elements
    private JPanel toolsBarImg = new JPanel();
    private JToggleButton jToggleButtonZoom = new JToggleButton();
    private JButton jButtonPref = new JButton();
    private JButton jButtonData = new JButton();
    private JButton jButtonAreaEdior = new JButton();
    private JToggleButton jButtonSlideOrCombo = new JToggleButton();
    private JButton jButtonSlideshowEditor = new JButton();
    /**
     * Created with range 0..1. jbInit raises the minimum to 1, so values are 1-based, and
     * updateSlideshow sets the maximum from the slideshow image count.
     */
    private JSlider jsliderSlideShow = new JSlider(0, 1, 1);

    /**
     * Outer split: the left side holds jSplitPane1, with tabs above and tool options below, and
     * the right side holds the image area.
     */
    private JSplitPane jSplitPane = new JSplitPane();
    private JSplitPane jSplitPane1 = new JSplitPane();
    private JPanel jPanelImgeViewer = new JPanel();
    private BorderLayout borderLayout5 = new BorderLayout();
    private JTabbedPane jTabbedPane1 = new JTabbedPane();
    /**
     * Its viewport holds the current tool's view, and getCurrentTabPane reads component 0 of it;
     * before any tool is chosen, cleanLastOpenModule sees the initial JPanelInScrollPanel there.
     */
    private JScrollPane jScrollToolsOption = new JScrollPane(new JPanelInScrollPanel());
    private JMenuBar jMenuBar1 = new JMenuBar();
    private JMenu jMenuFile = new JMenu();
    private JMenuItem jMenuItemSaveProj = new JMenuItem();
    private JMenuItem jMenuItemExit = new JMenuItem();
    private JMenuItem jMenuItemSaveProjAs = new JMenuItem();
    private JPanel jPanelToolsOptions = new JPanel();
    private BorderLayout borderLayout1 = new BorderLayout();
    private JPanel jPanelToolsSelect = new JPanel();   
    private JComboBox comboTools = new JComboBox();
    private JPVButton jButtonPrev = new JPVButton();
    private JPVButton jButtonNext = new JPVButton();
    private Border border2;  
    private GridBagLayout gridBagLayout1 = new GridBagLayout();
    private JPanel jPanelImgArea = new JPanel();
    private BorderLayout borderLayout2 = new BorderLayout();
    private JMenu jMenuProject = new JMenu();
    private JLabel jLabelSelImage = new JLabel();
    private JMenuItem jMenuAddMatchImage = new JMenuItem();
    private JMenuItem jMenuItemPref = new JMenuItem();
    private JMenuItem jMenuItemDataView = new JMenuItem();
    private JPanel jPanel1 = new JPanel();
    private FlowLayout flowLayout1 = new FlowLayout();
    private JMenuItem jMenuItemImageInf = new JMenuItem();
    private JMenu jMenu1 = new JMenu();
    private JMenuItem jMenuItemSWholeImg = new JMenuItem();
    private JMenuItem jMenuItemSVG = new JMenuItem();
    private JCheckBoxMenuItem jMenuItemzoom = new JCheckBoxMenuItem();
    private JMenuItem jMenuItemArea = new JMenuItem();
    private JMenuItem jMenuImageLinks = new JMenuItem();
    private JMenu jMenu2 = new JMenu();
    private JMenuItem jMenuAddUnMatchImage = new JMenuItem();
    
    /**
     * Registered on the slider only while the slideshow toggle is on, so slider moves change the
     * shown image only in that mode.
     */
    private ChangeListener sliedShowListener = e -> updateImageofSlideshow();

    /**
     * A combo box fires for both the deselected and the selected item. Reacting only to SELECTED,
     * and only when the tool differs from the current one, avoids switching twice or reloading the
     * same view.
     */
    private ItemListener toolSelectListener = e ->{
        if (e.getStateChange() == ItemEvent.SELECTED){
            Tools tool = (Tools)comboTools.getSelectedItem();
            if (tool != currentTool){
                updateJTabDescrMeasure(tool);
            }
        }
    };

    /**
     * Builds the GUI only, without the selection and closing listeners or the area setup done by
     * the public constructor.
     */
    private ImageFrame() 
    {
        try {jbInit();}
         catch (Exception e) {  
            e.printStackTrace();
        }
     }

    /**
     * Keeps the project data, wires the frame events, then builds the GUI; the image itself is
     * loaded later by setNewImage. GUI build failures are printed and otherwise swallowed.
     */
    public ImageFrame(ProjetPropsData projetPropsData) 
    {
        this.projetPropsData = projetPropsData;
        
        // Each time this frame becomes the selected internal frame, the main window's frame
        // manager is told to mark it as the active one.
        addPropertyChangeListener(e ->{
            if (e.getPropertyName().equals(JInternalFrame.IS_SELECTED_PROPERTY)
                    && ((Boolean)e.getNewValue()).booleanValue()){
                selectAction();
               }});
        
        // With DO_NOTHING_ON_CLOSE set in jbInit, the close button only runs closeAll, which
        // removes the frame from the main window itself when the user allows it.
        this.addInternalFrameListener(new InternalFrameAdapter(){
            @Override
            public void internalFrameClosing(InternalFrameEvent e){   
                if (!closeAll()){
                    return;
                }
            }});
        try {
            jbInit();
            // Starts with an empty area list, so the three zone combos already hold their
            // whole-image entries before a project is loaded.
            setAreaSelection(null);
            areaManager = new AreaManager(this);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Lays out the menus, toolbar slots 0 to 6 and the split panes. The parts that need the image
     * are added by setNewImage: the image combo at slot 7, the slide toggle at 8 and the slideshow
     * editor at 9.
     */
    private void jbInit() throws Exception 
    {
        border2 = BorderFactory.createCompoundBorder(
            BorderFactory.createBevelBorder(BevelBorder.RAISED, Color.yellow, Color.yellow, new Color(124, 98, 0), new Color(178, 140, 0)), 
            BorderFactory.createEmptyBorder(5, 2, 5, 2));
        
        setClosable(true);
        // The frame is closed through closeAll instead, so unsaved changes can be checked first.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        setFrameIcon(new ImageIcon(getClass().getResource("/icon/icon16.gif")));
        setIconifiable(true);
        setMaximizable(true);
        setResizable(true);
        setMinimumSize(new Dimension(500, 350));
        JMVUtils.setPreferredWidth(jComboAreaForVolatileTool, 185);
        JMVUtils.setPreferredWidth(jComboAreaForProfile, 185);
        JMVUtils.setPreferredWidth(jComboAreaForDataViewer, 185);
        JMVUtils.setPreferredWidth(jComboBoxClassForVolatileTool, 185);
        JMVUtils.setPreferredWidth(jComboBckForVolatileTool, 185);
        jPanelImgArea.setLayout(borderLayout2);
        jPanelImgeViewer.setLayout(borderLayout5);
        jPanelToolsOptions.setLayout(borderLayout1);        
        jTabbedPane1.setUI(new MyTabbedPaneUI(Color.ORANGE));

        jMenuFile.setText("File");
        jMenuFile.setMinimumSize(new Dimension(32, 30));

        jMenuItemSaveProj.setAction(new SaveProjectAction(this));
        jMenuItemSaveProj.setIcon(new ImageIcon(getClass().getResource("/icon16/save.png")));
        jMenuItemSaveProj.setMnemonic('S');

        jMenuItemSaveProjAs.setText("Save Project as...");
        jMenuItemSaveProjAs.setIcon(new ImageIcon(getClass().getResource("/icon16/save_as.png")));
        jMenuItemSaveProjAs.setMnemonic('V');
        jMenuItemSaveProjAs.addActionListener(e -> saveProjectAs());

        jMenu2.setText("Import Image");
        jMenu2.setIcon(new ImageIcon(getClass().getResource("/icon16/open_add.png")));
        jMenu2.setMnemonic('A');
        
        jMenuAddMatchImage.setText("Matching Coordinates");
        jMenuAddMatchImage.setMnemonic('I');
        jMenuAddMatchImage.addActionListener(e -> addImage());
        
        jMenuAddUnMatchImage.setText("Different Coordinates");
        jMenuAddUnMatchImage.setMnemonic('R');
        jMenuAddUnMatchImage.addActionListener(e -> adjustImage());

        jMenuImageLinks.setText("Image List");
        jMenuImageLinks.setIcon(new ImageIcon(getClass().getResource("/icon16/blank16.gif")));
        jMenuImageLinks.setMnemonic('I');  
        jMenuImageLinks.addActionListener(e -> showImageLinkManager());

        jMenuItemExit.setAction(new CloseProjectAction(this));
        jMenuItemExit.setIcon(new ImageIcon(getClass().getResource("/icon16/blank16.gif")));
        jMenuItemExit.setMnemonic('L');

        jMenuProject.setText("Project");
        jMenuProject.setMinimumSize(new Dimension(50, 30));

        jMenuItemzoom.setAction(new OpenZoomAction(this));
        jMenuItemzoom.setIcon(new ImageIcon(getClass().getResource("/icon16/zoom.png")));
        jMenuItemzoom.setMnemonic('L');

        jMenuItemPref.setAction(new OpenPrefAction(this));
        jMenuItemPref.setIcon(new ImageIcon(getClass().getResource("/icon16/preferences.png")));
        jMenuItemPref.setMnemonic('P');

        jMenuItemDataView.setAction(new OpenDataViewerAction(this));
        jMenuItemDataView.setIcon(new ImageIcon(getClass().getResource("/icon16/dataViewer.png")));
        jMenuItemDataView.setMnemonic('D');
 
        jMenuItemArea.setAction(new AreaEditorAction(this));
        jMenuItemArea.setMnemonic('A');
        jMenuItemArea.setIcon(new ImageIcon(getClass().getResource("/icon16/areaEditor.png")));

        jMenu1.setText("Export Project as...");
        jMenu1.setIcon(new ImageIcon(getClass().getResource("/icon16/blank16.gif")));
        jMenu1.setMnemonic('E');

        jMenuItemSWholeImg.setText("Image (PNG, TIFF)");
        jMenuItemSWholeImg.setMnemonic('I');
        jMenuItemSWholeImg.addActionListener(e -> JMVisionWin.getInstance().saveImage(canvas, 1));

        jMenuItemSVG.setText("Vector Format (SVG)");
        jMenuItemSVG.setMnemonic('V');
        jMenuItemSVG.addActionListener(e -> JMVisionWin.getInstance().saveImage(canvas, 4));

        jMenuItemImageInf.setText("Image Properties");
        jMenuItemImageInf.setIcon(new ImageIcon(getClass().getResource("/icon16/blank16.gif")));
        jMenuItemImageInf.setMnemonic('I');
        jMenuItemImageInf.addActionListener(e -> jMenuItemImageInf_actionPerformed(e));

        jToggleButtonZoom.setPreferredSize(JMVUtils.getBigIconToogleButtonSize());
        jToggleButtonZoom.setToolTipText("Lens");
        jToggleButtonZoom.setIcon(new ImageIcon(getClass().getResource("/icon24/zoom.png")));
        jToggleButtonZoom.addActionListener(e -> jToggleButtonZoom_actionPerformed(e));

        jButtonPref.setPreferredSize( JMVUtils.getBigIconButtonSize());
        jButtonPref.setToolTipText("Project Preferences");
        jButtonPref.setIcon(new ImageIcon(getClass().getResource("/icon24/preferences.png")));
        jButtonPref.addActionListener(e -> showOptionsDialog("Display"));

        jButtonData.setPreferredSize(JMVUtils.getBigIconButtonSize());
        jButtonData.setToolTipText("Data Viewer");
        jButtonData.setIcon(new ImageIcon(getClass().getResource("/icon24/dataViewer.png")));
        jButtonData.addActionListener(e -> openDataViewer());
        
        jsliderSlideShow.setMinimum(1);
        jsliderSlideShow.setPaintTicks(true);
        JMVUtils.setPreferredWidth(jsliderSlideShow, 160);

        jButtonSlideOrCombo.setPreferredSize(JMVUtils.getBigIconToogleButtonSize());
        jButtonSlideOrCombo.setToolTipText("List / Slider");
        jButtonSlideOrCombo.setIcon(new ImageIcon(getClass().getResource("/icon24/slide.png")));
        // Swaps toolbar slot 7 between the main-image combo and the slideshow slider. It needs
        // slideShowData and imageManager, so it works only after setNewImage.
        jButtonSlideOrCombo.addActionListener(e ->{
            // Slot 7 holds whichever of the combo or the slider was shown. Removing it by index
            // and adding the other at the same index keeps slots 8 and 9 in place.
            toolsBarImg.remove(7);
            if (jButtonSlideOrCombo.isSelected()){
                List<ImageData> list = slideShowData.getImages();
                // An empty slideshow is filled with every image except the current operation; a
                // stored selection is instead checked against the images now in the project.
                if (list.isEmpty()){
                    list.addAll(Arrays.asList(projetPropsData.getAllImageDataExceptCurrentOperation()));
                }else{
                    ArrayList<ImageData> alist = new ArrayList<>(Arrays.asList(
                            projetPropsData.getAllImageDataExceptCurrentOperation()));
                    slideShowData.validateAllImages(alist);
                }
                updateSlideshow();
                jButtonSlideshowEditor.setEnabled(true);
                
                // The listener goes on before setValue(1). JSlider fires only when the value
                // changes, so the explicit updateImageofSlideshow call below covers a value that
                // was already 1.
                jsliderSlideShow.addChangeListener(sliedShowListener);
                jsliderSlideShow.setValue(1);
                toolsBarImg.add(jsliderSlideShow, 7);
                updateImageofSlideshow();
            }else{
                // Turning the slideshow off disables its editor and detaches the listener, so the
                // hidden slider no longer drives the display.
                jButtonSlideshowEditor.setEnabled(false);
                jsliderSlideShow.removeChangeListener(sliedShowListener);
                toolsBarImg.add(imageManager.getJComboBoxMainImgFrame(), 7);
            }
            toolsBarImg.revalidate();
            toolsBarImg.repaint();
        });
        
        jLabelSelImage.setText("Image :");

        jButtonAreaEdior.setPreferredSize(JMVUtils.getBigIconButtonSize());
        jButtonAreaEdior.setToolTipText("Area Editor");
        jButtonAreaEdior.setIcon(new ImageIcon(getClass().getResource("/icon24/areaEditor.png")));
        jButtonAreaEdior.addActionListener(e -> openAreaEditor());
        
        jButtonSlideshowEditor.setEnabled(false);
        jButtonSlideshowEditor.setPreferredSize(JMVUtils.getBigIconButtonSize());
        jButtonSlideshowEditor.setToolTipText("Image selection");
        jButtonSlideshowEditor.setIcon(new ImageIcon(getClass().getResource("/icon24/slideData.png")));
        // After the editor dialog returns, the slider range is rebuilt from the possibly changed
        // image list.
        jButtonSlideshowEditor.addActionListener(e ->{
            SlideshowEditor dialog = new SlideshowEditor(this);
            JMVUtils.showCenterScreen(dialog);
            updateSlideshow();
        });

        jSplitPane.add(jSplitPane1, JSplitPane.LEFT);
        jPanel1.setPreferredSize(new Dimension(220, 30));
        comboTools.setFont(new Font("Dialog", Font.BOLD, 12)); 
        comboTools.setEditable(false);
        comboTools.setMaximumRowCount(10);
        comboTools.setPreferredSize(new Dimension(185, 28));
        // The combo is filled with Tools values. The renderer, the Previous/Next buttons and
        // setDescriptionPane all rely on that, and setDescriptionPane also relies on the items
        // being in enum order.
        InitializeCombobox.setList(comboTools);
        comboTools.setRenderer(new ComboBoxRenderer());
        comboTools.addItemListener(toolSelectListener);
        jPanelToolsSelect.setLayout(gridBagLayout1);
        jPanelToolsSelect.setBackground(Color.orange);
        jPanelToolsSelect.setBorder(border2);
        jPanelToolsSelect.setOpaque(true);
        jPanelToolsSelect.setPreferredSize(new Dimension(120, 42));
        jPanel1.setLayout(flowLayout1);
        flowLayout1.setAlignment(FlowLayout.CENTER);
        flowLayout1.setHgap(0);
        flowLayout1.setVgap(0);
        jPanel1.setOpaque(false);      
        jButtonPrev.setMinimumSize(new Dimension(20, 25));
        jButtonPrev.setText("");
        jButtonPrev.setTriangle(2);
        jButtonPrev.setThreeButtonStates(true);
        jButtonPrev.setLAF(false);
        jButtonPrev.setBackColor(JMVUtils.lightGray);
        jButtonPrev.setFocusRect(false);
        jButtonPrev.setBorderStyle(81036937);               
        jButtonPrev.addActionListener(e -> jButtonPrevious_actionPerformed(e));       
        jButtonNext.setMinimumSize(new Dimension(20, 25));
        jButtonNext.setText("");            
        jButtonNext.setTriangle(4);
        jButtonNext.setThreeButtonStates(true);
        jButtonNext.setBackColor(JMVUtils.lightGray);
        jButtonNext.setLAF(false);
        jButtonNext.setFocusRect(false);
        jButtonNext.setBorderStyle(81036937);       
        jButtonNext.addActionListener(e -> jButtonNext_actionPerformed(e));
        // Previous at column 0 and Next at column 2 keep their own size, while the panel holding
        // the tool combo in column 1 takes all spare width.
        jPanelToolsSelect.add(jButtonPrev, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0 ,
            GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        jPanelToolsSelect.add(jButtonNext, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        jPanelToolsSelect.add(jPanel1, new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0
            ,GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 5, 0, 5), 0, 0));
        jPanel1.add(comboTools, null);
        jPanelToolsOptions.add(jScrollToolsOption, BorderLayout.CENTER);
        jSplitPane.setOrientation(JSplitPane.HORIZONTAL_SPLIT);
        jSplitPane.setDividerSize(12);
        jSplitPane.setDividerLocation(305);
        jSplitPane.setOneTouchExpandable(true);
        jPanelImgArea.add(jPanelImgeViewer,  BorderLayout.CENTER);
        jPanelToolsOptions.add(jPanelToolsSelect, BorderLayout.NORTH);
        jSplitPane.add(jPanelImgArea, JSplitPane.RIGHT);
        jSplitPane1.setOrientation(JSplitPane.VERTICAL_SPLIT);
        jSplitPane1.setDividerLocation(240);
        jSplitPane1.setOneTouchExpandable(true);
        jSplitPane1.add(jTabbedPane1, JSplitPane.TOP);
        jSplitPane1.add(jPanelToolsOptions, JSplitPane.BOTTOM);
        getContentPane().add(jSplitPane);       
        jMenuBar1.add(jMenuFile); 
        jMenuBar1.add(jMenuProject);
        jMenuBar1.add(toolsBar);
        jMenuBar1.add(toolsBarImg);
        jMenuFile.add(jMenuItemSaveProj);
        jMenuFile.add(jMenuItemSaveProjAs);
        jMenu1.add(jMenuItemSWholeImg);
        jMenu1.add(jMenuItemSVG);
        jMenuFile.add(jMenu1);
        jMenuFile.addSeparator();  
        jMenu2.add(jMenuAddMatchImage);
        jMenu2.add(jMenuAddUnMatchImage);
        jMenuFile.add(jMenu2);
        jMenuFile.add(jMenuImageLinks);
        jMenuFile.addSeparator();
        jMenuFile.add(jMenuItemExit);
        jMenuProject.add(jMenuItemzoom);
        jMenuProject.add(jMenuItemPref);
        jMenuProject.add(jMenuItemDataView);
        jMenuProject.add(jMenuItemArea);
        jMenuProject.addSeparator();
        jMenuProject.add(jMenuItemImageInf);
        
        // These slot indexes are fixed because the slideshow toggle removes and re-adds at index
        // 7, right after the label at 6.
        toolsBarImg.add(jToggleButtonZoom, 0);
        toolsBarImg.add(jButtonPref, 1);
        toolsBarImg.add(jButtonData, 2);
        toolsBarImg.add(jButtonAreaEdior, 3);
        toolsBarImg.add(JMVUtils.createHelpButton("user_interface/project_window.htm", false, this), 4);
        toolsBarImg.add(Box.createHorizontalStrut(8), 5);
        toolsBarImg.add(jLabelSelImage, 6);

        setJMenuBar(jMenuBar1);
    }

    /**
     * return true, if the window as the permission to close.
     *
     */
    public boolean closeWindow()
    {
        // The save prompt comes first, so it appears even when the main window then turns out to
        // be busy and the close is refused. Only after both checks pass can the shown tool view
        // veto; then the frame's dialogs are disposed.
        if (warningDataChanged() && !JMVisionWin.getInstance().isBusy()){
                if (!cleanLastOpenModule()){
                    return false;
                }
            cleanALL();
            return true;
        }
        return false;
    }

    /**
     * Invoke when the user select the close menu.
     * If the data has been changed, this method calls the save method. 
     *
     */
    private boolean warningDataChanged()
    {
        // Recomputes only while no change is recorded. Once drawingSaved is false it stays false
        // here, so an edit flagged by setProjectHasChanged is not hidden by matching counts.
        if (drawingSaved){
            drawingSaved = checkIfDataAsChanged();
        }
        if(!drawingSaved){
            String str = "Project modified: "+ "\""+getTitle()+"\". Do you wish to save changes?";
            int response = JOptionPane.showConfirmDialog(null, str, "Save Project",
                    JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE);

            // Yes returns the result of the save and Cancel returns false. Any other answer,
            // including No or dismissing the dialog, lets the caller go on without saving.
            if (response == JOptionPane.YES_OPTION){
               return saveProject();
            }else if (response == JOptionPane.CANCEL_OPTION){
                return false;
            }
        }
        return true;
    }

    /**
     * Loads the project from projetPropsData's read objects and builds every image-dependent part
     * of the frame. The order matters: settingsData comes before the canvas colours and the
     * calibration, the canvas comes before the calibration and layers, thumbOption comes before
     * the class-list setters that update its nodes, and the change baseline comes last, so a
     * freshly loaded project counts as unchanged.
     */
    public void setNewImage()
    {
        Object[] readObj = projetPropsData.getReadObjects();
        mainImgBound = getSource().getBounds();
        
        // If no version was read, any saved layers are ignored below and a new drawing document is
        // started.
        Runtime.Version version = ProjectFile.getObject(readObj, ProjectFile.VERSION, Runtime.Version.class);
        @SuppressWarnings("unchecked")
        List<Layer> layers = ProjectFile.getObject(readObj, ProjectFile.LAYERS, List.class);
        //the setting layer is prior
        if (layers != null){
            // Settings come from the first layer when layers exist. Only when that yields null are
            // the stored project preferences tried, and then defaults.
            settingsData = layers.get(0).getSettingsData();
        }
        //the setting data is prior
        if (settingsData == null){
            settingsData = ProjectFile.getObject(readObj, ProjectFile.PROJECT_PREFERENCES, ProjectSettingsData.class);
            if (settingsData == null){
                settingsData = new ProjectSettingsData();
            }
        }
        jPanelImgeViewer.removeAll();  
        jPanelImgeViewer.setBackground(settingsData.getDis2BackColor());

        // The canvas shows the current image, while mainImgBound above comes from the main image.
        canvas = new ImageDisplay(this, projetPropsData.getCurrentImage());
        canvas.setBackground(settingsData.getDis2BackColor());
        canvas.setLayout(new FlowLayout(FlowLayout.LEFT, 2, 2));
        toolsBar.setImageFrame(this);

	// The panner is embedded in the canvas itself, inside a BorderLayout wrapper that the canvas's
	// left-aligned FlowLayout places.
	thumbnail = new Panner(this); 
        JPanel insertpane = new JPanel();
        insertpane.setLayout(new BorderLayout());
        insertpane.add(thumbnail, BorderLayout.CENTER);
        canvas.add(insertpane);
        
        thumbOption = new ThumbnailView(this);
        thumbOption.setPanner(thumbnail);
        jTabbedPane1.addTab("Display",new ImageIcon(getClass().getResource("/icon16/doc_view.png")), thumbOption);

        // The image manager must exist before its combo goes into toolbar slot 7, which the
        // slideshow toggle later swaps out.
        imageManager = new ImageManager(this);
        toolsBarImg.add(imageManager.getJComboBoxMainImgFrame(), 7);
        toolsBarImg.add(jButtonSlideOrCombo, 8);
        toolsBarImg.add(jButtonSlideshowEditor, 9);  
        jTabbedPane1.addTab("Lens",new ImageIcon(getClass().getResource("/icon16/zoom.png")),
            zoomOption = new ZoomView(this));
        
        jTabbedPane1.addTab("MultiView",new ImageIcon(getClass().getResource("/icon16/multiview.png")),
            multiView = new MultiView(this));
        //from here the GUI is made
        calibData = ProjectFile.getObject(readObj, ProjectFile.CALIBRATION, CalibrationData.class);
        // A missing calibration is replaced by one built from the displayed image; both paths take
        // their maximum length from settingsData.
        setCalibData(calibData);

        drawObject = new ProjectFiler(this);
        // Saved layers are reused only when a version was also read, and temporary layers are then
        // rebuilt from them.
        if (layers != null && version != null){
            drawObject.getCanvas().setLayers(layers);
            drawObject.buildTempLayers();
        }else{
            drawObject.newDocument();
        }
        canvas.setLayerModel(drawObject.getCanvas());
        
        // The list setters replace a null read with an empty or default list, so the list getters
        // do not return null after loading.
        setGDescriptionDataList(ProjectFile.getObject(readObj, ProjectFile.GDESCRIPTION_LIST, ArrayList.class));
        setGrid(ProjectFile.getObject(readObj, ProjectFile.GRID, Grid.class));
        setPointCountClassList(ProjectFile.getObject(readObj, ProjectFile.POINT_COUNTING_CLASSES_LIST, ArrayList.class));
        setObjectsExtractClassList(ProjectFile.getObject(readObj, ProjectFile.OBJECT_EXTRACTION_CLASSES_LIST, ArrayList.class));
        setMarkerClassList(ProjectFile.getObject(readObj, ProjectFile.MARKER_CLASSES_LIST, ArrayList.class));
        setMatrixList(ProjectFile.getObject(readObj, ProjectFile.MATRIX_LIST, ArrayList.class));
        setAreaSelection(ProjectFile.getObject(readObj, ProjectFile.ZONE_LIST, ArrayList.class));
                
        // Slideshow and multiview state are restored before the drawings are regenerated on the
        // canvas.
        setSlideShowData(ProjectFile.getObject(readObj, ProjectFile.SLIDE_SHOW, SlideShowData.class));
        multiView.setMultiViewData(ProjectFile.getObject(readObj, ProjectFile.MULTIVIEW, MultiViewData.class));
        //need to regenerate all measured object also after load
        canvas.setShowDraws(drawObject.getCanvas());

        jPanelImgeViewer.add(zoomOption.createZoomWin());
        jPanelImgeViewer.add(canvas);
        // Layer visibility, the settings pages and the description pane are refreshed before the
        // baseline snapshot.
        iniLayersDisplay(); 
	reloadSettingsData();
        setDescriptionPane();
        // Taking the change baseline here means checkIfDataAsChanged compares against the project
        // as loaded.
        updateProjectDataChanges();
        // The general description view is shown first; its kill step runs on whatever view was
        // already in the options pane.
        updateJTabDescrMeasure(Tools.G_DESCRIPTION);
    }

    public ImageDisplay getImageCanvas()
    {
    	return canvas;
    }

    /**
     * True only when the given tool's view is the one currently shown.
     */
    public boolean isJScrollTabPaneIsOpen(Tools toolType)
    {
        boolean isOpen = false;
        if (currentTool == toolType){  
            isOpen = true;
        }
        return isOpen;
    }

    /**
     * Releases the project's data before disposing of the frame itself.
     */
    @Override
    public void dispose() 
    {
        if (projetPropsData != null){
            projetPropsData.dispose();
        }
        super.dispose();      
    }

    /**
     * Closes the data viewer, settings view, area editor and morphing editor; each of these
     * dispose methods does nothing when its window is not open.
     */
    public void cleanALL()
    {
        disposeDataViewer();
        disposeSettingView();
        disposeAreaEditor();
        disposeMorphingEditor();
    }
    
    public void disposeSettingView()
    {
        if (settingsView != null){
            settingsView.dispose();
            settingsView =null;
        }
    }

    /**
     * The project's main image; setNewImage takes mainImgBound from its bounds.
     */
    public PlanarImage getSource() 
    {
        return projetPropsData.getMainImage().getImage();
    }

    public ZoomView getZoomOptionPanel() 
    {
        return zoomOption;
    }

    public ToolsBar getToolsBar() 
    {
        return toolsBar;
    }

    public Rectangle getPanelImageViewerBounds() 
    {
        return jPanelImgeViewer.getBounds();
    }

    public Panner getThumbnail() 
    {
        return thumbnail;
    }
    
    public ThumbnailView getThumbOption() 
    {
        return thumbOption;
    }
    
    /**
     * Returns false when the shown tool view refuses to close, which stops both tool switching and
     * closing. Every view placed in the options pane must implement Killer, or the cast throws.
     */
    public boolean cleanLastOpenModule()
    {
    	//we first clean the previous module
        JComponent currentModule = getCurrentTabPane();
        if (currentModule != null){
            return ((Killer)currentModule).kill();
        }else{
            return true;
        }
    }

    /**
     * called when JInternal is selected (in active)
     *
     */
    public void selectAction()
    { 
	JMVisionWin.getInstance().getFrameManager().setSelectedCurActiveMenuItem(this);
    }

    /**
     * Switches the options pane to the given tool. The old view is killed first; if it refuses,
     * nothing changes and false is returned. currentTool and the toolbar mode are set at once,
     * while the new view is built through GuiExecutor.
     */
    public boolean updateJTabDescrMeasure(final Tools tool)
    {
        if (!cleanLastOpenModule()){
            return false;
        }
        currentTool = tool;
        toolsBar.setModeOptions(currentTool);
        //we display the right new tab
        GuiExecutor.instance().execute(()->{
            // A tool without a branch here keeps the previous view in the pane.
            if(currentTool == Tools.G_DESCRIPTION){
                jScrollToolsOption.setViewportView(new GenDescriptionView(this));
            }else if (currentTool == Tools.CALIBRATION){
                jScrollToolsOption.setViewportView(new CalibrationView(this));
            }else if (currentTool == Tools.NOTE){
                jScrollToolsOption.setViewportView(new NoteView(this));
            }else if (currentTool == Tools.MEASURE1D){
                jScrollToolsOption.setViewportView(new Measure1DView(this));
            }else if (currentTool == Tools.MEASURE2D){
                jScrollToolsOption.setViewportView(new Measure2DView(this));
            }else if (currentTool == Tools.OBJECTEXTRACT){
                jScrollToolsOption.setViewportView(new ObjectExtractView(this)); 
            }else if (currentTool == Tools.POINTCOUNT){
                // The point-counting view is initialized only after it has been placed in the
                // scroll pane.
                PointCountingView points = new PointCountingView(this);
                jScrollToolsOption.setViewportView(points); 
                points.initializeComponent();
            }else if (currentTool == Tools.BACKGROUND){
                jScrollToolsOption.setViewportView(new BackgroundView(this));
            }else if (currentTool == Tools.VPROFILE){
                jScrollToolsOption.setViewportView(new ProfileView(this));
            }else if (currentTool == Tools.IMAGEFACTORY){
                jScrollToolsOption.setViewportView(new ImageFactoryView(this));
            }
        });
        toolsBar.updateOne();
        return true;
    }

    /**
     * The ordinal of the current tool, which matches the combo index order used elsewhere.
     */
    public int getCurrentTab()
    {
    	return currentTool.ordinal();
    }

    /**
     * Refreshes the point-count results graph and repaints the canvas and the multiview zoom
     * drawings, but only when the point-counting view is shown; a failed cast leaves everything
     * untouched.
     */
    public void updatePointCountinView()
    {
    	if (currentTool == Tools.POINTCOUNT){
	    PointCountingView tab = null;
	    try{  
		tab =(PointCountingView)getCurrentTabPane();
	    }catch(Exception ex1){
		tab = null;
	    }
	    if (tab!=null){
		tab.updateResultGraph();
		getImageCanvas().repaint();
                getMultiView().repaintDrawingsZoomWindow();
	    } 
        }
    }
    
    /**
     * Null when the viewport is empty; otherwise its first component, which is the current tool
     * view.
     */
    public JComponent getCurrentTabPane()
    { 
        if (jScrollToolsOption.getViewport().getComponentCount() > 0){
            return (JComponent)jScrollToolsOption.getViewport().getComponent(0);
        }
        return null;
    }

    /**
     * Returns true when the project matches the baseline and false at the first difference. Only
     * counts are compared: the graphic count per draw type for each layer after layer 0, then the
     * seven sizes in changeList. An edit that keeps every count the same is caught only if
     * setProjectHasChanged was called.
     */
    private boolean checkIfDataAsChanged()
    {
        Layer[] list = getDrawObject().getCanvas().getLayers();
        for(int i=1; i<list.length; i++){
            Layer layer = list[i];
            // Draw types missing from the baseline are ignored; the Integer is unboxed for the
            // comparison with the current count.
            Integer obj = (Integer)dataTools.get(layer.getDrawType());
            if (obj != null && obj != layer.getGraphics().size()){
                return false;
            }
        }
        // Indexes 0 to 6 must follow the order in which updateProjectDataChanges adds the sizes.
        if (changeList.get(0) != areaSelection.size()){
            return false;
        }
        if (changeList.get(1) != pointCountClassList.size()){
            return false;
        }
        if (changeList.get(2) != gDescriptionDataList.size()){
            return false;
        }
        if (changeList.get(3) != objectsExtractClassList.size()){
            return false;
        }
        if (changeList.get(4) != matrixList.size()){
            return false;
        }
        if (changeList.get(5) != projetPropsData.getNumberValidImage()){
            return false;
        }
        if (changeList.get(6) != markerClassList.size()){
            return false;
        }
        return true;
    }

    /**
     * Records the current counts as the new baseline and marks the project saved; it is called
     * after loading, creating a new project and saving.
     */
    public void updateProjectDataChanges()
    {
        // Layer 0 is skipped here, just as in checkIfDataAsChanged.
        Layer[] list = getDrawObject().getCanvas().getLayers();
        for(int i=1; i<list.length; i++){
            Layer layer = list[i];
            dataTools.put(layer.getDrawType(), layer.getGraphics().size());
        }
        // Clearing first means changeList holds exactly seven entries after this call.
        changeList.clear();
        changeList.add(areaSelection.size());
        changeList.add(pointCountClassList.size());
        changeList.add(gDescriptionDataList.size());
        changeList.add(objectsExtractClassList.size());
        changeList.add(matrixList.size());
        changeList.add(projetPropsData.getNumberValidImage());
        changeList.add(markerClassList.size());
        drawingSaved = true;
    }

    public CalibrationData getCalibData()
    {
    	return calibData;
    }

    /**
     * Requires canvas and settingsData to be set; setNewImage calls it only after both exist.
     */
    public void setCalibData(CalibrationData calibData)
    {
        if (calibData == null){
            this.calibData = new CalibrationData(canvas.getDisplayedImgage());
        }else{
            this.calibData = calibData;
        }
        // Both a new and a loaded calibration take the current maximum length and update the scale
        // shown on the canvas.
        this.calibData.setMaxLength(settingsData.getCal2maxLength());
        this.calibData.updtateShowScale(canvas);
    }

    public ProjectSettingsData getSettingsData()
    {
        return settingsData;
    }

    /**
     * Rebuilds the settings view so all its pages reflect settingsData. An open view is quit
     * without saving and reopened on the Display page. When none was open, a temporary view is
     * built, reloaded and disposed, so settingsView ends up null.
     */
    public void reloadSettingsData()
    {
        if (settingsData != null){
            boolean isopen = settingsView != null;
            if (isopen){
                settingsView.quitWithoutSaving();
            }
            settingsView = new ProjectSettingsView(this); 
            settingsView.reloadAllPages();
            if (!isopen){
                disposeSettingView();
            }else{
                JMVUtils.showCenterScreen(settingsView);
                settingsView.showPage("Display");   
            }
        }
    }

    /**
     * Returns false when validation fails or the project was not saved (the file chooser
     * cancelled, or the file not written). The change baseline is reset only on success.
     */
    public boolean saveProject()
    {
        // prepareProjectToBeSaved acts as validation here. saveProjectAs ignores its result, which
        // is the way out that the error message below points to.
        if (ProjetPropsData.prepareProjectToBeSaved(this)){
            if (!drawObject.saveDocument()){
                return false;
            }
            // The baseline is reset only after the document was written.
            updateProjectDataChanges();
        }else{
            JOptionPane.showMessageDialog(this, "This project contains somme errors ! \n" +
                "Use \"Save Project As...\" to save anyway", "Save Project", JOptionPane.ERROR_MESSAGE);
            return false;
        }
        return true;
    }

    public ArrayList<ClassData> getPointCountClassList()
    {
        return pointCountClassList;
    }

    /**
     * A null list becomes an empty one; the thumbnail tree is updated only once thumbOption
     * exists.
     */
    public void setPointCountClassList(ArrayList<ClassData> pointCountClassList)
    {
        if (pointCountClassList == null){
            this.pointCountClassList = new ArrayList<ClassData>();
        }else{
            this.pointCountClassList = pointCountClassList;
        }
        if (thumbOption != null){
            thumbOption.updatePointCountNodes(pointCountClassList);
        }
    }

    public ArrayList<ClassData> getMarkerClassList()
    {
        return markerClassList;
    }

    /**
     * Keeps at least one marker class: a null or empty list gets a red "Default marker". A given
     * list is stored and changed in place. A list over 254 entries loses everything from index 253
     * on, so 300 classes become 253, and the user is told.
     */
    public void setMarkerClassList(ArrayList<ClassData> markerClassList)
    {
        if (markerClassList == null){
            this.markerClassList = new ArrayList<ClassData>();
            this.markerClassList.add(new ClassData("Default marker", Color.red));
        }else{
            this.markerClassList = markerClassList;
            if (this.markerClassList.size() < 1){
                this.markerClassList.add(new ClassData("Default marker", Color.red));
            }else if (this.markerClassList.size() > 254){
                this.markerClassList.subList(253, this.markerClassList.size()).clear();
                JOptionPane.showMessageDialog(this, "The number of the marker classes is limited to 254 !",
                    "Marker Class Editor", JOptionPane.ERROR_MESSAGE);
            }
        }
        if (thumbOption != null){
            thumbOption.updateMarkerNodes(this.markerClassList);
        }
    }

    public Grid getGrid()
    {
        return grid;
    }

    /**
     * A non-null grid is bound to this frame before it is stored; null clears the grid.
     */
    public void setGrid(Grid grid)
    {
        if (grid != null){
            grid.setImageFrame(this);
        }
        this.grid = grid;
    }
    
    private void jToggleButtonZoom_actionPerformed(ActionEvent e)
    {
        showZoomWin(jToggleButtonZoom.isSelected());
    }

    public JToggleButton getJToggleButtonZoom()
    {
        return jToggleButtonZoom;
    }

    /**
     * Acts only when the requested state differs from the lens panel's. It then syncs the toolbar
     * toggle, the menu check box and the thumbnail view before showing or hiding the lens.
     */
    public synchronized void showZoomWin(boolean val)
    {
        if (getZoomOptionPanel().isShowZoom() != val){
            jToggleButtonZoom.setSelected(val);
            jMenuItemzoom.setSelected(val);
            thumbOption.setZoomView(val);
            getZoomOptionPanel().showZoomFromImageFrame(jToggleButtonZoom.isSelected());
        }
    }
    
    /**
     * Saves even when validation fails, because the result of prepareProjectToBeSaved is not
     * checked; the baseline is reset only if the file is written.
     */
    public void saveProjectAs()
    {
        ProjetPropsData.prepareProjectToBeSaved(this);
        if (drawObject.saveAsDocument()){
            updateProjectDataChanges();
        }
    }

    /**
     * Offers to save pending changes first; Cancel or a failed save leaves the project as it is.
     */
    public void createNewProject()
    {
        if (!warningDataChanged()){
            return;
        }
        newProject();
    }
    
    /**
     * Resets the descriptions, settings, drawings, grid and the class and background lists to
     * empty or default values. It then reloads the settings pages and takes a new baseline, so the
     * new project counts as unchanged.
     */
    private void newProject()
    {
        setGDescriptionDataList(new ArrayList<DescriptionData>());
        setDescriptionPane();
        settingsData = new ProjectSettingsData();      
        drawObject.newDocument();           
        setGrid(null);      
        setPointCountClassList(new ArrayList<ClassData>());
        setObjectsExtractClassList(new ArrayList<ClassData>());
        setMarkerClassList(new ArrayList<ClassData>());
        setMatrixList(new ArrayList<BackgroundData>());
        reloadSettingsData();
        updateProjectDataChanges();
    }
    
    /**
     * When the description tool is shown, its list is reinitialized. Otherwise the combo is moved
     * to the description tool, which switches views through toolSelectListener. If the shown view
     * is of another type, the cast throws and the exception is swallowed.
     */
    public void setDescriptionPane()
    {
        if (currentTool == Tools.G_DESCRIPTION){
            GenDescriptionView description = null;
            try{
                description =(GenDescriptionView)getCurrentTabPane();
                description.iniList();
            }catch(Exception ex1){
                description = null;
            }
        }else{
            comboTools.setSelectedIndex(Tools.G_DESCRIPTION.ordinal());
        }
    }
    
    public void iniLayersDisplay()
    {
    	thumbOption.iniLayerVisibility();
    }
    
    /**
     * Steps back through the tool combo, wrapping from the first item to the last: with 10 items,
     * index 0 goes to 9. The selection change switches the view through toolSelectListener.
     */
    void jButtonPrevious_actionPerformed(ActionEvent e)
    {
        int index = comboTools.getSelectedIndex() - 1; 
        if (index < 0){
            index = comboTools.getItemCount() - 1;
        }
        comboTools.setSelectedIndex(index);
    }
       
    /**
     * Steps forward, wrapping from the last item back to index 0.
     */
    void jButtonNext_actionPerformed(ActionEvent e)
    {
        int index = comboTools.getSelectedIndex()+1; 
        if (index >= comboTools.getItemCount()){
            index = 0;
        }
        comboTools.setSelectedIndex(index);
    }

    public ProjectFiler getDrawObject()
    {
        return drawObject;
    }
  
    /**
     * The frame leaves the main window only when closeWindow allows it; otherwise it stays open
     * and false is returned.
     */
    public boolean closeAll()   
    {
        if (!closeWindow()){
            return false;
        }
        JMVisionWin.getInstance().removeInternalFrame(this);
        return true;    
    }

    public synchronized void addImage()
    {    
        AdditionalImageFiler dialogManager = new AdditionalImageFiler(this);
	dialogManager.openDocument();
    } 

   /**
    * The adjust dialog is built once and reused, so reopening it keeps its state until
    * disposeMorphingEditor runs.
    */
   public void adjustImage()
    {	
	if (morphingEditor == null) morphingEditor = new AjustImage(this);
        JMVUtils.showCenterScreen(morphingEditor);
    }
    
    /**
     * Clears the main window's busy flag and the toolbar's drawing-with-other-tools mode, removes
     * the temporary frame and points, and drops the instance so the next adjustImage builds a new
     * one.
     */
    public void disposeMorphingEditor()
    {
        if (morphingEditor != null){
            JMVisionWin.getInstance().setBusy(false);
            toolsBar.setDrawWithOtherTools(false);
    	    morphingEditor.cleanTempFrame();
            morphingEditor.cleanTempGrapicPoints();
    	    morphingEditor.dispose();
            morphingEditor = null;
        }
    }

    public void showImageLinkManager()
    {
        ImageLinkManager dialog = new ImageLinkManager(this);
        JMVUtils.showCenterScreen(dialog);
    }

    /**
     * Opens the settings view on the given page if none is open. If one is already open, it
     * switches to the page unless the page is "Display", so the toolbar's preferences button
     * leaves an open view on its current page.
     */
    public void showOptionsDialog(String pageName)
    {
        if (settingsView == null){
            settingsView = new ProjectSettingsView(this);
            JMVUtils.showCenterScreen(settingsView);
            settingsView.showPage(pageName);
            settingsView.expandAllTree();
        }else if (!pageName.equals("Display")){
            settingsView.showPage(pageName);
        }
    }

    /**
     * Built once and reused until disposeAreaEditor.
     */
    public void openAreaEditor()
    {
        if (areaEditor == null) areaEditor = new AreaEditor(this);
        JMVUtils.showCenterScreen(areaEditor);
    }
    
    /**
     * Also turns off the toolbar's drawing-with-other-tools mode before closing the editor.
     */
    public void disposeAreaEditor()
    {
        if (areaEditor != null){
            toolsBar.setDrawWithOtherTools(false);
            areaEditor.dispose();
            areaEditor = null;
        }
    }

    public void openDataViewer()
    {
        // Uses the current tool's ordinal as the data type, with mode 0.
        openDataViewer(currentTool.ordinal(), 0);
    }

    /**
     * The first call builds the viewer; later calls reload the same viewer with the new type and
     * mode, and either way it is shown.
     */
    public void openDataViewer(int dataType, int mode)
    {
        if (dataview == null){
            dataview = new DataViewer(this, dataType, mode);
            dataview.validate();
        }else{
            dataview.reloadData(dataType, mode);
        }
        JMVUtils.showCenterScreen(dataview); 
    }

    public void disposeDataViewer()
    {
        if (dataview != null){ 
            dataview.dispose();
            dataview = null;
        }
    }

    public boolean isDataViewerOpen()
    { 
        if (dataview == null){
            return false;
        }
        return true;
    }

    public DataViewer getDataview()
    {
        return dataview;
    }

    public List<ClassData> getObjectsExtractClassList()
    {
    	return objectsExtractClassList;
    }

    /**
     * A null list becomes empty, and the class combo for volatile tools is refilled. thumbOption
     * must already exist, since its class nodes are updated directly.
     */
    public void setObjectsExtractClassList(List<ClassData> objectsExtractClassList)
    {
        if (objectsExtractClassList == null){
            this.objectsExtractClassList = new ArrayList<ClassData>();
        }else{
            this.objectsExtractClassList = objectsExtractClassList;
        }
        InitializeCombobox.setList(jComboBoxClassForVolatileTool, this.objectsExtractClassList.toArray());
        thumbOption.updateClassNodes(objectsExtractClassList);
    }

    void jMenuItemImageInf_actionPerformed(ActionEvent e)
    {
        // Shows property/value rows for the image the canvas is currently displaying.
        String[][] val = ImageInfo.getImageInfo(getImageCanvas().getDisplayedImgage());
        DisplayPropDialog dialog = new DisplayPropDialog(JMVisionWin.getInstance(), 
                        "Image Properties", true, val, new String[] {"Property", "Value"});
        JMVUtils.showCenterScreen(dialog);
    }

    public List<DescriptionData> getGDescriptionDataList() 
    {
        return gDescriptionDataList;
    }

    /**
     * Null is stored as an empty list.
     */
    public void setGDescriptionDataList(List<DescriptionData> dataList) 
    {
        gDescriptionDataList = dataList == null ? new ArrayList<DescriptionData>() : dataList;
    }
    
    public ImageManager getImageManager()
    {
        return imageManager;
    }

    public ArrayList<BackgroundData> getMatrixList()
    {
        return matrixList;
    }

    /**
     * Null becomes an empty list, and the background combo for volatile tools is refilled from the
     * stored list.
     */
    public void setMatrixList(ArrayList<BackgroundData> matrixList)
    { 
        if (matrixList == null){
            this.matrixList = new ArrayList<BackgroundData>();
        }else{
            this.matrixList = matrixList;
        }
        InitializeCombobox.setList(jComboBckForVolatileTool, this.matrixList.toArray());
    }

    /**
     * Recalculates each background whose image the image manager still finds; the others are left
     * as they were.
     */
    public void updateAllMatrixList()
    {
        if (matrixList != null){
            for(BackgroundData backgroundData : matrixList){
                ImageData imgToTresh = getImageManager().getImageDataExceptCurrentOperation(backgroundData);
                if (imgToTresh != null ){
                    backgroundData.recalculate();
                }
            }
        }
    }

    /**
     * Removes every item listener before returning the shared combo, so a caller attaches its own
     * listener after taking it.
     */
    public JComboBox<BackgroundData> getJComboBckForVolatileTool()
    {
        ItemListener[] listener = jComboBckForVolatileTool.getItemListeners();
        for(ItemListener itemListener : listener){
            jComboBckForVolatileTool.removeItemListener(itemListener);
        }
        return jComboBckForVolatileTool;
    }

    /**
     * Same listener stripping as the other shared combos, here for the extraction class combo.
     */
    public JComboBox<ClassData> getJComboBoxClassForVolatileTool()
    {
        ItemListener[] listener = jComboBoxClassForVolatileTool.getItemListeners();
        for(ItemListener itemListener : listener){
            jComboBoxClassForVolatileTool.removeItemListener(itemListener);
        }
        return jComboBoxClassForVolatileTool;
    }

    /**
     * Same listener stripping, for the area combo used by the data viewer.
     */
    public JComboBox<Zone> getJComboBoxAreaForDataViewer()
    {
        ItemListener[] listener = jComboAreaForDataViewer.getItemListeners();
        for(ItemListener itemListener : listener){
            jComboAreaForDataViewer.removeItemListener(itemListener);
        }
        return jComboAreaForDataViewer;
    }

    /**
     * Same listener stripping, for the area combo used by volatile tools.
     */
    public JComboBox<Zone> getJComboBoxAreaForVolatileTool()
    {
        ItemListener[] listener = jComboAreaForVolatileTool.getItemListeners();
        for(ItemListener itemListener : listener){
            jComboAreaForVolatileTool.removeItemListener(itemListener);
        }
        return jComboAreaForVolatileTool;
    }
    
    /**
     * Stores the zone list and rebuilds the three zone combos. Each combo starts with whole-image
     * entries whose rectangle has width and height -1: one of type 0 in the volatile-tool combo
     * and two of type 3 in the profile combo. Stored zones then go to the profile combo when their
     * type is 3, and to both other combos otherwise.
     */
    public void setAreaSelection(List<Zone> areaSelection) 
    {
        if (areaSelection == null){
            this.areaSelection = new ArrayList<Zone>();
        }else{
            this.areaSelection = areaSelection;
        }
        jComboAreaForVolatileTool.removeAllItems();
        jComboAreaForDataViewer.removeAllItems();
        jComboAreaForProfile.removeAllItems();
        jComboAreaForVolatileTool.addItem(new Zone("Whole Image", new Rectangle(0, 0,-1, -1), 0));
        jComboAreaForProfile.addItem(new Zone("Whole Image (Vertical)", 
            new Rectangle(0, 0,-1,-1), 3));
        Zone vzone = new Zone("Whole Image (Horizontal)", 
            new Rectangle(0, 0,-1,-1), 3);
        // The second whole-image profile entry is the same zone rotated by -90 degrees.
        vzone.setAngle(Math.toRadians(-90));
        jComboAreaForProfile.addItem(vzone);
        for(int i=0; i<this.areaSelection.size(); i++){
            Zone zone = areaSelection.get(i);
            // type 3 marks a line zone, used for profiles
            if (zone.getType() == 3){
                jComboAreaForProfile.addItem(zone);
            }else{
                jComboAreaForVolatileTool.addItem(zone);
                jComboAreaForDataViewer.addItem(zone);
            }
        }
    }

    public void setProjetPropsData(ProjetPropsData projetPropsData) 
    {
        this.projetPropsData = projetPropsData;
    }

    /**
     * Null becomes an empty SlideShowData, so the slideshow toggle can read its image list.
     */
    public void setSlideShowData(SlideShowData slideShowData) 
    {
        if (slideShowData == null){
            this.slideShowData = new SlideShowData();
        }else{
            this.slideShowData = slideShowData;
        }
    }
    
    /**
     * Forces the next close or new-project check to prompt, even when every count still matches
     * the baseline.
     */
    public void setProjectHasChanged()
    {
        this.drawingSaved = false;
    }

    /**
     * Component 0 of the image area is the viewer; everything after it, the profile panels or the
     * multiview panel, is repainted.
     */
    public void repaintVerticalProfile()
    {
        if (jPanelImgArea.getComponentCount() > 1){ 
            for(int i = jPanelImgArea.getComponentCount()-1; i>0; i--){  
                jPanelImgArea.getComponent(i).repaint();
            }
        }
    }

    /**
     * Removes every image-area component except the viewer at index 0. When profiles are selected,
     * vertical and horizontal profile panels are added at east and north; otherwise the multiview
     * is rebuilt.
     */
    public void updateProfileCanvas(boolean selected)
    {
        for(int i = jPanelImgArea.getComponentCount()-1; i>0; i--){
            jPanelImgArea.remove(i);
        } 
        if (selected){
            jPanelImgArea.add(new PaintVertProfile(this, 100), BorderLayout.EAST);
            jPanelImgArea.add(new PaintHoriProfile(this, 100), BorderLayout.NORTH);
        }else{//multi view
            multiView.updateMultiViewFrame();
        } 
        jPanelImgArea.revalidate();
        jPanelImgArea.repaint(); 
    }

    /**
     * Does nothing when more than two components are present, as when both profile panels are
     * shown. A view is inserted at index 1, at east when vertical and at south otherwise; null
     * removes index 1.
     */
    public void setMutliView(JPanel view, boolean vertical)
    {
        if (jPanelImgArea.getComponentCount() > 2) return;

        if (view != null){
            jPanelImgArea.add(view, vertical? BorderLayout.EAST : BorderLayout.SOUTH, 1);
        }else{//empty
            jPanelImgArea.remove(1);
        }
        jPanelImgArea.revalidate();
        jPanelImgArea.repaint(); 
    }

    public List<Zone> getAreaSelection() 
    {
        return areaSelection;
    }

    /**
     * Returns a copy, so callers cannot move the stored bounds.
     */
    public Rectangle getMainImgBound() 
    {
        return new Rectangle(mainImgBound);
    }

    public ProjetPropsData getProjetPropsData()
    {
        return projetPropsData;
    }
    
    public JComboBox<Zone> getJComboAreaForProfile()
    {
        ItemListener[] listener = jComboAreaForProfile.getItemListeners();
        for(ItemListener itemListener : listener){
            jComboAreaForProfile.removeItemListener(itemListener);
        }
        return jComboAreaForProfile;
    }

    public AreaEditor getAreaEditor() 
    {
        return areaEditor;
    }

    public MultiView getMultiView() 
    {
        return multiView;
    }

    public AreaManager getAreaManager()
    {
       return areaManager; 
    }

    public SlideShowData getSlideShowData()
    {
        return slideShowData;
    }

    /**
     * Applies the background colour from settingsData to the viewer panel; the canvas colour is
     * not changed here.
     */
    public void updateMainPanelBackgroundColor()
    {
        jPanelImgeViewer.setBackground(settingsData.getDis2BackColor());
    }

    /**
     * Sets the slider range from the slideshow. Without transitions, each image is one snapped
     * step, so 5 images give maximum 5. With transitions and at least two images, each gap between
     * neighbours gets 64 divided by the number of gaps, and at least 2, steps: 5 images give 4
     * gaps of 16 and maximum 65, and 40 images give 39 gaps of 2 and maximum 79.
     */
    public void updateSlideshow()
    {
        int max = slideShowData.getImages().size();
        int space = 1;
        if (slideShowData.isTransition() && max > 1){
            max--;
            int factor = 64 / max;
            factor = factor < 2 ? 2 : factor;
            max = max * factor + 1;
            space = factor;
        }
        jsliderSlideShow.setMajorTickSpacing(space);
        jsliderSlideShow.setMaximum(max);
        // Snaps only without transitions, so with them the slider can stop between ticks to blend
        // two images.
        jsliderSlideShow.setSnapToTicks(!slideShowData.isTransition());
    }
    
    public void updateImageofSlideshow()
    {
        // The slider is 1-based (minimum 1), so val is the 0-based position. With transitions on,
        // each pair of neighbouring images gets "bin" slider steps. Example: 5 images with slider
        // maximum 65 gives bin = (65-1)/4 = 16.
        int val = jsliderSlideShow.getValue()-1;// 1 based
        // Without transitions, slider value v shows image v-1.
        int size = slideShowData.getImages().size();   
        // With transitions, val / bin picks the left image and val % bin sets the blend. With 5
        // images and bin 16, val 40 gives index 2 and remainder 8, so transparency is 8*255/16 =
        // 127 and the status reads 51% of image 2 and 49% of image 3, counting from 0.
        if (slideShowData.isTransition() && size > 1){  
            int bin = (jsliderSlideShow.getMaximum()-1)/(size-1);
            // A bin of 0 happens when the slider maximum is smaller than the image count, for
            // example maximum 3 with 5 images; nothing is shown then.
            if (bin <= 0){
                return;
            }  
            int index = val / bin;
            if (index >= 0 && index < size){
                ImageData src1 = (ImageData)slideShowData.getImages().get(index);
                // At the last position, for example val 64 with bin 16 giving index 4 of 5, there
                // is no right neighbour, so the image is blended with itself.
                ImageData src2 = (ImageData)slideShowData.getImages().get(index + 1 == size ? index : index + 1);
                
                int transparency = ((val % bin) * 255 / bin);
                transparency = transparency < 0 ? 0 : transparency > 255 ? 255 : transparency;
                canvas.setOrginalsizeOpToDisplay(BackgroundView.combineTwoImages(src1.getImage(), src2.getImage(), transparency));    
                int percent = (transparency * 100 / 255);
                JMVisionWin.getInstance().setStatusMessage("Images: " + (100 - percent) + "% of " + src1.getName()
                    + " and " + percent + "% of " + src2.getName());
            }
        }else if (val >= 0 && val < size){
            ImageData img = (ImageData)slideShowData.getImages().get(val);
            canvas.setOrginalsizeOpToDisplay(img.getImage());
            JMVisionWin.getInstance().setStatusMessage("Image: " + img.getName());
        } 
    }

    /**
     * Renders each Tools entry of comboTools with its icon from /icon24/ and its text; a null
     * value, as when nothing is selected, shows no icon and empty text.
     */
    class ComboBoxRenderer extends DefaultListCellRenderer  
    {
        public ComboBoxRenderer() 
	{}

	@SuppressWarnings("rawtypes")
	public Component getListCellRendererComponent(  
	    JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
	{  
	    // Uses the list's selection colours for the selected row and its normal colours otherwise.
	    if (isSelected){  
		setBackground(list.getSelectionBackground());  
		setForeground(list.getSelectionForeground());
            }else{  
		setBackground(list.getBackground());  
		setForeground(list.getForeground());
	    }  
            Tools data = (Tools)value;  
            // The icon resource is loaded again on every render call.
            setIcon(data == null ? null : new ImageIcon(getClass().getResource("/icon24/" + data.getImgName())));  
            setText((value == null) ? "" : data.toString());
	    setEnabled(list.isEnabled());  
	    setFont(list.getFont());  
            // The no-focus border is set on every row, so the focused row gets no focus outline.
            setBorder(noFocusBorder);  
	    return this;  
	}  
    }
}
