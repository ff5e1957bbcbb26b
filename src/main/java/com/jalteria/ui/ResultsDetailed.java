/*
 * Shows one saved run's results as an expandable list. onCreate resolves the results file path,
 * FetchResults parses that file into a tree of Test objects rooted at mainTest, and createView
 * turns the tree into group and child maps for a SimpleExpandableListAdapter. Only the subtests at
 * raw child positions 1 and 3 whose enabled flag is true become groups, and each group's nested
 * subtests become its children. createView must run after FetchResults, since every list it builds
 * reads mainTest. Read and parse errors are reported with toasts and leave the list partly or
 * wholly empty.
 */
package com.jalteria.ui;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.SimpleExpandableListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.jalteria.JalteRia;
import com.jalteria.R;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class ResultsDetailed extends Activity {
	private ExpandableListView elv;
	private ExpandableListAdapter mAdapter;
	/**
	 * Default absolute path of the results file; onCreate replaces it when the launching intent
	 * names a result folder.
	 */
	private String resultsXMLFile = "/JalteRia/jalteria_results.xml";
	/**
	 * Root of the parsed tree; its subTests are the list's groups, and their subTests are the
	 * children.
	 */
	private Test mainTest;
	/**
	 * Holds the enabled text read at raw index 1, while isUxTestEnabled is overwritten for every
	 * subtest element but tested only at index 3.
	 */
	private String isMediaTestEnabled;
	private String isUxTestEnabled;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
       	getActionBar().setDisplayHomeAsUpEnabled(true);

        PackageManager manager = getPackageManager();
        try {
		    // The title combines the app name, the installed version and the results tab label; if
		    // the package lookup fails, only the app name is used.
		    PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
		    setTitle(getString(R.string.app_name) + " " + info.versionName
		    			+ " | "  + getString(R.string.tab_2));
		} catch (PackageManager.NameNotFoundException e) {
			setTitle(getString(R.string.app_name));
		}
        
		String extra;
        // A folder passed in the intent overrides the default file, e.g. a folder path P yields
        // P/jalteria_results.xml.
        if (null != (extra = getIntent().getStringExtra("RESULT_FOLDER_PATH"))){
        	resultsXMLFile = extra +"/jalteria_results.xml";      	
        } 
	// Parsing must finish first because createView builds its lists and expands groups from
	// mainTest.
	FetchResults();
        createView();
    }
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The action-bar up arrow closes this screen and returns true to mark the event
            // handled.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
	void createView () {
		try {
	        setContentView(R.layout.xprt_results_layout);
	        elv = (ExpandableListView) findViewById(R.id.elv);
	        // Binds the keys grName/grScore and chName/chScore to the row views; grUnits and rgb
	        // are also in the maps but are not bound to any view.
	        mAdapter = new SimpleExpandableListAdapter(
	                this,
	                createGroupList(),              
	                R.layout.xprt_results_detailed_subgroup,
	                new String[] {"grName", "grScore" },   
	                new int[] { R.id.group_name, R.id.group_score },  
	                createChildList(),             
	                R.layout.xprt_results_detailed_subtests,
	                new String[] { "chName", "chScore" },  
	                new int[] { R.id.grp_child, R.id.grp_child_score }
	           ) {
	            @Override
	            public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
	            		View convertView, ViewGroup parent) {
	                // The base class fills in the name and score; this override only adds the
	                // icon.
	                View v = super.getChildView(groupPosition, childPosition, isLastChild, 
			                                    convertView, parent);
	                ImageView imageView = (ImageView)v.findViewById(R.id.list_image);
	                TextView subTestName = (TextView) v.findViewById(R.id.grp_child);
	            	// Compares the child's displayed name with each use case, ignoring case, and
	            	// loads the matching icon by drawable name; getIdentifier returns 0 for a name
	            	// it does not know.
	            	for (int i = 0; i < JalteRia.jalteriaUseCaseList.length; i++) {
	            		if (subTestName.getText().toString().
	            				equalsIgnoreCase(JalteRia.jalteriaUseCaseList[i].useCaseName)) {
	            			String icon = JalteRia.jalteriaUseCaseList[i].icon;
						    int resID = getResources().getIdentifier(icon, "drawable", "com.jalteria");
							imageView.setImageResource(resID);
	            		}
	            	}
	              
	                System.out.println("text view name " + subTestName.getText());
	                return v;
	            }
	        };
	        elv.setAdapter(mAdapter);
	        //expand the elements
	        for (int mainScoreNumber = 0;mainScoreNumber < mainTest.subTests.size(); 
	        							mainScoreNumber++ ) {
	        	elv.expandGroup(mainScoreNumber);
	        }
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	//parsing is done here
	private void FetchResults() {
		mainTest = new Test();
		Document doc = null;
		// doc stays null if reading fails; the second block then throws at once and shows its own
		// toast as well, leaving mainTest with no groups.
		try {
			URL url = new URL("file://" 
					+ resultsXMLFile);
			
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();
			doc = db.parse(new InputSource(url.openStream()));
			doc.getDocumentElement().normalize();
		} catch (Exception e) {
			Toast.makeText(getApplicationContext(), "Error in fetching results", Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
		
		try {
			//Iterating through the test tag        
	        Element testTags = (Element) doc.getElementsByTagName("test").item(0);
	        
	        //Fetching values of different tags of a particular test
	        Node mainNameNode = testTags.getElementsByTagName("name").item(0);
	        // The top-level name, score and units are stored but not shown by the list; a missing
	        // tag throws and ends parsing.
	        String mainName = mainNameNode.getTextContent();
	        mainTest.name = mainName;
	        
	        Node mainScoreNode = testTags.getElementsByTagName("score").item(0);
	        String mainScore = mainScoreNode.getTextContent();
	        mainTest.score = mainScore;
	        
		    Node mainUnitsNode = testTags.getElementsByTagName("units").item(0);
	        String mainUnits = mainUnitsNode.getTextContent();
	        mainTest.units = mainUnits;
	        
	       
	        //Getting all the subtests of a particular test
	        Element subTestTags = (Element) (testTags
	                .getElementsByTagName("subtests")).item(0);      
	        // Raw child nodes, text nodes included; i is a position among them, so 1 and 3 are the
	        // first two subtest elements when whitespace separates them.
	        NodeList subTests = subTestTags.getChildNodes();
	        int numSubTests = subTests.getLength();
	        //Extracting Different Subtests
	        for(int i = 0; i < numSubTests; i++) {
	        	// A Test is created for every node but kept only when it passes the checks below.
	        	Test test = new Test();
	            if(subTests.item(i).getNodeType() == Node.ELEMENT_NODE) {
	                Element firstElement = (Element)subTests.item(i);
	                Node testEnabledNode = firstElement.getElementsByTagName("enabled").item(0);
                    isUxTestEnabled = testEnabledNode.getTextContent();
                    // Extract only the UX and media tests.
	                if (i == 1) {
	                		isMediaTestEnabled = testEnabledNode.getTextContent();
	                }		
                    // Keeps the subtest at index 3 if its own enabled text is true, and the one at
                    // index 1 if its enabled text is true; index 1 comes first, so the media group
                    // always precedes the UX group.
                    if ((i == 3 && isUxTestEnabled.equals("true")) ||
                    		(i == 1 &&  isMediaTestEnabled.equals("true"))) {	
		               //Fetching values of different tags of a particular subtest
		                Node testNameNode = firstElement.getElementsByTagName("name").item(0);
		                String testNameString = testNameNode.getTextContent();
		                test.name = testNameString;
		                
		                Node testScoreNode = firstElement.getElementsByTagName("score").item(0);
		                String testScoreString = testScoreNode.getTextContent();
		                // A zero group score is shown as a dash.
		                if (testScoreString.equals("0"))
		                	testScoreString = "-";
		                test.score = testScoreString;
		
		                Node testUnitsNode = firstElement.getElementsByTagName("units").item(0);
		                String testUnitsString = testUnitsNode.getTextContent();
		                test.units = testUnitsString;
		                
		                //Getting all the subtests of this test
		                Element secondSubTestTags = (Element) (firstElement
		                        .getElementsByTagName("subtests")).item(0);      
		                NodeList secondSubTests = secondSubTestTags.getChildNodes();
		                int numSecondSubTests = secondSubTests.getLength();
			            //Extracting the nested subtests
		                for(int j = 0; j < numSecondSubTests; j++) {
			                Test subTest = new Test();
		
		                    if(secondSubTests.item(j).getNodeType() == Node.ELEMENT_NODE) {
		                        Element secondElement = (Element)secondSubTests.item(j);
		            
		                        //Fetching values of different tags of a particular nested subtest
		                        Node nameNode = secondElement.getElementsByTagName("name").item(0);
		                        String nameString = nameNode.getTextContent();
		                        subTest.name = nameString;
		                        
		                        Node scoreNode = secondElement.getElementsByTagName("score").item(0);
		                        String scoreString = scoreNode.getTextContent();
		                        if (scoreString.equals("0"))
		                        	scoreString = "-";
		                        subTest.score = scoreString;
		
		                        Node timeNode = secondElement.getElementsByTagName("units").item(0);
		                        String timeString = timeNode.getTextContent();
		                        // The unit "seconds" is shortened to "s", so a child's score later
		                        // reads as, e.g., 2.5 s.
		                        if (timeString.equals("seconds"))
		                        	timeString = "s";
		                        subTest.units = timeString;
		
		                        test.subTests.add(subTest);
		                        
		                    }
		                }
		                // The group is added only after all its children are gathered, so an
		                // exception partway through drops this group and any later ones.
		                mainTest.subTests.add(test);
                    } 
	            }
	        }
		} catch (Exception e) {
			// Groups added before the failure stay in mainTest, so the list shows whatever was
			// parsed up to that point.
			Toast.makeText(getApplicationContext(), "Error in parsing results", Toast.LENGTH_SHORT).show();
		}
	}
    /**
     * Builds one map per group in mainTest order, matching the group indices that createView
     * expands.
     */
    private List<HashMap<String, String>> createGroupList() {
        ArrayList<HashMap<String, String>> result = new ArrayList<HashMap<String, String>>();
        //iterating through main test
        for( int mainTestNumber = 0; mainTestNumber < mainTest.subTests.size(); mainTestNumber++ ) {
            HashMap<String, String> map = new HashMap<String, String>();
            Test groupTest = mainTest.subTests.get(mainTestNumber);
            map.put( "grName", groupTest.name );
            map.put( "grScore", groupTest.score);
            map.put( "grUnits", groupTest.units);
            result.add( map );
      }
      return result;
   }

   /**
    * Builds one child list per group, in the same order as createGroupList, so group i's children
    * sit at index i.
    */
   private List<ArrayList<HashMap<String, String>>> createChildList() {	   
      ArrayList<ArrayList<HashMap<String, String>>> result = 
    		  new ArrayList<ArrayList<HashMap<String, String>>>();
      //iterating through main test
      for( int mainTestNumber = 0; mainTestNumber < mainTest.subTests.size(); 
    		  										mainTestNumber++ ) {
    	  Test currentTest = mainTest.subTests.get(mainTestNumber);
    	  ArrayList<HashMap<String, String>> secList = 
    			  new ArrayList<HashMap<String, String>>();
    	  ArrayList<Test> subTestList = 
    			  currentTest.subTests;
    	  //iterating through subtests
    	  for( int subTestNumber = 0; subTestNumber < subTestList.size(); 
				  												subTestNumber++ ) {
			  Test subTest = subTestList.get(subTestNumber);
			  HashMap<String, String> child = 
					  new HashMap<String, String>();
			  child.put( "chName", subTest.name);
			  // A dash score is shown on its own; otherwise the units are appended, e.g. score 2.5
			  // with units s shows 2.5 s.
			  if (subTest.score.equals("-"))
				  child.put("chScore", subTest.score);
			  else 
				  child.put( "chScore", subTest.score + " " + subTest.units);
			  child.put("rgb", "");
			  secList.add( child );
		  } 
		  result.add( secList );
      }
      return result;
   }
   /**
    * One node of the parsed tree: name, score and units as text, plus its nested tests; the
    * constructor makes sure subTests is never null.
    */
   private class Test {
	   public String score;
	   public String units;
	   public String name;
	   public ArrayList<Test> subTests;
	   
	   public Test() {
		   subTests = new ArrayList<Test>();
	   }
   }
}
