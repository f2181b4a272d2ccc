package com.welmerix.concurrentflows;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * Compresses a series into an 8-byte Header followed by what PCMCompressor writes: the packed
 * level indices, then the level values. Statistics and point-wise sums are read back from such
 * buffers through PCMCompressedLookup.
 */
public class PCMCompressIntegerSeries implements ICompressIntegerSeries {

	//Maximum number of k-means iterations for each compression
	private static final int MAX_ITERATIONS = 50;
	//px is this percentile of the values, by nearest rank
	private static final int PX_PERCENTILE = 95;

	private int levelCount = 16;
	// The header keeps the buffer size in 2 bytes.
	private int budget = Short.MAX_VALUE;
	private int floatSize = 4;
	private boolean weighted = false;
	private PartitionType partition = new PartitionType();

	public PCMCompressIntegerSeries()
	{
	}

	public PCMCompressIntegerSeries(boolean givenWeighted)
	{
		weighted = givenWeighted;
	}

	/*
	 * givenHiPartition is a percentage, while HiPartitionType takes a fraction: 80 gives the
	 * highest 20% of the values 80% of the levels
	 */
	public PCMCompressIntegerSeries(boolean givenWeighted, float givenHiPartition)
	{
		weighted = givenWeighted;
		partition = new HiPartitionType(givenHiPartition / 100);
	}

	public PCMCompressIntegerSeries(int givenLevels, int givenBudget)
	{
		levelCount = givenLevels;
		budget = givenBudget;
	}

	public Buffer compress(int[] input)
	{
		return compress(input, budget, levelCount, floatSize);
	}

	public Buffer compress(float[] input)
	{
		return compress(input, budget, levelCount, floatSize);
	}

	public Buffer compress(int[] input, int givenBudget, int givenLevels, int givenFloatSize)
	{
		float[] floatInput = new float[input.length];
		for (int i = 0; i < input.length; i++)
		{
			floatInput[i] = input[i];
		}
		return compress(floatInput, givenBudget, givenLevels, givenFloatSize);
	}

	/*
	 * A series with no value other than 0 is stored as the header alone, of type ALGO_NONE
	 */
	public Buffer compress(float[] input, int givenBudget, int givenLevels, int givenFloatSize)
	{
		Header header;
		byte[] body = new byte[0];
		if (isAllZero(input))
		{
			header = new Header(0, input.length, Header.CURRENT_HEADER_SIZE, givenFloatSize);
			header.setType(Header.ALGO_NONE);
		}
		else
		{
			int count = fitLevelCount(input.length, givenBudget, givenLevels, givenFloatSize);
			PCMCompressor compressor = new PCMCompressor(count, MAX_ITERATIONS, givenFloatSize, weighted, partition);
			body = compressor.compress(input).array();
			header = new Header(count, input.length, Header.CURRENT_HEADER_SIZE + body.length, givenFloatSize);
			header.setType(weighted ? Header.ALGO_KMEAN_W : Header.ALGO_KMEAN);
		}
		ByteBuffer bb = ByteBuffer.allocate(header.size() + body.length);
		header.write(bb);
		bb.put(header.size(), body);
		return bb;
	}

	public IResult compute(Buffer buffer)
	{
		return compute(new Buffer[] { buffer });
	}

	public IResult compute(Buffer[] inputBuffers)
	{
		float[] sum = sumOf(inputBuffers);
		return setStatistics(sum, sum.length, new Result());
	}

	/*
	 * Sum the inputs into output and set their statistics on result, decoding the level values of
	 * each buffer once into weights
	 */
	public IResult computeBulk(Buffer[] inputBuffers, float[] output, IResult result, float[] weights)
	{
		int seriesLength = getDataPointCount(inputBuffers[0]);
		Arrays.fill(output, 0, seriesLength, 0f);
		for (Buffer buffer : inputBuffers)
		{
			ByteBuffer bb = (ByteBuffer) buffer;
			Header header = Header.read(bb);
			if (header.getType() == Header.ALGO_NONE)
				continue;
			PCMCompressedLookup lookup = lookup(bb, header);
			for (int i = 0; i < header.getLevelCount(); i++)
			{
				weights[i] = lookup.getLevel(i);
			}
			int bitsPerLevel = BitArray.computeRequiredBits(header.getLevelCount());
			for (int i = 0; i < seriesLength; i++)
			{
				output[i] += weights[BufferUtility.readXBits(bb, Header.CURRENT_HEADER_SIZE*8 + i*bitsPerLevel, bitsPerLevel)];
			}
		}
		return setStatistics(output, seriesLength, result);
	}

	public Buffer computeBuffer(Buffer[] inputBuffers)
	{
		return aggregateHorizontly(inputBuffers);
	}

	public Buffer aggregateHorizontly(Buffer[] inputBuffers)
	{
		return aggregateHorizontly(inputBuffers, budget, floatSize, levelCount);
	}

	public Buffer aggregateHorizontly(Buffer[] inputBuffers, int givenBudget, int givenFloatSize, int givenLevels)
	{
		return compress(sumOf(inputBuffers), givenBudget, givenLevels, givenFloatSize);
	}

	public int getDataPointCount(Buffer compressedBuffer)
	{
		return Header.read((ByteBuffer) compressedBuffer).getSeriesLength();
	}

	public int getLevelCount(Buffer buffer)
	{
		return Header.read((ByteBuffer) buffer).getLevelCount();
	}

	public int getFloatSize(Buffer buffer)
	{
		return Header.read((ByteBuffer) buffer).getFloatSize();
	}

	public int getType(ByteBuffer bb)
	{
		return Header.read(bb).getType();
	}

	public String getTypeString(ByteBuffer bb)
	{
		switch (getType(bb))
		{
			case Header.ALGO_NONE:
				return "NONE";
			case Header.ALGO_KMEAN:
				return "KMEAN";
			case Header.ALGO_KMEAN_W:
				return "KMEAN_W";
			default:
				throw new ConcurrenFlowsException("Unknown type " + getType(bb));
		}
	}

	private static boolean isAllZero(float[] input)
	{
		for (float value : input)
		{
			if (value != 0)
				return false;
		}
		return true;
	}

	/*
	 * Return the largest level count, at most givenLevels, for which the whole buffer fits in
	 * givenBudget bytes
	 */
	private static int fitLevelCount(int seriesLength, int givenBudget, int givenLevels, int givenFloatSize)
	{
		for (int count = givenLevels; count > 0; count--)
		{
			int bitsRequired = BitArray.computeRequiredBits(count) * seriesLength;
			int size = Header.CURRENT_HEADER_SIZE + bitsRequired/8 + (bitsRequired%8>0?1:0) + count*givenFloatSize;
			if (size <= givenBudget)
				return count;
		}
		throw new ConcurrenFlowsException("A budget of " + givenBudget + " bytes does not hold one level");
	}

	private static PCMCompressedLookup lookup(ByteBuffer bb, Header header)
	{
		return new PCMCompressedLookup(header.getLevelCount(), header.getSeriesLength(), header.getFloatSize(), bb,
				Header.CURRENT_HEADER_SIZE, header.getType() == Header.ALGO_NONE);
	}

	/*
	 * Return the point-wise sum of the decoded inputs; the first buffer sets the length
	 */
	private float[] sumOf(Buffer[] inputBuffers)
	{
		float[] sum = new float[getDataPointCount(inputBuffers[0])];
		for (Buffer buffer : inputBuffers)
		{
			ByteBuffer bb = (ByteBuffer) buffer;
			PCMCompressedLookup lookup = lookup(bb, Header.read(bb));
			for (int i = 0; i < sum.length; i++)
			{
				sum[i] += lookup.getValue(i);
			}
		}
		return sum;
	}

	/*
	 * Set max, min, mean and px of the first length values on result; no values give 0 for all four
	 */
	private static IResult setStatistics(float[] values, int length, IResult result)
	{
		float[] sorted = Arrays.copyOf(values, length);
		Arrays.sort(sorted);
		double total = 0;
		for (float value : sorted)
		{
			total += value;
		}
		boolean empty = length == 0;
		result.setMaxValue(empty ? 0 : sorted[length - 1]);
		result.setMinValue(empty ? 0 : sorted[0]);
		result.setMeanValue(empty ? 0 : (float) (total / length));
		// Nearest rank: the value at index ceil(PX_PERCENTILE * length / 100) - 1 of the sorted values.
		result.setPxValue(empty ? 0 : sorted[(PX_PERCENTILE * length + 99) / 100 - 1]);
		return result;
	}
}
