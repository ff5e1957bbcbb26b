/*
 * Supplies one grid cell per entry in ImageSelectPage.images, reusing inflated cells through a
 * ViewHolder kept as the view tag. Each bound cell shows the page's thumbnail for its position, is
 * styled from the shared selection array and routes clicks to ThumbnailClickListener.
 */
package com.jalteria.facedetect;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.jalteria.R;

/**
 * Grid of thumbnails. Selection state lives in ImageSelectPage.thumbnailSelected, not in the views.
 */
public class ImageAdapter extends BaseAdapter {

	final ImageSelectPage page;
	private LayoutInflater inflater;

	public ImageAdapter(ImageSelectPage page) {


		this.page = page;

		inflater = (LayoutInflater) page.getSystemService(
				      Context.LAYOUT_INFLATER_SERVICE);
		}

	public int getCount() {
		return ImageSelectPage.images.length;
	}

	/**
	 * Items are identified by position alone; both the item and its id are the index.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder(page);
			convertView = inflater.inflate(R.layout.facedetect_gridcell,
				      null);
			holder.thumbView = (ImageView) convertView
					.findViewById(R.id.thumbImageView);
			Log.e(ImageSelectPage.TAG, "View = " + holder.thumbView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// ThumbnailClickListener reads the view id to find its entry, so it is reset on every bind
		// as recycled cells move to new positions.
		holder.thumbView.setId(position);
		holder.thumbView.setOnClickListener(new ThumbnailClickListener(this));

		// A thumbnail not yet loaded is null, leaving the cell empty until a loader progress
		// update refreshes the grid.
		holder.thumbView.setImageBitmap(page.thumbnails[position]);
		// Dimmed without border means unselected, opaque with border selected.
		// ThumbnailClickListener applies the same pair.
		if (!ImageSelectPage.thumbnailSelected[position]) {
			page.setMyAlpha(holder.thumbView, ImageSelectPage.UNSELECTED_ALPHA);
			holder.thumbView.setBackgroundResource(0);
		} else {
			page.setMyAlpha(holder.thumbView, ImageSelectPage.SELECTED_ALPHA);
			holder.thumbView.setBackgroundResource(R.drawable.border);
		}
		holder.position = position;
		holder.thumbView.invalidate();
		return convertView;
	}


}
