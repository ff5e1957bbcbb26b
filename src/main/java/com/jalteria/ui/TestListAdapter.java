/*
 * Lists the UX use cases as rows with an icon, title and description. The constructor walks the
 * global use-case list once, marking every use case disabled as a side effect and copying the UX
 * ones into three parallel lists. getView then reads those lists by position.
 */
package com.jalteria.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalteria.JalteRia;
import com.jalteria.R;

import java.util.ArrayList;
import java.util.List;

public class TestListAdapter extends BaseAdapter {
	
	/**
	 * titles, descriptions and icons grow together, so one position indexes the same use case in
	 * each.
	 */
	ArrayList<String> titles = new ArrayList<String>();
	ArrayList<String> descriptions = new ArrayList<String>();
	List<Integer> icons = new ArrayList<Integer>();
    private Context context;
	
	public TestListAdapter (Context context)  {
		this.context = context;
		
		int testCount = JalteRia.jalteriaUseCaseList.length;
		
		for(int i = 0; i < testCount; i++) {

			if (JalteRia.jalteriaUseCaseList[i].type.equals("ux")) {

				// Every use case is disabled whatever its type, so building this adapter clears
				// any enabled flag set before.
				JalteRia.jalteriaUseCaseList[i].useCaseEnabled = false;
				titles.add(JalteRia.jalteriaUseCaseList[i].useCaseName);
				descriptions.add(JalteRia.jalteriaUseCaseList[i].shortDescription);
				String testImage = JalteRia.jalteriaUseCaseList[i].icon;
				System.out.println(JalteRia.jalteriaUseCaseList[i].useCaseName + " icon " + testImage);

				// Resolves the icon name to a drawable id in the given package; getView sets this
				// id on the row.
				int imageResource = context.getResources().getIdentifier(testImage, "drawable", "com.jalteria"); 
				icons.add(imageResource);
			}	
			else {
				JalteRia.jalteriaUseCaseList[i].useCaseEnabled = false;
			}
		}		
	}
	
	@Override
	public int getCount() {
		
		return titles.size();
	}

	@Override
	public Object getItem(int position) {

		return position;
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		View row = convertView;
		 
        if(row == null)
        {
            // Inflated without a parent; recycled rows skip inflation and are only rebound below.
            row = inflater.inflate(R.layout.xprt_configure_tests_row, null);
        }

		
        TextView title = (TextView) row.findViewById(R.id.title);
        TextView description = (TextView) row.findViewById(R.id.description);
    	ImageView image = (ImageView) row.findViewById(R.id.list_image);
    	
        image.setImageResource(icons.get(position));
        
        title.setText(titles.get(position));
		description.setText(descriptions.get(position));
		
		return row;
	}		
}
