// Stand-in for AChartEngine (not served by any registry): only the members this app calls.
package org.achartengine.renderer;

import android.graphics.Color;
import android.graphics.Paint;

/** How one series (or one pie slice) is drawn. */
public class SimpleSeriesRenderer {
    int color = Color.BLUE;
    boolean displayChartValues;
    float chartValuesTextSize = 10;
    boolean showLegendItem = true;

    public void setColor(int color) { this.color = color; }
    public int getColor() { return color; }
    public void setDisplayChartValues(boolean display) { displayChartValues = display; }
    public void setDisplayChartValuesDistance(int distance) { }
    public void setChartValuesTextSize(float size) { chartValuesTextSize = size; }
    public void setChartValuesTextAlign(Paint.Align align) { }
    public void setShowLegendItem(boolean show) { showLegendItem = show; }
    public void setGradientEnabled(boolean enabled) { }
    public void setGradientStart(double value, int color) { }
    public void setGradientStop(double value, int color) { }
    public void setHighlighted(boolean highlighted) { }
}
