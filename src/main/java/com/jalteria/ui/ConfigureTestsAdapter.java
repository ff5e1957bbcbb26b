/*
 * Supplies a list view with one row per use case whose type is performance, showing its name,
 * short description and icon. The constructor fills three parallel lists from the shared use case
 * list, so index i of each describes the same row, and getView reads them by position.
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

/**
 * The rows come from the "performance" use cases of JalteRia.jalteriaUseCaseList.
 */
public class ConfigureTestsAdapter extends BaseAdapter {


	  ArrayList<String> titles = new ArrayList<String>();
	  ArrayList<String> descriptions = new ArrayList<String>();
	  List<Integer> imageIds = new ArrayList<Integer> ();

	  public ConfigureTestsAdapter (Context c){
			int i;
	    context = c;
		// Every use case starts deselected, whatever its category, so each new adapter clears
		// earlier choices.
		for (i = 0; i < JalteRia.jalteriaUseCaseList.length; i++)
		{
			if (JalteRia.jalteriaUseCaseList[i].type.equals("performance")){
				JalteRia.jalteriaUseCaseList[i].useCaseEnabled = false;
				titles.add(JalteRia.jalteriaUseCaseList[i].useCaseName);
				descriptions.add(JalteRia.jalteriaUseCaseList[i].shortDescription);
				String iconName = JalteRia.jalteriaUseCaseList[i].icon ;

				// The icon name is looked up as a drawable in the com.jalteria package;
				// getIdentifier returns 0 when no such drawable exists.
				int resID = c.getResources().getIdentifier(iconName , "drawable", "com.jalteria");

				imageIds.add(resID);

			}
			else
				JalteRia.jalteriaUseCaseList[i].useCaseEnabled = false;
		}

	  }
	  @Override
	  public int getCount() {
	    return titles.size();
	  }
	  @Override
	  public Object getItem(int i) {
	    // The item is just its position, as is the id below.
	    return i;
	  }
	  @Override
	  public long getItemId(int i) {
	    return i;
	  }
	  @Override
	  public View getView(int position, View convertView, ViewGroup parent) {
	    View view = convertView;
	    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    // A recycled row is reused as is; only a null convertView inflates a new one, and every
	    // field in it is overwritten below.
	    if (view==null) {
	      view = inflater.inflate(R.layout.xprt_configure_tests_row, null);
	    }
	    TextView title = (TextView) view.findViewById(R.id.title);
	    TextView description = (TextView) view.findViewById(R.id.description);
	    ImageView imgView = (ImageView) view.findViewById(R.id.list_image);

	    imgView.setImageResource(imageIds.get(position));
	    title.setText(titles.get(position));
	    description.setText(descriptions.get(position));



	    return view;
	  }
	  private Context context;
  }
