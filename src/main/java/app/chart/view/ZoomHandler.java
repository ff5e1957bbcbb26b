/*
 * Zooms a chart about its centre. For XY charts, each axis's x and/or y span is divided or
 * multiplied by the zoom factor around its midpoint and written back, with limit flags from the
 * first axis blocking moves past user zoom limits. Pie charts scale their renderer instead. Every
 * zoom ends by sending a ZoomEvent carrying the direction and factor to the listeners, which also
 * receive chartChanged notices.
 */
package app.chart.view;

import app.chart.charts.Chart;
import app.chart.charts.PieChart;
import app.chart.charts.XYChart;
import app.chart.renderer.BaseRenderer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * ZoomHandler.java
 * 
 * Handler for zoom operations on a GraphicalView
 *
 */


public class ZoomHandler extends ChartInteraction
{
	private List listeners;
	/**
	 * Used as a divisor when zooming in and a multiplier when zooming out, so a value above 1
	 * narrows the span on zoom in.
	 */
	private float zoomFactor;
	private boolean zoomIn;
	/**
	 * Computed from axis 0 only and reused for every other axis in the same zoom.
	 */
	private boolean xAtLimit;
	private boolean yAtLimit;
	
	
	/**
	 * Default constructor.
	 * @param model The chart model.
	 * @param in true if we are zooming in (ranges are divided by the factor),
	 *  or false if we are zooming out (ranges are multiplied by the factor).
	 * @param zoomFactor the zoom factor to use for this zoom.
	 */
	public ZoomHandler(Chart model, boolean in, float zoomFactor)
	{
		super(model);
		listeners = new ArrayList();
		zoomIn = in;
		xAtLimit = false;
		yAtLimit = false;
		setZoomFactor(zoomFactor);
	}
	
	
	/**
	 * Registers a listener for the zoom events.
	 */
	public synchronized void addZoomListener(ZoomListener listener)
	{
		listeners.add(listener);
	}

	/**
	 * Fire a ZoomEvent to all registered listeners.
	 */
	private synchronized void fireZoom(ZoomEvent e)
	{
		// Synchronized on the same monitor as registration, so the list cannot change while it is
		// walked.
		for (Iterator it = listeners.iterator(); it.hasNext();)
			((ZoomListener)it.next()).zoomApplied(e);
	}
	

	/**
	 * Notifies all registered listeners that the chart changed.
	 */
	public synchronized void fireChanged()
	{
		for (Iterator it = listeners.iterator();  it.hasNext(); )
			((ZoomListener)it.next()).chartChanged();
	}

	
	/**
	 * Sets the zoom factor to use for subsequent zooms.
	 * Setting the zoom factor does not automatically affect the chart;
	 * you need to call zoom() to perform the zoom operation.
	 * @param factor the new zoom factor
	 */
	public void setZoomFactor(float factor)
	{
		zoomFactor = factor;
	}
	
	
	/**
	 * Performs a zoom with the current zoom direction and zoom factor.
	 * @param axis 0 for both axes, 1 for the X axis only, 2 for the Y axis only
	 */
	public void zoom(int axis)
	{
		if (model instanceof XYChart)
		{
			int axisCount = renderer.getAxisCount();
			for (int i = 0; i < axisCount; i++)
			{
				double[] currentState = getRanges(i);
				// Unset bounds take the chart defaults before the midpoint and span are derived.
				restoreRanges(currentState, i);
				double[] userLimits = renderer.getZoomLimits();
				double xAxisMid = (currentState[0] + currentState[1]) / 2;
				double yAxisMid = (currentState[2] + currentState[3]) / 2;
				double xRange = currentState[1] - currentState[0];
				double yRange = currentState[3] - currentState[2];
				// Centre minus half the span reproduces the current bounds; they are replaced only
				// for the axes zoomed below.
				double newXMin = xAxisMid - (xRange / 2);
				double newXMax = xAxisMid + (xRange / 2);
				double newYMin = yAxisMid - (yRange / 2);
				double newYMax = yAxisMid + (yRange / 2);
				
				// A bound at or beyond its limit sets the flag.
				if (i == 0)
				{
					// one axis is at limit, all must be
					xAtLimit = (userLimits != null &&
							(newXMin <= userLimits[0] || newXMax >= userLimits[1]));
					yAtLimit = (userLimits != null &&
							(newYMin <= userLimits[2] || newYMax >= userLimits[3]));	
				}
				
				if (zoomIn)
				{
					if (renderer.isZoomXEnabled() && (axis == 1 || axis == 0))
					{
						// At a limit, zooming in is still applied unless the factor is below 1,
						// which would widen the span.
						if (!xAtLimit || !(zoomFactor < 1.0f))
							xRange = xRange / zoomFactor;
					}
					
					if (renderer.isZoomYEnabled() && (axis == 2 || axis == 0))
					{
						if (!yAtLimit || !(zoomFactor < 1.0f))
							yRange = yRange / zoomFactor;
					}
				}
				else
				{	
					// Zooming out is refused outright on an axis whose flag is set.
					if (renderer.isZoomXEnabled() && (!xAtLimit) && (axis == 1 || axis == 0))
						xRange = xRange * zoomFactor;
					
					if (renderer.isZoomYEnabled() && (!yAtLimit) && (axis == 2 || axis == 0))
						yRange = yRange * zoomFactor;
				}
				
				if (renderer.isZoomXEnabled() && (axis == 1 || axis == 0))
				{
					// Example: x from 0 to 10 zoomed in by 2 keeps midpoint 5 and span 5, giving
					// 2.5 to 7.5.
					newXMin = xAxisMid - (xRange / 2);
					newXMax = xAxisMid + (xRange / 2);
					applyRange(newXMin, newXMax, i);
				}

				if (renderer.isZoomYEnabled() && (axis == 2 || axis == 0))
				{
					newYMin = yAxisMid - (yRange / 2);
					newYMax = yAxisMid + (yRange / 2);
					applyLimits(newYMin, newYMax, i);
				}
			}
		}
		else
		{
			BaseRenderer engine = ((PieChart)model).getRenderer();
			// Unlike the axis case, zooming in multiplies the pie scale.
			if (zoomIn)
				engine.setScale(engine.getScale() * zoomFactor);
			else
				engine.setScale(engine.getScale() / zoomFactor);
		}
		// Sent after every zoom, even when no range changed.
		fireZoom(new ZoomEvent(zoomIn, zoomFactor));
	}
}
