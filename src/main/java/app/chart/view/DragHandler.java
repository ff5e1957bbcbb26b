/*
 * Pans a chart by a pointer drag. For XY charts, each axis converts the drag start and end to data
 * coordinates and shifts both bounds by their difference, unless user pan limits would be crossed.
 * Pie charts move their centre by the pixel delta. Listeners are notified after each drag. The
 * at-limit flags persist between calls and let a later drag detect a chart with no size.
 */
package app.chart.view;

import app.chart.charts.Chart;
import app.chart.charts.PieChart;
import app.chart.charts.XYChart;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * DragHandler.java
 * 
 * Handler for drag operations on a GraphicalView
 *
 */
public class DragHandler extends ChartInteraction
{
	private List listeners;
	/**
	 * Set when the last drag on that axis direction was blocked by a pan limit; cleared by the
	 * next successful shift.
	 */
	private boolean xAtLimit;
	private boolean yAtLimit;
	
	
	/**
	 * Default constructor.
	 * @param model The chart model.
	 */
	public DragHandler(Chart model)
	{
		super(model);
		listeners = new ArrayList();
		xAtLimit = false;
		yAtLimit = false;
	}


	
	/**
	 * Find aspect ratio of current chart.
	 * @param current The current chart ranges (i.e. renderer state).
	 * @return The aspect ratio of the current ranges.
	 */
	private double aspectRatio(double[] current)
	{
		// Example: x from 0 to 10 and y from 0 to 5 give a ratio of 2.
		return Math.abs(current[1] - current[0]) 
				/ Math.abs(current[3] - current[2]);
	}
	
	
	/**
	 * Performs a drag operation.
	 * @param x1 start x of the drag
	 * @param y1 start y of the drag
	 * @param x2 end x of the drag
	 * @param y2 end y of the drag
	 */
	public void drag(float x1, float y1, float x2, float y2)
	{
		if (model instanceof XYChart)
		{
			int axisCount = renderer.getAxisCount();
			double[] userLimits = renderer.getPanLimits();	
			// Limits are enforced only when exactly four values are present, in the same order as
			// getRanges.
			boolean hasUserLimits = (userLimits != null && userLimits.length == 4);
			XYChart chartModel = (XYChart)model;

			// shared by all axes: once a limit is hit, it stays hit for the following axes
			boolean xMinOk = true, xMaxOk = true,
					yMinOk = true, yMaxOk = true;

			for (int i = 0; i < axisCount; i++)
			{
				double[] currentState = getRanges(i);
				double[] defaultState = chartModel.getDefaultRange(i);
				if (xAtLimit && yAtLimit)
				{
					// A zero-width axis whose defaults are also zero-width cannot be panned, so
					// the drag ends without notifying listeners.
					if ((currentState[0] == currentState[1] && defaultState[0] == defaultState[1]) ||
							(currentState[2] == currentState[3] && defaultState[2] == defaultState[3]))
					{
						// trying to drag a chart with no size
						return;
					}
				}
				
				// Unset bounds are filled first so the shift starts from real values.
				restoreRanges(currentState, i);
				double[] start = chartModel.toRealPoint(x1, y1, i);
				double[] end = chartModel.toRealPoint(x2, y2, i);
				// Offsets are start minus end in data units and are added to both bounds below.
				double offsetX = start[0] - end[0];
				double offsetY = start[1] - end[1];
				double aspectRatio = aspectRatio(currentState);
				if (chartModel.isVertical(renderer))
				{
					// swap the x and y values for a vertical chart
					double tempX = offsetX;
					// Example: with an aspect ratio of 2, a y offset of 1 becomes an x offset of
					// -2, and an x offset of 4 becomes a y offset of 2.
					offsetX = -(offsetY * aspectRatio);
					offsetY = tempX / aspectRatio;
				}
					
				if (renderer.isPanXEnabled())		// x (domain) axis
				{
					if (userLimits != null)
					{
    					// Each bound is tested after the shift; e.g. limit 0, x minimum 1 and
    					// offset -2 give 0 <= -1, which is false.
    					if (xMinOk)
    						xMinOk = (userLimits[0] <= (currentState[0] + offsetX));
    					if (xMaxOk)
    						xMaxOk = (userLimits[1] >= (currentState[1] + offsetX));
					}

					// at a user limit: leave the range as it is
					if (hasUserLimits && (!xMinOk || !xMaxOk))
						xAtLimit = true;
					else
					{	// shift both bounds by the same offset
						applyRange(currentState[0] + offsetX, currentState[1] + offsetX, i);
						xAtLimit = false;
					}
				}
					
				if (renderer.isPanYEnabled())
				{	// y (range) axis
					if (userLimits != null)
					{
						if (yMinOk)
							yMinOk = (userLimits[2] <= (currentState[2] + offsetY));
						if (yMaxOk)
							yMaxOk = (userLimits[3] >= (currentState[3] + offsetY));
					}
					
					if (hasUserLimits && (!yMinOk || !yMaxOk))
						yAtLimit = true;
					else
					{
						applyLimits(currentState[2] + offsetY, currentState[3] + offsetY, i);
						yAtLimit = false;
					}
				}
			}
		}
		else
		{
			PieChart pieModel = (PieChart)model;
			// The deltas truncate to whole pixels, so sub-pixel moves are dropped.
			pieModel.setCenterX(pieModel.getCenterX() + (int)(x2 - x1));
			pieModel.setCenterY(pieModel.getCenterY() + (int)(y2 - y1));
		}
		// Listeners are called for every drag that reaches here, even when every axis was held at
		// a limit.
		fireUpdate();
	}
	
	
	/**
	 * Registers a listener for the updates.
	 */
	public synchronized void addUpdateListener(UpdateListener listener)
	{
		listeners.add(listener);
	}

	/**
	 * Fire update to all registered listeners.
	 */
	private synchronized void fireUpdate()
	{
		for (Iterator i = listeners.iterator(); i.hasNext();)
			((UpdateListener)i.next()).onUpdate();
	}
}
