/*
 * Reads one compressed series straight from a shared ByteBuffer starting at bufferOffset, in the
 * layout PCMCompressor writes. The packed level indices come first, padded to whole bytes,
 * followed by levelCount level values of floatSize bytes each. getValue decodes an index and then
 * fetches that level, while getLevel reads the level table directly; an empty lookup answers 0 for
 * both.
 */
package com.welmerix.concurrentflows;

import java.nio.ByteBuffer;

class PCMCompressedLookup {
	
	private int levelCount;
	private int seriesLength;
	private int floatSize;
	private ByteBuffer bb;
	private int bitsPerLevel;
	private int bitsRequired;
	private int bytesRequired;
	private int bufferOffset;
	boolean isEmpty = false;

	public PCMCompressedLookup(int givenLevelCount, int givenSeriesLength, int  givenFloatSize, ByteBuffer bb, int bufferOffset, boolean isEmpty) {
		this.levelCount = givenLevelCount;
		this.seriesLength = givenSeriesLength;
		this.floatSize = givenFloatSize;
    	this.bitsPerLevel = BitArray.computeRequiredBits(levelCount);
    	this.bitsRequired = bitsPerLevel * seriesLength;
    	this.bytesRequired = bitsRequired/8 + (bitsRequired%8>0?1:0);
    	this.bufferOffset = bufferOffset;
		this.bb = bb;
		this.isEmpty = isEmpty;
	}

	public float getValue(int i) {
		
		if (isEmpty) {
			return 0.0f;
		}
		
		// The index is located by bit offset, so bufferOffset is converted from bytes to bits
		// first.
		int level = BufferUtility.readXBits(bb, bufferOffset*8 + i*bitsPerLevel, bitsPerLevel);
		int tempbits = BufferUtility.readXbyte(bb, bufferOffset + bytesRequired + level*floatSize, floatSize);
		// A floatSize of 2 means half precision; any other size is read as a 32-bit float.
		return floatSize == 2 ? HalfPrecisionFloat.intBitsToFloat((short)tempbits) : Float.intBitsToFloat(tempbits);
    		
	}
	
	public float getLevel(int i) {
		
		if(isEmpty)
			return 0f;
		
		// The level table begins right after the packed indices; for example, 2 bits for each of
		// 10 values take 20 bits, padded to 3 bytes.
		int tempbits = BufferUtility.readXbyte(bb, bufferOffset + bytesRequired + i*floatSize, floatSize);
		return floatSize == 2 ? HalfPrecisionFloat.intBitsToFloat((short)tempbits) : Float.intBitsToFloat(tempbits);
	}
	
	@Override
	public String toString()
	{
		String text = "Levels=>";
		for (int i=0;i<levelCount;i++)
		{
			text += "\t" + i + ":" + getLevel(i);
		}
		
		text += "\nValues=>";
		for (int i=0;i<seriesLength;i++)
		{
			text += "\t" + i + ":" + getValue(i);
		}
		
		return text;
	}
}
