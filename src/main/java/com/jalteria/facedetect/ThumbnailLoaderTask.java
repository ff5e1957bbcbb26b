/*
 * Loads a thumbnail for every image entry in the background, taking it from a disk cache when
 * present and otherwise decoding the file at reduced scale and caching it. onPreExecute shows a
 * spinner and opens the cache, and doInBackground fills page.thumbnails slot by slot. Each
 * progress update refreshes the message and the grid, and onPostExecute cancels the spinner. A
 * missing or undecodable file is logged and skipped, with no progress published for it.
 */
package com.jalteria.facedetect;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

import com.jalteria.diskcache.ImageDiskCache;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

class ThumbnailLoaderTask extends AsyncTask<Void, Void, Void> {

	 final ImageSelectPage page;
	 ProgressDialog progressDialog;
	View focusView;
	 int progress;
	private ImageDiskCache cache;
	/**
	 * Guards the cache, which is set on the UI thread in onPreExecute and used from the background
	 * thread.
	 */
	private final Object cacheLock = new Object();

	ThumbnailLoaderTask(ImageSelectPage gi, View v) {
		page = gi;
		focusView = v;

	}
	
	public Bitmap getCachedBitmap(String itemPath) {
		synchronized (cacheLock) {
			return (cache != null ? cache.getBitmap(itemPath) : null);
		}
	}

	public void cacheBitmap(String itemPath, Bitmap bitmap) {
		synchronized (cacheLock) {
				// Stores only paths not already cached, so an existing entry is never overwritten.
				if (cache != null && !cache.contains(itemPath)) {
					cache.putBitmap(itemPath, bitmap);
				}
		}
	}

	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		progressDialog.cancel();
	}

	protected void onProgressUpdate(Void... values) {
		super.onProgressUpdate(values);
		String message = "Reading image " + (progress + 1) + " of " + ImageSelectPage.images.length;
		progressDialog.setMessage(message);
		page.myImageAdapter.notifyDataSetChanged();
	}

	@Override
	protected Void doInBackground(Void... arg0) {
		int numFiles = ImageSelectPage.images.length;
		
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPurgeable = true;
		Log.e(ImageSelectPage.TAG, "in populateThumbnails");
		// Decoding at 1/8 of each dimension keeps memory low before scaling; a 4000x3000 photo
		// decodes to 500x375.
		options.inSampleSize = 8;
		for (int i = 0; i < numFiles; i++) {
			try {
				String imageName = Environment.getExternalStorageDirectory() + "/Android/data/com.jalteria/"
						+ ImageSelectPage.images[i].fileName;
				page.thumbnails[i] = getCachedBitmap(imageName);				
				if (page.thumbnails[i] == null) {

					System.out.println("Trying out " + imageName);
					InputStream inputStream = new FileInputStream(new File(
							imageName));
					Bitmap bitmap = BitmapFactory.decodeStream(inputStream,
							null, options);
					if (bitmap == null) { // no image: its thumbnail stays empty
						inputStream.close();
						throw new IOException("Cannot decode " + imageName);
					}
					// Calculate thumbnail size
					DisplayMetrics metrics = new DisplayMetrics();
					page.getWindowManager().getDefaultDisplay().getMetrics(metrics);
					// A thumbnail is a fifth of the screen width and keeps the image's aspect
					// ratio: on a 1080-pixel-wide screen a 500x375 decode gives thumbX 216 and
					// thumbY 216*375/500 = 162.
					int thumbX = metrics.widthPixels / 5;
					int thumbY = ((int) ((double) thumbX
							* bitmap.getHeight() / bitmap.getWidth()));

					page.thumbnails[i] = Bitmap.createScaledBitmap(bitmap, thumbX,
							thumbY, true);
					cacheBitmap(imageName, page.thumbnails[i]);
					inputStream.close();
				}
				// progress holds the index just finished; onProgressUpdate adds one to show a
				// count starting at 1.
				this.progress = i;
				publishProgress();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return null;

	}
	

	

	protected void onPreExecute() {
		super.onPreExecute();

		progressDialog = new ProgressDialog(
				 page);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setTitle("FaceDetect");
		progressDialog.setMessage("Displaying Images");
		progressDialog.setCancelable(true);
		progressDialog.show();
		cache = new ImageDiskCache(page,
				"FaceDetect_thumbnails", 10 * 1024 * 1024,
				Bitmap.CompressFormat.JPEG, 70);
		

	}
}
