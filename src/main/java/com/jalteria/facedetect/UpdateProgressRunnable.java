/*
 * Runs on the UI thread to show the bitmap just decoded and a counter starting at 1, taken from
 * ImageDisplay.curImage, before detection runs on that image.
 */
package com.jalteria.facedetect;

class UpdateProgressRunnable implements Runnable {
			final FaceDetectTask task;
			
			UpdateProgressRunnable(FaceDetectTask task)
			{
				this.task = task;
			}
			@Override
			public void run() {
				task.display.viewImage.setImageBitmap(task.display.imageBitmap);
				task.effectText.setText ( "Face Detection in progress: " + (ImageDisplay.curImage + 1) + " of " + ImageSelectPage.images.length);
				task.display.viewImage.invalidate();
				
			}}
