/*
 * STAND-IN for AChartEngine's org.achartengine.renderer.XYMultipleSeriesRenderer: the chart's
 * axis range, colours and series styles. Only the members that JalteRia calls, and those the
 * stand-in view reads, are here. The view draws no legend, grid or labels and takes no touch
 * input, so those settings are accepted and have no effect.
 */
package org.achartengine.renderer;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

public class XYMultipleSeriesRenderer {

    private final List<XYSeriesRenderer> renderers = new ArrayList<XYSeriesRenderer>();
    /**
     * Axis bounds default to 0 and 1 here; in AChartEngine a bound that is never set is taken from
     * the series data.
     */
    private double xMin = 0, xMax = 1, yMin = 0, yMax = 1;
    private boolean applyBackgroundColor;
    private int marginsColor = Color.BLACK;
    private int axesColor = Color.LTGRAY;
    private boolean showAxes = true;
    private float pointSize = 3;

    public XYMultipleSeriesRenderer() {
    }

    /**
     * The scale count is ignored and only one axis range is kept, unlike AChartEngine, which keeps
     * a range per scale.
     */
    public XYMultipleSeriesRenderer(int scaleNumber) {
    }

    public synchronized void addSeriesRenderer(XYSeriesRenderer renderer) {
        renderers.add(renderer);
    }

    public synchronized int getSeriesRendererCount() {
        return renderers.size();
    }

    public synchronized XYSeriesRenderer getSeriesRendererAt(int index) {
        return renderers.get(index);
    }

    public void setXAxisMin(double min) { xMin = min; }
    public void setXAxisMax(double max) { xMax = max; }
    public void setYAxisMin(double min) { yMin = min; }
    public void setYAxisMax(double max) { yMax = max; }
    public double getXAxisMin() { return xMin; }
    public double getXAxisMax() { return xMax; }
    public double getYAxisMin() { return yMin; }
    public double getYAxisMax() { return yMax; }

    public void setApplyBackgroundColor(boolean apply) { applyBackgroundColor = apply; }
    public boolean isApplyBackgroundColor() { return applyBackgroundColor; }
    public void setMarginsColor(int color) { marginsColor = color; }
    public int getMarginsColor() { return marginsColor; }
    public void setAxesColor(int color) { axesColor = color; }
    public int getAxesColor() { return axesColor; }
    public void setShowAxes(boolean show) { showAxes = show; }
    public boolean isShowAxes() { return showAxes; }
    public void setPointSize(float size) { pointSize = size; }
    public float getPointSize() { return pointSize; }

    public void setPanEnabled(boolean x, boolean y) { }
    public void setZoomEnabled(boolean x, boolean y) { }
    public void setShowLegend(boolean show) { }
    public void setShowGridX(boolean show) { }
    public void setShowGridY(boolean show) { }
    public void setXLabels(int count) { }
    public void setYLabels(int count) { }
}
