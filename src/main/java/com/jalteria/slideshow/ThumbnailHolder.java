/*
 * Per-cell record kept as a recycled view's tag, holding its ImageView.
 */
package com.jalteria.slideshow;

import android.widget.ImageView;

class ThumbnailHolder {
	final FirstScreen screen;

	ImageView thumb;
	int position;

	ThumbnailHolder(FirstScreen firstscreen) {
		screen = firstscreen;
	}
}
