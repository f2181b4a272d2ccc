/*
 * Compresses a series by quantising it with KMeans and writing the result into a new ByteBuffer.
 * Integer input is widened to floats first. The buffer holds the level index of every value packed
 * into bitsPerLevel bits and rounded up to whole bytes. The levels follow, each stored in
 * floatSize bytes, which is the layout PCMCompressedLookup reads.
 */
package com.welmerix.concurrentflows;

import java.nio.ByteBuffer;

class PCMCompressor {
	
	private int levelCount;
	private int iterationCount;
	private int floatSize; 
	private KMeans kMeans;
	private boolean weighted = false;
	private PartitionType partition;	
	
	public PCMCompressor(int givenLevelCount , int givenIterationCount, int givenFloatSize, boolean givenWeighted, PartitionType givenPartition)
	{
		levelCount = givenLevelCount;
		iterationCount = givenIterationCount;
                floatSize = givenFloatSize;
                weighted = givenWeighted;
		this.partition = givenPartition;
	}
	
	public ByteBuffer compress(int[] input)
	{
		float[] floatInput = new float[input.length];
		for (int i=0;i<input.length;i++)
		{
			// Converting int to float loses precision for magnitudes above 2^24.
			floatInput[i] = input[i]; 
		}
		
		return this.compress(floatInput);
	}
	
	public ByteBuffer compress(float[] input)
	{		
		kMeans = new KMeans(input, levelCount,iterationCount, weighted, partition );
		return compressWithKMeans(kMeans, input.length);
	}
	
	private ByteBuffer compressWithKMeans(KMeans kMeans, int inputLength)
	{		
    	int bitsPerLevel = BitArray.computeRequiredBits(levelCount);
    	int bitsRequired = bitsPerLevel * inputLength;
    	int bytesRequired = bitsRequired/8 + (bitsRequired%8>0?1:0);		
    	// The size is exact: 4 levels of 4-byte floats plus 3 index bytes gives 19 bytes.
    	ByteBuffer bb = ByteBuffer.allocate(levelCount*floatSize + bytesRequired);
    	int[] output = kMeans.getOutput();
    	for (int i = 0 ; i < output.length ; i++)
    	{
    		// Bit offsets start at 0, so the indices occupy the front of the buffer.
    		BufferUtility.putXBits(bb, i*bitsPerLevel , bitsPerLevel, output[i]);	
    	}
    	
    	float[] levels = kMeans.getLevels();	
    	for (int i = 0 ; i < levels.length ; i++)
    	{
    		// A floatSize of 2 selects half-precision encoding; any other size stores full float
    		// bits.
    		int number = floatSize == 2 ? HalfPrecisionFloat.floatToIntBits(levels[i]) : Float.floatToIntBits(levels[i]);
    		BufferUtility.putXbyte(bb, bytesRequired + i*floatSize, floatSize, number);
    	}
    	
    	return bb;
	}
	
}
