package com.jalteria.slideshow;

import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.jalteria.R;

class ThumbnailClickListener implements View.OnClickListener {
	final ThumbnailAdapter adapter;

	@Override
	public void onClick(View v) {

		ImageView thumb = (ImageView) v;
		// The position is the id that ThumbnailAdapter.getView gave this view.
		final int position = v.getId();

		Log.e(FirstScreen.TAG, "In onClick for position = " + position
				+ "Selection = " + FirstScreen.thumbnailSelected[position]);
		// Flips the selection and restyles only this view, so the grid is not rebound on a click.
		if (FirstScreen.thumbnailSelected[position]) {

			// Dim the image
			adapter.screen.setMyAlpha(thumb, adapter.screen.UNSELECTED_ALPHA);

			// Set selection boolean for image
			FirstScreen.thumbnailSelected[position] = false;

			thumb.setBackgroundResource(0);
		} else {

			// Show the image at full opacity
			adapter.screen.setMyAlpha(thumb, adapter.screen.SELECTED_ALPHA);

			// Set selection boolean for image
			FirstScreen.thumbnailSelected[position] = true;

			thumb.setBackgroundResource(R.drawable.border);

		}
		// Refresh the image change
		thumb.invalidate();

	}

	ThumbnailClickListener(ThumbnailAdapter thumbnailadapter) {
		adapter = thumbnailadapter;
	}
}
