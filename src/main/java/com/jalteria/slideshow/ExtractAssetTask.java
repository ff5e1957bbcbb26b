/*
 * Copies one named asset into the app's data directory on a background thread and makes the copy
 * executable with chmod 755. doInBackground does all the work. onPostExecute only calls the base
 * class, so nothing on screen changes afterwards and the outcome shows only in the log.
 */
package com.jalteria.slideshow;

import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

class ExtractAssetTask extends AsyncTask<Void, Void, Void> {

	final ImageEffects effects;

	String assetName;
	String outputName;

	ExtractAssetTask(ImageEffects im, String in, String out) {
		effects = im;
		assetName = in;
		outputName = out; 
	}

	/* Copy an asset to /data/data/<package>/<outputName> and make it executable */
	protected Void extractAsset (Void... dummy) {
		// The copy runs in 1 KB chunks, so a 2500-byte asset is written as 1024, 1024 and 452
		// bytes.
		byte[] buffer = new byte[1024];
		File appDirFile;

		int len = 0;
		InputStream myInput = null;
		OutputStream myOutput = null;

		appDirFile = new File("/data/data/"+ effects.getPackageName() + "/" + outputName);
		Log.e(ImageEffects.TAG, "Inside ExtractNativeAppFromAssets");
		String filePath = "/data/data/"+ effects.getPackageName() + "/" + outputName;

		/* The file is always overwritten, whether it exists or not */
		appDirFile.exists();

		/* Copy the asset to /data/data/<package>/<outputName> */
		try {

			// FileOutputStream truncates an existing file. Either this line or the asset open
			// below can raise the FileNotFoundException handled further down.
			myOutput = new FileOutputStream("/data/data/"+ effects.getPackageName() + "/"+ outputName);
			myInput = effects.getAssets().open(assetName);
			while ((len = myInput.read(buffer)) != -1) {
				myOutput.write(buffer, 0, len);
			}
			// Both streams are closed before chmod runs, so the permission change applies to the
			// complete file.
			myOutput.close();
			myInput.close();

			//Change the permissions of the file to make the file executable
			ImageEffects.runCommand(new String[] {"/system/bin/chmod","755", filePath});

		}
		catch (FileNotFoundException e) {
			// Every failure is only logged and returns null, the same as success, so a caller
			// cannot tell the outcome from the result.
			Log.e(ImageEffects.TAG, "Could not find asset ffmpeg");
			return null;
		}
		catch (IOException e) {
			Log.e(ImageEffects.TAG, "Error in writing to file");
			return null;
		}
		catch (Exception e) {
			Log.e(ImageEffects.TAG, "General exception " + e.toString());
			return null;
		}

		Log.e(ImageEffects.TAG, "No exception! Extracted file!");
		return null;
	}

	protected void finishExtract (Void dummy) {
		super.onPostExecute(dummy);
	}

	@Override
	protected Void doInBackground(Void... dummy) {
		return extractAsset(dummy);
	}

	@Override
	protected void onPostExecute(Void dummy) {
		finishExtract(dummy);
	}
}
