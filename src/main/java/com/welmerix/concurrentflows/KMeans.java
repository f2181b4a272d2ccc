package com.welmerix.concurrentflows;

import java.util.Arrays;
import java.util.HashMap;

class KMeans {

    private float[] levels;
    private int[] output;
    
    /*
     * Given an array of floats and a level count, run 1D k-means to generate the levels
     * and assign each float in the input array to a level. Depending on the partition type,
     * the low and high parts of the sorted input are clustered separately.
     */
    public KMeans(float[] givenInput, int givenLevelCount, int givenMaxIterations, boolean givenWeighted, PartitionType partition) {
        if (partition.isHiPartition() && givenLevelCount > 1) {
            float HiPartition = partition.getHiPartitionValue();
            // Both counts are floored; with 0.2, 10 levels and 100 values, the 80 highest values
            // get 2 levels and the 20 lowest get 8.
            int numHiLevels = (int) (HiPartition * givenLevelCount) ;
            int numLoLevels = givenLevelCount - numHiLevels;
            int numLoElements = (int) (HiPartition * givenInput.length);
            int numHiElements = givenInput.length - numLoElements;
            // Hi levels are capped at the number of hi elements, and the freed levels go to the
            // low part.
            if(numHiLevels > numHiElements) {
                numHiLevels = numHiElements;
                numLoLevels = givenLevelCount - numHiLevels;
            }
            output = new int[givenInput.length];
            levels = new float[givenLevelCount];
            initializePartitionedKmeans(givenInput, numHiElements , numHiLevels, numLoLevels, givenMaxIterations, givenWeighted);
        } else if(partition.isExactHighStore()) {
            output = new int[givenInput.length];
            levels = new float[givenLevelCount];
            int highExactCount = partition.getExactHighStoreCount();
            // Each of the highExactCount highest values gets its own level count, and weighting is
            // always off on this path.
            int numHiLevels = highExactCount;
            int numHiElements = highExactCount;
            int numLoLevels = givenLevelCount - numHiLevels;
            initializePartitionedKmeans(givenInput, numHiElements , numHiLevels, numLoLevels, givenMaxIterations, false);
        } else {
            KmeansAlgo kmean = new KmeansAlgo(givenInput ,givenLevelCount ,givenMaxIterations, givenWeighted);
            kmean.compute();
            levels = kmean.getLevels();
            output = kmean.getOutput();
        }
    }
    
    /*
     * Sort the input, cluster the lowest and the highest elements separately, then map each
     * input value back to the level assigned to it in the sorted order
     */
    private void initializePartitionedKmeans(float[] givenInput, int numHiElements,
            int numHiLevels,int numLoLevels, int givenMaxIterations, boolean givenWeighted) {
        
            KmeansAlgo kmean;
            // numHiElements must not exceed the input length, or the array sizes below go
            // negative.
            int numLoElements = givenInput.length - numHiElements;
            float[] sortedElements = new float[givenInput.length];
            float[] loElements = new float[numLoElements];
            float[] hiElements = new float[numHiElements];
            int[] tempoutput = new int[givenInput.length];
            System.arraycopy(givenInput, 0, sortedElements, 0,
                    givenInput.length);
            Arrays.sort(sortedElements);
            System.arraycopy(sortedElements, 0, loElements, 0, loElements.length);
            kmean = new KmeansAlgo(loElements, numLoLevels, givenMaxIterations, givenWeighted);
            kmean.compute();
            // The low run starts at offset 0; the high run passes offsets numLoLevels and
            // numLoElements into the shared arrays.
            kmean.setLevelsAndOutput(levels, 0,tempoutput,0);
            System.arraycopy(sortedElements, loElements.length, hiElements, 0, hiElements.length);
            kmean = new KmeansAlgo(hiElements, numHiLevels, givenMaxIterations, givenWeighted);
            kmean.compute();
            kmean.setLevelsAndOutput(levels, numLoLevels, tempoutput,numLoElements);
            // tempoutput follows the sorted order, so levels are mapped back by value. A value
            // that occurs in both parts keeps the high-part level, because the later put wins.
            HashMap<Float, Integer> outmap = new HashMap<Float, Integer>();
            for (int i = 0; i < tempoutput.length; i++) {
                outmap.put(sortedElements[i], tempoutput[i]);
            }
            for (int i = 0; i < tempoutput.length; i++) {
                // Every input value appears in sortedElements, so get never returns null here.
                output[i] = outmap.get(givenInput[i]);
            }       
    }
    /*
     * After the call to the constructor, the function getOutput() returns the array with
     * the mapping of the input array
     */
    public int[] getOutput() {
        // This is the internal array, not a copy.
        return output;
    }
    
    /*
     * After the call to the constructor, the function getLevels() returns the array with
     * the levels generated by the k-means algorithm
     */
    public float[] getLevels() {
        // This is the internal array, not a copy.
        return levels;
    }
}
