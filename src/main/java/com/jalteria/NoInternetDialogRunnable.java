/*
 * Posted to the UI thread when downloadAll reports no connection. It shows an alert asking the
 * user to check the network, and its OK button closes the activity.
 */
package com.jalteria;

import android.app.AlertDialog;

class NoInternetDialogRunnable implements Runnable{
		
		final ContentDownloadTask task;

		NoInternetDialogRunnable(ContentDownloadTask parent)
		{
			task = parent; 			
		}

		@Override
		public void run() {
			
			new AlertDialog.Builder(task.activity).
			setTitle(R.string.app_name).        			    			
			setMessage("Could not connect to internet. Please check your network conection and restart JalteRia.").
			setPositiveButton("OK", new NoInternetClickListener(this)).
			show(); 
			
		}
		
}
