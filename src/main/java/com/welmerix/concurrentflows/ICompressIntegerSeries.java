/*
 * Contract for compressing int or float series into Buffers, computing IResult statistics from one
 * or several compressed buffers, merging buffers, and reading back per-buffer values such as point
 * count, level count, float size and type.
 */
package com.welmerix.concurrentflows;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public interface ICompressIntegerSeries {
	public Buffer compress(int[] input);

	public Buffer compress(float[] input);

	/**
	 * Budget, level count and float size are given explicitly here, while the shorter overloads
	 * take only the input.
	 */
	public Buffer compress(int[] input, int givenBudget, int levels, int floatSize);

	public Buffer compress(float[] input, int givenBudget, int levels, int floatSize);

	public IResult compute(Buffer[] inputBuffers);

	public IResult computeBulk(Buffer[] inputBuffers, float[] output, IResult result, float[] weights);

	public Buffer computeBuffer(Buffer[] inputBuffers);

	public IResult compute(Buffer buffer);

	public Buffer aggregateHorizontly(Buffer[] inputBuffers);

	public Buffer aggregateHorizontly(Buffer[] inputBuffers, int givenBudget, int floatSize, int levels);

	public int getDataPointCount(Buffer compressedBuffer);

	public int getLevelCount(Buffer buffer);

	public int getFloatSize(Buffer buffer);

	public int getType(ByteBuffer bb);

  public String getTypeString(ByteBuffer bb);
}
