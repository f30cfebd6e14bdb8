package com.norbetix.xmw.dashBoard;

import java.util.Comparator;

/**
 * Orders sales rows by current-period value, largest first.
 */
public class SalesItemComparator implements Comparator<SalesItem> 
{
	@Override
	public int compare(SalesItem first, SalesItem second) 
	{
		return Float.compare(second.currentValue, first.currentValue);
	}
}
