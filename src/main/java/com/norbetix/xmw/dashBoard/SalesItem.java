package com.norbetix.xmw.dashBoard;

/**
 * One bar row of the sales comparison: the item name with its current-period and last-year
 * values.
 */
public class SalesItem 
{
	public String name;
	public float currentValue;
	public float lastValue;
}
