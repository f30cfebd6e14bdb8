package com.norbetix.xmw.dashBoard;

/**
 * Scale helper for the dashboard bar charts: bars and the horizontal axis are drawn against the
 * value getAxisMaximum returns.
 */
public class ChatScreenFragment 
{
	/**
	 * Rounds the largest value up to two significant digits, so the axis ends on a round number;
	 * for example 37,512,000 gives 38,000,000 and 123 gives 130. A value of 0 or less gives 1, so
	 * callers never divide by 0.
	 */
	public static double getAxisMaximum(Float maximum) 
	{
		if (maximum <= 0)
		{
			return 1;
		}
		double step = Math.pow(10, Math.floor(Math.log10(maximum)) - 1);
		return Math.ceil(maximum / step) * step;
	}
}
