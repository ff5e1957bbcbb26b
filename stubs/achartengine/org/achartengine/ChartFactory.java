/*
 * STAND-IN for AChartEngine's org.achartengine.ChartFactory (the library is not served by Maven
 * Central). Only the member that JalteRia calls is here.
 */
package org.achartengine;

import android.content.Context;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class ChartFactory {

    /** A line chart of every series in the dataset; this stand-in draws straight segments. */
    public static GraphicalView getCubeLineChartView(Context context, XYMultipleSeriesDataset dataset,
            XYMultipleSeriesRenderer renderer, float smoothness) {
        // The smoothness argument is ignored here; AChartEngine uses it to curve the line between
        // points.
        return new GraphicalView(context, dataset, renderer);
    }
}
