/*
 * OK handler for the no-connection dialog; it closes the activity that owns the download task,
 * reached through the dialog runnable.
 */
package com.jalteria;

import android.content.DialogInterface;

class NoInternetClickListener implements android.content.DialogInterface.OnClickListener
{

	final NoInternetDialogRunnable dialogRunner;

	NoInternetClickListener(NoInternetDialogRunnable runner)
	{
		super();
		dialogRunner = runner; 
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialogRunner.task.activity.finish();

	}

}
