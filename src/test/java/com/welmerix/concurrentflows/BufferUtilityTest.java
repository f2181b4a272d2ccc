/*
 * Checks BufferUtility's conversions: hex text to and from bytes, bit strings, float arrays stored
 * at 4 or 2 bytes per value, and reads and writes of one value at a byte offset with a byte width,
 * or at a bit offset with a bit width. Each test builds its own small buffer. The width limits of
 * 4 bytes and 32 bits are checked by the exceptions thrown just past them.
 */
package com.welmerix.concurrentflows;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.ByteBuffer;

import org.junit.jupiter.api.Test;

class BufferUtilityTest {

	@Test
	void hexAndBitStrings() {
		byte[] data = { 0x0a, (byte) 0xff, 0 };
		assertEquals("0aff00", BufferUtility.bufferToString(ByteBuffer.wrap(data)));
		assertArrayEquals(data, (byte[]) BufferUtility.stringToBuffer("0aff00").array());
		// With an odd length the last character is ignored.
		assertArrayEquals(new byte[] { 0x0a }, BufferUtility.hexStringAsByteArray("0af"));
		// Each byte is written most significant bit first: 0xa0 gives 10100000 and 1 gives
		// 00000001.
		assertEquals("1010000000000001", BufferUtility.bufferToBitString(ByteBuffer.wrap(new byte[] { (byte) 0xa0, 1 })));
	}

	@Test
	void floatArraysOfSizeTwoAndFour() {
		float[] values = { 1234.5f, -7f, 0.5f };
		byte[] four = BufferUtility.floatArrayToByteArray(values);
		assertEquals(12, four.length);
		assertArrayEquals(values, BufferUtility.byteArrayToFloatArray(four));

		byte[] two = BufferUtility.floatArrayToByteArray(values, 2);
		assertEquals(6, two.length);
		// Two bytes per value go through half precision, so 1234.5 comes back as 1230.
		assertArrayEquals(new float[] { 1230f, -7f, 0.5f }, BufferUtility.byteArrayToFloatArray(two, 2));

		// Other sizes give zeros.
		assertArrayEquals(new byte[9], BufferUtility.floatArrayToByteArray(values, 3));
		// The 12 bytes at size 3 decode to 12 / 3 = 4 zeros.
		assertArrayEquals(new float[4], BufferUtility.byteArrayToFloatArray(four, 3));
	}

	@Test
	void xByteReadsAndWrites() {
		ByteBuffer bb = ByteBuffer.allocate(8);
		BufferUtility.putXbyte(bb, 1, 2, 0x12345);
		// Only the low 2 bytes of 0x12345 are kept, least significant first: 0x45 then 0x23. The
		// 0x1 above the width is dropped.
		assertArrayEquals(new byte[] { 0, 0x45, 0x23, 0, 0, 0, 0, 0 }, bb.array());
		assertEquals(0x2345, BufferUtility.readXbyte(bb, 1, 2));
		BufferUtility.putXbyte(bb, 4, 4, -2);
		// A full 4-byte width keeps the sign of a negative value.
		assertEquals(-2, BufferUtility.readXbyte(bb, 4, 4));

		assertThrows(ConcurrenFlowsException.class, () -> BufferUtility.putXbyte(bb, 0, 5, 1));
		assertThrows(ConcurrenFlowsException.class, () -> BufferUtility.readXbyte(bb, 0, 5));
	}

	@Test
	void xBitReadsAndWrites() {
		ByteBuffer bb = ByteBuffer.allocate(2);
		// Offset 3 and width 5 fill the low five bits of byte 0, giving 000 10110.
		BufferUtility.putXBits(bb, 3, 5, 0b10110);
		assertEquals(0b00010110, bb.get(0));
		// Across the byte boundary, most significant bit first.
		BufferUtility.putXBits(bb, 14, 2, 0b11);
		// Bits 6 to 9 span both bytes. Bits 6 and 7 get 10, which they already held, so the
		// earlier 5-bit value still reads back.
		BufferUtility.putXBits(bb, 6, 4, 0b1011);
		assertEquals("0001011011000011", BufferUtility.bufferToBitString(bb));
		assertEquals(0b1011, BufferUtility.readXBits(bb, 6, 4));
		assertEquals(0b10110, BufferUtility.readXBits(bb, 3, 5));

		// Both the writer and the reader reject widths over 32 bits.
		assertThrows(ConcurrenFlowsException.class, () -> BufferUtility.putXBits(bb, 0, 33, 1));
		assertThrows(ConcurrenFlowsException.class, () -> BufferUtility.readXBits(bb, 0, 33));
	}
}
