/*
 * Starts one conversion: it records the activity's current effect as the one to apply, shows that
 * effect as being applied and launches a ConversionTask to do the work.
 */
package com.jalteria.imagingeffects;

import android.util.Log;
import android.widget.TextView;

import com.jalteria.R;

class ConversionStarter implements Runnable {

	final ImageEffects activity;

	ConversionStarter(ImageEffects activity) {
		this.activity = activity;

	}

	@Override
	public void run() {
		activity.effectName = activity.currentEffect();
		Log.i(activity.logTag,
				"Conversion Effect Name = " + activity.effectName);
		TextView et = (TextView) activity.findViewById(R.id.effect);
		et.setText("Applying " + activity.shortEffectName(activity.currentEffect()));

		new ConversionTask(activity).execute();
	}

}
