/*
 * Runs after the continue-button flash: it clears the highlight, launches ImageEffects with the
 * screen's run settings as intent extras, and closes the FirstScreen.
 */
package com.jalteria.slideshow;

import android.content.Intent;
import android.view.View;

class ContinueRunnable implements Runnable {
	final ContinueClickListener listener;
	private final View view;

	@Override
	public void run() {
		// Color 0 is fully transparent, which undoes the light blue set in the click listener.
		view.setBackgroundColor(0);
		Intent fromMain = new Intent();
		fromMain.setClass(listener.screen, ImageEffects.class);
		fromMain.putExtra("TARGET_FPS", FirstScreen.targetFPS);
		fromMain.putExtra("CLIP_TIME_IN_SECONDS", FirstScreen.clipTimeInSeconds);
		fromMain.putExtra("RANDOM_NUMBER_SEED",
				FirstScreen.randomNumberSeed);
		fromMain.putExtra("AUDIO_CLIP_PATH", FirstScreen.audioClipLocation);
		fromMain.putExtra("RESULTS_FILE", listener.screen.resultsFile);
		fromMain.putExtra("RUN_BY_HARNESS", FirstScreen.runByHarness);
		fromMain.putExtra("TAG", FirstScreen.TAG);
		fromMain.putExtra("WKLD_RESULTS", listener.screen.wkldResults);
		listener.screen.startActivity(fromMain);
		// Finishing after startActivity removes this screen, so going back from ImageEffects does
		// not return here.
		listener.screen.finish();

	}

	ContinueRunnable(ContinueClickListener continueclicklistener, View v) {
		listener = continueclicklistener;
		view = v;
	}
}
