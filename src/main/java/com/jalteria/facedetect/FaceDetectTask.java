/*
 * Background task that runs face detection over each selected image in turn, timing each pass and
 * showing progress and results on the UI thread. For each selected entry it decodes the file with
 * a downsampling factor chosen from its size and posts UpdateProgressRunnable to show the bitmap.
 * It then runs FaceDetector, posts DrawFacesRunnable to outline the faces and pauses. The
 * display's bitmap and timing fields and the shared faces array are written here and read by those
 * runnables. When done it starts WriteResultsTask, then either shows a summary dialog or, under
 * the harness, finishes after a delay.
 */
package com.jalteria.facedetect;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.media.FaceDetector;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.PowerManager;
import android.util.Log;
import android.widget.TextView;

import com.jalteria.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

class FaceDetectTask extends AsyncTask<Void, Void, Void> {

	 final ImageDisplay display;
	private FaceDetector faceDetector = null;
	FaceDetector.Face[] faces = null;
	PowerManager.WakeLock wakeLock = null;
	Activity activity;
	ProgressDialog progressDialog;
	TextView effectText;
	int faceCount;

	FaceDetectTask(ImageDisplay display, Activity activity) {
		this.display = display;
		faceDetector = null;
		// Capacity matches the maximum passed to FaceDetector, so findFaces never has more
		// results than slots.
		this.faces = new FaceDetector.Face[ImageDisplay.MAX_FACES];
		// Reset so the total summed across images in doInBackground starts from zero.
		display.detectionTimeInMs = 0;
		this.activity = activity;
		PowerManager pm = (PowerManager) display
				.getSystemService(Context.POWER_SERVICE);
		// The wake lock is taken when the task is built and released only in onPostExecute, so the
		// device stays awake through the whole run.
		wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK,
				"VideoTrim");
		wakeLock.acquire();
		progressDialog = new BackBlockingProgressDialog(display , this.activity);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setTitle("Face Detect");
		progressDialog.setMessage("Detecting faces...");
		progressDialog.setCancelable(true);
		effectText = (TextView) display.findViewById(R.id.effect);
	}

	@Override
	protected Void doInBackground(Void... params) {
		try {
			Log.e(ImageDisplay.TAG, "Num files = " + ImageSelectPage.images.length);
			for (int i = 0; i < ImageSelectPage.images.length; i++) {
				// curImage is set before the selection check, so it advances even for skipped
				// entries; UpdateProgressRunnable reads it for its counter.
				ImageDisplay.curImage = i;
				if (! ImageSelectPage.thumbnailSelected[i]) {
					continue;
				}
				File imageFile = new File(Environment.getExternalStorageDirectory() + "/Android/data/com.jalteria/" + ImageSelectPage.images[i].fileName);
 
				FileInputStream inputStream = new FileInputStream(
						imageFile);
				Log.e(ImageDisplay.TAG, "File[" + i + "]=" + ImageSelectPage.images[i].fileName);
				// Frees the previous image's pixel memory before the next decode replaces it.
				if (display.imageBitmap != null) {
					display.imageBitmap.recycle();
					display.imageBitmap = null;

				}
				long fileSize = imageFile.length();
				// Bigger files decode at a smaller scale: above 8 MiB uses 1/8 of each dimension,
				// above 2 MiB and below 8 MiB uses 1/4, anything else full size; a 5 MiB 4000x3000
				// photo decodes to 1000x750.
				if (fileSize > 8 * 1024 * 1024) {
					display.opt.inSampleSize = 8;
					display.opt.inScaled = true;

				} else if (fileSize > 2 * 1024 * 1024
						&& fileSize < 8 * 1024 * 1024) {
					display.opt.inSampleSize = 4;
					display.opt.inScaled = true;

				} else if (fileSize >= (1 * 1024 * 1024) && fileSize <= (2 * 1024 * 1024)) {
					display.opt.inSampleSize = 1;
					display.opt.inScaled = false;

				} else {
					display.opt.inSampleSize = 1;
					display.opt.inScaled = false;
				}

				Log.e(ImageDisplay.TAG, "File Length = " + fileSize
						+ " bytes.InSampleSize = "
						+ display.opt.inSampleSize);
				display.imageBitmap = BitmapFactory.decodeStream(inputStream, null,
						display.opt);
				display.runOnUiThread(new UpdateProgressRunnable(this));
				// A new detector is built per image because FaceDetector is sized to one bitmap's
				// width and height.
				faceDetector = new FaceDetector(display.imageBitmap.getWidth(),
						display.imageBitmap.getHeight(), ImageDisplay.MAX_FACES);

				long startTime = System.currentTimeMillis();
				// findFaces fills faces from index 0 and returns how many it found, at most
				// MAX_FACES; slots past faceCount may still hold an earlier image's faces, so
				// readers stop at faceCount.
				faceCount = faceDetector.findFaces(display.imageBitmap, faces);
				long endTime = System.currentTimeMillis();
				// The total covers only findFaces calls, not decoding or pauses; pps is images per
				// second for this one image, so a 250 ms pass gives 1000/250 = 4.0.
				display.detectionTimeInMs += (endTime - startTime);
				display.prevPps = display.pps;
				display.pps = (double) 1000/(double) (endTime - startTime);
				display.numImages = i;
				Log.e(ImageDisplay.TAG, "Expected " + ImageSelectPage.images[i].numFaces + " faces. Got " + faceCount + " faces. pps = "
						+ display.pps);
				for (int j = 0; j < faceCount; j++) {
					PointF point = new PointF();
					faces[j].getMidPoint(point);
					Log.e(ImageDisplay.TAG, "Face[" + j + "] can be found at " + point.x + ", " + point.y);
				}
				display.runOnUiThread(new DrawFacesRunnable(this));
				this.faceDetector = null;
				System.gc();
				try {
					// Pauses two seconds per image, so each outlined result stays visible before
					// the next image's progress update replaces it.
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			return null;

		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		// The count covers every entry in images, selected or not, while the time covers only
		// processed ones; 2500 ms shows as 2.5 seconds.
		String message = "Time for detecting images in "
				+ ImageSelectPage.images.length + " files = "
				+ Double.toString((double) display.detectionTimeInMs / 1000)
				+ " seconds";
		WriteResultsTask task = new WriteResultsTask(display);
		task.execute();
		// Under the harness no dialog is shown; the activity finishes itself two seconds later
		// with result code 222.
		if (! display.runByHarness) {
			new AlertDialog.Builder(activity).setTitle("FaceDetect")
					.setMessage(message).setPositiveButton("OK", new FinishOnClickListener(this))
					.show();
		}
		else
		{
				Handler exitHandler = new Handler();
				Runnable runnable = new SetResultAndFinishRunnable(this);
				exitHandler.postDelayed (runnable,2000);
		}
			wakeLock.release();
	}
}
