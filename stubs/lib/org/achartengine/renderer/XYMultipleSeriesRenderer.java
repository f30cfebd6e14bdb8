// Stand-in for AChartEngine (not served by any registry): only the members this app calls.
package org.achartengine.renderer;

import android.graphics.Paint;

import java.util.HashMap;
import java.util.Map;

/** Axis settings of an x/y chart. */
public class XYMultipleSeriesRenderer extends DefaultRenderer {
    public enum Orientation { HORIZONTAL, VERTICAL }

    final Map<Double, String> xTextLabels = new HashMap<>();
    String yTitle = "";
    double yMin = Double.NaN, yMax = Double.NaN;

    public void addXTextLabel(double x, String text) { xTextLabels.put(x, text); }
    public String getXTextLabel(double x) { return xTextLabels.get(x); }
    public void setYTitle(String title) { yTitle = title; }
    public void setYAxisMin(double min) { yMin = min; }
    public void setYAxisMax(double max) { yMax = max; }
    /**
     * These setters store nothing, unlike AChartEngine, where they set axis ranges, label counts,
     * alignment, bar spacing, orientation and panning.
     */
    public void setXAxisMin(double min) { }
    public void setXAxisMax(double max) { }
    public void setXLabels(int count) { }
    public void setYLabels(int count) { }
    public void setXLabelsAngle(float angle) { }
    public void setXLabelsAlign(Paint.Align align) { }
    public void setYLabelsAlign(Paint.Align align) { }
    public void setBarSpacing(double spacing) { }
    public void setOrientation(Orientation orientation) { }
    public void setPanEnabled(boolean x, boolean y) { }
    public void setPanLimits(double[] limits) { }
}
