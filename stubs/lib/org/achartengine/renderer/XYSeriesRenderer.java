// Stand-in for AChartEngine (not served by any registry): only the members this app calls.
package org.achartengine.renderer;

public class XYSeriesRenderer extends SimpleSeriesRenderer {
    public void setLineWidth(float width) { }
}
