package com.jalteria.imagingeffects;

import android.view.View;

class SelectAllListener implements View.OnClickListener {
	final FirstScreen screen;

	SelectAllListener(FirstScreen firstScreen) {
		this.screen=firstScreen;
	}

	public void onClick(View v) {
		// selected must be at least as long as imageFiles.
		for (int i=0;i< FirstScreen.imageFiles.length;i++) {
			FirstScreen.selected[i]=true;
		}
		screen.gridAdapter.notifyDataSetChanged();
	}
}
