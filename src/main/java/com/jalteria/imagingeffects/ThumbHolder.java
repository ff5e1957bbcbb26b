/*
 * Per-cell holder that ThumbnailAdapter keeps in a grid cell's tag.
 */
package com.jalteria.imagingeffects;

import android.widget.ImageView;

class ThumbHolder {
	ImageView thumbView;
	int position;
	final FirstScreen screen;

	ThumbHolder(FirstScreen firstScreen) {
		this.screen=firstScreen;
	}
}
