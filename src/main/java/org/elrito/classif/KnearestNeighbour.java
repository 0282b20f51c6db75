package org.elrito.classif;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.elrito.classif.data.ClassData;
import org.elrito.classif.data.ClassParam;
import org.elrito.classif.data.LearningItem;
import org.elrito.graphic.data.ClassGraphic;

/** classe implémentant l'algorithme de classification K PPV
 * 
 *
 */

public class KnearestNeighbour extends AbstractClassifer{
	
	private int  kNeighbors;
	/**
	 * k is capped at the number of learning items so the neighbour loop never reads past the
	 * sorted list.
	 */
	public KnearestNeighbour(int kNeighbors,  List<LearningItem> dataToLearn , List<ClassableItem> dataToClass, Map<Integer, ClassData> selectedClasses, List<ClassParam> parametersProps){
		super(dataToLearn,dataToClass, selectedClasses,parametersProps);
		this.kNeighbors = dataToLearn.size()< kNeighbors ? dataToLearn.size(): kNeighbors ;
	}

	@Override
	public boolean iniVariable()
	{
		// At least two learning items and one parameter are needed; otherwise classification is
		// refused.
		int rows = dataToLearn.size(); // nb d'éléments d'apprentissage
		if (rows < 2) {
			return false;
		}
		int nbPara = dataToLearn.get(0).getParams().size();
		
		if (nbPara == 0) {
			return false;
		}
		
		for (int i = 0; i < rows; i++) // pour chaque élément d'apprentissage
		{
			LearningItem rowparams = dataToLearn.get(i); //liste des params
			
			// Widens each parameter's min and max to cover every learning value; the learning
			// items must hold at least as many params as parametersProps.
			for (int j = 0; j < parametersProps.size(); j++) // pour chaque  parametre 
			{
				Double val = rowparams.getParams().get(j);
				ClassParam selpara = parametersProps.get(j);
				
				if (val<selpara.getMin()) {
					selpara.setMin(val);
				}
				if (val>selpara.getMax()) {
					selpara.setMax(val);
				}
			}
		}
		
		return true;
	}
	

	@Override
	public boolean computeClassification()
	{
		if (dataToClass == null || dataToClass.isEmpty()) return false;
		
		ArrayList<LearningItem> learningData = new ArrayList<>(dataToLearn.size());
		//normalisation learning data
		for (int k = 0; k < dataToLearn.size(); k++){
			LearningItem rowLearn = dataToLearn.get(k);
			List<Double>params = new ArrayList<>(parametersProps.size());
			
			for (int j = 0; j < parametersProps.size(); j++)
			{
				ClassParam selpara = parametersProps.get(j);
				//normalisation du poids entre 0 et 1 puis normalisation de la valeur  par rapport au poids
				 double Range = selpara.getMax() - selpara.getMin();
				 // A near-zero range is floored at 1e-5 to avoid division by zero. Example: min 2,
				 // max 6, weight 1, value 4 gives (4-2)*1/4 = 0.5.
				 if (Range < 1e-5) // division par 0
					 Range = 0.00001; 

				 double val = (((Double)rowLearn.getParams().get(j) - (selpara.getMin()))*selpara.getWeight()/  Range);
				 params.add(val);
				
			}
			learningData.add(new LearningItem(params, rowLearn.getClassID()));
		}
		
		int rows = dataToClass.size(); 
		for (int i = 0; i < rows; i++) // pour chaque granule
		{
			ClassableItem item = dataToClass.get(i); //
			//normalise parameters
			
			double[] accuPara = new double[parametersProps.size()];
			for (int j = 0; j < parametersProps.size(); j++) // pour chaque  parametre 
			{
				ClassParam selpara = parametersProps.get(j);
				double Range = selpara.getMax() - selpara.getMin();
				if (Range < 1e-5) // division par 0
					Range = 0.00001; 
				// Items to classify use the learning min and max, so their values can fall outside
				// 0 to weight.
				accuPara[j] = (item.getParams().get(j) - (selpara.getMin()))*selpara.getWeight()/  Range; // normalisation du poids entre 0 et 1 puis normalisation de la valeur  par rapport au poids
			}
			//compute euclidian distance and add to learning list
			ArrayList<Double[]> sortLearn = new ArrayList<>(learningData.size());
			for(LearningItem rowLearn : learningData){
				double distance =0;
				List<Double> params = rowLearn.getParams();
				for (int n = 0; n < accuPara.length; n++) {
					double l = params.get(n);
					distance += (accuPara[n]- l)*(accuPara[n]- l);
				}
				// Each entry holds the distance and the class id as a double, and is sorted by
				// distance ascending.
				sortLearn.add(new Double[] {Math.sqrt(distance) , (double) rowLearn.getClassID()});
			}
			Collections.sort(sortLearn, new Comparer()); //classement par distance selon la métrique euclidiene]
			
			ClassGraphic graph = item.getGraphic();
			HashMap<Double,Double[]>  map = new HashMap<>(selectedClasses.size());
			Double[] val;
			// Per class, val2[0] sums neighbour distances and val2[1] counts neighbours.
			for (int j = 0; j < kNeighbors; j++){
				  val = sortLearn.get(j);
				  Double[] val2  = map.get(val[1]);
				  if (val2==null) {
					  val2 = new Double[]{0d,0d};
					  map.put(val[1], val2);
				  }
				  val2[0]+= val[0];
				  val2[1]+= 1;
			} 
			//classement en fonction de la classe ayant le plus de représentants et la distance la plus courte.
			Set<Double> keys = map.keySet();
			Iterator<Double> enumVal = keys.iterator();
			
			int nearestDistClass =0;
			double score = 0;
			while(enumVal.hasNext())
			{
	
				double classVal = enumVal.next() ;
				val = map.get(classVal);
				// The class with the most neighbours wins; on a tie the smaller summed distance
				// wins. Example: A with 2 at total 0.9 beats B with 2 at total 1.3.
				if (val[1]>score) {
					nearestDistClass = (int) classVal;
					score = val[1];
				} else if (val[1] == score) {
					if( map.get((double)nearestDistClass)[0] > val[0]){
						nearestDistClass =(int) classVal;
						score = val[1];
					}
				}
			}
			// The winning id must be a key of selectedClasses or this throws.
			graph.setPaint(selectedClasses.get(nearestDistClass).getColor());
			graph.setTempID(nearestDistClass);
				
		}
		return true;
	}
	
	
	class Comparer implements Comparator<Double[]> {

		@Override
		public int compare(Double[] obj1, Double[] obj2) {
			return obj1[0].doubleValue()<obj2[0].doubleValue()? -1:(obj1[0].doubleValue()>obj2[0].doubleValue()? 1: 0);
		}
		
	} 
}
