package com.jalteria.imagingeffects;

import android.view.View;

class SelectNoneListener implements View.OnClickListener {
	final FirstScreen screen;

	SelectNoneListener(FirstScreen firstScreen) {
		this.screen=firstScreen;
	}

	@Override
	public void onClick(View v) {
		// selected must be at least as long as imageFiles.
		for (int i=0;i< FirstScreen.imageFiles.length;i++) {
			FirstScreen.selected[i]=false;
		}
		screen.gridAdapter.notifyDataSetChanged();
	}
}
