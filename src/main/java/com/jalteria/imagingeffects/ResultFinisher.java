package com.jalteria.imagingeffects;

/*
 * Finishes the screen with result code 222.
 */
class ResultFinisher implements Runnable {
	final FirstScreen screen;

	ResultFinisher(FirstScreen firstScreen) {
		this.screen=firstScreen;
	}

	@Override
	public void run() {
		// 222 differs from RESULT_OK (-1) and RESULT_CANCELED (0), so the caller must check for it
		// explicitly.
		screen.setResult(222);
		screen.finish();
	}
}
