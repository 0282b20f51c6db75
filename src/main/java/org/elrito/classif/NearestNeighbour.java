package org.elrito.classif;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.elrito.classif.data.ClassData;
import org.elrito.classif.data.ClassParam;
import org.elrito.classif.data.LearningItem;
import org.elrito.graphic.data.ClassGraphic;

/**
 * Nearest neighbour classification: each class is represented by the mean of its learning
 * objects, and an object goes to the class whose mean is the nearest. Distances are euclidean in
 * the parameter space normalised as in KnearestNeighbour: (value - min) * weight / range, with the
 * min and max of the learning objects.
 */
public class NearestNeighbour extends AbstractClassifer {

	/**
	 * Per class id, per parameter: [0] mean, [1] number of learning objects, [2] standard
	 * deviation, in the units of the parameters.
	 */
	private Map<Integer, double[][]> classParaMean;

	/**
	 * Per class id having learning objects, its mean in the normalised space. Only computed when
	 * there are objects to classify.
	 */
	private Map<Integer, double[]> classCenters;

	public NearestNeighbour(List<LearningItem> dataToLearn, List<ClassableItem> dataToClass,
			Map<Integer, ClassData> selectedClasses, List<ClassParam> parametersProps) {
		super(dataToLearn, dataToClass, selectedClasses, parametersProps);
	}

	@Override
	public boolean iniVariable() {
		return iniVariable(true);
	}

	/**
	 * Widens the min and max of each parameter over the learning objects and computes the
	 * statistics of each class; every selected class has statistics, with 0 objects when it has
	 * none.
	 *
	 * @param withItemsToClass false when only the statistics are wanted; true also prepares the
	 *            class means used by computeClassification
	 * @return false without learning objects or parameters
	 */
	public boolean iniVariable(boolean withItemsToClass) {
		// The learning objects, the parameters and their order are what the classifier was built
		// with. Each learning item must have at least as many values as there are parameters.
		if (dataToLearn == null || dataToLearn.isEmpty() || parametersProps.isEmpty()) {
			return false;
		}
		int nbPara = parametersProps.size();

		// Every selected class gets its statistics up front, so a class without learning objects
		// still appears with a count of 0.
		classParaMean = new HashMap<>(selectedClasses.size());
		for (Integer id : selectedClasses.keySet()) {
			classParaMean.put(id, new double[nbPara][3]);
		}
		// sums and counts, then means
		for (LearningItem item : dataToLearn) {
			// A learning object whose class is not among the selected classes gets an entry of its
			// own.
			double[][] stat = classParaMean.computeIfAbsent(item.getClassID(), k -> new double[nbPara][3]);
			List<Double> params = item.getParams();
			for (int j = 0; j < nbPara; j++) {
				double val = params.get(j);
				ClassParam selpara = parametersProps.get(j);
				// The min and max are widened on the shared ClassParam objects, so the range only
				// grows from one call to the next.
				if (val < selpara.getMin()) {
					selpara.setMin(val);
				}
				if (val > selpara.getMax()) {
					selpara.setMax(val);
				}
				stat[j][0] += val;
				stat[j][1]++;
			}
		}
		for (double[][] stat : classParaMean.values()) {
			for (double[] para : stat) {
				if (para[1] > 0) {
					para[0] /= para[1];
				}
			}
		}
		// standard deviation (n - 1), 0 for a class of one object
		for (LearningItem item : dataToLearn) {
			// This pass needs the means of the first one. The lookup finds an entry for every
			// item, because the first pass created them all.
			double[][] stat = classParaMean.get(item.getClassID());
			List<Double> params = item.getParams();
			for (int j = 0; j < nbPara; j++) {
				double dev = params.get(j) - stat[j][0];
				stat[j][2] += dev * dev;
			}
		}
		for (double[][] stat : classParaMean.values()) {
			for (double[] para : stat) {
				// Example: values 2 and 4 give a mean of 3 and squared deviations summing to 2.
				// Dividing by (2 - 1) and taking the root gives about 1.41.
				para[2] = para[1] > 1 ? Math.sqrt(para[2] / (para[1] - 1)) : 0;
			}
		}

		if (withItemsToClass) {
			classCenters = new HashMap<>(classParaMean.size());
			for (Map.Entry<Integer, double[][]> entry : classParaMean.entrySet()) {
				double[][] stat = entry.getValue();
				// Every parameter is counted for every object, so the count of parameter 0 is the
				// number of objects of the class.
				if (stat[0][1] > 0) {
					double[] center = new double[nbPara];
					for (int j = 0; j < nbPara; j++) {
						// The centres are normalised only after the min and max have been widened
						// by every learning object.
						center[j] = normalise(stat[j][0], parametersProps.get(j));
					}
					classCenters.put(entry.getKey(), center);
				}
			}
		}
		return true;
	}

	/**
	 * Puts each object in the class of the nearest mean: its paint becomes the colour of the class
	 * and its temporary id the id of the class.
	 */
	@Override
	public boolean computeClassification() {
		if (dataToClass == null || dataToClass.isEmpty() || classCenters == null || classCenters.isEmpty()) {
			return false;
		}
		int nbPara = parametersProps.size();
		// This buffer is reused for each object and fully overwritten before it is read.
		double[] accuPara = new double[nbPara];
		for (ClassableItem item : dataToClass) {
			for (int j = 0; j < nbPara; j++) {
				accuPara[j] = normalise(item.getParams().get(j), parametersProps.get(j));
			}
			int nearestClass = 0;
			// Because the test is strict, the first centre met in the map's iteration order wins a
			// tie.
			double minDistance = Double.MAX_VALUE;
			for (Map.Entry<Integer, double[]> entry : classCenters.entrySet()) {
				double[] center = entry.getValue();
				double distance = 0;
				for (int j = 0; j < nbPara; j++) {
					// Squared distances are compared, which ranks the centres the same way as the
					// euclidean distance without a square root.
					distance += (accuPara[j] - center[j]) * (accuPara[j] - center[j]);
				}
				if (distance < minDistance) {
					minDistance = distance;
					nearestClass = entry.getKey();
				}
			}
			ClassGraphic graph = item.getGraphic();
			graph.setPaint(selectedClasses.get(nearestClass).getColor());
			graph.setTempID(nearestClass);
		}
		return true;
	}

	/**
	 * Per class id, per parameter: [0] mean, [1] number of learning objects, [2] standard
	 * deviation; null before iniVariable.
	 */
	public Map<Integer, double[][]> getClassParaMean() {
		return classParaMean;
	}

	/**
	 * Value between 0 and the weight for the range of the learning objects; a range under 1e-5
	 * counts as 1e-5.
	 */
	private static double normalise(double val, ClassParam selpara) {
		double range = selpara.getMax() - selpara.getMin();
		// The floor stops a division by zero when all the learning values are equal. Example: min
		// 2, max 6, weight 0.5 and value 4 give (4 - 2) * 0.5 / 4 = 0.25. Objects to classify are
		// not used to widen the range, so they can fall outside 0 to weight.
		if (range < 1e-5) {
			range = 0.00001;
		}
		return (val - selpara.getMin()) * selpara.getWeight() / range;
	}
}
