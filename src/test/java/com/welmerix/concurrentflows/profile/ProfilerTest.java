/*
 * Runs Profiler.main with no arguments while capturing standard output, then checks that the
 * output reports three keys and a computing time. The finally block restores the console even when
 * main throws.
 */
package com.welmerix.concurrentflows.profile;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

class ProfilerTest {

	@Test
	void readsTheKeysOfTestdataAndComputesThem() {
		PrintStream console = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Autoflush is on, so everything printed reaches the byte stream.
		System.setOut(new PrintStream(printed, true));
		try {
			// Surefire runs from the project's root, where testdata/conc is.
			Profiler.main(new String[0]);
		} finally {
			System.setOut(console);
		}
		assertTrue(printed.toString().contains("Total different keys = 3"), printed.toString());
		assertTrue(printed.toString().contains("Total time taken in computing is = "), printed.toString());
	}
}
