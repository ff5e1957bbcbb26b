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
			FirstScreen.thumbnailSelected[i]=true;
		// after selection, adjust scrolled view so they are visible
		if (FirstScreen.rowHeight * ((startIndex/ this.columns) + 1) > sequence.starter.screen.myGridView.getHeight()) {
			int adjust=(FirstScreen.rowHeight * ((startIndex/this.columns)+1) - sequence.starter.screen.myGridView.getHeight())/FirstScreen.rowHeight;
			// rowsAlreadyScrolled counts rows already scrolled, so they are not scrolled again.
			if ((adjust+1)>=sequence.starter.screen.rowsAlreadyScrolled)
				adjust-=sequence.starter.screen.rowsAlreadyScrolled;
			if (adjust>=0) {
				System.out.println("scrolling by "+FirstScreen.rowHeight*(adjust+1));
				// Scrolls by whole rows of rowHeight pixels over 400 ms.
				sequence.starter.screen.myGridView.smoothScrollBy(FirstScreen.rowHeight*(adjust+1),400);
				sequence.starter.screen.rowsAlreadyScrolled+=(adjust+1);
			}
		}
		sequence.starter.screen.myImageAdapter.notifyDataSetChanged();
	}
}
