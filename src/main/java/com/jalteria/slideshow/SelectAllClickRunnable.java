/*
 * When run, clicks the select-all button on the given task's screen, invoking its listener on the
 * calling thread.
 */
package com.jalteria.slideshow;

/**
 * Runnable form of a click on the task screen's select-all button.
 */
class SelectAllClickRunnable implements Runnable {

	final ThumbnailLoadTask task;
	
	SelectAllClickRunnable(ThumbnailLoadTask task) {
		this.task = task;
	}
	
	@Override
	public void run() {
		task.screen.selectAllButton.performClick();
	}

}
