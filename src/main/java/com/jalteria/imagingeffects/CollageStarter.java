/*
 * SequenceRunner posts this step last. It asks the FirstScreen reached through sequence.starter to
 * start processing from startIndex with timePerPhoto.
 */
package com.jalteria.imagingeffects;

/*
 * Launches the effects run for the files selected in the sequence.
 */
class CollageStarter implements Runnable {
	final SequenceRunner sequence;
	private final int startIndex;
	private final double timePerPhoto;

	CollageStarter(SequenceRunner sequenceRunner, int startIndex,
                   double timePerPhoto) {
		this.sequence=sequenceRunner;
		this.startIndex=startIndex;
        this.timePerPhoto=timePerPhoto;
	}

	@Override
	public void run() {
        sequence.starter.screen.startImageProcessingForResult(startIndex,timePerPhoto);

        // notify() must be called while holding this object's monitor, or it throws
        // IllegalMonitorStateException.
        synchronized(this) {
            notify();
        }
	}
}
