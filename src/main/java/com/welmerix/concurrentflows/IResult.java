/*
 * Mutable holder of four float statistics, max, min, mean and a px value, each with setter and
 * getter.
 */
package com.welmerix.concurrentflows;

public interface IResult {

    public void setMaxValue(float max);

    public void setMinValue(float min);

    public void setMeanValue(float mean);

    public void setPxValue(float pxValue); 

    public float getMaxValue();

    public float getMinValue();

    public float getMeanValue();

    public float getPxValue();
    
}
