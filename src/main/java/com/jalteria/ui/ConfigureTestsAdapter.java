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
 * The rows come from the "performance" engines of JalteRia.testEngines.
 */
public class ConfigureTestsAdapter extends BaseAdapter {


	  /**
	   * titles, descriptions and imageIds are parallel lists indexed by row position and must stay
	   * the same length.
	   */
	  ArrayList titles = new ArrayList();
	  ArrayList descriptions = new ArrayList();
	  List<Integer> imageIds = new ArrayList<Integer> ();

	  public ConfigureTestsAdapter (Context c){
			int i;
	    context = c;
		// Every engine starts deselected, whatever its category, so each new adapter clears
		// earlier choices.
		for (i = 0; i < JalteRia.testEngines.length; i++)
		{
			if (JalteRia.testEngines[i].category.equals("performance")){
				JalteRia.testEngines[i].selected = false;
				titles.add(JalteRia.testEngines[i].title);
				descriptions.add(JalteRia.testEngines[i].description);
				String iconName = JalteRia.testEngines[i].iconName ;

				// getIdentifier returns 0 when no drawable has that name.
				int resID = c.getResources().getIdentifier(iconName , "drawable", "com.jalteria");

				imageIds.add(resID);

			}
			else
				JalteRia.testEngines[i].selected = false;
		}

	  }
	  @Override
	  public int getCount() {
	    return titles.size();
	  }
	  @Override
	  public Object getItem(int i) {
	    // Returns the position itself, not the row's data.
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
	    // Inflates only when there is no recycled row. A reused row has all three fields
	    // overwritten below.
	    if (view==null) {
	      view = inflater.inflate(R.layout.xprt_configure_tests_row, null);
	    }
	    TextView title = (TextView) view.findViewById(R.id.title);
	    TextView description = (TextView) view.findViewById(R.id.description);
	    ImageView imgView = (ImageView) view.findViewById(R.id.list_image);

	    imgView.setImageResource(imageIds.get(position));
	    title.setText((CharSequence)titles.get(position));
	    description.setText((CharSequence)descriptions.get(position));



	    return view;
	  }
	  private Context context;
  }
