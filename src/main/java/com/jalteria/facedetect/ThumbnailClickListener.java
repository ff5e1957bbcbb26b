/*
 * Toggles one image's selection when its thumbnail is clicked. It updates the shared flag and that
 * view's alpha and border directly, without asking the adapter to rebind.
 */
package com.jalteria.facedetect;

import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.jalteria.R;

class ThumbnailClickListener implements View.OnClickListener {
		final ImageAdapter adapter;

		ThumbnailClickListener(ImageAdapter adapter)
		{
			this.adapter = adapter;
		}
		@Override
		public void onClick(View v) {
			ImageView thumb = (ImageView) v;
			// The position comes from the view id, which ImageAdapter sets to the cell's index on
			// each bind.
			int position = v.getId();
			Log.e(ImageSelectPage.TAG, "In onClick for position = " + position
					+ "Selection = "
					+ ImageSelectPage.thumbnailSelected[position]);
			if (ImageSelectPage.thumbnailSelected[position]) {
				adapter.page.setMyAlpha(thumb, ImageSelectPage.UNSELECTED_ALPHA);
				ImageSelectPage.thumbnailSelected[position] = false;
				thumb.setBackgroundResource(0);
			} else {
				adapter.page.setMyAlpha(thumb, ImageSelectPage.SELECTED_ALPHA);
	      		ImageSelectPage.thumbnailSelected[position] = true;
				thumb.setBackgroundResource(R.drawable.border);
			}
			thumb.invalidate();
		}
	}
