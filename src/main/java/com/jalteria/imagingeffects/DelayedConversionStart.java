/*
 * After the pause that follows preloading, reads the current effect again and starts a new
 * ConversionTask, whose onPreExecute updates the effect label.
 */
package com.jalteria.imagingeffects;

import android.util.Log;

class DelayedConversionStart implements Runnable {
	final DelayedPreload runnable;

	DelayedConversionStart(DelayedPreload runnable) {
		this.runnable = runnable;
	}

	@Override
	public void run() {
		runnable.task.activity.effectName = runnable.task.activity
				.currentEffect();
		Log.i(runnable.task.activity.logTag, "Conversion Effect Name = "
				+ runnable.task.activity.effectName);

		new ConversionTask(runnable.task.activity).execute();
	}
}
