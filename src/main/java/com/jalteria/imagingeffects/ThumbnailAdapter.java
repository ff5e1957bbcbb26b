/*
 * Feeds the thumbnail grid with one cell per FirstScreen.fileList entry. Each cell shows
 * screen.thumbnails at the same index, dimmed or bordered by FirstScreen.thumbnailSelected. Cells
 * are reused through ThumbHolder tags, and each bind resets id, listener, image and selection
 * look, so a reused cell keeps nothing from another position. thumbnails and thumbnailSelected
 * must be at least as long as fileList.
 */
package com.jalteria.imagingeffects;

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

	public ThumbnailAdapter(FirstScreen firstScreen) {
		screen=firstScreen;
    	inflater = (LayoutInflater) screen.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount() {
		return FirstScreen.fileList.length;
	}

	public Object getItem(int position) {
		// The item is the position itself. Selection state lives in FirstScreen.thumbnailSelected.
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	// create a new ImageView for each item referenced by the Adapter
	public View getView(int position, View convertView, ViewGroup parent) {
        ThumbHolder holder;
		// A null convertView means there is no cell to reuse: a new one is inflated and its holder
		// is stored in its tag.
		if (convertView == null) {
			holder = new ThumbHolder(screen);
			convertView = inflater.inflate(R.layout.image_effects_gridcell, null);
			holder.thumbView = (ImageView) convertView .findViewById(R.id.thumbImageView);
			convertView.setTag(holder);
		} else {
			holder = (ThumbHolder) convertView.getTag();
		}
		// ThumbClickListener reads this id back as the index into thumbnailSelected.
		holder.thumbView.setId(position);
		holder.thumbView.setOnClickListener(new ThumbClickListener(this));
		holder.thumbView.setImageBitmap(screen.thumbnails[position]);
		if (FirstScreen.thumbnailSelected[position]==false) {
			screen.setMyAlpha(holder.thumbView, screen.UNSELECTED_ALPHA);
			holder.thumbView.setBackgroundResource(0);
		} else {
			screen.setMyAlpha(holder.thumbView, screen.SELECTED_ALPHA);
			holder.thumbView.setBackgroundResource(R.drawable.border);
		}
        holder.position =position;
		holder.thumbView.invalidate();
		return convertView;
	}
}
