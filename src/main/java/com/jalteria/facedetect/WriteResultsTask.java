/*
 * Writes the total detection time, in seconds, as a small XML test record to the display's results
 * file on a background thread, replacing any earlier file.
 */
package com.jalteria.facedetect;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;

class WriteResultsTask extends AsyncTask<Void,Void,Void> {

	final ImageDisplay display;
	WriteResultsTask(ImageDisplay display)
	{
		this.display = display;
	}

	@Override
	protected Void doInBackground(Void... params) {
		File resultsFile = new File (display.resultsFile);
			try {
				// An existing file is deleted first and FileWriter then creates it afresh, so the
				// record replaces old content; a missing file is created empty before being
				// opened.
				if (! resultsFile.exists()) {
					resultsFile.createNewFile();
				}
				else {
					resultsFile.delete();
					resultsFile = new File(display.resultsFile);
				}

				FileWriter fstream = new FileWriter(display.resultsFile);

				BufferedWriter out = new BufferedWriter(fstream);
				// The score is milliseconds divided by 1000, so a total of 2500 ms is written as
				// 2.5.
				out.write("<test>\n" + 
						"\t<name>Detect Faces to Organize Photos</name>\n" +
						"\t<score>"+Double.valueOf((double) display.detectionTimeInMs/1000).toString() + "</score>\n" +
						"\t<units>seconds</units>\n" +
						"</test>");

				out.flush();
				out.close();
			} catch (Exception e) {// Catch exception if any
				
				Log.e(ImageDisplay.TAG, "Caught an exception!!");
				e.printStackTrace();
			}

		return null;
	}
	
	protected void onPostExecute(Void result ) {
		super.onPostExecute(result);
	}

}
