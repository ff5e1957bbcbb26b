/*
 * Lists saved test runs, one row per subdirectory of the results folder on external storage.
 * getCount rescans that folder into resultFolders on every call, and getView reads the list by
 * position. For each row, getView parses the run's results XML to pull two subtest scores. It then
 * derives the row's label from the folder name's three-letter prefix and the date text from the
 * rest of the name.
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
import java.io.FileFilter;
import java.net.URL;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/*
 * Populate the information for saved results.
 */
public class ResultsAdapter extends BaseAdapter {

    /**
     * Names of the subdirectories found under the results folder; cleared and refilled on every
     * getCount call and indexed by list position in getView.
     */
    private ArrayList<String> resultFolders = new ArrayList<String>();
	/**
	 * Results root; each subdirectory holds one saved run with its own jalteria_results.xml file.
	 */
	private final String XPRT_RESULT_DIR = Environment.getExternalStorageDirectory() +
			"/Android/data/com.jalteria/JalteRia/results/";
	
    private Context context;
    public ResultsAdapter(Context context) {
        this.context = context;
    }
    /**
     * Rescans the folder each time the list asks for its size, so newly saved or deleted runs
     * appear without rebuilding the adapter, and getView then indexes the freshly filled list.
     */
    public int getCount() {
    	//set file path here
    	getAvailableFolders(XPRT_RESULT_DIR);
        return resultFolders.size();
    }
    /**
     * Returns the position itself rather than the folder name; callers needing the name must read
     * it from the list.
     */
    public Object getItem(int position) {
        return position;
    }
    public long getItemId(int position) {
        return position;
    }
    public View getView(final int position, View convertView, ViewGroup parent) {
    	
        LayoutInflater inflater = (LayoutInflater)context.
        		getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View row = convertView;
        
        if(row == null) {
            // Inflates only when no recycled row is supplied; a recycled row has its texts
            // overwritten below.
            row = inflater.inflate(R.layout.xprt_results_tab_row, null);
        }

        TextView title = (TextView) row.findViewById(R.id.results_title);
        TextView description = (TextView) row.findViewById(R.id.results_date);
        TextView score = (TextView) row.findViewById(R.id.results_score);
        
        String rawTitle = resultFolders.get(position);
        // The first three characters of the folder name select the test kind (USX, MED, ALL or
        // CUS); the name must be at least three characters long for substring to succeed.
        String titleText  = rawTitle.substring(0, 3); 
        String uxScore = 	"";
        String mediaScore = "";
        try {
            URL url = new URL("file://" + XPRT_RESULT_DIR  + "/" +
            		resultFolders.get(position) +"/jalteria_results.xml");
           
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = dbf.newDocumentBuilder();
            Document doc = db.parse(new InputSource(url.openStream()));
            doc.getDocumentElement().normalize();
           
            //Iterating through the test tag        
            Element testTags = (Element) doc.getElementsByTagName("test").item(0);
           
            //Getting all the subtests of a particular test
            Element subTestTags = (Element) (testTags
                    .getElementsByTagName("subtests")).item(0);      
            // Child nodes include whitespace text nodes, so j counts raw children, not subtests;
            // when whitespace separates the subtest elements, raw index 1 is the first subtest
            // element and index 3 the second.
            NodeList subTests = subTestTags.getChildNodes();
            int numSubTests = subTests.getLength();
            //Extracting Different Subtests
            for(int j = 0; j < numSubTests; j++) {
                if(subTests.item(j).getNodeType() == Node.ELEMENT_NODE) {
                    Element firstElement = (Element)subTests.item(j);
                    
                    String testNameString = firstElement.getElementsByTagName
                    		("score").item(0).getTextContent();
                    // A zero score is shown as a dash.
                    if (testNameString.equals("0"))
                    	testNameString = "-";
                    // Extract only the UX and media scores.
                    if (j == 3) {
                    	uxScore = testNameString;
                    }
                    if (j == 1) {
                    	mediaScore = testNameString;
                    }
                }
            }   	
        	
        } catch (Exception e) {
        	// Any read or parse failure marks both scores as error so the row still renders.
        	uxScore = mediaScore = "error";
			e.printStackTrace();
			
        }
            
        // The prefix picks the label and which score the row shows; ALL shows media then UX, e.g.
        // media 1200 and UX 340 give 1200/340.
        if (titleText.equals("USX")) {
        	titleText = "UX Tests";
        	score.setText(uxScore);
        }
        if (titleText.equals("MED")) { 
        	titleText = "Performance Tests";
        	score.setText(mediaScore);
        }
        
        if (titleText.equals("ALL")) {
        	titleText = "All Tests";
        	score.setText(mediaScore + "/" + uxScore);
        }
        
        if (titleText.equals("CUS")) {
        	titleText = "Custom Tests";
        	score.setText("-");
        }  
        
        try {
            
            // 12 Nov 2014 12:41:05
            String rawDate  = rawTitle.substring(3); 
            // The remainder after the prefix is cut into pieces of 2, 3, 4, 2 and 2 characters
            // plus the rest, so ddMMMyyyyhhmmss becomes dd MMM yyyy hh:mm:ss. A shorter remainder
            // throws, and the empty catch then leaves both the title and date texts unset.
            String testDate  = rawDate.substring(0, 2) + " " + rawDate.substring(2, 5)
                    + " " + rawDate.substring(5, 9) + " " + rawDate.substring(9, 11) + 
                    ":" + rawDate.substring(11, 13)  + ":" + rawDate.substring(13);
		    
		    title.setText(titleText);
		    description.setText(testDate);
        } catch (Exception e) {
        }

        return row;
    }
    /**
     * Replaces resultFolders with the names of the directories directly under filepath; listFiles
     * returns null when the path is missing or cannot be listed, which leaves the list empty and
     * logs an error.
     */
    private void getAvailableFolders(String filepath){     
        File dir = new File(filepath);
 
        //Filtering out only folders in file listing
        FileFilter fileFilter = new FileFilter(){
            public boolean accept(File file) {
               return file.isDirectory();
            }
         };
         File[] files = dir.listFiles(fileFilter);
        
         resultFolders.clear();
         if (files == null) {
           Log.e("JalteRia", "No Files in " + filepath);
         } else {
           for (File f : files) {
            if (f.isDirectory()) {
                resultFolders.add(f.getName());
           }
          }
         }
    }
}
