package com.jalteria.imagingeffects;

import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

/*
 * Controls the timing of the selection, effect, format and launch steps.
 */
class SequenceRunner implements Runnable {
	final DelayedStarter starter;
	private final int photoCount;
	private final int startIndex;
	private final int columns;
	private final double timePerPhoto;

	SequenceRunner(DelayedStarter delayedStarter, int photoCount,
                   int startIndex, int columns, double timePerPhoto) {
		this.starter=delayedStarter;
		this.photoCount=photoCount;
		this.startIndex=startIndex;
		this.columns=columns;
		this.timePerPhoto=timePerPhoto;
	}

	@Override
	public void run() {
		// Clearing runs at 1000 ms and photo k is selected at 1000 + 400*(k+1) ms. With 4 photos
		// the last is selected at 3000 ms, before the effect step at 4000. From 8 photos on (4200
		// ms) the selections run after it.
		Handler selectionlauncher = new Handler();
		List<Runnable> runnables = new ArrayList<Runnable>();
		runnables.add(new ClearSelectionTask(this));
		
		/*
		 * One after the other, select the files for the next batch of images for processing.
		 */
		for (int i=0;i<photoCount;i++)
			runnables.add(new SelectRangeTask(this, startIndex+i,1, columns));
		
		EffectClicker effectClicker = new EffectClicker(this);
		// The format popup at 6000 ms relabels the buttons before the select step at 7000 ms
		// clicks one of them.
		FormatPopupTask formatPopupTask = new FormatPopupTask(this);
		PopupSelectTask selectPopupTask = new PopupSelectTask(this);
		CollageStarter collageStarter=new CollageStarter(this,startIndex,timePerPhoto);
		for (int i=0;i<runnables.size();i++) {
			selectionlauncher.postDelayed(runnables.get(i), 1000 + (i*400));
		}
		// ... after a delay, pick the effect
		selectionlauncher.postDelayed(effectClicker, 4000);
		// ... with format popup series a small delay after
		selectionlauncher.postDelayed(formatPopupTask, 6000);
		// ... another small delay later, we select one
		selectionlauncher.postDelayed(selectPopupTask, 7000);

		// short delay, then launch the effects run
		selectionlauncher.postDelayed(collageStarter, 9000);
	}
}
