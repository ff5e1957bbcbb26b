/*
 * Shows the task's progress dialog when run; the task posts it to the UI thread, where dialogs
 * must be shown.
 */
package com.jalteria;

class ShowProgressRunnable implements Runnable{
	
	final ContentDownloadTask task;

	ShowProgressRunnable(ContentDownloadTask parent)
	{
		task = parent; 			
	}

	@Override
	public void run() 
	{
		task.progressDialog.show();
	}
	
}
