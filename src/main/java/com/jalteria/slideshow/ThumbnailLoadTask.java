/*
 * Builds the thumbnail grid off the UI thread: onPreExecute shows the progress bar and creates an
 * ImageDiskCache, doInBackground fills screen.thumbnails from that cache or by decoding each file,
 * and each publishProgress makes the UI thread refresh the grid. When loading is done it hides the
 * bar and, in harness runs, schedules automatic select-all and continue steps. The cache field is
 * set before the background work starts and is guarded by cacheLock.
 */
package com.jalteria.slideshow;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

import com.jalteria.diskcache.ImageDiskCache;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

class ThumbnailLoadTask extends AsyncTask<Void, Void, Void> {
	private final Object cacheLock = new Object();
	private ImageDiskCache cache;
	final FirstScreen screen;
	View anchorView;
	int currentIndex;

	public Bitmap getCachedBitmap(String key) {
		Bitmap value = null;

		// cache stays null until onPreExecute, and with no cache every lookup misses, so each file
		// is decoded.
		synchronized (cacheLock) {
			if (cache != null) {
				value = cache.getBitmap(key);
			}
		}

		return value;
	}

	public void cacheBitmap(final String key, final Bitmap bitmap) {
		synchronized (cacheLock) {
			if (cache != null) {
				if (!cache.contains(key)) {
					cache.putBitmap(key, bitmap);
				}
			}
		}
	}

	protected void finishLoading(Void v) {
		super.onPostExecute(v);

		screen.bar.setVisibility(View.GONE);
		if (FirstScreen.runByHarness) {

			// These delays run on the UI thread: select-all fires at 2 s and continue at 4 s.
			new Handler().postDelayed(
					new SelectAllClickRunnable(this), 2000);
			new Handler().postDelayed(
					new ContinueClickRunnable(this), 4000);

		}

	}

	protected void refreshGrid(Void[] vArgs) {
		super.onProgressUpdate(vArgs);

		screen.myImageAdapter.notifyDataSetChanged();
	}

	protected Void loadThumbnails(Void[] voidArr) {

		int numFiles = screen.fileList.length;
		int index;
		BitmapFactory.Options sizeOptions = new BitmapFactory.Options();
		sizeOptions.inPurgeable = true;

		int thumbnailWidth, thumbnailHeight;
		// A sample size of 32 decodes at 1/32 of each dimension, keeping memory small before
		// scaling.
		sizeOptions.inSampleSize = 32;
		// Generate thumbnails for all image files

		Log.e(FirstScreen.TAG, "in populateThumbnails");
		for (int i = 0; i < numFiles; i++) {
			index = i;
			String cacheKey = screen.fileList[index].getName();
			screen.thumbnails[index] = getCachedBitmap(cacheKey);
			if (screen.thumbnails[index] == null) {
				try {

					FileInputStream thumbnailStream = new FileInputStream(
							screen.fileList[index]);
					Bitmap original = BitmapFactory.decodeStream(
							thumbnailStream, null, sizeOptions);
					if (original == null) { // no image: its thumbnail stays empty
						thumbnailStream.close();
						throw new IOException("Cannot decode " + screen.fileList[index]);
					}
					DisplayMetrics metrics;
					metrics = new DisplayMetrics();
					screen.getWindowManager().getDefaultDisplay()
							.getRealMetrics(metrics);
					// Width is a fifth of the screen and height keeps the decoded aspect ratio: a
					// 1080-pixel screen and a 125x93 decode give 216x160 after integer division.
					thumbnailWidth = metrics.widthPixels / 5;
					thumbnailHeight = (original.getHeight() * thumbnailWidth)
							/ original.getWidth();
					screen.thumbnails[index] = Bitmap.createScaledBitmap(
							original, thumbnailWidth, thumbnailHeight, true);

					thumbnailStream.close();
					currentIndex = index;
					// Caching happens only after a successful decode, so a failure leaves no entry
					// and publishes no progress.
					cacheBitmap(cacheKey, screen.thumbnails[index]);
					this.publishProgress();
					
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else {
				// Cache hits also publish progress, so the grid shows them as they arrive.
				this.publishProgress();
			}
		}
		return null;
	}

	@Override
	protected Void doInBackground(Void... inArgs) {

		return loadThumbnails(inArgs);

	}

	@Override
	protected void onPostExecute(Void v) {
		finishLoading(v);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		screen.bar.setVisibility(View.VISIBLE);

		cache = new ImageDiskCache(screen,
				"ImageEffects_thumbnails", 10 * 1024 * 1024,
				Bitmap.CompressFormat.JPEG, 70);

	}

	@Override
	protected void onProgressUpdate(Void... v) {
		refreshGrid(v);

	}

	ThumbnailLoadTask(FirstScreen firstscreen, View v) {
		super();
		screen = firstscreen;
		anchorView = v;
	}
}
