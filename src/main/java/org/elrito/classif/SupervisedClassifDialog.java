/*
 * A non-modal dialog that runs supervised classification on the objects extracted from the image,
 * using a nearest or k-nearest neighbour classifier. It has two tabs. In the new-session path,
 * parameters are set through setParametersProps and processNearestNeighbourg learns from the
 * objects in the chosen classes, then classifies the rest. In the current-session path, a learning
 * list is loaded or extended and kept in the three cur* fields. That list is summarised per class
 * in the text area and used by processNearestNeighbourgFromLearningList. Each graphic carries a
 * temporary ID that starts at 0; dispose either commits it as the class ID or reverts the
 * graphic's colour, and resetFilter always reverts it.
 */
package org.elrito.classif;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.DefaultListSelectionModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.WindowConstants;

import org.elrito.ImageFrame;
import org.elrito.JMVisionWin;
import org.elrito.LearningFiler;
import org.elrito.ObjectExtractView;
import org.elrito.ThumbnailView;
import org.elrito.classif.data.ClassData;
import org.elrito.classif.data.ClassParam;
import org.elrito.classif.data.LearningItem;
import org.elrito.graphic.data.ClassGraphic;
import org.elrito.graphic.measure.BlobsStat;
import org.elrito.graphic.measure.MeasureInfos;
import org.elrito.graphic.measure.MeasurementsAdapter;
import org.elrito.graphic.measure.data.Contour;
import org.elrito.tools.DecFormater;
import org.elrito.tools.FontTools;
import org.elrito.tools.InitializeCombobox;
import org.elrito.tools.JMVUtils;

public class SupervisedClassifDialog extends JDialog {
	/**
	 * Learning classes of the current session, keyed by class ID. With curObjectToLearn and
	 * curParametersProps it forms the session that save requires to be non-null and non-empty.
	 */
	private Map<Integer, ClassData> curSelectedClasses = null;

	/**
	 * Learning items of the current session. addLearningElements appends to this list in place, so
	 * it is shared with whoever passed it to loadLearningFile.
	 */
	private List<LearningItem> curObjectToLearn = null;

	/**
	 * Ordered session parameters; entry i describes row i of the per-class statistics read in
	 * updateClassListStat.
	 */
	private List<ClassParam> curParametersProps = null;

	/**
	 * Created lazily by addList or save and then reused for every load and save.
	 */
	private LearningFiler learningFiler = null;

	/**
	 * Extract-layer graphics captured at construction; every element is cast to ClassGraphic
	 * wherever it is read.
	 */
	private List			graphics;

	private ObjectExtractView objectExtractView;

	private ImageFrame imageFrame;

	private DefaultListSelectionModel selctedModel = new DefaultListSelectionModel();

	/**
	 * Measure parameters for a new session, stored by reference through setParametersProps.
	 */
	private List<ClassParam> parametersProps = null;

	/**
	 * Additional contour parameters whose values are appended after the measures in each vector.
	 */
	private List<ClassParam> addParametersProps = null;

	private JTabbedPane	jTabbedPane1 = new JTabbedPane();

	private JPanel			jPanel1 = new JPanel();

	private GridBagLayout	gridBagLayout1 = new GridBagLayout();

	private JButton			jButtonSelParas = new JButton();

	private JScrollPane		jScrollPane3 = new JScrollPane();

	private JPanel			jPanel3 = new JPanel();

	private BorderLayout	borderLayout1 = new BorderLayout();

	private GridBagLayout	gridBagLayout3 = new GridBagLayout();

	private JPanel			jPanel2 = new JPanel();

	private JButton			jButtonAddLearnig = new JButton();

	private JPanel			jPanel4 = new JPanel();

	private GridBagLayout	gridBagLayout4 = new GridBagLayout();

	private JButton			jButtonLoadList = new JButton();

	private JComboBox		jComboBoxClass = new JComboBox<>();

	private JButton			jButtonSave = new JButton();

	/**
	 * Changed only by tabStateChanged; selects the mode passed to SelectClassesDialog and the
	 * colour map used by dispose.
	 */
	private boolean	newLearningMode;

	private JTextArea		jTextArea1 = new JTextArea();

	/**
	 * Image class list extended with the learning classes by
	 * processNearestNeighbourgFromLearningList. Cleared by processNearestNeighbourg and
	 * resetFilter; while non-null, dispose takes colours from it and hands it back to the view.
	 */
	private List<ClassData>	curClassList = null;

	private JLabel			jLabelColor = new JLabel();

	private JPanel			jPanel5 = new JPanel();

	private BorderLayout	borderLayout2 = new BorderLayout();

	private JButton			jButtonSelectClass = new JButton();

	private JButton			jButtonReset = new JButton();

	private JPanel			jPanelFoot = new JPanel();

	private JButton			jButtonClose = new JButton();

	private GridBagLayout	gridBagLayout2 = new GridBagLayout();

	/**
	 * The graphics must be fetched before initialize clears their temporary IDs, and pack runs
	 * last so the size reflects the components added in jbInit.
	 */
	public SupervisedClassifDialog(ObjectExtractView objectExtract) {
		super(JMVisionWin.getInstance(), "Supervised Classification", false);

		objectExtractView = objectExtract;

		imageFrame = objectExtractView.getImageFrame();

		graphics = 
			imageFrame.getDrawObject().getCanvas().getObjectExtractLayer()
			.getGraphics();

		jbInit();

		initialize();

		pack();
	}

	// Closing is routed through the object extract view
	protected void processWindowEvent(WindowEvent winEvent) {
		if (winEvent.getID() == WindowEvent.WINDOW_CLOSING) {
			closeWin();
		}
	}

	/**
	 * Both the Close button and the window close box end here.
	 */
	private void closeWin() {
		objectExtractView.killCurrentDialogWin();
	}

	/**
	 * Builds the first tab with its Select Parameters button, and the second tab with the class
	 * combo, colour swatch, add button, statistics area and load/save buttons. Also builds the
	 * shared footer with Reset, Apply and Close.
	 */
	private void jbInit() {
		selctedModel.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		this.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		jPanel1.setLayout(gridBagLayout1);
		jButtonSelParas.setFont(FontTools.getSmallFont());
		jButtonSelParas.setActionCommand("Select Parameters");
		jButtonSelParas.setText("Select Parameters");
		jButtonSelParas.addActionListener(e -> this.selectParams());
		jPanel3.setLayout(borderLayout1);
		jPanel2.setLayout(gridBagLayout3);
		jButtonAddLearnig.addActionListener(e -> this.addLearnig());
		jButtonAddLearnig.setText("Add Objects");
		jButtonAddLearnig.setFont(FontTools.getSmallFont());
		jButtonAddLearnig.setToolTipText("Add learning objects to the selected class");
		jPanel4.setLayout(gridBagLayout4);
		jButtonLoadList.addActionListener(e -> this.addList());
		jButtonLoadList.setText("Load");
		jButtonLoadList.setFont(FontTools.getSmallFont());
		jButtonLoadList.setToolTipText("Load a learning file");
		JMVUtils.setPreferredWidth(jComboBoxClass, 200);
		jComboBoxClass.setFont(FontTools.getSmallFont());
		// This listener is detached and reattached by loadLearningFile around each repopulation of
		// the combo.
		jComboBoxClass.addItemListener(comboListener);
		jButtonSave.setToolTipText("Save learning");
		jButtonSave.setText("Save");
		jButtonSave.addActionListener(e -> this.save());
		jTabbedPane1.addChangeListener(e -> this.tabStateChanged());
		jTextArea1.setEditable(false);
		// Only the 150-pixel height matters here; the width is set by the surrounding components.
		jScrollPane3.setPreferredSize(new Dimension(3, 150));
		jLabelColor.setOpaque(true);
		jLabelColor.setPreferredSize(new Dimension(15, 15));
		jLabelColor.setText("");
		jPanel5.setLayout(borderLayout2);
		jButtonSelectClass.setFont(FontTools.getSmallFont());
		jButtonSelectClass.setText("Apply");
		jButtonSelectClass.addActionListener(e -> this.selectClass());
		jButtonReset.setFont(FontTools.getSmallFont());
		jButtonReset.setText("Reset");
		jButtonReset.addActionListener(e -> this.reset());
		jPanelFoot.setLayout(gridBagLayout2);
		jButtonClose.addActionListener(e -> this.closeWin());
		jButtonClose.setText("Close");
		this.getContentPane().add(jTabbedPane1, BorderLayout.CENTER);
		jTabbedPane1.add(jPanel1,   "New Learning Session");
		jPanel1.add(jButtonSelParas,
				new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
				GridBagConstraints.NONE, new Insets(15, 0, 25, 0), 0, 0));
		this.getContentPane().add(jPanel5, BorderLayout.SOUTH);
		jPanel5.add(jPanelFoot, BorderLayout.SOUTH);
		jTabbedPane1.add(jPanel3,   "Current Learning Session");
		jPanel3.add(jScrollPane3, BorderLayout.CENTER);
		jScrollPane3.getViewport().add(jTextArea1, null);
		jPanel3.add(jPanel2, BorderLayout.SOUTH);
		jPanel2.add(jButtonSave,
				new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
				GridBagConstraints.NONE, new Insets(10, 20, 10, 20), 0, 0));
		jPanel2.add(jButtonLoadList,
				new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
				GridBagConstraints.NONE, new Insets(10, 20, 10, 20), 0, 0));
		jPanel3.add(jPanel4, BorderLayout.NORTH);
		jPanel4.add(jComboBoxClass,
				new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
				GridBagConstraints.NONE, new Insets(5, 15, 5, 5), 0, 0));
		jPanel4.add(jButtonAddLearnig,
				new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
				GridBagConstraints.NONE, new Insets(5, 10, 5, 0), 0, 0));
		jPanel4.add(jLabelColor,
				new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
				GridBagConstraints.NONE, new Insets(5, 0, 5, 10), 0, 0));
		jPanelFoot.add(jButtonClose,  new GridBagConstraints(2, 0, 1, 1, 1.0, 0.0
				, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(15, 0, 15, 15), 0, 0));
		jPanelFoot.add(jButtonReset, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
				, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(15, 15, 15, 0), 0, 0));
		jPanelFoot.add(jButtonSelectClass, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
				, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(15, 15, 15, 0), 0, 0));
	}

	/**
	 * A temporary ID of 0 means no pending class; dispose and resetFilter only act on graphics
	 * with a non-zero value.
	 */
	private void initialize() {
		for (Object graphic1 : graphics) {
			ClassGraphic graphic = (ClassGraphic) graphic1;
			graphic.setTempID(0);
		}
	}

	/**
	 * Picks the colour map by tab and session state, then settles each graphic with a pending
	 * temporary ID. If that ID is a key of the map it becomes the class ID; otherwise the paint of
	 * the unchanged class is restored. Example: temp 3 with class 3 in the map gives class 3; temp
	 * 7 absent restores the colour of the old class.
	 */
	public void dispose() {
		Map<Integer, Color> objColor = null;
		if (newLearningMode) {
			objColor = objectExtractView.getObjectsClass();
		} else if (curClassList != null) {
			objColor = SupervisedClassifDialog.convertClassDataColorArrayListToHashtable(
					curClassList);
		} else {
			objColor = objectExtractView.getObjectsClass();
		}
		for (Object graphic1 : graphics) {
			ClassGraphic graphic = (ClassGraphic) graphic1;
			if (graphic.getTempID() != 0) {
				if (objColor.containsKey(graphic.getTempID())) {
					graphic.setClassId(graphic.getTempID());
					graphic.setTempID(0);
				} else {
					graphic.setPaint(objColor.get(graphic.getClassId()));
					graphic.setTempID(0);
				}
			}
		}
		// Lets the view keep the classes that were merged in from the learning list.
		if (curClassList != null) {
			objectExtractView.updateClassList(curClassList);
		}
		super.dispose();
	}

	/**
	 * Drops every pending temporary ID without committing it, and clears curClassList so a later
	 * dispose neither uses its colours nor pushes it to the view.
	 */
	void resetFilter() {
		curClassList = null;
		Map<Integer, Color> objColor = objectExtractView.getObjectsClass();
		for (Object graphic1 : graphics) {
			ClassGraphic graphic = (ClassGraphic) graphic1;
			if (graphic.getTempID() != 0) {
				graphic.setPaint(objColor.get(graphic.getClassId()));
				graphic.setTempID(0);
			}
		}
		imageFrame.getImageCanvas().repaint();
		imageFrame.getMultiView().repaintDrawingsZoomWindow();
	}

	void selectParams() {
		SelectParmeterDialog selDialog = new SelectParmeterDialog(this);
		JMVUtils.showCenterScreen(selDialog);
	}

	/**
	 * Mode 0 from the new-learning tab, 1 from the current-session tab; addLearnig uses 2.
	 */
	void selectClass() {
		int mode = 0;
		if (!newLearningMode) {
			mode = 1;
		}
		SelectClassesDialog selDialog = new SelectClassesDialog(this, mode,
				"Apply Classification");
		JMVUtils.showCenterScreen(selDialog);
	}

	/**
	 * Appends one learning item per visible graphic whose class is a key of selectedClasses. Each
	 * item is labelled with the class chosen in the combo, not with the graphic's own class.
	 * Example: combo on class 5, selection {2} gives every visible class-2 object a learning item
	 * for class 5.
	 */
	public void addLearningElements(Map<Integer, ClassData> selectedClasses) {
		List			graphics = 
			imageFrame.getDrawObject().getCanvas().getObjectExtractLayer()
			.getGraphics();
		if (graphics == null
				|| curParametersProps == null
				|| selectedClasses == null
				|| curObjectToLearn == null
				|| graphics.isEmpty()
				|| curParametersProps.isEmpty()
				|| selectedClasses.isEmpty()) {
			return;
		}

		ThumbnailView thumb = 
			imageFrame.getThumbOption();

		// The mask comes from the session parameters, so the new vectors have the same layout as
		// the stored ones.
		boolean[]			selectMeasures =MeasureInfos.
		createListFromClassifParameterList(curParametersProps);
		int nbMeasures = MeasureInfos.getNumberOfMeasures(selectMeasures);

		Object object = jComboBoxClass.getSelectedItem();
		if (object != null) {
			// Built from the same calibration settings and image height in all three measuring
			// methods, so vectors from different runs are comparable.
			MeasurementsAdapter measurementsAdapter = 
				imageFrame.getCalibData().getMeasurementsAdapter(
						imageFrame.getSettingsData().isCal2keepPos(),
						imageFrame.getSettingsData().isCal2upAxis(),
						imageFrame.getMainImgBound().height);
			int selClassId = ((ClassData) object).getIdClass();

			for (Object value : graphics) {
				ClassGraphic graphic = (ClassGraphic) value;

				// Objects whose class is hidden in the thumbnail options are never learned.
				if (!thumb.isObjectsExtractClassVisible(
						graphic.getClassId())) {
					continue;
				}

				Object obj = selectedClasses.get(graphic.getClassId());
				if (obj != null) {
					BlobsStat blob = new BlobsStat(graphic,
							measurementsAdapter);
					List<Double> result = blob.getMeasures(selectMeasures,
							nbMeasures);
					curObjectToLearn.add(new LearningItem(result, selClassId));
				}
			}
		}
		// Runs even when the combo is empty; updateClassListStat then returns without a selection.
		updateClassListStat();
	}

	/**
	 * Only SELECTED events refresh, so the DESELECTED event of the previous item does not cause a
	 * second refresh.
	 */
	private ItemListener comboListener= 
		e -> {
			if(e.getStateChange()== ItemEvent.SELECTED )
				updateClassListStat();
		};

		/**
		 * Classifies the objects whose class is a key of selectedClasses against the stored
		 * learning list, without the visibility check used elsewhere. It copies the image class
		 * list into curClassList, merges the learning classes into it and rebuilds
		 * curSelectedClasses from those classes. It then runs the classifier chosen by
		 * classifParameters; on success it reloads the session so the combo and statistics follow
		 * the rebuilt map.
		 */
		public void processNearestNeighbourgFromLearningList(
				Map<Integer, ClassData> selectedClasses,
				List<Integer> classifParameters) {

			List			graphics = 
				imageFrame.getDrawObject().getCanvas().getObjectExtractLayer()
				.getGraphics();
			if (graphics == null
					|| curParametersProps == null
					|| curObjectToLearn == null
					|| selectedClasses == null
					|| curSelectedClasses == null
					|| graphics.isEmpty()
					|| curParametersProps.isEmpty()
					|| selectedClasses.isEmpty()
					|| curSelectedClasses.isEmpty()
					|| curObjectToLearn.isEmpty()) {
				return;
			}

			boolean[]			selectMeasures =MeasureInfos.
			createListFromClassifParameterList(curParametersProps);
			int nbMeasures = MeasureInfos.getNumberOfMeasures(selectMeasures);

			List<ClassableItem>	objectToClass =
				new ArrayList<>(graphics.size());


			MeasurementsAdapter measurementsAdapter = 
				imageFrame.getCalibData().getMeasurementsAdapter(
						imageFrame.getSettingsData().isCal2keepPos(),
						imageFrame.getSettingsData().isCal2upAxis(),
						imageFrame.getMainImgBound().height);

			for (Object value : graphics) {
				ClassGraphic graphic = (ClassGraphic) value;
				Object obj = selectedClasses.get(graphic.getClassId());
				if (obj != null) {
					BlobsStat blob = new BlobsStat(graphic,
							measurementsAdapter);
					List<Double> result = blob.getMeasures(selectMeasures,
							nbMeasures);
					objectToClass.add(new ClassableItem(result, graphic));
				}

			}

			// Filled by iniKeysList from the copied class list and then passed to the merge that
			// adds the learning classes.
			ArrayList<String>	key =new ArrayList<>();

			curClassList = new ArrayList<>(imageFrame.getObjectsExtractClassList());

			List<ClassData>	curLearningClasses = new ArrayList<>(curSelectedClasses.values());
			AbstractClassEditor.iniKeysList(curClassList, key);
			AbstractClassEditor.
			addClassDataToList(curClassList, curLearningClasses, key, curObjectToLearn);

			// Rebuilt from the list that was passed to the merge, so the classifier and the
			// reloaded session both use the merged entries.
			curSelectedClasses = SupervisedClassifDialog.
					convertClassDataArrayListToHashtable(curLearningClasses);

			AbstractClassifer classif=null;
			// 0 selects nearest neighbour, 1 k-nearest neighbour with k at index 1; any other
			// value leaves classif null and nothing runs.
			int method=((Integer)classifParameters.get(0)).intValue();
			if(method==0){
				classif = new NearestNeighbour(
						curObjectToLearn,
						objectToClass,
						curSelectedClasses,
						curParametersProps);
			}
			else if(method==1){
				classif = new KnearestNeighbour(
						classifParameters.get(1),curObjectToLearn,
						objectToClass,
						curSelectedClasses,
						curParametersProps);
			}

			if ((classif!=null) && classif.iniVariable()) {

				if (classif.computeClassification()) {
					// Reloading with the fields themselves refreshes the combo items and
					// statistics from the rebuilt class map.
					loadLearningFile(curObjectToLearn, curParametersProps,
							curSelectedClasses);
				}

			}
		}

		/**
		 * With duplicate class IDs the last entry wins; an empty list gives an empty map.
		 */
		public static Map<Integer, ClassData> convertClassDataArrayListToHashtable(List<ClassData> list) {
			Map<Integer, ClassData> table = new HashMap<>(list.size());

			for (ClassData data : list) {
				table.put(data.getIdClass(), data);
			}
			return table;
		}

		/**
		 * Same keying as above, with colours as values; dispose uses it to settle temporary IDs.
		 */
		public static Map<Integer, Color> convertClassDataColorArrayListToHashtable(List<ClassData> list) {
			Map<Integer, Color> table = new HashMap<>(list.size());

			for (ClassData data : list) {
				table.put(data.getIdClass(), data.getColor());
			}
			return table;
		}

		/**
		 * Measures every visible graphic and appends its additional contour values, so with 2
		 * measures and 1 additional parameter each vector holds 3 values. Graphics whose class is
		 * selected become learning items under their own class, and all others are classified. At
		 * least one parameter across both lists is required.
		 */
		public void processNearestNeighbourg(
				Map<Integer, ClassData> selectedClasses,
				List<Integer> classifParameters) {

			List			graphics = 
				imageFrame.getDrawObject().getCanvas().getObjectExtractLayer()
				.getGraphics();
			if (graphics == null
					|| parametersProps == null
					|| selectedClasses == null
					|| addParametersProps == null
					|| graphics.isEmpty()
					|| parametersProps.size() + addParametersProps.size() < 1
					|| selectedClasses.isEmpty()) {
				return;
			}

			// Drops the class list of any earlier learning-list run, so dispose falls back to the
			// view's colours.
			curClassList = null;

			ThumbnailView thumb = 
				imageFrame.getThumbOption();

			boolean[]			selectMeasures =MeasureInfos.
			createListFromClassifParameterList(parametersProps);
			int nbMeasures = MeasureInfos.getNumberOfMeasures(selectMeasures);
			int[]				addParamIndex =Contour.
			getIndexPostionFromClassifParameter(addParametersProps);


			List<ClassableItem>	objectToClass =
				new ArrayList<>(graphics.size());

			List<LearningItem> objectToLearn =
				new ArrayList<>();

			MeasurementsAdapter measurementsAdapter = 
				imageFrame.getCalibData().getMeasurementsAdapter(
						imageFrame.getSettingsData().isCal2keepPos(),
						imageFrame.getSettingsData().isCal2upAxis(),
						imageFrame.getMainImgBound().height);

			for (Object value : graphics) {
				ClassGraphic graphic = (ClassGraphic) value;

				if (!thumb.isObjectsExtractClassVisible(
						graphic.getClassId())) {
					continue;
				}

				BlobsStat blob = new BlobsStat(graphic,
						measurementsAdapter);
				List<Double> params =blob.getMeasures(selectMeasures,
						nbMeasures);

				// Values are appended in the order of addParametersProps, matching the combined
				// parameter list built below.
				for (int paramIndex : addParamIndex) {
					params.add(graphic.getContour()
							.getOneParameterFromAdditional(paramIndex));

				}

				Object obj = selectedClasses.get(graphic.getClassId());
				if (obj == null){
					objectToClass.add(new ClassableItem(params, graphic));
				}
				else {
					objectToLearn.add(new LearningItem(params, graphic
							.getClassId()));
				}

			}

			// A copy is extended, so the caller's list keeps its measures for the next run.
			List<ClassParam> parametersProps = new ArrayList<>(this.parametersProps);
			if (!addParametersProps.isEmpty()) {
				parametersProps.addAll(addParametersProps);
			}

			AbstractClassifer classif = null;
			Integer method=classifParameters.get(0);
			if(method.intValue()==0){
				classif = new NearestNeighbour(objectToLearn, objectToClass,
						selectedClasses, parametersProps);
			}
			else if(method.intValue()==1){
				classif = new KnearestNeighbour(classifParameters.get(1),objectToLearn, objectToClass,
						selectedClasses, parametersProps);
			}

			if ((classif != null) && classif.iniVariable()) {
				// The result is not checked here, unlike the learning-list path.
				classif.computeClassification();
				// Only runs using plain measures become the current session, since
				// addLearningElements and updateClassListStat compute BlobsStat measures alone. In
				// that case the copied list has the same entries as the stored one.
				if (addParametersProps.isEmpty()) {
					loadLearningFile(objectToLearn, parametersProps,
							selectedClasses);
				}

			}

		}

		void reset() {
			resetFilter();
		}

	
		public ObjectExtractView getObjectExtractView() {
			return objectExtractView;
		}

		
		/**
		 * Requires a selected class in the combo, which exists only after a session has been
		 * loaded.
		 */
		void addLearnig() {
			int index = jComboBoxClass.getSelectedIndex();
			if (index >= 0) {
				SelectClassesDialog selDialog = new SelectClassesDialog(this, 2,
						"Add Objects from");
				JMVUtils.showCenterScreen(selDialog);
			}
		}

		/**
		 * A null for either list makes processNearestNeighbourg return before measuring.
		 */
		public void setParametersProps(List<ClassParam> parametersProps,
				List<ClassParam> addParametersProps) {
			this.parametersProps = parametersProps;
			this.addParametersProps = addParametersProps;
		}

		void addList() {
			if (learningFiler == null) {
				learningFiler = new LearningFiler(this);
			}

			learningFiler.openDocument();
		}

		/**
		 * Returns silently unless the current session is complete and non-empty.
		 */
		void save() {
			if ((curObjectToLearn == null) || (curParametersProps == null)
					|| (curSelectedClasses == null) || curParametersProps.isEmpty()
					|| curSelectedClasses.isEmpty() || curObjectToLearn.isEmpty()) {
				return;
			}

			if (learningFiler == null) {
				learningFiler = new LearningFiler(this);
			}

			learningFiler.saveAsDocument();
		}

		public List<LearningItem> getCurObjectToLearn() {
			return curObjectToLearn;
		}

		public List<ClassParam> getCurParametersProps() {
			return curParametersProps;
		}

		public Map<Integer, ClassData> getCurSelectedClasses() {
			return curSelectedClasses;
		}

		/**
		 * On any null argument it shows an error and keeps the previous session. Otherwise it
		 * adopts the given objects without copying them and repopulates the combo with the
		 * listener detached. It then packs to fit the new items and refreshes the statistics once.
		 */
		public void loadLearningFile(List<LearningItem> curObjectToLearn,
				List<ClassParam> curParametersProps,
				Map<Integer, ClassData> curSelectedClasses) {
			if ((curObjectToLearn == null) || (curParametersProps == null)
					|| (curSelectedClasses == null)) {
				JOptionPane.showMessageDialog(this, "Unable to load the list",
						"Load Learning List", JOptionPane.ERROR_MESSAGE);

				return;
			}

			this.curObjectToLearn = curObjectToLearn;
			this.curParametersProps = curParametersProps;
			this.curSelectedClasses = curSelectedClasses;

			jComboBoxClass.removeItemListener(comboListener);
			InitializeCombobox.setList(jComboBoxClass, curSelectedClasses.values().toArray());
			jComboBoxClass.addItemListener(comboListener);

			pack();
			updateClassListStat();
		}

		void tabStateChanged() {
			if (jTabbedPane1.getSelectedComponent().equals(jPanel1)) {
				newLearningMode = true;
			} else {
				newLearningMode = false;
			}
		}

		/**
		 * Builds a NearestNeighbour over the learning items only and reads the selected class's
		 * matrix. In that matrix row i belongs to parameter i, column 0 holds the mean, column 2
		 * the standard deviation, and row 0 column 1 the learning object count. The loop indexes
		 * curParametersProps by row, so the row count must not exceed the parameter count.
		 */
		private void updateClassListStat() {
			if ((curObjectToLearn == null) || (curParametersProps == null)
					|| curParametersProps.isEmpty()) {
				return;
			}

			Object obj =  jComboBoxClass.getSelectedItem();
			if(obj!=null){
				ClassData data = (ClassData) obj;
				// The swatch shows the colour of the class being described.
				jLabelColor.setBackground(data.getColor());

				NearestNeighbour classif = new NearestNeighbour(
						curObjectToLearn, null, curSelectedClasses, curParametersProps);

				if (classif.iniVariable(false)) {
					double[][]		paramean = (double[][]) classif.getClassParaMean().get(
							data.getIdClass());

					StringBuilder	str = new StringBuilder();
					str.append("Number of learning objects : ");
					str.append(DecFormater.twoDecimal(paramean[0][1]))
					.append("\n\n");
					for (int i = 0; i < paramean.length; i++) {
						ClassParam		para = curParametersProps.get(i);

						str.append(" - ").append(para.toString()).append("\n");
						str.append("     - Mean : ").append(
								DecFormater.fourDecimal(paramean[i][0])).append(
						"\n");
						str.append("     - Standard deviation : ").append(
								DecFormater.fourDecimal(paramean[i][2]))
								.append("\n\n");
					}

					jTextArea1.setText(str.toString());
					// Scrolls the statistics back to their first line after each refresh.
					jTextArea1.setCaretPosition(0);
				}
			}
		}
}
