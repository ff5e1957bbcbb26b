/*
 * When run, clicks the continue button on the given task's screen, invoking its listener on the
 * calling thread.
 */
package com.jalteria.slideshow;

/**
 * Runnable form of a click on the task screen's continue button.
 */
class ContinueClickRunnable implements Runnable {

	final ThumbnailLoadTask task;
	
	ContinueClickRunnable(ThumbnailLoadTask task) {
		this.task = task;
	}

	@Override
	public void run() {
		task.screen.continueButton.performClick();
	}
}
