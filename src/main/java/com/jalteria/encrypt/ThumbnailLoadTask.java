/*
 * Loads a thumbnail for every media file in the background, trying a disk cache first and
 * otherwise decoding a bundled icon or the image itself, then scaling it to a fifth of the display
 * width. Each file publishes progress so the adapter redraws as thumbnails arrive. onPreExecute
 * shows the progress bar and opens the cache before any background work; onPostExecute hides the
 * bar and, in harness runs, schedules FileScanRunnable three seconds later. One lock serializes
 * every cache access.
 */
package com.jalteria.encrypt;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ProgressBar;

import com.jalteria.R;
import com.jalteria.diskcache.ImageDiskCache;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

class ThumbnailLoadTask extends AsyncTask<Void, Void, Void> {

	private ProgressBar progressBar;
	private ImageDiskCache cache;
	final EncryptMediaScreen screen;
	private final Object lock = new Object();
	View view;
	int currentIndex;

	ThumbnailLoadTask(EncryptMediaScreen screen, View view) {
		this.screen = screen;
		this.view = view;
	}

	public Bitmap getCachedBitmap(String key) {
		// Yields null on a cache miss or before onPreExecute has created the cache.
		synchronized(lock) {
			Bitmap bmp = null;
			
			if (cache != null)
				bmp = cache.getBitmap(key);
			
			return bmp;
		}
	}

	public void cacheBitmap(String key, Bitmap bmp) {
		synchronized(lock) {
			// An existing entry for the key is kept, not overwritten.
			if (cache != null && !cache.contains(key))
				cache.putBitmap(key, bmp);
		}
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		progressBar = (ProgressBar) screen.findViewById(R.id.progressBar);
		progressBar.setVisibility(View.VISIBLE);
		
		// Disk cache of up to 10 MiB holding JPEGs at quality 70.
		cache = new ImageDiskCache(screen, "EncryptMediaScreen_thumbnails", 10*1024*1024, Bitmap.CompressFormat.JPEG, 70);
	}
	
	protected void onLoadFinished(Void result) {
		super.onPostExecute(result);

		progressBar.setVisibility(View.GONE);
		
		// When driven by the harness, select files automatically after a delay
		if (screen.runByHarness) {
			new Handler().postDelayed(new FileScanRunnable(this), 3000);
		}
	}
	
	protected void onLoadProgress(Void... values) {
		super.onProgressUpdate(values);
		screen.adapter.notifyDataSetChanged();		
	}
	
	@SuppressLint("NewApi")
	protected Void loadThumbnails(Void... params) {
		int length = screen.mediaFiles.length;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPurgeable = true;
		
		for (int i=0;i<length;i++) {
			String key = "EncryptMediaScreen_" + screen.mediaFiles[i].getName();
			
			// A cache hit skips all decoding below.
			screen.thumbnails[i] = getCachedBitmap(key);
			
			if (screen.thumbnails[i] == null) {
				
				try {
					FileInputStream in = null;
					Bitmap bmp;
					
					DisplayMetrics metrics = new DisplayMetrics();
					screen.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
					
					if (screen.mediaFiles[i].toString().endsWith(".mp4")) {
						// options is shared across iterations, so every branch that decodes with
						// it sets inSampleSize first; 2 halves each icon dimension.
						options.inSampleSize = 2;
						bmp = BitmapFactory.decodeResource(screen.getResources(), R.drawable.video, options);
						
						if (screen.unusedIndex != 0) {
							bmp = Bitmap.createScaledBitmap(bmp, screen.unusedIndex, screen.unusedCount, true);
						}
					}
					else if (screen.mediaFiles[i].toString().endsWith(".mp3")) {
						options.inSampleSize = 2;
						bmp = BitmapFactory.decodeResource(screen.getResources(), R.drawable.audio, options);
						
						if (screen.unusedIndex != 0) {
							bmp = Bitmap.createScaledBitmap(bmp, screen.unusedIndex, screen.unusedCount, true);
						}
					}
					else if (screen.mediaFiles[i].toString().endsWith(".aes")) {
						// The lock icon is decoded without options, at its full resource size.
						bmp = BitmapFactory.decodeResource(screen.getResources(), R.drawable.lock);
						
						if (screen.unusedIndex != 0) {
							bmp = Bitmap.createScaledBitmap(bmp, screen.unusedIndex, screen.unusedCount, true);
						}
					}
					else {
						in = new FileInputStream(screen.mediaFiles[i]);
						// Decodes at 1/32 of each side, so a 4000x3000 photo comes out near
						// 125x94.
						options.inSampleSize = 32;
						bmp = BitmapFactory.decodeStream(in, null, options);
						if (bmp == null) { // no image: its thumbnail stays empty
							in.close();
							throw new IOException("Cannot decode " + screen.mediaFiles[i]);
						}
						
						// The first decoded image sets the size used for placeholder icons
						if (screen.unusedIndex == 0) {
							screen.unusedIndex = bmp.getWidth();
							screen.unusedCount = bmp.getHeight();
						}
					}
					
					// Example: a 1080-pixel-wide display and a 125x94 bitmap give width 216 and
					// height 94*216/125 = 162; multiplying before dividing keeps the ratio in
					// integer math.
					int width = (int) (metrics.widthPixels/5);
					int height = (int) (bmp.getHeight()*width/bmp.getWidth());
					
					screen.thumbnails[i] = Bitmap.createScaledBitmap(bmp, width, height, true);
					
					cacheBitmap(key, screen.thumbnails[i]);
					
					if (in != null)
						in.close();
				} 
				catch (FileNotFoundException e) {
					e.printStackTrace();
				}
				catch (IOException e) {
					e.printStackTrace();
				}
			}			
			
			// publishProgress leads to onLoadProgress on the UI thread, where the adapter is
			// refreshed.
			currentIndex = i;
			publishProgress();
		}

		return null;
	}

	@Override
	protected Void doInBackground(Void... params) {
		return loadThumbnails(params);
	}
	
	@Override
	protected void onPostExecute(Void result) {
		onLoadFinished(result);
	}
	
	@Override
	protected void onProgressUpdate(Void... values) {
		onLoadProgress(values);
	}
}
