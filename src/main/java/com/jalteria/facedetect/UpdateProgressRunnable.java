package com.jalteria.facedetect;

/**
 * Runs on the UI thread; shows the new bitmap and a one-based image counter.
 */
class UpdateProgressRunnable implements Runnable {
			final FaceDetectTask task;
			
			UpdateProgressRunnable(FaceDetectTask task)
			{
				this.task = task;
			}
			@Override
			public void run() {
				task.display.imageView.setImageBitmap(task.display.bitmap);
				task.effectText.setText ( "Face Detection in progress: " + (ImageDisplay.currentIndex + 1) + " of " + ImageSelectPage.images.length);
				task.display.imageView.invalidate();
				
			}}
