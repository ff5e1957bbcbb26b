/*
 * When run, sets every entry of the static FirstScreen.thumbnailSelected array to false, clearing
 * all thumbnail selections at once.
 */
package com.jalteria.imagingeffects;

class ClearSelectionTask implements Runnable {
	final SequenceRunner sequence;

	public ClearSelectionTask(SequenceRunner sequenceRunner) {
		this.sequence = sequenceRunner;
	}

	@Override
	public void run() {
		for (int i=0;i<FirstScreen.thumbnailSelected.length;i++)
			FirstScreen.thumbnailSelected[i]=false;
	}
}
