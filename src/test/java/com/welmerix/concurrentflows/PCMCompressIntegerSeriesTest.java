/*
 * Tests PCMCompressIntegerSeries end to end. Series are compressed by factory instances "A", "B"
 * and "C" or by direct construction, and decoded again through computeBulk with a single buffer.
 * The decoded values and statistics are then compared with sums and sorted copies worked out here.
 * The tests cover the all-zero and empty cases, budget-driven level counts, half-precision level
 * values, and reuse of output arrays across computeBulk calls.
 */
package com.welmerix.concurrentflows;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

class PCMCompressIntegerSeriesTest {

	private static final int[] SERIES = { 5, 1, 9, 2, 40, 3, 8, 7, 6, 4, 5, 1, 9, 2, 30, 3, 8, 7, 6, 4 };

	private static void assertStatistics(float max, float min, float mean, float px, IResult result) {
		assertEquals(max, result.getMaxValue(), 1e-4);
		assertEquals(min, result.getMinValue(), 1e-4);
		assertEquals(mean, result.getMeanValue(), 1e-4);
		assertEquals(px, result.getPxValue(), 1e-4);
	}

	// The decoded values of one buffer, as computeBulk sums them into its output.
	private static float[] decode(Buffer buffer) {
		// The output length is read straight from the header's series-length field, since
		// computeBulk needs an array at least that long. Sixteen weights hold every level count
		// the default of 16 allows.
		float[] output = new float[((ByteBuffer) buffer).getShort(Header.SERIESLENGTH_POS)];
		new PCMCompressIntegerSeries().computeBulk(new Buffer[] { buffer }, output, new Result(), new float[16]);
		return output;
	}

	private static float[] asFloats(int[] series) {
		float[] result = new float[series.length];
		for (int i = 0; i < series.length; i++)
			result[i] = series[i];
		return result;
	}

	@Test
	void compressThenComputeReadsBackExactly() {
		ICompressIntegerSeries cis = CompressedIntegerSeriesFactory.create("A");
		Buffer buffer = cis.compress(SERIES);

		// SERIES has 11 distinct values, fewer than 16 levels, so every value decodes exactly. Its
		// sum is 160, giving a mean of 8.
		assertArrayEquals(asFloats(SERIES), decode(buffer));
		// 95th percentile by nearest rank of 20 values is the 19th smallest.
		assertStatistics(40, 1, 8, 30, cis.compute(buffer));
	}

	@Test
	void headerReadersAndTypes() {
		ICompressIntegerSeries plain = CompressedIntegerSeriesFactory.create("A");
		ICompressIntegerSeries weighted = CompressedIntegerSeriesFactory.create("B");
		ByteBuffer plainBuffer = (ByteBuffer) plain.compress(SERIES);
		// Wrapped from its hex text, as Profiler reads buffers.
		ByteBuffer weightedBuffer = (ByteBuffer) BufferUtility.stringToBuffer(BufferUtility.bufferToString(weighted.compress(SERIES)));
		// A series of only zeros is stored as the header alone, with type ALGO_NONE.
		ByteBuffer zeroBuffer = (ByteBuffer) plain.compress(new int[3]);

		assertEquals(20, plain.getDataPointCount(plainBuffer));
		// The level count stays at 16 because 8 header bytes, 10 bytes of 4-bit indices and 64
		// bytes of levels, 82 in all, fit the default budget.
		assertEquals(16, plain.getLevelCount(plainBuffer));
		assertEquals(4, plain.getFloatSize(plainBuffer));
		assertEquals(Header.ALGO_KMEAN, plain.getType(plainBuffer));
		assertEquals("KMEAN", plain.getTypeString(plainBuffer));
		assertEquals(Header.ALGO_KMEAN_W, plain.getType(weightedBuffer));
		assertEquals("KMEAN_W", plain.getTypeString(weightedBuffer));

		assertEquals(Header.CURRENT_HEADER_SIZE, zeroBuffer.capacity());
		assertEquals("NONE", plain.getTypeString(zeroBuffer));
		assertEquals(0, plain.getLevelCount(zeroBuffer));
		assertEquals(3, plain.getDataPointCount(zeroBuffer));
		assertArrayEquals(new float[3], decode(zeroBuffer));
		assertStatistics(0, 0, 0, 0, plain.compute(zeroBuffer));
		// An empty series counts as all zero, and with no values the statistics take the branch
		// that sets all four to 0.
		assertStatistics(0, 0, 0, 0, plain.compute(plain.compress(new int[0])));

		// Type 7 matches none of NONE, KMEAN or KMEAN_W, so getTypeString throws.
		zeroBuffer.put(Header.TYPE_POS, (byte) 7);
		assertThrows(ConcurrenFlowsException.class, () -> plain.getTypeString(zeroBuffer));
		// Once the version byte is changed, reading the header fails; only a RuntimeException is
		// required.
		zeroBuffer.put(Header.VERSION_POS, (byte) 20);
		assertThrows(RuntimeException.class, () -> plain.getType(zeroBuffer));
	}

	@Test
	void weightedLevelsLeanToLargerValues() {
		int[] squares = new int[40];
		for (int i = 0; i < squares.length; i++)
			squares[i] = i * i;
		// Four levels for 40 squares from 0 to 1521 force levels shared by many values, so the two
		// modes differ.
		Buffer plain = CompressedIntegerSeriesFactory.create("A").compress(squares, 1000, 4, 4);
		Buffer weighted = CompressedIntegerSeriesFactory.create("B").compress(squares, 1000, 4, 4);

		float[] plainValues = decode(plain);
		float[] weightedValues = decode(weighted);
		// Weighting moves both the highest and the lowest decoded value upward compared with plain
		// k-means.
		assertTrue(weightedValues[39] > plainValues[39]);
		assertTrue(weightedValues[0] > plainValues[0]);
	}

	@Test
	void sumsOfSeveralBuffersAgreeInComputeAndComputeBulk() {
		ICompressIntegerSeries cis = new PCMCompressIntegerSeries();
		// other sums to 63 and SERIES to 160, so the combined mean is 223 / 20.
		int[] other = { 2, 2, 0, 1, 0, 7, 3, 3, 3, 9, 0, 0, 4, 4, 10, 1, 1, 2, 5, 6 };
		// The all-zero third buffer must add nothing, both in sumOf and in computeBulk, which
		// skips it.
		Buffer[] buffers = { cis.compress(SERIES), cis.compress(other), cis.compress(new int[20]) };
		float[] sum = new float[20];
		for (int i = 0; i < 20; i++)
			sum[i] = SERIES[i] + other[i];
		float[] sorted = sum.clone();
		Arrays.sort(sorted);

		IResult computed = cis.compute(buffers);
		// With 20 sums, the maximum is index 19 and the nearest-rank 95th percentile is index 18.
		assertStatistics(sorted[19], sorted[0], 223 / 20f, sorted[18], computed);

		// Arrays reused across calls, as ProfileAggregations does: the earlier sum must not remain.
		float[] output = new float[25];
		// computeBulk clears and fills only the first 20 entries, so entry 20 must keep its 99.
		Arrays.fill(output, 99);
		float[] weights = new float[16];
		IResult result = new Result();
		cis.computeBulk(new Buffer[] { buffers[1] }, output, result, weights);
		// Sorted, other ends 7, 9, 10, so px is 9. Its mean is 63 / 20.
		assertStatistics(10, 0, 63 / 20f, 9, result);
		assertEquals(99, output[20]);

		// computeBulk hands back the same result object it was given.
		assertSame(result, cis.computeBulk(buffers, output, result, weights));
		assertArrayEquals(sum, Arrays.copyOf(output, 20));
		assertStatistics(computed.getMaxValue(), computed.getMinValue(), computed.getMeanValue(), computed.getPxValue(), result);
	}

	@Test
	void aggregationsCompressTheSum() {
		ICompressIntegerSeries cis = new PCMCompressIntegerSeries();
		int[] first = { 1, 2, 3, 4, 5, 6 };
		int[] second = { 10, 0, 10, 0, 10, 0 };
		Buffer[] buffers = { cis.compress(first), cis.compress(second) };
		float[] sum = { 11, 2, 13, 4, 15, 6 };

		// Here the order is budget, float size, levels, unlike compress's budget, levels, float
		// size.
		Buffer aggregate = cis.aggregateHorizontly(buffers, 100, 2, 8);
		assertEquals(2, cis.getFloatSize(aggregate));
		assertEquals(8, cis.getLevelCount(aggregate));
		// Six distinct sums under 8 levels, each of at most three digits, survive half precision
		// exactly.
		assertArrayEquals(sum, decode(aggregate));

		// Profiler's instance: 16 levels within 3600 bytes.
		Buffer computed = new PCMCompressIntegerSeries(16, 3600).computeBuffer(buffers);
		// computeBuffer uses the instance's own levels and budget and the default 4-byte floats.
		assertEquals(16, cis.getLevelCount(computed));
		assertEquals(4, cis.getFloatSize(computed));
		assertArrayEquals(sum, decode(computed));
	}

	@Test
	void halfPrecisionLevelsKeepThreeDigits() {
		ICompressIntegerSeries cis = new PCMCompressIntegerSeries();
		// A float size of 2 stores the level values in half precision, while the indices stay
		// exact with 4 values and 16 levels.
		Buffer buffer = cis.compress(new int[] { 1234, 56789, 7, 0 }, Short.MAX_VALUE, 16, 2);

		assertEquals(2, cis.getFloatSize(buffer));
		// Only truncation to three digits changes the values: 1234 becomes 1230 and 56789 becomes
		// 56700.
		assertArrayEquals(new float[] { 1230, 56700, 7, 0 }, decode(buffer));
	}

	@Test
	void budgetLowersTheLevelCountOrThrows() {
		ICompressIntegerSeries cis = new PCMCompressIntegerSeries();
		int[] series = { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10 };

		// 5 levels need 8 + 4 + 20 = 32 bytes, 4 levels 8 + 3 + 16 = 27.
		Buffer buffer = cis.compress(series, 30, 16, 4);
		assertEquals(4, cis.getLevelCount(buffer));
		assertEquals(27, buffer.capacity());
		// The header's size field agrees with the buffer's capacity.
		assertEquals(27, ((ByteBuffer) buffer).getShort(Header.SIZE_POS));

		// One level needs 8 + 2 + 4 = 14 bytes.
		assertEquals(1, cis.getLevelCount(cis.compress(series, 14, 16, 4)));
		// At 13 bytes not even one level fits, so fitLevelCount runs out of counts and throws.
		assertThrows(ConcurrenFlowsException.class, () -> cis.compress(series, 13, 16, 4));
	}

	@Test
	void hiPartitionKeepsTheHighestValuesExact() {
		// 80 low values and 20 high ones with 10 distinct values: more than 16 distinct in all.
		int[] series = new int[100];
		for (int i = 0; i < 100; i++)
			series[i] = i < 80 ? i : 1000 + 100 * ((i - 80) / 2);

		float[] partitioned = decode(CompressedIntegerSeriesFactory.create("C").compress(series));
		float[] plain = decode(CompressedIntegerSeriesFactory.create("A").compress(series));

		float[] high = Arrays.copyOfRange(asFloats(series), 80, 100);
		// Under instance "C" the 20 highest values decode exactly.
		assertArrayEquals(high, Arrays.copyOfRange(partitioned, 80, 100));
		// The plain instance spreads 90 distinct values over 16 levels, so some of the high values
		// are merged.
		assertTrue(!Arrays.equals(high, Arrays.copyOfRange(plain, 80, 100)));

		// One level (8 + 13 + 4 = 25 bytes) is not split between the two parts.
		ICompressIntegerSeries partitionedCis = CompressedIntegerSeriesFactory.create("C");
		assertEquals(1, partitionedCis.getLevelCount(partitionedCis.compress(series, 25, 16, 4)));
	}

	@Test
	void factoryRejectsUnknownTypes() {
		// Lower-case "a" is rejected, so the type letters are case sensitive.
		assertThrows(IllegalArgumentException.class, () -> CompressedIntegerSeriesFactory.create("E"));
		assertThrows(IllegalArgumentException.class, () -> CompressedIntegerSeriesFactory.create("a"));
	}
}
