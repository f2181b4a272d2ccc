/*
 * Quantises an array of floats into a fixed number of levels and records, for each input, the
 * index of its nearest level. compute first rounds the inputs to find their distinct values and
 * range. When there are no more distinct values than levels, it uses those values as the levels
 * directly. Otherwise it runs Lloyd-style k-means from evenly spaced starting levels, alternating
 * nearest-level assignment with mean updates. State is shared through the levels array and the
 * levelAssignment map. compute must run before getOutput, getLevels or setLevelsAndOutput, which
 * otherwise see null arrays.
 */
package com.welmerix.concurrentflows;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeSet;

class KmeansAlgo {

	private float[] input;

	private int levelCount;
	//Maximum number of iteration allowed for level computation
	private int maxIterations;

	private int uniqueCount;

	/**
	 * Starts at the opposite extremes so the first rounded input replaces both; with empty input
	 * they keep these values.
	 */
	private float maxInputValue = -Float.MAX_VALUE;

	private float minInputValue = Float.MAX_VALUE;
	
	/**
	 * Threshold used both for a single level's movement and for the mean movement that stop the
	 * iteration.
	 */
	private static final double MIN_CHANGE = 0.0000001;

	private float[] levels;
	private int[] output ;
	private boolean weighted = false;
	//Flag marking completion of computation
	private boolean computationDone = false;

	/**
	 * Distinct inputs after rounding to the nearest integer, kept in ascending order; also
	 * supplies fallback centroids for empty clusters.
	 */
	private TreeSet<Float> uniqueValue = new TreeSet<Float>();
    /**
     * Maps input index to level index; each assignToLevels pass overwrites every key from 0 to
     * input.length-1.
     */
    private HashMap<Integer , Integer> levelAssignment = new HashMap<Integer, Integer>();
	
    public KmeansAlgo(float[] givenInput, int givenLevelCount, int givenMaxIterations, boolean givenWeighted)
    {
    	this.input = givenInput;
    	this.levelCount = givenLevelCount;
    	this.maxIterations = givenMaxIterations;
    	this.weighted = givenWeighted;
    	
    }
    
    public void compute()
    {
    	// Repeated calls return at once, so results from the first call stay in place.
    	if (computationDone) return; // computation already happened 
    	levels = new float[levelCount];
    	
    	this.computeUniqueCountAndMax();
		if(this.isKMeansNeeded()){
			KMeansComputation();
		}else
		{
			noKMeansComputation();
		}
		
		output = new int[input.length];
		for (int i=0;i<input.length;i++)
		{
			// Unboxing works because both branches assign every input index.
			output[i] = levelAssignment.get(i);
		}
		computationDone  = true;
    }
    
    public int[] getOutput()
    {
    	return output;
    }
    
    public float[] getLevels()
    {
    	return levels;
    }
    
    /**
     * Copies this block's levels into a shared table at levelOffset and shifts each output index
     * by the same offset so it points into that table; with levelOffset 8, a local index 2 is
     * stored as 10. The caller's arrays must hold levelCount and input.length slots past the
     * offsets.
     */
    public void setLevelsAndOutput(float[] lvls, int levelOffset, int[] out, int outOffset)
    {
    	for(int i=0; i<levelCount; i++)
    		lvls[i+levelOffset] = levels[i];
    	
    	for(int i=0; i<input.length; i++)
    		out[i+outOffset] = output[i] + levelOffset;
    }
    
	/**
	 * Uses the distinct rounded values themselves as levels; since there are at most levelCount of
	 * them, any slots left over keep 0 and are sorted with the rest by assignToLevels.
	 */
	private void noKMeansComputation() {
		Iterator<Float> iter = uniqueValue.iterator();
		int pos = 0;
		while (iter.hasNext())
		{
			levels[pos] = iter.next();
			pos++;
		}
		assignToLevels(levels,input,levelAssignment);
	}

	/**
	 * The loop stops after maxIterations passes, when no level moves more than MIN_CHANGE, or when
	 * the mean movement falls below it; with four levels where only one moves by 2e-7, the mean of
	 * 5e-8 ends the loop.
	 */
	private void KMeansComputation() {
	    computeInitialLevels();
		assignToLevels(levels,input,levelAssignment);
		for (int i=0;i<maxIterations;i++)
		{
			// The copy is taken before computeNewLevels overwrites levels in place, so the
			// comparison below sees the previous pass.
			float[] oldLevels = this.getLevelsCopy();		
			computeNewLevels();
			assignToLevels(levels,input,levelAssignment);
			if (changeInLevels(oldLevels))
			{
				// there is a change in levels, check if it is big enough?
				double difference = this.getDiffWithOldLevels(oldLevels);
				if (difference < MIN_CHANGE )
				{
					break;
				}
			}
			else
			{
				// no change in levels, so stop iterating
				break;
			}
		}
	}
	
	private boolean changeInLevels(float[] oldLevels) {
		
		for(int i=0;i<levels.length;i++){
			if(Math.abs(oldLevels[i]-levels[i]) > MIN_CHANGE) // there is atleast 1 change
			{
				return true;
			}
		}		
		return false;
	}

	private float getDiffWithOldLevels(float[] oldLevels) {
		float diff = 0;
		for(int i=0;i<levels.length;i++){
			diff += Math.abs(oldLevels[i]-levels[i]);
			}
		return (diff/levels.length);
	}

	/**
	 * Sorts levels in place first, so stored indices refer to ascending order and the caller's
	 * array is reordered. Each input goes to the level with the smallest absolute distance; ties
	 * keep the lower index because the comparison is strict, and a NaN input never compares less
	 * and is stored as -1.
	 */
	private static void assignToLevels(float[] levels , float[] input ,HashMap<Integer , Integer> levelAssignment){

		Arrays.sort(levels);
		for (int i=0;i<input.length;i++){
			float currDifference;
			float leastDifference = Float.MAX_VALUE;
			int leastDifferencePosition = -1;

			for (int j=0;j<levels.length;j++){

				currDifference = Math.abs(input[i] - levels[j]);
				if (currDifference < leastDifference)
				{
					leastDifference = currDifference;
					leastDifferencePosition = j;
				}
			}
			levelAssignment.put(i,leastDifferencePosition);
		}
	}

	//compute levels in linear fashion with equal distance for each element
	private void 
	computeInitialLevels(){
		// a very simple initialisation, to see to convergence.
		float increment = (maxInputValue - minInputValue)/levelCount;
		// Levels are evenly spaced from the rounded minimum, so the maximum itself is never a
		// starting level; with min 0, max 10 and four levels the increment is 2.5, giving 0, 2.5,
		// 5 and 7.5.
		for (int i=0 ; i<levelCount ; i++)
		{
			levels[i] = minInputValue + i*increment;
		}
	}
	
/**
 * Picks the middle of equal slices of the sorted distinct values. For example, with 10 values and
 * 3 centroids the step is 3.33, giving indices 2, 5 and 8.
 */
private void computeDefaultCentroids(float[] centroids) {
		
		Float[] uniqueArray = uniqueValue.toArray(new Float[0]); 
		Arrays.sort(uniqueArray);
		
		float increment = (float)(uniqueArray.length * 1.0/centroids.length);
		
		int startIndex = 0;
		int endIndex = 0;
		int index = 0;
		for(int i = 0; i < centroids.length; i++) {
			
			endIndex = (int) Math.ceil((i+1)*increment);
			index = (startIndex + endIndex)/2;
			
			// When more centroids than distinct values are requested, the index can reach the
			// array length; such slots get 0. For example, 1 value and 3 centroids gives index 1
			// on the second pass.
			if(index >= uniqueArray.length)
				centroids[i] = 0;
			else
				centroids[i] = uniqueArray[index];
			
			startIndex = endIndex;
		}
		
	}

	private float[] getLevelsCopy(){
		float[] result = new float[levels.length];
		System.arraycopy(levels, 0, result, 0, levels.length);
		return result;
	}

	/**
	 * Recomputes each level as the mean of its assigned inputs; in weighted mode it is the sum of
	 * squares over the sum, so inputs 1 and 3 give 2 unweighted but (1+9)/4 = 2.5 weighted.
	 */
	private void computeNewLevels(){
		float[] levelAssignmentCount = new float[levels.length];
		
		for (int i=0;i < levels.length;i++)
			levels[i] = 0;
		
		for (int i=0;i<input.length;i++)
		{
			// Relies on assignToLevels having filled every index; these positions refer to the
			// sorted level order.
			int pos = levelAssignment.get(i);
			if (weighted)
			{
				this.levels[pos] += input[i]*input[i];
				// In weighted mode the count is the sum of the values, so a cluster whose values
				// sum to zero is treated as empty below.
				levelAssignmentCount[pos] += input[i];
			}
			else
			{
				this.levels[pos] += input[i]; 
				levelAssignmentCount[pos]++;
			}
		}
		
		int nonZeroClusters = 0;
		for(int i=0; i< levels.length; i++){
			if(levelAssignmentCount[i] != 0){
				levels[i] /= levelAssignmentCount[i];
				nonZeroClusters++;
			}
		}

		// Each empty cluster receives one fallback centroid drawn from the distinct values, in the
		// order the empty slots appear.
		if(nonZeroClusters < levelCount){
			float[] newCentroids = new float[levelCount - nonZeroClusters];
			computeDefaultCentroids(newCentroids);
			int index = 0;
			for(int i=0; i< levels.length; i++) {
				if(levelAssignmentCount[i] == 0)
				{
					levels[i] = newCentroids[index++];
					nonZeroClusters++;
				}
			}
		}
		
		if(nonZeroClusters < levelCount)
			throw new RuntimeException(" Some error occurred while doing kMeans.");

	}

	private boolean isKMeansNeeded()
	{
		// k-means runs only when the distinct rounded values outnumber the levels; otherwise those
		// values can serve as levels directly.
		return (uniqueCount > levelCount);
	}

	private void computeUniqueCountAndMax()
	{
		for (int i=0;i<input.length;i++)
		{
			// Math.round gives a long, so 1.2 and 0.8 both count as the distinct value 1; min and
			// max are also taken from these rounded values.
			float temp = Math.round((double) input[i]);
			uniqueValue.add(temp);
			if (this.maxInputValue < temp)
			{
				this.maxInputValue = temp;
			}
			if (this.minInputValue > temp)
			{
				this.minInputValue = temp;
			}
		}
		this.uniqueCount = this.uniqueValue.size();
	}
}
