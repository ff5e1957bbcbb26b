/*
 * Posted to the UI thread after two failed download attempts. It shows an alert whose OK button
 * closes the activity through ExitClickListener.
 */
package com.jalteria;

import android.app.AlertDialog;

class ExitDialogRunnable implements Runnable{
		
		final ContentDownloadTask task;

		ExitDialogRunnable(ContentDownloadTask parent)
		{
			task = parent; 			
		}

		@Override
		public void run() {
			
			new AlertDialog.Builder(task.activity).
			setTitle(R.string.app_name).        			    			
			setMessage("Download attempted multiple times and still fails. JalteRia will close").
			setPositiveButton("OK", new ExitClickListener(this)).
			show(); 
			
		}
		
	}
