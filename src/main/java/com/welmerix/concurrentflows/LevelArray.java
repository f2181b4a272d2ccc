/*
 * Packs a series of small non-negative integers into consecutive fixed-width bit fields and reads
 * them back by position. The first constructor sizes an empty writable array that setNextLevel or
 * setLevelArray fills in order. The second wraps existing bytes, checks their length and makes the
 * array read-only. Each value occupies bitsPerLevel bits, most significant bit first, so the value
 * at pos starts at bit pos*bitsPerLevel.
 */
package com.welmerix.concurrentflows;

class LevelArray{
	
	private BitArray bitArray;
	//number of bits required by a single level, considering least possible representation
	private int bitsPerLevel;
	//Size of series i.e. elements to be stored in array
	private int seriesLength;
	//stores number of elements stored currently.
	private int currSeriesLength = 0;
	
	private boolean readOnly = false;

    public LevelArray(int givenBitsPerLevel, int givenSeriesLength)
    {
    	this.bitsPerLevel = givenBitsPerLevel;
    	this.seriesLength = givenSeriesLength;
    	int bitsRequired = bitsPerLevel * seriesLength;
    	// Bytes are rounded up: 3 bits for each of 5 values need 15 bits, stored in 2 bytes.
    	this.bitArray = new BitArray(bitsRequired/8 + (bitsRequired%8>0?1:0));
    }
    
    
    public LevelArray(int givenBitsPerLevel, int givenSeriesLength, byte[] data)
    {
    	this.bitsPerLevel = givenBitsPerLevel;
    	this.seriesLength = givenSeriesLength;
    	int bitsRequired = bitsPerLevel * seriesLength;
    	int bytesRequired = bitsRequired/8 + (bitsRequired%8>0?1:0);
    	
    	// The byte array must match the configured size exactly, computed the same way as in the
    	// first constructor.
    	if (bytesRequired != data.length)
    	{
    		throw new RuntimeException("bytes required for given configuration not equals to length of byte data provided");
    	}
    	
    	this.bitArray = new BitArray(data);
    	this.readOnly = true;
    }

    /**
     * returns level at give position in array
     * @param pos
     */
    public int getLevel(int pos)
    {
    	if (pos < 0) throw new ConcurrenFlowsException("Position(Array Index) should be greater than zero");
    	if (pos >= seriesLength) throw new ConcurrenFlowsException("Position(Array Index) should be less than series Length");
    	
    	int result = 0;

    	// Rebuilds the value from its bits, first bit most significant; with 3 bits read as 1, 0,
    	// 1 the result is 4 + 1 = 5.
    	for (int i=0;i<bitsPerLevel;i++)
    	{
    		int currPos = pos*bitsPerLevel + i;
    		if(this.bitArray.getBit(currPos))
    		{
    			result = result + GetPowersOf2(bitsPerLevel - i -1);
    		}
    	}    	
    	return result;
    }
    /*
     * Sets given array as level array.
     */
	public void setLevelArray(int[] given) {

		for(int i=0;i<given.length;i++)
		{
			this.setNextLevel(given[i]);
		}
	}
    /**
     * Sets next level in series, starting from 0 to SeriesLength - 1
     * @param given
     */
    public void setNextLevel(int given)
    {
		if (readOnly)  throw new RuntimeException("Read Only Level Array");

    	// Rejects values that do not fit: with 3 bits, 8/8 = 1 fails while 7/8 = 0 passes.
    	if (given/(GetPowersOf2(bitsPerLevel)) >= 1)
    	{
    		throw new ConcurrenFlowsException("Given Value is greater than the greatest "+ bitsPerLevel + " bit integer");
    	}
    	
    	if (this.currSeriesLength >= this.seriesLength)
    	{
    		throw new ConcurrenFlowsException("Number of inserted values is greater than defined series length");
    	}
    	int leftOver = given;
    	// Writes bits from the highest power down; leftOver always stays below twice the current
    	// power, so currBit is 0 or 1, and value 5 in 3 bits becomes 1, 0, 1.
    	for (int i=bitsPerLevel-1 ; i>=0 ; i--)
    	{
    		int currPowerOf2 = GetPowersOf2(i); 
    		int currBit = leftOver/currPowerOf2;
    		if (currBit == 1)
    		{
    		    bitArray.setNextBit(true);
    		    leftOver = leftOver % currPowerOf2;
    		}
    		else
    		{
    			bitArray.setNextBit(false);
    		}
    	}
    	currSeriesLength++;
    }
    
    public byte[] getData(){
    	return this.bitArray.getData();
    }
    
    @Override
    public String toString(){
    	return this.bitArray.toString();
    }
    
    public String toBitString(){
    	return this.bitArray.toBitString();
    }
    
    private static int GetPowersOf2(int exponent)
    {
    	// Exponents up to 16 come from the table and larger ones from a left shift.
    	switch(exponent)
    	{
    	case 0: return 1;
    	case 1: return 2;
    	case 2: return 4;
    	case 3: return 8;
    	case 4: return 16;
    	case 5: return 32;
    	case 6: return 64;
    	case 7: return 128;
    	case 8: return 256;
    	case 9: return 512;
    	case 10: return 1024;
    	case 11: return 2048;
    	case 12: return 4096;
    	case 13: return 8192;
    	case 14: return 16384;
    	case 15: return 32768;
    	case 16: return 65536;

    		default : return 1 << exponent;
    	}
    }
}
