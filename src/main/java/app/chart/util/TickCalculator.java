/*
 * Produces evenly spaced axis tick values between two bounds. niceTicks asks niceRange for a first
 * tick, a last tick and a signed step. niceRange sizes that step with niceStep, so the step is 1,
 * 2, 5 or 10 times a power of ten.
 */
package app.chart.util;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

/**
 * TickCalculator.java
 * 
 *  Calculates evenly spaced tick values with "nice" step sizes.
 */
public class TickCalculator
{
	private static final NumberFormat format = NumberFormat.getNumberInstance();
	
	/**
	 * Rounds a step size up to 1, 2, 5 or 10 times a power of ten.
	 */
	private static double niceStep(double range)
	{
		// Example: a raw step of 0.034 gives exponent -2 and f = 3.4, which rounds up to 5, for a
		// step of 0.05.
		int exponent = (int) Math.floor(Math.log10(range));
		double f = (range*Math.pow(10,-exponent));
		double niceFraction;
		if(f > 5) niceFraction = 10;
		else if(f > 2) niceFraction = 5;
		else if(f > 1) niceFraction = 2;
		else niceFraction = f;
		return niceFraction*Math.pow(10,exponent);
	}
	
	public static List niceTicks(double x1, double x2, int reqIntervals)
	{
		// The formatter is shared by every call, so this setting is reapplied each time.
		format.setMaximumFractionDigits(5);
		
		List ticks = new ArrayList();
		double[] vals = niceRange(x1, x2, reqIntervals);
		// Example: ticks 2 to 8 with step 2 give 3 + 1 = 4 ticks. A zero step gives 0/0 = NaN,
		// which casts to 0, so a single tick results.
		int nTicks = (int)((vals[1]-vals[0])/vals[2]) + 1;
		for(int i=0; i<nTicks; i++)
		{
			double tick = vals[0]+i*vals[2];
			try
			{
				// Formatting and then parsing rounds each tick to at most five fraction digits,
				// which hides drift from i*step; if parsing fails, the raw value is kept.
				tick = format.parse(format.format(tick)).doubleValue();
			}
			catch (ParseException e) {}
			ticks.add(Double.valueOf(tick));
		}
		return ticks;
	}
	
	/**
	 * @return first tick, last tick and step; the step is negative when x1 > x2.
	 */
	private static double[] niceRange(double x1, double x2, int reqIntervals)
	{
		boolean reverse = false;
		double mn = x1, mx = x2;
		// Nearly equal bounds return a zero step, so niceTicks emits only one tick.
		if ((Math.abs(mn-mx)) < 1.0000000116860974E-7)
		{
			// range too small to divide into ticks
			mx = mn;
			return new double[] {mn, mx, 0};
		}
		else
		{
			if(x1 > x2)
			{
				reverse = true;
				mx = x1;
				mn = x2;
			}
		}
		double range = niceStep(Math.abs(mx-mn)/reqIntervals);
		// Example: 0.3 to 9.7 with 5 intervals gives a step of 2, and snapping inward to multiples
		// of the step yields 2 and 8.
		mx = Math.floor(mx/range)*range;
		mn = Math.ceil(mn/range)*range;
	
		// When x1 > x2, the bounds come back swapped with a negative step, so ticks run from high
		// to low.
		if (reverse)
			return new double[] {mx, mn, -1 * range};
		else
			return new double[] {mn, mx, range};
	}
	

}
