/*
 * Marks every image selected in the shared selection array, then notifies the adapter so each grid
 * cell redraws as selected.
 */
package com.jalteria.facedetect;

import android.view.View;

class SelectAllClickListener implements View.OnClickListener {
		final ImageSelectPage page;

		@Override
		public void onClick(View arg0) {
			for (int i = 0; i < ImageSelectPage.images.length; i++) {
				ImageSelectPage.thumbnailSelected[i] = true;
			}
			page.myImageAdapter.notifyDataSetChanged();
		}
		
		SelectAllClickListener(ImageSelectPage page){
			this.page = page;
		}
	}
