/*
 * Loads tab-separated records from a file into lists of byte buffers grouped by key, then times
 * one computeBuffer call per group. readAndFillBuffer skips the first line and decodes the hex
 * text in the second field into bytes. main then passes each group as an array to a single
 * PCMCompressIntegerSeries made with 16 and 3600, and prints the total time in milliseconds.
 */
package com.welmerix.concurrentflows.profile;

import com.welmerix.concurrentflows.BufferUtility;
import com.welmerix.concurrentflows.PCMCompressIntegerSeries;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class Profiler {
	
	public static void main(String args[]) {
		
		System.out.println("Starting profiling....");
		Hashtable<String, List<Buffer>> bufferlist = new Hashtable<String, List<Buffer>>();
		//fill the hash table from the given file name
		readAndFillBuffer("testdata/conc",bufferlist);
		System.out.println("Done reading with fil e...");
		
		PCMCompressIntegerSeries pCMCompressIntegerSeries = new PCMCompressIntegerSeries(16,3600);
		long t1 = System.nanoTime();
		// Hashtable gives no fixed order, so groups are processed in an unspecified order; the
		// total time does not depend on that order.
		for (List<Buffer> buffers : bufferlist.values()) {
			Buffer[] buffersArray = new Buffer[buffers.size()];
			buffers.toArray(buffersArray);
			pCMCompressIntegerSeries.computeBuffer(buffersArray);
		}
		long t2 = System.nanoTime();
		// Integer division truncates, so 2,500,700,000 ns prints as 2500.
		System.out.println("Total time taken in computing is = " + ((t2 - t1)/(1000000)));
	}
	
	
	/**
	 * Read the given file name and fill the hash map with key value pair
	 * 
	 * @param filename
	 * @param bufferlist
	 */
	public static void readAndFillBuffer(String filename, Hashtable<String, List<Buffer>> bufferlist) {
		
		BufferedReader br = null;
    	String line = null;

		try {
			br = new BufferedReader(new FileReader(filename));
			// the first line is skipped
	    	line = br.readLine();
	    	while ((line = br.readLine()) != null) {
	    		String[] temp = line.split("\t");
	    		// Lines without exactly two fields are skipped; split drops trailing empty fields,
	    		// so a line ending in a tab with nothing after it gives one field and is skipped.
	    		if (temp.length == 2) {
	    			Buffer buffer = ByteBuffer.wrap(BufferUtility.hexStringAsByteArray(temp[1]));
	    			// Buffers for a repeated key are appended, which keeps their order from the
	    			// file.
	    			if (bufferlist.containsKey(temp[0])) {
	    				bufferlist.get(temp[0]).add(buffer);
	    			}
	    			else {
	    				List<Buffer> list = new ArrayList<Buffer>(); 
	    				list.add(buffer);
	    				bufferlist.put(temp[0], list);
	    			}
	    		}
	    	}
	    	System.out.println("Total different keys = " + bufferlist.size());
		} catch (FileNotFoundException e) {
			// Errors are only printed, so the table keeps whatever was read and main still goes on
			// to time those groups.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}

}
