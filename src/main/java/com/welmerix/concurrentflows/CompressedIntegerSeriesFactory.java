/*
 * Maps a type letter to a PCMCompressIntegerSeries built with a boolean flag, adding an 80f
 * argument for C and D.
 */
package com.welmerix.concurrentflows;

public class CompressedIntegerSeriesFactory {
	enum TYPE {
		A,B,C,D
	}

	public static ICompressIntegerSeries create(String type) {
		// TYPE.valueOf throws IllegalArgumentException for a string that is not exactly one of the
		// constant names.
		switch(TYPE.valueOf(type)) {
			case A:
				return new PCMCompressIntegerSeries(false);
			case B: 
				return new PCMCompressIntegerSeries(true);
			case C: 
				return new PCMCompressIntegerSeries(false,80f);
			case D: 
				return new PCMCompressIntegerSeries(true,80f);
			default:
				return new PCMCompressIntegerSeries();
		}
	}
}
