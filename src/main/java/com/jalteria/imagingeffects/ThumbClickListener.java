package com.jalteria.imagingeffects;

import android.view.View;
import android.widget.ImageView;

import com.jalteria.R;

/**
 * Toggles one grid thumbnail. The view's id is its grid position, set by ThumbnailAdapter, and
 * indexes the shared FirstScreen.thumbnailSelected array.
 */
class ThumbClickListener implements View.OnClickListener {
	final ThumbnailAdapter adapter;

	ThumbClickListener(ThumbnailAdapter thumbnailAdapter) {
		this.adapter=thumbnailAdapter;
	}

	@Override
	public void onClick(View v) {
		ImageView view = (ImageView) v; // get image cell
		int position = view.getId();
		// Selected cells get SELECTED_ALPHA and the border, unselected ones UNSELECTED_ALPHA and
		// no background, the same look ThumbnailAdapter gives them on rebind.
		if (FirstScreen.thumbnailSelected[position]==true) {
			adapter.screen.setMyAlpha(view, adapter.screen.UNSELECTED_ALPHA);
			FirstScreen.thumbnailSelected[position]=false;
			view.setBackgroundResource(0);
		} else {
			adapter.screen.setMyAlpha(view, adapter.screen.SELECTED_ALPHA);
			FirstScreen.thumbnailSelected[position]=true;
			view.setBackgroundResource(R.drawable.border);
		}
	}
}
