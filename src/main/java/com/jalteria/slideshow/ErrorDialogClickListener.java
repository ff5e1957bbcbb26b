package com.jalteria.slideshow;

import android.app.Activity;
import android.content.DialogInterface;

class ErrorDialogClickListener implements DialogInterface.OnClickListener {
	final FirstScreen screen;

	@Override
	public void onClick(DialogInterface dialog, int value) {
		// RESULT_CANCELED is set only outside harness runs; the screen finishes either way.
		if (!FirstScreen.runByHarness) {
			screen.setResult(Activity.RESULT_CANCELED);
		}
		screen.finish();
	}

	ErrorDialogClickListener(FirstScreen firstscreen) {
		screen = firstscreen;
	}
}
