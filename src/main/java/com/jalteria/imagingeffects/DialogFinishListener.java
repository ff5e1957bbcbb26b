/*
 * On any dialog button, finishes FirstScreen; RESULT_CANCELED is set only when runByHarness is
 * false, otherwise any earlier result stands.
 */
package com.jalteria.imagingeffects;

import android.app.Activity;
import android.content.DialogInterface;

class DialogFinishListener implements DialogInterface.OnClickListener {
	final FirstScreen screen;

	DialogFinishListener(FirstScreen firstScreen) {
		this.screen=firstScreen;
	}

	@Override
    public
    void onClick(DialogInterface dialog, int which) {
        if (!screen.runByHarness) {
            screen.setResult(Activity.RESULT_CANCELED);
        }
    	screen.finish();
	}
}
