/*
 * STAND-IN for AChartEngine's org.achartengine.model.XYMultipleSeriesDataset: the series a
 * chart shows. Only the members that JalteRia calls are here.
 */
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

public class XYMultipleSeriesDataset {

    private final List<XYSeries> series = new ArrayList<XYSeries>();

    public synchronized void addSeries(XYSeries s) {
        series.add(s);
    }

    public synchronized XYSeries[] getSeries() {
        return series.toArray(new XYSeries[series.size()]);
    }
}
