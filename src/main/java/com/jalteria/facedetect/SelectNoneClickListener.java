/*
 * Clears every image's selection flag, then notifies the adapter so each grid cell redraws dimmed
 * and without border.
 */
package com.jalteria.facedetect;

import android.view.View;

class SelectNoneClickListener implements View.OnClickListener
{
	final ImageSelectPage page;

	@Override
	public void onClick(View v) {
		for (int i = 0; i < ImageSelectPage.images.length; i++) {
			ImageSelectPage.thumbnailSelected[i] = false;
		}
		page.myImageAdapter.notifyDataSetChanged();
	}
	
	SelectNoneClickListener(ImageSelectPage page){
		this.page = page;
	}
}
