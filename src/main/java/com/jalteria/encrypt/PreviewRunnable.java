/*
 * Shows the preview bitmap in the activity's media view, scaled without filtering to half the
 * stored screen width and the full stored screen height, so its aspect ratio is not kept.
 */
package com.jalteria.encrypt;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.Display;

class PreviewRunnable implements Runnable {
	final EncryptTask task;
	
	private final Bitmap bitmap;
	
	PreviewRunnable(EncryptTask task, Bitmap bitmap) {
		this.task = task;
		this.bitmap = bitmap;
	}
	
	@Override
    public void run() {
         Display display = task.encryption.getWindowManager().getDefaultDisplay();
         Point point = new Point();
         display.getSize(point);
         
         Bitmap resized = Bitmap.createScaledBitmap(bitmap, task.encryption.screenWidth/2, task.encryption.screenHeight, false);
         task.encryption.mediaView.setImageBitmap(resized);
     } 
}
