/*
 * Supplies one grid cell per file in the screen's list, showing its thumbnail dimmed and
 * borderless when unselected, or at full alpha with a border when selected. Cells are recycled
 * through a ThumbnailHolder kept as the view tag.
 */
package com.jalteria.slideshow;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.jalteria.R;

public class ThumbnailAdapter extends BaseAdapter {
	final FirstScreen screen;

	private LayoutInflater inflater;

	public ThumbnailAdapter(FirstScreen firstscreen) {
		super();
		screen = firstscreen;
		inflater = (LayoutInflater) firstscreen
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return screen.fileList.length;
	}

	@Override
	public Object getItem(int i) {
		// Items are just their positions, because the data lives in the screen's arrays.
		return Integer.valueOf(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(final int position, View v, ViewGroup parent) {
		ThumbnailHolder holder;

		if (v == null) {
			holder = new ThumbnailHolder(screen);

			v = inflater.inflate(R.layout.slideshow_gridcell, null);

			holder.thumb = (ImageView) v.findViewById(R.id.thumbImageView);
			v.setTag(holder);
		} else {
			holder = (ThumbnailHolder) v.getTag();
		}

		// Set the click handler and selection behavior on the thumbnail
		holder.thumb.setId(position);
		// Each bind attaches a fresh listener, which recovers the position from the view id rather
		// than storing it.
		holder.thumb.setOnClickListener(new ThumbnailClickListener(this));

		// The bitmap may still be null while ThumbnailLoadTask is running, which leaves the cell
		// blank until a later refresh.
		holder.thumb.setImageBitmap(screen.thumbnails[position]);

		if (!FirstScreen.thumbnailSelected[position]) {
			screen.setMyAlpha(holder.thumb, screen.UNSELECTED_ALPHA);
			holder.thumb.setBackgroundResource(0);
		} else {
			screen.setMyAlpha(holder.thumb, screen.SELECTED_ALPHA);
			holder.thumb.setBackgroundResource(R.drawable.border);
		}
		holder.position = position;
		holder.thumb.invalidate();

		return v;
	}

}
