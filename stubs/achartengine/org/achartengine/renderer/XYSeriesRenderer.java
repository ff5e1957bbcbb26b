/*
 * STAND-IN for AChartEngine's org.achartengine.renderer.XYSeriesRenderer: how one series is
 * drawn. Only the members that JalteRia calls, and those the stand-in view reads, are here.
 */
package org.achartengine.renderer;

import android.graphics.Color;

public class XYSeriesRenderer {

    private int color = Color.BLUE;
    private float lineWidth = 1;
    private boolean fillPoints;

    public void setColor(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }

    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
    }

    public float getLineWidth() {
        return lineWidth;
    }

    public void setFillPoints(boolean fillPoints) {
        this.fillPoints = fillPoints;
    }

    public boolean isFillPoints() {
        return fillPoints;
    }
}
