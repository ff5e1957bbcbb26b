package com.jalteria.imagingeffects;

class SelectRangeTask implements Runnable {
	final SequenceRunner sequence;
	private final int columns;
	int startIndex;
	int count;

	public SelectRangeTask(SequenceRunner sequenceRunner, int nextIndex,
                           int count, int columns) {
		this.sequence = sequenceRunner;
		this.columns=columns;
		this.startIndex=nextIndex;
		this.count=count;
	}

	@Override
	public void run() {
		// startIndex+count must not exceed selected.length.
		for (int i=startIndex;i<(startIndex+count);i++)
			FirstScreen.selected[i]=true;
		// after selection, adjust scrolled view so they are visible
		if (FirstScreen.imageIndex * ((startIndex/ this.columns) + 1) > sequence.starter.screen.imageGrid.getHeight()) {
			int adjust=(FirstScreen.imageIndex * ((startIndex/this.columns)+1) - sequence.starter.screen.imageGrid.getHeight())/FirstScreen.imageIndex;
			// effectIndex counts rows already scrolled, so they are not scrolled again.
			if ((adjust+1)>=sequence.starter.screen.effectIndex)
				adjust-=sequence.starter.screen.effectIndex;
			if (adjust>=0) {
				System.out.println("scrolling by "+FirstScreen.imageIndex*(adjust+1));
				// Scrolls by whole rows of imageIndex pixels over 400 ms.
				sequence.starter.screen.imageGrid.smoothScrollBy(FirstScreen.imageIndex*(adjust+1),400);
				sequence.starter.screen.effectIndex+=(adjust+1);
			}
		}
		sequence.starter.screen.gridAdapter.notifyDataSetChanged();
	}
}
