package com.jalteria.slideshow;

/**
 * Runnable form of a click on the task screen's continue button.
 */
class SecondViewClickRunnable implements Runnable {

	final ThumbnailLoadTask controls;
	
	SecondViewClickRunnable(ThumbnailLoadTask vc) {
		controls = vc;
	}

	@Override
	public void run() {
		controls.screen.continueButton.performClick();
	}
}
