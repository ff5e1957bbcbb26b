package com.jalteria.imagingeffects;

import android.view.View;

class SelectAllListener implements View.OnClickListener {
	final FirstScreen screen;

	SelectAllListener(FirstScreen firstScreen) {
		this.screen=firstScreen;
	}

	public void onClick(View v) {
		// thumbnailSelected must be at least as long as fileList.
		for (int i=0;i< FirstScreen.fileList.length;i++) {
			FirstScreen.thumbnailSelected[i]=true;
		}
		screen.myImageAdapter.notifyDataSetChanged();
	}
}
