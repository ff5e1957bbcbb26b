/*
 * OK handler for the exit dialog; it closes the activity that owns the download task, reached
 * through the dialog runnable.
 */
package com.jalteria;

import android.content.DialogInterface;

class ExitClickListener implements android.content.DialogInterface.OnClickListener
{

	final ExitDialogRunnable dialogRunner;

	ExitClickListener(ExitDialogRunnable runner)
	{
		super();
		dialogRunner = runner; 
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialogRunner.task.activity.finish();

	}

}
