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
 * Rows are the "ux" use cases in array order. The three lists are parallel and indexed by row
 * number.
 */
public class ConfigureUXTestsAdapter extends BaseAdapter {
  
  ArrayList<String> titleText = new ArrayList<String>();
  ArrayList<String> descriptionText = new ArrayList<String>();
  List<Integer> drawableList = new ArrayList<Integer>();
  List<Integer> useCaseIndex = new ArrayList<Integer>();

  private Context context;

  public ConfigureUXTestsAdapter(Context context) {
    this.context = context;
    
    // Resets useCaseEnabled on every use case, not only the "ux" ones.
    for(int i=0;i<JalteRia.jalteriaUseCaseList.length; i++) {
      if(JalteRia.jalteriaUseCaseList[i].type.equals("ux")) {
        JalteRia.jalteriaUseCaseList[i].useCaseEnabled = false;
        titleText.add(JalteRia.jalteriaUseCaseList[i].useCaseName);
        useCaseIndex.add(i);
        descriptionText.add(JalteRia.jalteriaUseCaseList[i].shortDescription);

        String icon = JalteRia.jalteriaUseCaseList[i].icon;
        System.out.println(JalteRia.jalteriaUseCaseList[i].useCaseName + " icon " + icon);
        // Looks up the icon name as a drawable in the com.jalteria package. The result is 0 when
        // no drawable has that name.
        int resID = context.getResources().getIdentifier(icon, "drawable", "com.jalteria");

        drawableList.add(resID);

      } else {
        JalteRia.jalteriaUseCaseList[i].useCaseEnabled = false;
      }
    }   
  }
  
  
  
  public int getCount() {
      return titleText.size();
  }

  public Object getItem(int position) {
    // Returns the position itself. ConfigureUXTests translates positions through its own
    // xmlPosition list.
    return position;
  }

  public long getItemId(int position) {
    return position;
  }

  public View getView(int position, View convertView, ViewGroup parent) {
    TextView title;
    TextView description;

    LayoutInflater inflater = (LayoutInflater) context
	  .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    View vi = convertView;
    
    // A recycled row is reused. Title, description, image and selection background are always
    // rebound below, so no stale content remains.
    if (convertView == null) {
      vi = inflater.inflate(R.layout.xprt_configure_tests_row, null);
    }
    
    title = (TextView) vi.findViewById(R.id.title);
    
    description = (TextView) vi.findViewById(R.id.description);

    ImageView thumb_image=(ImageView)vi.findViewById(R.id.list_image);

    thumb_image.setImageResource(drawableList.get(position));

    title.setText(titleText.get(position));
    description.setText(descriptionText.get(position));
    // A recycled row takes the selection of the use case it now shows, as onListItemClick marks it.
    vi.setBackgroundColor(context.getResources().getColor(JalteRia.jalteriaUseCaseList[useCaseIndex.get(position)].useCaseEnabled
        ? android.R.color.darker_gray : android.R.color.transparent));
    return vi;


  }
  
  
  
}
