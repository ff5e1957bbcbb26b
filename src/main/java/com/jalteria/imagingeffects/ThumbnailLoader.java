/*
 * Builds the grid's thumbnails on a background thread, one per file in FirstScreen.fileList,
 * taking each from a disk cache when it can and otherwise decoding, scaling and caching it. A
 * processed image is read from the output directory under a Modified_ key, so it is cached apart
 * from its source. Each finished thumbnail refreshes the grid on the UI thread, and when all are
 * done a harness run can start the batch.
 */
package com.jalteria.imagingeffects;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

import com.jalteria.R;
import com.jalteria.diskcache.ImageDiskCache;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class ThumbnailLoader extends AsyncTask<Integer, Integer, String> {
	final FirstScreen screen;
	/**
	 * Guards the cache, which is created on the UI thread in onPreExecute and then read and
	 * written by the background loop.
	 */
	private final Object lock = new Object();
	private ImageDiskCache cache; // disk Based Cache

	public ThumbnailLoader(FirstScreen FirstScreen) {
		screen = FirstScreen;
	}

	@Override
	protected String doInBackground(Integer... params) {
		return populateThumbnails(params);
	}

	@Override
	protected void onPostExecute(String result) {
		onLoadFinished(result);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		screen.bar.setVisibility(View.VISIBLE);
		// set up cache
		cache = new ImageDiskCache(screen, "ImageEffects_thumbnails",
				10 * 1024 * 1024, Bitmap.CompressFormat.JPEG, 70);
	}

	@Override
	protected void onProgressUpdate(Integer... progress) {
		updateProgress(progress);
	}

	protected String populateThumbnails(Integer... params) {
		int numberFiles = FirstScreen.fileList.length;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPurgeable = true;
		// A sample size of 8 decodes one pixel in eight along each side, so a 4000x3000 photo
		// arrives as 500x375.
		options.inSampleSize = 8;
		Log.e(screen.TAG, "in populateThumbnails, numberFiles "
				+ numberFiles);

		for (int i = 0; i < numberFiles; i++) {
			String imageName;
			String imagePath;
			// If it is not collage and image is selected for processing, need
			// to check for existence of processed file, if doesn't exists it
			// could be a webp file, so give it a try instead.
			if (!FirstScreen.isCollage && FirstScreen.filesProcessed.contains(FirstScreen.fileList[i])) {
				imageName = "Modified_"
						+ FirstScreen.fileList[i].getName();
				imagePath = Environment.getExternalStorageDirectory()
						+ "/Android/data/com.jalteria/JalteRia/output/ImageEffects/"
						+ FirstScreen.fileList[i].getName();
				// When the processed .jpg is absent, the output is taken to be WEBP, matching the
				// renaming done when saving.
				if (!new File(imagePath).exists()){
					imagePath = imagePath.replace(".jpg", ".webp");
					imageName = imageName.replace(".jpg", ".webp");
				}

			} else {
				imageName = FirstScreen.fileList[i].getName();
				imagePath = FirstScreen.fileList[i].getAbsolutePath();
			}
			Bitmap bitmap = getCachedBitmap(imageName);
			// A cached bitmap is used only once rowHeight is non-zero. Since rowHeight is set
			// from a decoded image, at least one file is decoded to fix the row height.
			if (bitmap != null && FirstScreen.rowHeight !=0) {
				screen.thumbnails[i] =   bitmap;
				publishProgress(i);
				continue;
			}

			try {
				FileInputStream fileInputStream = new FileInputStream(imagePath);
				bitmap = BitmapFactory.decodeStream(fileInputStream, null,
						options);
				if (bitmap == null) { // no image: its thumbnail stays empty
					fileInputStream.close();
					throw new IOException("Cannot decode " + imagePath);
				}

				DisplayMetrics metrics = new DisplayMetrics();
				screen.getWindowManager().getDefaultDisplay()
						.getMetrics(metrics);
				int width = metrics.widthPixels;
				int height = metrics.heightPixels;
				// Thumbnails are a fifth of the screen width and keep the source's aspect ratio,
				// using integer maths: on a 1080-pixel screen a 500x375 decode becomes 216 wide
				// and 375 * 216 / 500 = 162 high, so rowHeight becomes 202.
				int widthImage = width / 5;
				int heightImage = bitmap.getHeight() * widthImage
						/ bitmap.getWidth();

				FirstScreen.rowHeight = heightImage + 40;

				// photosPerRow only feeds the log line below.
				int photosPerRow = (int) (screen.myGridView.getWidth() / (screen
						.getResources().getDimension(R.dimen.grid_column_width) + 40));
				System.out.println("dstWidth = " + widthImage + " dstHeight = "
						+ heightImage + " width = " + width + " height = "
						+ height + " myGridView.getWidth() "
						+ screen.myGridView.getWidth() + " grid column = "
						+ screen.getResources().getDimension(R.dimen.grid_column_width)
						+ " photosPerRow = " + photosPerRow
						+ " rowHeight = " + FirstScreen.rowHeight
						+ " myGridView.getHeight() "
						+ screen.myGridView.getHeight());

				screen.thumbnails[i] = Bitmap.createScaledBitmap(bitmap,
						widthImage, heightImage, true);
				fileInputStream.close();
				publishProgress(i);
				// Caching comes after publishing, so the grid can refresh before the disk write
				// ends; an entry already stored under the same key is kept, not replaced.
				cacheBitmap(imageName, screen.thumbnails[i]);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}

		Log.e(screen.TAG, "Finished populateThumbnails");
		return null;
	}

	/**
	 * Under the harness, the batch starts from FirstScreen.startIndex only after every thumbnail
	 * has been attempted.
	 */
	protected void onLoadFinished(String result) {
		super.onPostExecute(result);
		screen.bar.setVisibility(View.GONE);
		if (screen.runByHarness) {
			screen.selectAndRun(FirstScreen.startIndex, screen.timePerPhoto);

		}
	}

	/**
	 * Stores a thumbnail only if its key is not already present, and does nothing before the cache
	 * exists.
	 */
	public void cacheBitmap(String key, Bitmap bitmap) {
		synchronized (lock) {
			if (cache != null) {
				if (!cache.contains(key)) {
					cache.putBitmap(key, bitmap);
				}
			}
		}
	}

	/**
	 * Returns null when there is no cache yet, and otherwise whatever the cache returns; a null
	 * sends the caller to decode the file.
	 */
	public Bitmap getCachedBitmap(String key) {
		Bitmap bitmap;
		synchronized (lock) {
			bitmap = null;
			if (cache != null) {
				bitmap = cache.getBitmap(key);

			}
		}
		return bitmap;
	}

	/**
	 * Runs on the UI thread for each published index and redraws the whole grid rather than a
	 * single cell.
	 */
	protected void updateProgress(Integer... progress) {
		super.onProgressUpdate(progress);
		screen.myImageAdapter.notifyDataSetChanged();
	}
}
