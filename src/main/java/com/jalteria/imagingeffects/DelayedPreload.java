/*
 * Moves the batch to the next image file: it frees the old bitmap, decodes the next one, shows a
 * half-size copy and, one second later, starts its conversion.
 */
package com.jalteria.imagingeffects;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;

import java.io.FileInputStream;
import java.io.FileNotFoundException;

class DelayedPreload implements Runnable {
	final ConversionTask task;

	DelayedPreload(ConversionTask task) {
		this.task = task;
	}

	@Override
	public void run() {
		// The index advances first, so the file opened is the next one; ConversionTask posts this
		// only while a file remains.
		task.activity.currentIndex++;
		FileInputStream fi;
		try {
			long frameStartTime = System.currentTimeMillis();
			// If the file cannot be opened, the old bitmap is neither recycled nor replaced, so it
			// is shown and converted again.
			fi = new FileInputStream(
					task.activity.imageFiles[task.activity.currentIndex]);
			task.activity.currentBitmap.recycle();
			task.activity.currentBitmap = null;
			System.gc();
			task.activity.currentBitmap = BitmapFactory.decodeStream(fi, null,
					task.activity.decodeOptions);
			long frameEndTime = System.currentTimeMillis();
			task.activity.batchTime += (frameEndTime - frameStartTime);
			task.activity.elapsedTotal += (frameEndTime - frameStartTime);
			task.activity.sumFrameTime += (frameEndTime - frameStartTime);

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

		Bitmap newBitmap = Bitmap.createScaledBitmap(
				task.activity.currentBitmap,
				task.activity.currentBitmap.getWidth() / 2,
				task.activity.currentBitmap.getHeight() / 2, true);
		task.activity.imageView.setImageBitmap(newBitmap);

		// new Handler() binds to the looper of the thread that is running this runnable.
		Handler handler = new Handler();
		Runnable r = new DelayedConversionStart(this);
		handler.postDelayed(r, 1000);

	}

}
