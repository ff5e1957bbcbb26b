/*
 * Clears every thumbnail's selection flag at once, with no button flash, then asks the adapter to
 * redraw the grid.
 */
package com.jalteria.slideshow;

import android.view.View;

class SelectNoneClickListener implements View.OnClickListener {
	final FirstScreen screen;

	@Override
	public void onClick(View v) {
		for (int i = 0; i < screen.fileList.length; i++) {
			FirstScreen.thumbnailSelected[i] = false;

		}
		screen.myImageAdapter.notifyDataSetChanged();
	}

	SelectNoneClickListener(FirstScreen firstscreen) {
		screen = firstscreen;
	}
}
