/*
 * Adds an icon to each child row of a simple expandable list. The base class binds the row's text
 * first. That text is then matched against the global use-case list, and the drawable of the
 * matching entry is set on the row.
 */
package com.jalteria.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleExpandableListAdapter;
import android.widget.TextView;

import com.jalteria.JalteRia;
import com.jalteria.R;

import java.util.List;

class IconExpandableListAdapter extends SimpleExpandableListAdapter {
	
	final ResultsDetailed detailed;

	IconExpandableListAdapter(ResultsDetailed detailed, Context context,
			List groupData, int groupLayout, String[] groupFrom, int[] groupTo,
			List childData, int childLayout, String[] childFrom, int[] childTo) {
		
		super(context, groupData, groupLayout, groupFrom,
				groupTo, childData, childLayout, childFrom, childTo);
		
		this.detailed = detailed;
	}						

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		
		View iconview = super.getChildView(groupPosition, childPosition,
				isLastChild, convertView, parent);
		
		ImageView image = (ImageView) iconview.findViewById(R.id.list_image);
		TextView text = (TextView) iconview.findViewById(R.id.grp_child);
		
		// Compares case-insensitively against every use case. If several match, the last one wins;
		// with no match, the image keeps what the inflated or recycled row already had.
		for(int i = 0; i < JalteRia.jalteriaUseCaseList.length; i++) {
			
			if (text.getText().toString().equalsIgnoreCase(JalteRia.jalteriaUseCaseList[i].useCaseName)) {
				String testImage = JalteRia.jalteriaUseCaseList[i].icon;
				// Looks up the drawable by the use case's icon name within the given package.
				int imageResource = detailed.getResources().getIdentifier(testImage, "drawable",
						"com.jalteria");
				
				image.setImageResource(imageResource);
			}
		}		
		
		System.out.println("text view name " + text.getText()); 
		
		return iconview;
	}

}
