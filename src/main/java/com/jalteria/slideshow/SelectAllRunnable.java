/*
 * Clears the button tint, sets every selection flag up to the file count, and refreshes the grid.
 */
package com.jalteria.slideshow;

import android.view.View;

class SelectAllRunnable implements Runnable {
	final SelectAllClickListener listener;
	private final View view;

	@Override
	public void run() {
		view.setBackgroundColor(0);
		for (int i = 0; i < listener.screen.fileList.length; i++) {
			FirstScreen.thumbnailSelected[i] = true;

		}
		// Rebinds the visible cells so their borders and alpha reflect the new flags.
		listener.screen.myImageAdapter.notifyDataSetChanged();

	}

	SelectAllRunnable(SelectAllClickListener selectallclicklistener, View v) {
		listener = selectallclicklistener;
		view = v;
	}
}
