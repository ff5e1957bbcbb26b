package com.jalteria.imagingeffects;

import android.view.View;

class SelectNoneListener implements View.OnClickListener {
	final FirstScreen screen;

	SelectNoneListener(FirstScreen firstScreen) {
		this.screen=firstScreen;
	}

	@Override
	public void onClick(View v) {
		// thumbnailSelected must be at least as long as fileList.
		for (int i=0;i< FirstScreen.fileList.length;i++) {
			FirstScreen.thumbnailSelected[i]=false;
		}
		screen.myImageAdapter.notifyDataSetChanged();
	}
}
