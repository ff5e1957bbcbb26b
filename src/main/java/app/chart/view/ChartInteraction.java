/*
 * Base for chart interactions. It keeps the chart model and, for XY charts, its renderer, and
 * offers helpers that read and write an axis's bounds as a four-element array: x minimum, x
 * maximum, y minimum, y maximum. DragHandler and ZoomHandler read with getRanges, fill unset
 * bounds with restoreRanges, then write new bounds with applyRange and applyLimits.
 */
package app.chart.view;

import app.chart.charts.Chart;
import app.chart.charts.XYChart;
import app.chart.renderer.XYRenderer;

/**
 * ChartInteraction.java
 *
 * This class is the superclass for each type of user interaction.
 */
public abstract class ChartInteraction
{
	protected Chart model;
	/**
	 * Stays null for non-XY models, so the range helpers apply only to XY charts.
	 */
	protected XYRenderer renderer;
	
	
	/**
	 * Default constructor.
	 * @param model The chart model.
	 */
	public ChartInteraction(Chart model)
	{
		this.model = model;
		if (model instanceof XYChart)
			renderer = ((XYChart)model).getRenderer();
	}
	
	/**
	 * Sets the X axis range.
	 */
	protected void applyRange(double low, double high, int axis)
	{
		renderer.setXAxisMin(low, axis);	
		renderer.setXAxisMax(high, axis);	
	}
	
	/**
	 * Restores every bound the user has not set to the chart's default range.
	 * @param current The current chart ranges (i.e. renderer state); restored bounds are written back into it.
	 * @param axis The axis to perform an action on.
	 */
	public void restoreRanges(double[] current, int axis)
	{
		// Non-XY models and axes without a default range are left unchanged.
		if (model instanceof XYChart)
		{
			double[] defaults = ((XYChart)model).getDefaultRange(axis);
			if (defaults != null)
			{
				// Example: if only the x minimum was set explicitly, current[0] keeps the
				// renderer's value while the other three take the defaults.
				if (!renderer.isMinXSet(axis))
				{
					current[0] = defaults[0];
					renderer.setXAxisMin(current[0], axis);
				}
				
				if (!renderer.isMaxXSet(axis))
				{
					current[1] = defaults[1];
					renderer.setXAxisMax(current[1], axis);
				}
				
				if (!renderer.isMinYSet(axis))
				{
					current[2] = defaults[2];
					renderer.setYAxisMin(current[2], axis);
				}
				
				if (!renderer.isMaxYSet(axis))
				{
					current[3] = defaults[3];
					renderer.setYAxisMax(current[3], axis);
				}
			}
		}
	}
	
	/**
	 * Get the current ranges on an axis.
	 * @param axis The axis to get the limit on.
	 * @return An array containing the current ranges on this axis.
	 */
	public double[] getRanges(int axis)
	{
		// Same index order as the defaults array used by restoreRanges.
		double[] result = new double[4];
		result[0] = renderer.getXAxisMin(axis);	result[1] = renderer.getXAxisMax(axis);
		result[2] = renderer.getYAxisMin(axis);	result[3] = renderer.getYAxisMax(axis);
		return result;
	}
	
	/**
	 * Sets the Y axis range.
	 */
	protected void applyLimits(double low, double high, int axis)
	{
		renderer.setYAxisMin(low, axis);
		renderer.setYAxisMax(high, axis);
	}
	
	
}
