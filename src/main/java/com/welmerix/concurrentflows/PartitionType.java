/*
 * Each of the four queries returns a constant false or zero; the class holds no state.
 */
package com.welmerix.concurrentflows;

class PartitionType {


	boolean isHiPartition() {
		
		return false;
	}

	boolean isExactHighStore() {
		
		return false;
	}

	float getHiPartitionValue() {
		
		return 0;
	}

	int getExactHighStoreCount() {
		
		return 0;
	}

}
