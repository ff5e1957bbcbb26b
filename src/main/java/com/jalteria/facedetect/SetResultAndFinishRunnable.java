/*
 * Sets result code 222 on the display activity and closes it; used when the run is started by the
 * harness.
 */
package com.jalteria.facedetect;

class SetResultAndFinishRunnable implements Runnable
{
	final FaceDetectTask task;
	SetResultAndFinishRunnable(FaceDetectTask task)
	{
		this.task = task;
	}
	@Override
	public void run() {
		task.display.setResult(222);
		task.display.finish();				
	}

}
