/*
 * Benchmarks two aggregation routines of PCMCompressIntegerSeries on synthetic data, in nine
 * rounds of 1000 to 9000 compressed series. Each round compresses 3600 random integers per series,
 * runs compute and computeBulk once each as warm-up, then times one more call of each. It prints
 * the series count, both average times per series, and the max, min and mean that each routine
 * reports.
 */
package com.welmerix.concurrentflows.profile;

import com.welmerix.concurrentflows.ICompressIntegerSeries;
import com.welmerix.concurrentflows.IResult;
import com.welmerix.concurrentflows.PCMCompressIntegerSeries;
import com.welmerix.concurrentflows.Result;

import java.nio.Buffer;
import java.util.Random;

/**
 * Class to profile runtime of aggregation operations.
 *
 */
public class ProfileAggregations {
	
	public static void main(String[] args) {
		System.out.println("Profiling runtime of buffer aggregations...");
		// These arrays and newValue are made once and passed to computeBulk in every round, both
		// for warm-up and for the timed call.
		float[] accumulator = new float[3600];
		float[] levels = new float[16];
		IResult newValue = new Result();
		for (int k = 1; k < 10; k++) {
			int min = 0, max = 150;

			int numberOfSeries = 1000 * k;
			Buffer[] dataSet = new Buffer[numberOfSeries];
			ICompressIntegerSeries cis = new PCMCompressIntegerSeries();
			for (int i = 0; i < numberOfSeries; i++) {
				int[] timeSeries = new int[3600];
				for (int j = 0; j < 3600; j++) {
					Random r = new Random();
					// nextInt is exclusive of its bound, so values run from 0 to 149.
					int randomInteger = r.nextInt(max - min) + min;
					timeSeries[j] = randomInteger;
				}
				// Only the compressed buffers are kept, so both routines read the same compressed
				// input.
				dataSet[i] = cis.compress(timeSeries);
			}

			/*********** Warm-up code ***********/
			// the first runs in the jvm are generally slow, so discard them
			cis.compute(dataSet);
			cis.computeBulk(dataSet, accumulator, newValue, levels);
			/************ End of warm-up **********/

			long startTime = System.nanoTime();
			IResult oldValue = cis.compute(dataSet);
			long endTime = System.nanoTime();
			// Elapsed nanoseconds divided by the series count; for example 3,000,000 ns over 3000
			// series gives 1000 ns per series.
			double runTimeOld = (float) (endTime - startTime) / (float) numberOfSeries;
			startTime = System.nanoTime();
			cis.computeBulk(dataSet, accumulator, newValue, levels);
			endTime = System.nanoTime();
			double runTimeNew = (float) (endTime - startTime) / (float) numberOfSeries;
			// The newValue figures are read from the object that computeBulk was just given, while
			// oldValue is the object that compute returned.
			System.out.println(numberOfSeries + " " + runTimeOld + " " + runTimeNew + " " + oldValue.getMaxValue()
					+ " " + newValue.getMaxValue() + " " + oldValue.getMinValue() + " " + newValue.getMinValue() + " "
					+ oldValue.getMeanValue() + " " + newValue.getMeanValue());
			// Requests a collection before the next round, which builds a new and larger data set.
			System.gc();
		}
	}
}
