package com.jalteria.slideshow;

import android.view.View;

class SelectAllRunnable implements Runnable {
	final SelectAllClickListener listener;
	private final View view;

	@Override
	public void run() {
		view.setBackgroundColor(0);
		for (int i = 0; i < listener.screen.imageFiles.length; i++) {
			FirstScreen.selected[i] = true;

		}
		// Every cell is rebound to full alpha with a border.
		listener.screen.gridAdapter.notifyDataSetChanged();

	}

	SelectAllRunnable(SelectAllClickListener selectallclicklistener, View v) {
		listener = selectallclicklistener;
		view = v;
	}
}
