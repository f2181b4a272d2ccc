/*
 * Round-trips floats through HalfPrecisionFloat's 16-bit form: values keep three significant
 * digits by truncation, zero encodes as 0, and magnitudes outside the supported range are clamped
 * to its ends.
 */
package com.welmerix.concurrentflows;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class HalfPrecisionFloatTest {

	private static float roundTrip(float value) {
		return HalfPrecisionFloat.intBitsToFloat(HalfPrecisionFloat.floatToIntBits(value));
	}

	@Test
	void keepsThreeDigitsByTruncation() {
		assertEquals(1023f, roundTrip(1023f));
		assertEquals(1230f, roundTrip(1234.5f));
		// 1239.9 goes down to 1230, not up.
		assertEquals(1230f, roundTrip(1239.9f));
		assertEquals(-56700f, roundTrip(-56789f));
		assertEquals(0.123f, roundTrip(0.123456f), 1e-7);
		assertEquals(0, HalfPrecisionFloat.floatToIntBits(0f));
		assertEquals(0f, roundTrip(0f));
	}

	@Test
	void clampsToTheSupportedRange() {
		assertEquals(1023e15f, roundTrip(2e18f), 1e12f);
		assertEquals(-1023e15f, roundTrip(-2e18f), 1e12f);
		assertEquals(1e-16f, roundTrip(1e-20f), 1e-22f);
	}
}
