/*
 * Partition marker holding a fraction that KMeans multiplies by the level count and the input
 * length to split them into low and high clusters.
 */
package com.welmerix.concurrentflows;

class HiPartitionType extends PartitionType {
    private float hiPartition = 0.f;

    HiPartitionType(float hiPartition) {
        this.hiPartition = hiPartition;
    }

    @Override
    boolean isHiPartition()  
    {
        return true;
    }
    
    @Override
    float getHiPartitionValue() {
        return this.hiPartition;
    }
}
