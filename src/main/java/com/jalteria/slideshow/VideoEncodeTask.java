/*
 * Runs the external command it is given on a background thread, then checks and scores the result.
 * onPreExecute takes a dim-screen wake lock and switches the screen to an encoding display.
 * runCommand times the process into ImageEffects.endTime, accepts the output only if it is
 * 1280x720, and clears workDir. finishEncoding, on the UI thread, writes a score XML to basePath,
 * releases the wake lock, and then either shows a dialog or finishes with result 222.
 */
package com.jalteria.slideshow;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.os.PowerManager;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalteria.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.DecimalFormat;

class VideoEncodeTask extends AsyncTask<Void, Void, Void> {

	final ImageEffects effects;

	PowerManager.WakeLock wakeLock;
	long startTime = 0;
	TextView statusText;
	ProgressBar progressBar;
	DecimalFormat timeFormat;

	/**
	 * volatile, so a thread other than the worker sees it become true once the process has exited.
	 */
	volatile boolean finished = false;

	String[] command;
	/**
	 * Holds the process exit code when that code is non-zero; otherwise verifyVideo sets it to 0
	 * or 1.
	 */
	int exitCode = 0;

	View parentView;
	public VideoEncodeTask(ImageEffects im, String[] cmd, View v) {
		effects = im;
		command = cmd;
		parentView = v;
	}

	/* Delete all the image files  */
	private void deleteOutputFiles() {
		// workDir must be an existing directory, since list() returns null otherwise; only its
		// direct entries are deleted, and the delete results are ignored.
		String [] outFiles = effects.workDir.list();
		for (int i=0; i<outFiles.length; i++) {
			Log.e(ImageEffects.logTag, "Deleting "+ outFiles[i]);
			File f = new File(effects.workDir, outFiles[i]);
			f.delete();
		}
	}

	/* Check the video output to see if it matches the expected size */
	private boolean verifyVideo () {
		boolean retBool;

		retBool = false;

		MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
		try {
			metaRetriever.setDataSource(ImageEffects.outputPath);

			String height = metaRetriever.
					extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
			String width = metaRetriever.
					extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
			String hasAudio = metaRetriever.
					extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO);

			Log.e(ImageEffects.logTag, "retBool, width, height = "+hasAudio+","+ width+ ","+height);
			// Missing metadata makes Integer.valueOf throw NumberFormatException, and an
			// unreadable path makes setDataSource throw IllegalArgumentException; both leave the
			// result false. Whether the video has audio is only logged.
			if (Integer.valueOf(height) != 720) {
				Log.e(ImageEffects.logTag, "Height didn't match");
			} else {
				Log.e(ImageEffects.logTag, "Height matched");
				if (Integer.valueOf(width) != 1280) {
					Log.e(ImageEffects.logTag, "Width didn't match");
				} else {
					Log.e(ImageEffects.logTag, "Width matched");
					retBool = true;
				}
			}
		} catch (NumberFormatException e1) {
			e1.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			Log.e(ImageEffects.logTag, ImageEffects.outputPath +" was not generated?");
		}

		return retBool;
	}

	protected void finishEncoding (Void video) {
		super.onPostExecute(video);
		progressBar.setVisibility(View.INVISIBLE);
		String resultsFile = null;

		Log.d("Slideshow_log", "image, video = " +  ImageEffects.startTime + " , " + ImageEffects.endTime);

		if (exitCode == 0) {
			// The score is image-processing time plus encode time, in milliseconds, divided by
			// 1000; a failed run scores 0.
			resultsFile = "<test>\n\t<name>Create Slideshow</name>\n\t<score>" + 
			((ImageEffects.startTime + ImageEffects.endTime)/1000)+ "</score>\n\t<units>seconds</units>\n</test>\n";
		} else {
			resultsFile = "<test>\n\t<name>Create Slideshow</name>\n\t<score>0</score>\n\t<units>seconds</units>\n</test>\n";
		}

		File resultFileHandle = new File (effects.basePath);
		if (resultFileHandle.exists()) {
			resultFileHandle.delete();
		}
		effects.writeFile(effects.basePath, resultsFile);
		// Releases the lock taken in onPreExecute; both calls run on the UI thread once per task.
		this.wakeLock.release();

		// The sum is cast to double so the message keeps fractions: 45300 + 12800 ms reads as 58.1
		// seconds.
		String message = "Generated slide show in "+ (((double)(ImageEffects.endTime + ImageEffects.startTime))/1000) + " seconds";
		/* When run by the harness, set the result and finish without showing a dialog */
		if (! effects.runByHarness) {
			DialogInterface.OnClickListener exitClickListener = new ExitDialogClickListener(this);
			AlertDialog.Builder builder = new AlertDialog.Builder(this.parentView.getContext());
			builder.setTitle("SlideShow Generator");
			builder.setMessage(message);
			builder.setPositiveButton("OK", exitClickListener);
			builder.show ();
		} else {
			effects.setResult(222);
			effects.finish();
		}
	}

	@Override
	protected void onProgressUpdate(Void... params) {
		super.onProgressUpdate(params);

		// Shows the seconds since onPreExecute with one decimal, so 12.34 s is shown as 12.3.
		double runningTime = (double)(System.currentTimeMillis()-this.startTime)/1000;
		statusText.setText("Encoding Video. Elapsed time = "+ timeFormat.format(runningTime) + " s");
	}

	protected Void runCommand (Void... params) {

		String str = "";
		try {
			// The joined string is built only for the log line.
			for (int i=0; i<command.length; i++) {
				str += command[i] + " ";
			}
			Log.i(ImageEffects.logTag, "in running command: " + str);


			long endTime1, startTime1;

			startTime1 = System.currentTimeMillis();

			ProcessBuilder builder = new ProcessBuilder(command);
			// Merging stderr into stdout lets the single reader below drain both streams.
			builder.redirectErrorStream(true);
			Process p = builder.start();
			BufferedReader br = new BufferedReader(new InputStreamReader(p.getInputStream()));

			File opfile = new File ("/sdcard/opfile");
			if (!opfile.exists()) {
				opfile.createNewFile();
			}

			// The encoder's output is read as it comes, or a full pipe would stall it.
			while (br.readLine() != null) {
			}

			exitCode = p.waitFor();
			endTime1 = System.currentTimeMillis();
			finished = true;
			Log.e(ImageEffects.logTag, "exitCode = " + exitCode);

			// A non-zero exit stores -1 as the encode time and returns before verification and
			// cleanup, so the frames stay in workDir.
			if (exitCode != 0) {
				ImageEffects.endTime = -1;
				return null;
			}

			ImageEffects.endTime = endTime1 - startTime1;
			Log.e(ImageEffects.logTag, "VideoEncode time = "+ImageEffects.endTime);

		} catch (IOException ex) {
			Log.e(ImageEffects.logTag, "RunVideoTrimCommand failed", ex);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		/* Check if the output video matches the expected specification */

		if (verifyVideo() == true) {
			// Verification decides exitCode here, so a clean exit with a wrongly sized or
			// unreadable video still reports failure; this also runs after an IOException or an
			// interruption.
			exitCode = 0;
		} else {
			exitCode = 1;
		}

		deleteOutputFiles();

		return null;
	}

	@Override
	protected Void doInBackground(Void... params) {
		return runCommand(params);
	}

	@Override
	protected void onPostExecute(Void video) {
		finishEncoding(video);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		PowerManager pm = (PowerManager)(effects.getSystemService(Context.POWER_SERVICE));
		// The dim-screen wake lock keeps the device awake during encoding until finishEncoding
		// releases it.
		this.wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "VideoTrim");
		this.wakeLock.acquire();
		startTime = System.currentTimeMillis();

		/* change the View and its picture */

		statusText = (TextView)effects.findViewById(R.id.effect);
		statusText.setText("Generating Video...");

		effects.imageView.setImageResource(R.drawable.video_reel);

		progressBar = (ProgressBar)effects.findViewById(R.id.progressBar);
		progressBar.setVisibility(View.VISIBLE);
		timeFormat = new DecimalFormat("0.0");
	}
}
