/*
 * Toggles one thumbnail's selection on click: selected shows full alpha with a border, unselected
 * dims to alpha 120 without one, and the file's path is added to or removed from the static
 * selection list.
 */
package com.jalteria.encrypt;

import android.view.View;
import android.widget.ImageView;

import com.jalteria.R;

class SelectionClickListener implements View.OnClickListener {
	
	private final int position;
	final ThumbnailAdapter parent;

	SelectionClickListener(ThumbnailAdapter parent, int sn) {
		this.parent = parent;
		this.position = sn;
	}

	public void onClick(View v) {
		ImageView iv = (ImageView) v;
		int id = v.getId();
		
		// The flag is indexed by the view's id while the file comes from position, so both must
		// refer to the same entry.
		if (parent.screen.selected[id]) {
			parent.screen.setThumbnailAlpha(iv, 120);
			parent.screen.selected[id] = false;
			iv.setBackgroundResource(0);
			EncryptMediaScreen.selectedFiles.remove(parent.screen.mediaFiles[position].toString());			
		}
		else {
			parent.screen.setThumbnailAlpha(iv, 255);
			parent.screen.selected[id] = true;
			iv.setBackgroundResource(R.drawable.border);
			EncryptMediaScreen.selectedFiles.add(parent.screen.mediaFiles[position].toString());			
		}
		iv.invalidate();
	}
}
