/*
 * Caches a grid cell's thumbnail view and position, kept as the cell's tag for reuse.
 */
package com.jalteria.facedetect;

import android.widget.ImageView;

class ViewHolder {
		ImageView thumbView;
		int position;
		final ImageSelectPage page;

		ViewHolder(ImageSelectPage page)
		{
			this.page = page;
		}
	}
