/*
 * Handles the button of the finish dialog: unless runByHarness is set it stores result code 111,
 * then it finishes the activity and kills the app's own process, which ends any work still
 * running.
 */
package com.jalteria.slideshow;

import android.content.DialogInterface;
import android.os.Process;

class ExitDialogClickListener implements DialogInterface.OnClickListener {

	final VideoEncodeTask task;

	ExitDialogClickListener (VideoEncodeTask p) {
		task = p;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (!task.effects.runByHarness) {
			task.effects.setResult(111);
		}
		task.effects.finish();
		Process.killProcess(Process.myPid());
	}

}
