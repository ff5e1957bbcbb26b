/*
 * Resets the view to fit its contents. For XY charts, each axis gets its preset initial range if
 * one was set; otherwise it gets the min/max over the series attached to it, padded on both sides.
 * Pie charts get their original scale back.
 */
package app.chart.view;

import app.chart.charts.Chart;
import app.chart.charts.PieChart;
import app.chart.charts.XYChart;
import app.chart.model.ChartSeries;
import app.chart.renderer.BaseRenderer;

/**
 * AutoScale.java
 * 
 * Handles the 'autoscale'/'reset' feature.
 *
 */
public class AutoScale extends ChartInteraction
{
	public AutoScale(Chart model)
	{
		super(model);
	}
	
	/**
	 * Auto-scale view to fit all data.
	 */
	public void autoFit()
	{
		if (model instanceof XYChart)
		{
			// Without a dataset there is nothing to fit.
			if (((XYChart)model).getDataset() == null)
				return;
			int axisCount = renderer.getAxisCount();
			// Once any initial range exists, data bounds are ignored for every axis, and axes
			// without their own initial range keep their current range.
			if (renderer.isInitialRangeSet())
			{
				for (int i = 0; i < axisCount; i++)
				{
					if (renderer.hasInitialRange(i))
					{
						renderer.setRange(renderer.getInitialRange(i), i);
					}
				}
			}
			else
			{
				ChartSeries[] series = ((XYChart)model).getDataset().getSeries();
				int seriesCount = series.length;
				if (seriesCount > 0)
				{
					for (int i = 0; i < axisCount; i++)
					{
						// Bounds start at inverted extremes so the first matching series sets all
						// four.
						double[] range = new double[]{
								Double.MAX_VALUE, -(Double.MAX_VALUE),	// x
								Double.MAX_VALUE, -(Double.MAX_VALUE)	// y
						};
						
						for (int j = 0; j < seriesCount; j++)
						{
							// Only series bound to axis i contribute to its range.
							if (i == series[j].getAxisIndex())
							{
								range[0] = Math.min(range[0], series[j].getMinX());
								range[1] = Math.max(range[1], series[j].getMaxX());
								range[2] = Math.min(range[2], series[j].getMinY());
								range[3] = Math.max(range[3], series[j].getMaxY());
							}
						}
						
						// add a 40th of the range as padding
						double xPadding = Math.abs(range[1] - range[0]) / 40.0;
						// Example: x data from 0 to 80 gets 2 units of padding on each side,
						// becoming -2 to 82.
						double yPadding = Math.abs(range[3] - range[2]) / 40.0;
						range[0] -= xPadding;
						range[1] += xPadding;
						range[2] -= yPadding;
						range[3] += yPadding;
						renderer.setRange(range, i);
					}
				}
			}	
		}
		else
		{
			// Any model that is not an XYChart is cast to PieChart.
			BaseRenderer engine = ((PieChart)model).getRenderer();
			engine.setScale(engine.getOriginalScale());
		}
	}

}
