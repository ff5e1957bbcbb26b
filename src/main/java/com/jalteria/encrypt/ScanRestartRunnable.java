/*
 * Clicks the screen's continue button, letting the harness move on after an automatic selection.
 */
package com.jalteria.encrypt;

class ScanRestartRunnable implements Runnable {
	final FileScanRunnable scanTask;

	ScanRestartRunnable(FileScanRunnable scanTask) {
		this.scanTask = scanTask;
	}
	
	@Override
    public void run() {
		scanTask.task.screen.continueButton.performClick();
    }
}
