package com.jalteria.slideshow;

/**
 * Runnable form of a click on the task screen's select-all button.
 */
class ViewClickRunnable implements Runnable {

	final ThumbnailLoadTask controls;
	
	ViewClickRunnable(ThumbnailLoadTask vc) {
		controls = vc;
	}
	
	@Override
	public void run() {
		controls.screen.selectAllButton.performClick();
	}

}
