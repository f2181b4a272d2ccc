/*
 * Plain holder for min, max, mean and px values, each with its own setter and getter; any value
 * never set reads as 0.
 */
package com.welmerix.concurrentflows;

public class Result implements IResult {

	private float min; 
	
	private float max;
	
	private float mean;
	
	private float px;
	
	public void setMaxValue(float givenMax)
	{
		max = givenMax;
	}
	
	public void setMinValue(float givenMin)
	{
		min = givenMin;
	}
	
	public void setMeanValue(float givenMean)
	{
		mean = givenMean;
	}
	
	public void setPxValue(float givenPx)
	{
		px = givenPx;
	}
	
	public float getMaxValue()
	{
		return max;
	}
	
	public float getMinValue()
	{
		return min;
	}
	
	public float getMeanValue()
	{
		return mean;
	}
	
	public float getPxValue()
	{
		return px;
	}
}
