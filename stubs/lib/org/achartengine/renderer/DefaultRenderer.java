// Stand-in for AChartEngine (not served by any registry): only the members this app calls.
package org.achartengine.renderer;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

/** Chart-wide settings plus the renderer of each series. */
public class DefaultRenderer {
    private final List<SimpleSeriesRenderer> renderers = new ArrayList<>();
    String chartTitle = "";
    int labelsColor = Color.DKGRAY;
    float labelsTextSize = 12;
    float legendTextSize = 12;
    boolean showLabels = true;
    float startAngle;

    public void addSeriesRenderer(SimpleSeriesRenderer renderer) { renderers.add(renderer); }
    public SimpleSeriesRenderer getSeriesRendererAt(int index) { return renderers.get(index); }
    public int getSeriesRendererCount() { return renderers.size(); }

    public void setChartTitle(String title) { chartTitle = title; }
    public void setLabelsColor(int color) { labelsColor = color; }
    public void setLabelsTextSize(float size) { labelsTextSize = size; }
    public void setLegendTextSize(float size) { legendTextSize = size; }
    public void setStartAngle(float angle) { startAngle = angle; }
    public void setShowLabels(boolean show) { showLabels = show; }
    /**
     * These five setters store nothing, unlike AChartEngine, where they switch clicks, value
     * display, panning, zoom buttons and in-scroll handling.
     */
    public void setClickEnabled(boolean enabled) { }
    public void setDisplayValues(boolean display) { }
    public void setPanEnabled(boolean enabled) { }
    public void setZoomButtonsVisible(boolean visible) { }
    public void setInScroll(boolean inScroll) { }
}
