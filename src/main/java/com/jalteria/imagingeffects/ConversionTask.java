/*
 * Applies the chosen effect to the current bitmap on a background thread. Then, on the UI thread,
 * it shows and saves the result, plots the photo rate on the shared chart, and either schedules
 * the next photo or ends the batch. For each photo this task hands off to DelayedPreload, which
 * hands off to DelayedConversionStart, which starts a new task. elapsedTotal gathers one photo's
 * decode, effect and save times, and the one-second pauses between steps are never timed.
 */
package com.jalteria.imagingeffects;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;


import com.jalteria.R;
import com.jalteria.effects.Effector;

import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYSeriesRenderer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.DecimalFormat;

class ConversionTask extends AsyncTask<String, Integer, String> {

	final ImageEffects activity;

	ConversionTask(ImageEffects activity) {
		this.activity = activity;

	}

	@Override
	protected String doInBackground(String... params) {
		return runConversion(params);
	}

	@Override
	protected void onPostExecute(String result) {
		finishConversion(result);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		TextView et = (TextView) activity.findViewById(R.id.effect);
		et.setText("Applying " + activity.shortEffectName(activity.currentEffect()));
		activity.progressBar.setVisibility(View.VISIBLE);
	}

	/**
	 * Runs on the UI thread after runConversion, so currentBitmap already holds the effected
	 * image.
	 */
	protected void finishConversion(String result) {
		super.onPostExecute(result);
		publishProgress(activity.currentIndex);
		Bitmap newBitmap = Bitmap.createScaledBitmap(activity.currentBitmap,
				activity.currentBitmap.getWidth() / 2,
				activity.currentBitmap.getHeight() / 2, true);

		activity.imageView.setImageBitmap(newBitmap);
		int mQuality = 75;

		long now = System.currentTimeMillis();
		String outputFileName = activity.imageFiles[activity.currentIndex]
				.getName();
		// For WEBP output a name such as a.jpg becomes a.webp; other formats keep the source name,
		// including its .jpg ending.
		if (activity.saveFormat.equalsIgnoreCase("WEBP")) {
			outputFileName = outputFileName.replace(".jpg", ".webp");
		}
		System.out.println("formatSelected " + activity.saveFormat + " output "
				+ outputFileName);
		// Output replaces any earlier file of the same name in outputDir; saveFormat must spell a
		// Bitmap.CompressFormat constant exactly, because valueOf is case-sensitive, unlike the
		// WEBP check above.
		File image = new File(activity.outputDir, outputFileName);
		OutputStream foutput = null;

		try {
			foutput = new FileOutputStream(image);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

		if (foutput != null) // the output could not be opened: nothing is written
			activity.currentBitmap.compress(
					Bitmap.CompressFormat.valueOf(activity.saveFormat), mQuality, foutput);
		FirstScreen.selectedNames
				.add(activity.imageFiles[activity.currentIndex]);
		try {
			if (foutput != null) {
				foutput.flush();
				foutput.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Save time counts toward the photo, the batch and maxFrameTime, so maxFrameTime sums save
		// times rather than holding a maximum.
		long frameEndTime = System.currentTimeMillis();
		activity.batchTime += (frameEndTime - now);
		activity.elapsedTotal += (frameEndTime - now);
		activity.maxFrameTime += (frameEndTime - now);

		int color = activity.colorForTime(activity.elapsedTotal);

		XYSeries timeSeries = new XYSeries("Time taken");

		Log.e(activity.logTag,
				"start index, photocount = " + activity.startIndex + " "
						+ activity.frameCount);

		// Add this photo's rate to the live graph

		if (FirstScreen.chartModel.getSeries().length == 0) {

			// With no series charted yet there is no previous photo, so the first segment starts
			// at this photo's own rate.
			activity.timePerPhoto = activity.elapsedTotal;
		}

		// Each photo adds a step in photos per second: the previous photo's rate at x = startIndex
		// + frameCount, then this photo's rate half a unit and one unit further on; for example,
		// 2000 ms gives 1 / (2000 / 1000) = 0.5.
		timeSeries.add(activity.startIndex
				+ (activity.frameCount), (double) 1
				/ (activity.timePerPhoto / 1000));

		timeSeries.add(activity.startIndex
				+ (activity.frameCount) + 0.5, (double) 1
				/ (activity.elapsedTotal / 1000));

		timeSeries.add(activity.startIndex
				+ (activity.frameCount) + 1, (double) 1
				/ (activity.elapsedTotal / 1000));

		FirstScreen.chartModel.addSeries(timeSeries);

		XYSeriesRenderer style = new XYSeriesRenderer();
		style.setColor(color);
		style.setLineWidth((float) (8));
		style.setFillPoints(true);

		FirstScreen.chartRenderer.addSeriesRenderer(style);
		activity.chartView.repaint();

		// This photo's time becomes the previous rate for the next step, and elapsedTotal restarts
		// at zero for the next photo.
		activity.timePerPhoto = activity.elapsedTotal;

		activity.frameCount += 1;
		activity.elapsedTotal = 0;

		// The zero check keeps the division finite; 2500 ms gives 1000 / 2500 = 0.4, shown as 0.4
		// under the #.## pattern.
		if (activity.timePerPhoto != 0) {

			double frameRate = 1000 / (double) activity.timePerPhoto;

			DecimalFormat dfrm;
			dfrm = new DecimalFormat("#.##");
			TextView osOut = (TextView) activity
					.findViewById(R.id.photosPerSec);
			osOut.setText(dfrm.format(frameRate));
			osOut = (TextView) activity.findViewById(R.id.staticPhotosPerSec);
			osOut.setText(activity.getString(R.string.photos_persec));
			osOut.setVisibility(View.VISIBLE);
		}

		Log.i(activity.logTag, "Photo time = " + activity.timePerPhoto);
		// Another photo follows only when one remains, back was not pressed and the effect is not
		// collage, so a collage ends after a single pass.
		if (activity.currentIndex < (activity.imageCount - 1)
				&& activity.backPressed == false
				&& activity.effectName.equals("collage") == false) {
			Runnable r = new DelayedPreload(this);
			activity.handler.postDelayed(r, 1000);
		} else {
			try {
				if (activity.progressDialog != null) {
					activity.progressDialog.dismiss();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Ending the batch hands the totals to FirstScreen as extras, with RESULTS_EXTRA
			// holding three colon-separated numbers such as 1.2:3.4:0.8.
			Intent myIntent = new Intent();
			myIntent.setClass(activity, FirstScreen.class);
			myIntent.putExtra("totalTime", activity.batchTime);
			myIntent.putExtra("timePerPhoto", activity.timePerPhoto);
			// decode, effect and save times in seconds
			String str = Double.toString(activity.sumFrameTime / 1000.0);
			str += ":";
			str    += Double.toString(activity.lastFrameTime / 1000.0);
			str += ":";
			str += Double.toString(activity.maxFrameTime / 1000.0);
			myIntent.putExtra("RESULTS_EXTRA",str);

			activity.startActivity(myIntent);

			Log.d("RESULTS_EXTRA",str);
			System.out.println("Setting result: timePerPhoto "
					+ activity.timePerPhoto + ", totalTime = "
					+ activity.batchTime);
			activity.currentBitmap = null;
			activity.imageView = null;
			activity.getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			System.gc();

			activity.finish();
		}
	}

	/**
	 * Runs on the background thread and times only the effect step, adding it to lastFrameTime,
	 * batchTime and elapsedTotal; the returned null is what onPostExecute receives.
	 */
	protected String runConversion(String... params) {
		long frameStartTime = System.currentTimeMillis();

		Effector effector = new Effector();
		activity.currentBitmap = effector.applyEffectByName(
				activity.currentBitmap, activity.effectName);

		long frameEndTime = System.currentTimeMillis();

		activity.lastFrameTime += (frameEndTime - frameStartTime);
		activity.batchTime += (frameEndTime - frameStartTime);
		activity.elapsedTotal += (frameEndTime - frameStartTime);

		System.out.println("calculated : timePerPhoto "
				+ activity.elapsedTotal + ", totalTime = "
				+ activity.batchTime);
		return null;
	}
}
