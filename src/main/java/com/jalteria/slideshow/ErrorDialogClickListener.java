package com.jalteria.slideshow;

import android.content.DialogInterface;

class ErrorDialogClickListener implements DialogInterface.OnClickListener {
	final FirstScreen screen;

	@Override
	public void onClick(DialogInterface dialog, int value) {
		// Result code 0 is set only outside harness runs; the screen finishes either way.
		if (!FirstScreen.runByHarness) {
			screen.setResult(0);
		}
		screen.finish();
	}

	ErrorDialogClickListener(FirstScreen firstscreen) {
		screen = firstscreen;
	}
}
