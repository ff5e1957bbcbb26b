/*
 * Entry point of the automated run: when run, it posts a SequenceRunner with the same photo count,
 * start index, column count and timing one second later.
 */
package com.jalteria.imagingeffects;

import android.os.Handler;

/*
 * Starts the selection and effects sequence after a delay.
 */
class DelayedStarter implements Runnable {
	final FirstScreen screen;
	private final int photoCount;
	private final int startIndex;
	private final int columns;
	private final double timePerPhoto;
	
	DelayedStarter(FirstScreen firstScreen,int photoCount,int startIndex, int columns, double timePerPhoto) {
		this.screen = firstScreen;
		this.photoCount=photoCount;
		this.startIndex=startIndex;
		this.columns=columns;
		this.timePerPhoto=timePerPhoto;
	}

	public void run() {
		// new Handler() binds to the calling thread's Looper, so run needs a thread with a Looper,
		// and the SequenceRunner runs on that thread.
		Handler selectionlauncher = new Handler();
		selectionlauncher.postDelayed(new SequenceRunner(this,photoCount,startIndex,columns,timePerPhoto),1000);
	}
}
