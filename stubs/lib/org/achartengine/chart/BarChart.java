// Stand-in for AChartEngine (not served by any registry): only the members this app calls.
package org.achartengine.chart;

public class BarChart {
    public enum Type { DEFAULT, STACKED }
}
