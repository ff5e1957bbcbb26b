/*
 * Run on the UI thread for each preview, it shows CollageTask's current frame and only then
 * recycles the frame shown before it.
 */
package com.jalteria.imagingeffects;

class PreviewUpdater implements Runnable {
	final CollageTask collageTask;

	PreviewUpdater(CollageTask collageTask) {
		this.collageTask = collageTask;
	}

	@Override
    public
    void run() {
        collageTask.effects.imageView.setImageBitmap(collageTask.currentFrame);
        if (collageTask.previousFrame != null)
            collageTask.previousFrame.recycle();
    }
}
