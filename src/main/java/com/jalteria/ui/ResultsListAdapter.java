/*
 * Feeds the results tab list, where each row stands for one subfolder of the results directory on
 * external storage. The folder list is rebuilt from disk on every getCount call, so deletions and
 * new runs appear whenever the list view asks for its size. getView reads the folder's
 * jalteria_results.xml for scores and turns the folder name into a test type and a timestamp.
 */
package com.jalteria.ui;

import android.content.Context;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalteria.R;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class ResultsListAdapter extends BaseAdapter {

	/**
	 * Rebuilt by loadFolders; the positions handed to getView index into it.
	 */
	private ArrayList<String> folderNames = new ArrayList<String>();
	private final String resultsPath = Environment.getExternalStorageDirectory() + "/Android/data/com.jalteria/JalteRia/results/";

	private Context context;

	public ResultsListAdapter(Context context) {
		this.context = context;
	}
	
	private void loadFolders(String path) {
		
		String resultFolder;
		File resultDirs = new File(path);
		File[] resultSubs = resultDirs.listFiles(new DirectoryFilter(this));
		
		// Cleared before filling so that repeated calls don't pile up duplicates; a missing or
		// unreadable directory leaves it empty.
		folderNames.clear();
		
		if (resultSubs == null) {
			Log.e("JalteRia", "No Files in " + path );						
		}
		else {
			for(File resultFile : resultSubs)
				if (resultFile.isDirectory()) {
					resultFolder = resultFile.getName();
					folderNames.add(resultFolder);					
				}
		}			
	}

	@Override
	public int getCount() {				

		// Rescans disk on every call, which keeps the count in step after DeleteResultListener
		// removes a folder and notifies the adapter.
		loadFolders(resultsPath);
		return folderNames.size();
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
            row = inflater.inflate(R.layout.xprt_results_tab_row, null);
        }
		
        TextView title = (TextView) row.findViewById(R.id.results_title);
        TextView date = (TextView) row.findViewById(R.id.results_date);
    	TextView score = (TextView) row.findViewById(R.id.results_score);
    	
    	String resultFolder = folderNames.get(position);
    	// The first three characters of the folder name select the row type and the score shown
    	// further down.
    	String type = resultFolder.substring(0,3);
    	String resultUX = "";
    	String resultMed = "";
    	    	
    	try {    		
    		InputStream inputStream;
    		Document doc;

			URL url = new URL("file://" + resultsPath + "/" + folderNames.get(position) + "/jalteria_results.xml");
			inputStream = url.openStream();
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance(); 
			DocumentBuilder db = dbf.newDocumentBuilder();
			doc = db.parse(new InputSource(inputStream));
			inputStream.close();
			doc.getDocumentElement().normalize();

			NodeList bNode = doc.getElementsByTagName("test");
			Element bNodes = (Element) bNode.item(0);

			NodeList childNodes = bNodes.getElementsByTagName("subtests");
			Element childNode = (Element) childNodes.item(0);
			// getChildNodes includes text nodes, so whitespace between elements also takes
			// indices; the checks for 1 and 3 below count those nodes, not only elements.
			NodeList scoreNodes = childNode.getChildNodes();
			String resultString = "";

			for (int i = 0, j = scoreNodes.getLength(); i < j; i++) { 

				if(scoreNodes.item(i).getNodeType() == 1) {
					Element fstScoreElmnt = (Element) scoreNodes.item(i);
					NodeList scores = fstScoreElmnt.getElementsByTagName("score");
					resultString = scores.item(0).getTextContent();

					// A score of "0" is shown as a dash.
					if (resultString.equals("0"))
							resultString = "-";
					
					//save UX result
					if(i == 3)
						resultUX = resultString;

					//save MED result
					if(i == 1)
						resultMed = resultString;
				}
			}    		
    	}
		catch (Exception e) {
			// Any failure reading or parsing the file, or a missing test, subtests or score
			// element, shows "error" in both scores.
			resultMed = "error";
			e.printStackTrace();
			resultUX = "error";
		}
    	
    	if(type.equals("USX")) {
    		type = "UX Tests";
    		score.setText(resultUX);
    	}
    	
    	if(type.equals("MED")) {
    		type = "Performance Tests";
    		score.setText(resultMed);
    	}
    	
    	// ALL rows show both values joined, so scores 12 and 7 become "12/7".
    	if(type.equals("ALL")) {
    		type = "All Tests";
    		score.setText(resultMed + "/" + resultUX);
    	}
    	
    	if(type.equals("CUS")) {
    		type = "Custom Tests";
    		score.setText("-");
    	}
    	
    	try {
    		String dateString = resultFolder.substring(3);
    		
    		// Splits the rest of the name into pieces of 2, 3, 4, 2 and 2 characters plus the
    		// remainder, so "ALLaabbbccccddeeff" shows as "aa bbb cccc dd:ee:ff".
    		dateString = 
        			dateString.substring(0,2) + " "
        			+ dateString.substring(2,5) + " " 
        			+ dateString.substring(5,9) + " " 
        			+ dateString.substring(9,11) + ":"
        			+ dateString.substring(11,13) + ":"
        			+ dateString.substring(13);
        	
    		// A name too short for these substrings throws before either setText runs, leaving
    		// title and date as the row last had them.
    		title.setText(type);        		
    		date.setText(dateString);
    	}
    	catch (Exception e) {

    	}
	
		return row;
	}
}
