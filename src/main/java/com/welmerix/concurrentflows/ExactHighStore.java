/*
 * Partition marker for KMeans whose count serves as both the number of high levels and high
 * elements.
 */
package com.welmerix.concurrentflows;

class ExactHighStore extends PartitionType{
    private int exactHighCount = 0;

    ExactHighStore(int count) {
        this.exactHighCount = count;
    }
    @Override
    boolean isExactHighStore()
    {
        return true;
    }
    
    @Override
    int getExactHighStoreCount() {
        return this.exactHighCount;
    }
}
