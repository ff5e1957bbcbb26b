/*
 * Builds a benchmark results XML file by loading a results template from the config directory on
 * external storage, copying in the name, score and units from each per-test result file, and
 * turning the raw scores into group scores against a calibration file. The steps run in a fixed
 * order from generateResults: Initialize fills the shared resultsFileDoc, AddFromFile and
 * CalculateScoresFromCalibration change it in memory, and Finalize writes it to filePath. Only
 * after that write do updateVersionName, updateTestsSelected and updateSystemInfo each read the
 * written file again, change one part and save it back. Device details such as CPU frequency, RAM
 * and storage come from sysfs, /proc and Android APIs.
 */
package com.jalteria.core;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import com.jalteria.JalteRia;
import com.jalteria.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class GenerateResultsXML {
	
	/**
	 * File URL of the config directory on external storage. The results template, the calibration
	 * file and the list of result file names are read from here, while output and per-test input
	 * files live under filePath.
	 */
	String xmlPath = "file://" + Environment.getExternalStorageDirectory() + "/Android/data/com.jalteria/JalteRia/config/";
	/**
	 * Plain directory path (no URL scheme) where per-test result files are read from and where the
	 * finished results file is written.
	 */
	String filePath = null;
	String resultsXMLFile = "jalteria_results.xml";
	String calibrationXMLFile = "calibration.xml";
	Context context = null;
	/**
	 * The display size is only used to fill the DisplayResolution entry as "width x height".
	 */
	int displayWidth=0;
	int displayHeight=0;
	/**
	 * Shared in-memory results tree: it stays null until Initialize succeeds, AddFromFile and
	 * CalculateScoresFromCalibration change it, and Finalize serialises it.
	 */
	Document resultsFileDoc = null;
	/**
	 * Both indexes count every child node of the top-level subtests element, text nodes included,
	 * so when elements are separated by whitespace text, index 1 is the first element and index 3
	 * the second.
	 */
	public static final int PERFORMANCE_TESTS_INDEX = 1;
	public static final int UX_TESTS_INDEX = 3;
	
	/**
	 * Multiplies all values and then takes the n-th root, e.g. {2, 8} gives 16^(1/2) = 4. An empty
	 * array gives 0. The full product is formed before the root, so a product beyond float range
	 * becomes infinity and the mean does too.
	 */
	public static float geometricMean(float[] data) {
        if (data.length == 0) return 0;
        float p = 1;
        for (int i = 0; i < data.length; i++) {
            p *= data[i];
        }
        p = (float)Math.pow(p, 1.0/data.length);
        return p;
    }
    
	/**
	 * Same n-th-root-of-product rule as the array version, starting from the first element instead
	 * of 1, e.g. [2.0, 0.5] gives 1^(1/2) = 1.0. An empty list gives 0, and
	 * CalculateScoresFromCalibration depends on that when every ratio of a group was dropped.
	 */
	public static float geometricMean(List<Float> data) {
        if (data.size() == 0) return 0;
        float p = data.get(0);
        for (int i = 1; i < data.size(); i++) {
            p *= data.get(i);
        }
        p = (float) Math.pow(p, 1.0/data.size());
        return p;
    }
	
	/**
	 * Only stores the arguments; nothing is read until generateResults runs.
	 */
	public GenerateResultsXML(String path, Context ctx, int displayWidth, int displayHeight) {
		filePath = path;
		context = ctx;
		this.displayHeight = displayHeight;
		this.displayWidth = displayWidth;
	}
	
	/**
	 * Parses the results template from the config directory into resultsFileDoc. Every later step
	 * of generateResults uses this tree, so a false return here ends generateResults at once. Any
	 * exception is logged and turned into false.
	 */
	private boolean Initialize() {
		try {
			URL path = new URL(xmlPath + resultsXMLFile);
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();
			
			InputStream is = path.openStream();
			resultsFileDoc = db.parse(is);
			is.close();
			
			//optional, but recommended
			resultsFileDoc.getDocumentElement().normalize();
			
			return true;
			
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("JalteRia","Failure in initializing results xml file");
			return false;
		}
	}
	
	/**
	 * Serialises the whole resultsFileDoc to filePath/jalteria_results.xml and overwrites any
	 * earlier file. The update methods that run after it read this written file, not the in-memory
	 * tree.
	 */
	private boolean Finalize() {
		try {
			
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			File outputFile = new File(filePath +"/"+ resultsXMLFile);
			StreamResult result = new StreamResult(outputFile);
			DOMSource source = new DOMSource(resultsFileDoc);
			Log.i("JalteRia",outputFile.toString());
			transformer.transform(source, result);
			return true;
		} catch(Exception e) {
			e.printStackTrace();
			Log.e("JalteRia","Writing back to Results xml file failed");
			return false;
		}
	}
	
	/**
	 * Merges one per-test result file into resultsFileDoc: it takes the first name, score and
	 * units in that file and writes the score and units into every test element whose own first
	 * name matches, ignoring case. Returns false if the file is missing. Any exception, including
	 * parse errors or absent tags, is also reported as false with a "not found" log.
	 */
	private boolean AddFromFile(String fileName) {
		try {
			
			File f = new File(filePath +"/" + fileName);
			if(!f.exists()) return false;
			
			URL path = new URL("file://"+filePath+"/" + fileName);
			
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document inputFileDoc = db.parse(new InputSource(path.openStream()));
			//optional, but recommended
			inputFileDoc.getDocumentElement().normalize();
			
			//get name
			Node inputNameNode = inputFileDoc.getElementsByTagName("name").item(0);
			String inputNameValue =  inputNameNode.getTextContent();
			
			//get score
			Node inputScoreNode = inputFileDoc.getElementsByTagName("score").item(0);
			String inputScoreValue =  inputScoreNode.getTextContent();
			
			//get units
			Node inputUnitsNode = inputFileDoc.getElementsByTagName("units").item(0);
			String inputUnitsValue = inputUnitsNode.getTextContent();
			
			//find something to add these into
			NodeList resultsFileTests = resultsFileDoc.getElementsByTagName("test");
			int resultNodeIndex =0;
			for (resultNodeIndex =0; resultNodeIndex< resultsFileTests.getLength();resultNodeIndex++) {
				Element resultElement = (Element) resultsFileTests.item(resultNodeIndex);
				Node nameNode = resultElement.getElementsByTagName("name").item(0);
				String resultNameValue = nameNode.getTextContent();
				if (resultNameValue.equalsIgnoreCase(inputNameValue)) {
					Node resultScoreNode = resultElement.getElementsByTagName("score").item(0);
					
					float scoreFloatValue = Float.parseFloat(inputScoreValue);
					
					
					// The score is written back with Locale.US and two decimals, e.g. "12.3456"
					// becomes "12.35", so the decimal separator is a dot that Float.parseFloat in
					// CalculateScoresFromCalibration can read again whatever the device locale.
					String scoreStringValue = String.format(Locale.US,"%.2f",scoreFloatValue);
					resultScoreNode.setTextContent(scoreStringValue);
										
					Node resultUnitsNode = resultElement.getElementsByTagName("units").item(0);
					resultUnitsNode.setTextContent(inputUnitsValue.toLowerCase(Locale.US));
				}
			}
			return true;
			
		} catch(Exception e) {
			Log.e("JalteRia",fileName + " not found");
			return false;
		}
	}
	
	/**
	 * Checks that the calibration file has the same layout as resultsFileDoc, then for each test
	 * group turns its subtest scores into ratios against calibration values, takes their geometric
	 * mean, and scales it by the group's calibration score. The result is written as an integer
	 * into the group's score element in resultsFileDoc. Any mismatch in counts, names or units
	 * logs an error and returns false. Groups handled before the mismatch keep their new scores.
	 */
	private boolean CalculateScoresFromCalibration() {
		try{
			URL path = new URL(xmlPath + calibrationXMLFile);
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();
			
			InputStream is = path.openStream();
			Document calibrationFileDoc = db.parse(is);
			is.close();
			
			//normalize
			calibrationFileDoc.getDocumentElement().normalize();
			
			//get reference to main test elements in both files
			Element mainCalibrationElement = (Element)
					calibrationFileDoc.getElementsByTagName("test").item(0);
			Element mainResultsElement = (Element)
					resultsFileDoc.getElementsByTagName("test").item(0);
			
			//get individual tests in each
			NodeList elementsInCalibrationTest = ((Element)
					mainCalibrationElement.getElementsByTagName("subtests").item(0))
					.getChildNodes();
			int testCalibrationCount = elementsInCalibrationTest.getLength();
			NodeList elementsInResultsTest = ((Element)
					mainResultsElement.getElementsByTagName("subtests").item(0))
					.getChildNodes();
			int testResultsCount = elementsInResultsTest.getLength();
			
			// getChildNodes counts whitespace text nodes as well as elements, so both files must
			// be formatted alike for these counts to agree.
			if(testCalibrationCount != testResultsCount) {
				Log.e("JalteRia","Calibration file and results file have " +
						"different number of tests, testCalibrationCount = " + testCalibrationCount + 
						" testResultsCount = " + testResultsCount);
				return false;
			}
			List<Float> groupTestScoreRatioList = new ArrayList<Float>();
			int numTestGroups = 0; // of elementsInCalibrationTest
			for(int testIndex = 0; testIndex < testResultsCount; testIndex++) {
				//discard the psuedo-text node which is of type 3
				if(elementsInCalibrationTest.item(testIndex).getNodeType() != 1) {
					continue;
				}
				
				Element testCalibrationElement  = (Element) elementsInCalibrationTest.item(testIndex);
				Element testResultsElement = (Element) elementsInResultsTest.item(testIndex);
				
				NodeList elementsInCalibrationSubTest = ((Element) testCalibrationElement.getElementsByTagName("subtests").item(0)).getChildNodes();
				int subTestCalibrationCount = 0;
				// Only children named test are counted, so whitespace text nodes do not affect
				// this comparison.
				for (int i =0;i<elementsInCalibrationSubTest.getLength(); i++) {
					if (elementsInCalibrationSubTest.item(i).getNodeName().equalsIgnoreCase("test")) {
						subTestCalibrationCount++;						
					}
				}
				NodeList elementsInResultsSubTest = ((Element) testResultsElement.getElementsByTagName("subtests").item(0)).getChildNodes();
				int subTestResultsCount = 0;
				for (int i =0;i<elementsInResultsSubTest.getLength(); i++) {
					if (elementsInResultsSubTest.item(i).getNodeName().equalsIgnoreCase("test")) {
						subTestResultsCount++;						
					}
				}
				
				if (subTestCalibrationCount != subTestResultsCount) {
					Log.e("JalteRia","Different number of sub tests in caliberation file and results file");
					return false;
				}
				
				numTestGroups++;
				List<Float> subTestScoreRatioList = new ArrayList<Float>();
				
				for(int subTestIndex = 0; subTestIndex < elementsInResultsSubTest.getLength(); subTestIndex++) {
					
					// Same position-by-position pairing as for groups: the calibration node
					// decides whether an index is skipped, and the results node at that index is
					// assumed to be the matching element.
					if(elementsInCalibrationSubTest.item(subTestIndex).getNodeType() != 1) {
						continue;
					}
				
					Element subTestCalibrationElement  = (Element) elementsInCalibrationSubTest.item(subTestIndex);
					Element subTestResultsElement = (Element) elementsInResultsSubTest.item(subTestIndex);
					
					//get name
					Node testCalibrationNameNode = subTestCalibrationElement.getElementsByTagName("name").item(0);
					String subTestCalibrationName = testCalibrationNameNode.getTextContent();
					Node testResultsNameNode  = subTestResultsElement.getElementsByTagName("name").item(0);
					String subTestResultsName = testResultsNameNode.getTextContent();
					
					if(!subTestCalibrationName.equalsIgnoreCase(subTestResultsName)) {
						String error = String.format("names from calibration file (%s)" +
								" did not match results file (%s)",
								subTestCalibrationName, subTestResultsName);
						Log.e("JalteRia",error);
						return false;
					}
					
					//get units
					Node testCalibrationUnitsNode = subTestCalibrationElement.getElementsByTagName("units").item(0);
					String subTestCalibrationUnits = testCalibrationUnitsNode.getTextContent();
					Node testResultsUnitsNode = subTestResultsElement.getElementsByTagName("units").item(0);
					String subTestResultsUnits = testResultsUnitsNode.getTextContent();
					
					// Units are trimmed before comparing and before choosing the ratio direction,
					// so surrounding whitespace from the XML formatting does not change the
					// outcome.
					subTestCalibrationUnits = subTestCalibrationUnits.trim();
					subTestResultsUnits = subTestResultsUnits.trim();
					
					if(!subTestCalibrationUnits.equalsIgnoreCase(subTestResultsUnits)) {
						String error = String.format("Calibration file units for this test (%s)" +
								" are different from that in the results file (%s) for test (%s)",
								subTestCalibrationUnits, subTestResultsUnits, subTestResultsName);
						Log.e("JalteRia",error);
						return false;
					}
					
					//get score
					Node testCalibrationScoreNode = subTestCalibrationElement.getElementsByTagName("score").item(0);
					String subTestCalibrationScore = testCalibrationScoreNode.getTextContent();
					float calibrationSubTestScore = Float.parseFloat(subTestCalibrationScore);
					
					Node testResultsScoreNode = subTestResultsElement.getElementsByTagName("score").item(0);
					String subTestResultsScore = testResultsScoreNode.getTextContent();
					float resultsSubTestScore = Float.parseFloat(subTestResultsScore);
					
					// higher-is-better units are divided by the calibration score, others the other way round
					if (subTestResultsUnits.equalsIgnoreCase("FPS") || subTestResultsUnits.equalsIgnoreCase("ratio"))
						subTestScoreRatioList.add(resultsSubTestScore/calibrationSubTestScore);
					else
						subTestScoreRatioList.add(calibrationSubTestScore/resultsSubTestScore);
											
				}
				//get name
				Node testCalibrationNameNode = testCalibrationElement.getElementsByTagName("name").item(0);
				String testCalibrationName = testCalibrationNameNode.getTextContent();
				
				Node testResultsNameNode  = testResultsElement.getElementsByTagName("name").item(0);
				String testResultsName = testResultsNameNode.getTextContent();
				
				if(!testCalibrationName.equalsIgnoreCase(testResultsName)) {
					String error = String.format("Test name in calibration file (%s) " +
							"does not match that in the results file (%s)",
							testCalibrationName,testResultsName);
					Log.e("JalteRia",error);
					return false;
				}
				
				//find and remove nan/inf if present
				for (Iterator<Float> iter = subTestScoreRatioList.iterator(); iter.hasNext(); ) 
				{
					// A zero ratio is dropped as well as infinity and NaN, because one zero would
					// make the whole product zero. Dividing by a zero score gives infinity, and
					// 0/0 gives NaN.
					float score = (Float)iter.next();
					if(score == 0.0 || Float.isInfinite(score) || Float.isNaN(score))
						iter.remove();
				}
				
				// For example, ratios [2.0, 0.5] give a mean of 1.0. If every ratio was dropped
				// the list is empty and the mean is 0.
				float geoMeanScore = GenerateResultsXML.geometricMean(subTestScoreRatioList);
				
				// the group score is 0 if any sub test ratio had to be dropped
				if(subTestCalibrationCount != subTestScoreRatioList.size()){
					geoMeanScore = 0;
				}
				
				//get score
				Node testCalibrationScoreNode = testCalibrationElement.getElementsByTagName("score").item(0);
				String testCalibrationScoreString = testCalibrationScoreNode.getTextContent();
				float testCalibrationScoreFloat = Float.parseFloat(testCalibrationScoreString);
															
				Node testResultsScoreNode = testResultsElement.getElementsByTagName("score").item(0);
				
				// For example, a mean ratio of 1.2 against a calibration group score of 1000 gives
				// 1200, which Math.round stores as "1200"; a mean of 1.2345 gives 1234.5, which
				// rounds up to 1235.
				float nGroupScore = geoMeanScore * testCalibrationScoreFloat;
				// Workaround for individual test score containing "nan" 
				if(geoMeanScore == Float.NaN || Float.isInfinite(geoMeanScore))
					nGroupScore = 0;

				testResultsScoreNode.setTextContent(String.format("%d", Math.round(nGroupScore)));				
				Log.i("Values of geoMeanScore, testCalibrationScoreFloat: " , geoMeanScore + ", " + testCalibrationScoreFloat);
				if(geoMeanScore != Float.NaN && !Float.isInfinite(geoMeanScore))
					groupTestScoreRatioList.add(geoMeanScore);
			}
			
			//get name
			Node calibrationNameNode = mainCalibrationElement.getElementsByTagName("name").item(0);
			String calibrationName =	calibrationNameNode.getTextContent();
			Node resultsNameNode = mainResultsElement.getElementsByTagName("name").item(0);
			String resultsName = resultsNameNode.getTextContent();
			// The group scores are already written into resultsFileDoc at this point, so a name
			// mismatch only changes the return value; generateResults still finalizes the changed
			// tree.
			if (!calibrationName.equalsIgnoreCase(resultsName)) 
				return false;			
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * Rereads the results file that Finalize wrote, sets the version element under the first test
	 * element to "<versionName>;<build id>" from the package info and the build_id string
	 * resource, and writes the file back. Any exception, including a missing version element,
	 * gives false.
	 */
	private boolean updateVersionName() {
		try {
	         URL path = new URL("file://" + filePath +"/" + resultsXMLFile);
	         DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
	         DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
	         Document doc = docBuilder.parse(new InputSource(path.openStream()));
	         
	         //optional, but recommended 
	         doc.getDocumentElement().normalize();
	         Element mainElement = (Element) doc.getElementsByTagName("test").item(0);
	         
	         //set version main test
	         Node versionNameNode= mainElement.getElementsByTagName("version").item(0);
	         versionNameNode.setTextContent(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName + ";" + context.getString(R.string.build_id));
       
	      // write the content into xml file
	        TransformerFactory transformerFactory = TransformerFactory.newInstance();
	        Transformer transformer = transformerFactory.newTransformer();
	        DOMSource source = new DOMSource(doc);
	        StreamResult result = new StreamResult(new File(filePath +"/" + resultsXMLFile));
	        transformer.transform(source, result);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	
}
	
	/**
	 * Rereads the written results file and fills each element child of systeminfo whose name
	 * exactly matches one of the known names (case-sensitive) with a live device value, then
	 * writes the file back. Elements with other names keep their template text. An unchecked
	 * exception from any helper, such as a number that cannot be parsed, drops every change and
	 * returns false.
	 */
	private boolean updateSystemInfo() {
		try {
	         URL path = new URL("file://" + filePath +"/" + resultsXMLFile);
	         DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
	         DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
	         Document doc = docBuilder.parse(new InputSource(path.openStream()));
	         
	         //optional, but recommended 
	         doc.getDocumentElement().normalize();
	         Element mainElement = (Element) doc.getElementsByTagName("test").item(0);
	         
	         NodeList elementsInResultsTest = ((Element) mainElement.getElementsByTagName("systeminfo").item(0)).getChildNodes();
			
			int testResultsCount = elementsInResultsTest.getLength();
	         
	         for(int subTestIndex = 0; subTestIndex < testResultsCount; subTestIndex++) {
	        	 if(elementsInResultsTest.item(subTestIndex).getNodeType() != 1) {
						continue;
					}
	        	 Element subTestResultsElement = (Element) elementsInResultsTest.item(subTestIndex);
	        	 if (subTestResultsElement.getNodeName().equals("Manufacturer")) {
	        		 subTestResultsElement.setTextContent(Build.MANUFACTURER);
		         } 
	        	 if (subTestResultsElement.getNodeName().equals("Model")) {
	        		 subTestResultsElement.setTextContent(Build.MODEL);
		         }
		         if (subTestResultsElement.getNodeName().equals("BatteryLevel")) {
		        
		        	IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		        	// Registering a null receiver for the sticky ACTION_BATTERY_CHANGED broadcast
		        	// returns the last battery intent without subscribing. The raw EXTRA_LEVEL is
		        	// stored without dividing by EXTRA_SCALE, and it is -1 when the extra is
		        	// absent.
		        	Intent batteryStatus = context.getApplicationContext().registerReceiver(null, ifilter);
		        	int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
		        	
		        	subTestResultsElement.setTextContent(Integer.toString(level));
		         }
		         if (subTestResultsElement.getNodeName().equals("DisplayResolution")) {
		        	 subTestResultsElement.setTextContent(Integer.toString(displayWidth) + " x " + Integer.toString(displayHeight));
		         }
		         if (subTestResultsElement.getNodeName().equals("CpuFrequency")) {
		        	 // sysfs cpufreq values are in kHz, so 1958400 becomes "1958.4 MHz". A read
		        	 // failure gives 0.0 MHz.
		        	 subTestResultsElement.setTextContent(Double.toString(getCpuFrequency()/1000.0) + " MHz");
		         }
		         if (subTestResultsElement.getNodeName().equals("AvailableFrequencies")) {
		        	 subTestResultsElement.setTextContent(getAvailableFrequencies());
		         }
		         
		         if (subTestResultsElement.getNodeName().equals("Cpus")) {
		        	 subTestResultsElement.setTextContent(Integer.toString(getNumProcessors()));
		         }
		         
		         if (subTestResultsElement.getNodeName().equals("BuildID")) {
		        	 subTestResultsElement.setTextContent(Build.ID);
		         }
		         if (subTestResultsElement.getNodeName().equals("LinuxKernel")) {
		        	 subTestResultsElement.setTextContent(System.getProperty("os.version"));
		         }
		         if (subTestResultsElement.getNodeName().equals("OSVersion")) {
		        	 subTestResultsElement.setTextContent(Build.VERSION.RELEASE);
		         }		
		         if (subTestResultsElement.getNodeName().equals("Ram")) {
		        	 subTestResultsElement.setTextContent(getRAMDetails());
		         }
		         if (subTestResultsElement.getNodeName().equals("Storage")) {
		        	 subTestResultsElement.setTextContent(getStorageDetails());
		         }
	         }
	        
	        
	       // write the content into xml file
	        TransformerFactory transformerFactory = TransformerFactory.newInstance();
	        Transformer transformer = transformerFactory.newTransformer();
	        DOMSource source = new DOMSource(doc);
	        StreamResult result = new StreamResult(new File(filePath +"/" + resultsXMLFile));
	        transformer.transform(source, result);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
/**
 * Marks the performance and UX test groups as enabled in the written results file if at least one
 * use case of type "performance" or "ux" is enabled in the static use-case list, then saves the
 * file. Other groups keep their template value.
 */
private boolean updateTestsSelected()
{
	boolean uxTestsSelected = false;
	boolean mediaTestsSelected = false;
	for(int testIndex = 0; testIndex < JalteRia.jalteriaUseCaseList.length; testIndex++) {
		if(JalteRia.jalteriaUseCaseList[testIndex].type.equals("ux") && 
		JalteRia.jalteriaUseCaseList[testIndex].useCaseEnabled
		)
			uxTestsSelected = true;
		if(JalteRia.jalteriaUseCaseList[testIndex].type.equals("performance") && 
				JalteRia.jalteriaUseCaseList[testIndex].useCaseEnabled)
					mediaTestsSelected = true;
	}
	
	try {
        URL path = new URL("file://" + filePath +"/" + resultsXMLFile);
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		DocumentBuilder db = dbf.newDocumentBuilder();
			
		Document doc = db.parse(new InputSource(path.openStream()));
	         
		//optional, but recommended
		doc.getDocumentElement().normalize();
		Element mainElement = (Element) doc.getElementsByTagName("test").item(0);
        NodeList elementsInTest = ((Element) mainElement.getElementsByTagName("subtests").item(0)).getChildNodes();
		int testCount = elementsInTest.getLength();
		
		for (int testIndex = 0; testIndex < testCount; testIndex++) {
			//discard the psuedo-text node which is of type 3
			if(elementsInTest.item(testIndex).getNodeType() != 1) {
				continue;
			}
			
			Element testElement = (Element) elementsInTest.item(testIndex);
			
			//get enabled state
			Node testScoreNode = testElement.getElementsByTagName("enabled").item(0);
			// testIndex counts all child nodes, whitespace text included, so it is compared with
			// the fixed indexes and not with a running count of elements.
			if (testIndex == PERFORMANCE_TESTS_INDEX) {
				testScoreNode.setTextContent(Boolean.toString(mediaTestsSelected));
			}
			if (testIndex == UX_TESTS_INDEX) {
				testScoreNode.setTextContent(Boolean.toString(uxTestsSelected));
			}
	
		}
		//write the content into xml file
        TransformerFactory transformerFactory = TransformerFactory.newInstance();
        Transformer transformer = transformerFactory.newTransformer();
        DOMSource source = new DOMSource(doc);
        StreamResult result = new StreamResult(new File(filePath +"/" + resultsXMLFile));
        transformer.transform(source, result);
	}
	catch(Exception e)
	{
		e.printStackTrace();						
		return false;
	}
	return true;
}

/**
 * Runs cat on cpu0's scaling_cur_freq and parses the single value in kHz. Only the first read of
 * up to 1024 bytes is used; the unused zero bytes of the buffer and the newline are removed by the
 * whitespace trimming in Double.parseDouble. No output gives 0, an IOException gives 0, and a
 * NumberFormatException reaches the caller.
 */
private double getCpuFrequency() {
	double value = 0;
	try {
		
			String[] args = { "/system/bin/cat", 
				"/sys/devices/system/cpu/cpu0/cpufreq/scaling_cur_freq" };
		
	       ProcessBuilder cmd = new ProcessBuilder(args);

	       Process process = cmd.start();
	       InputStream in = process.getInputStream();
	       byte[] re = new byte[1024];
	       String line = "0";
	       if(in.read(re) != -1){
	           	line = new String(re);         
	       }
	       
	       process.destroy();
           in.close();
	       
	       value = Double.parseDouble(line);

		} catch (IOException ex) {            
           ex.printStackTrace();
       }
	return value;
}

/**
 * Returns cpu0's frequency steps in MHz as a space-separated list when
 * scaling_available_frequencies exists. Otherwise it returns "Max Freq: X MHz ,Min Freq:Y MHz"
 * built from cpuinfo_max_freq and cpuinfo_min_freq. An IOException leaves the result null.
 */
private String getAvailableFrequencies() {
	String out =null;
	try {
		
			String[] args = { "/system/bin/cat", 
				"/sys/devices/system/cpu/cpu0/cpufreq/scaling_available_frequencies" };
			String[] minArgs = { "/system/bin/cat", 
			"/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_min_freq" };
			String[] maxArgs = { "/system/bin/cat", 
			"/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq" };
			
			File file = new File("/sys/devices/system/cpu/cpu0/cpufreq/scaling_available_frequencies");
			
			if(file.exists())
			{
			       ProcessBuilder cmd = new ProcessBuilder(args);
	
			       Process process = cmd.start();
			       InputStream in = process.getInputStream();
			       byte[] re = new byte[1024];
			       String line = "0";
			       if(in.read(re) != -1){
			           	line = new String(re);         
			       }
			       
			       process.destroy();
		           in.close();
			       
			       String[] splits = line.split(" ");
			       out = "";
			       // The loop stops before the last token because, after the final space, that
			       // token holds only the line end and the zero-filled rest of the 1024-byte
			       // buffer. For example, "300000 600000 \n" gives "300 600".
			       for(int i=0;i<splits.length-1;i++)
			       {
			    	   int frequency = (int) (Double.valueOf(splits[i].trim())/1000);
			    	   out = out + String.format("%d", frequency) + " ";
			       }
			       out = out.trim();
			}
			else
			{
		       ProcessBuilder cmd = new ProcessBuilder(minArgs);
	
		       Process process = cmd.start();
		       InputStream in = process.getInputStream();
		       byte[] re = new byte[1024];
		       String lineMin = "0";
		       if(in.read(re) != -1){
		           	lineMin = new String(re);         
		       }
		       
	     	   process.destroy();
	           in.close();
		       
	           cmd = new ProcessBuilder(maxArgs);

		       
		       process = cmd.start();
		       in = process.getInputStream();

		       String lineMax = "0";
		       if(in.read(re) != -1){
		           	lineMax = new String(re);         
		       }
		       process.destroy();
		       in.close();
			       	       
		       // Both values are kHz and are cut down to whole MHz, e.g. 1958400 becomes 1958.
		       int maxFreq = (int) (Double.valueOf(lineMax)/1000);
		       int minFreq = (int) (Double.valueOf(lineMin)/1000);
		       out = "Max Freq: " + String.format("%d", maxFreq) + " MHz " + ",Min Freq:" + String.format("%d", minFreq) + " MHz";

			}
		} catch (IOException ex) {            
           ex.printStackTrace();
       }
	return out;
}

/**
 * Counts entries in /sys/devices/system/cpu named cpu followed only by digits, so cpu0 to cpu7
 * count as 8 while entries such as cpufreq or cpuidle are left out. The loop walks backwards, but
 * order does not matter for a count.
 */
private int getNumProcessors()
{
	int numProcessors = 0;
	
	File cpuInfo = new File("/sys/devices/system/cpu");
	File[] cpuFiles = cpuInfo.listFiles();
	for(int i = cpuFiles.length; i > 0; i--)
	{
		File cpu = cpuFiles[i-1];
		if(cpu.getName().matches("cpu[0-9]+"))
			numProcessors++;
	}
	
	return numProcessors;
}


/**
 * Streams /proc/meminfo line by line and joins every line containing MEMTOTAL (case-insensitive),
 * so usually it returns the single "MemTotal: ... kB" line as is. It returns an empty string if no
 * line matches or on IOException.
 */
private String getRAMDetails() {

	String outString = "";
	
	try {
		
			String[] args = { "/system/bin/cat", 
					"/proc/meminfo" };
		
	       ProcessBuilder cmd = new ProcessBuilder(args);

	       Process process = cmd.start();
	       InputStream in = process.getInputStream();
	       
	       BufferedReader rIn = new BufferedReader(new InputStreamReader(in));
	       String line = null;
	       while ((line = rIn.readLine()) != null) {
           	if (line.toUpperCase(Locale.US).contains("MEMTOTAL")) {
            		outString += line;
            	}
	       }
	       process.destroy();
           in.close();

		} catch (IOException ex) {            
           ex.printStackTrace();
       }
	return outString;
	
	}

/**
 * Converts the external storage block counts to GiB by dividing by 1024^3. For example, 2,000,000
 * blocks of 4096 bytes give about 7.63 GB, and %.3g keeps three significant digits.
 */
private String getStorageDetails(){
	File path = Environment.getExternalStorageDirectory(); 
	StatFs stat = new StatFs(path.getPath()); 
	long blockSize = stat.getBlockSize();
	long availableBlocks = stat.getAvailableBlocks();
	long totalBlocks = stat.getBlockCount();
	// Let convert that to a number we can work with (in GB)
	double availableMemInGB = ((double)availableBlocks * blockSize / (1024*1024*1024));
	double totalMemory = ((double)totalBlocks * blockSize / (1024*1024*1024));
	String	outString = "Available: " +  String.format("%.3g", availableMemInGB) + " GB, Total: " + String.format("%.3g", totalMemory) + " GB" ; 
	return outString;
	}
/**
 * Runs the whole pipeline in the order the shared state needs. A read failure for the file-name
 * list leaves the list empty, so no per-test files are merged. A failing merge or calibration step
 * is only logged, and the tree is written anyway. The three update steps run only after a
 * successful write because they read that file, and the method returns true exactly when Finalize
 * succeeds.
 */
public boolean generateResults() {
	try {
		if(!Initialize()) {
			Log.e("JalteRia","Error in fetching aes_results.xml file");
			return false;
		}
		
		//Get list of file names
		List<String> resultFileNames = new ArrayList<String>();
		try{
			URL path = new URL(xmlPath + "result_file_names.xml");
			DocumentBuilderFactory dbfactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = dbfactory.newDocumentBuilder();
			Document doc = builder.parse(new InputSource(path.openStream()));
			doc.getDocumentElement().normalize();
			
			// Each filename element names one per-test result file under filePath; they are merged
			// in document order, so if two files carry the same test name the later one wins.
			NodeList nodeList = doc.getElementsByTagName("filename");
			for (int i = 0; i < nodeList.getLength(); i++) { 
				Node node= nodeList.item(i);
				String fileName = node.getTextContent();
				resultFileNames.add(fileName);		
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		for (int i = 0; i < resultFileNames.size() ; i++) {
			String fileName = resultFileNames.get(i);
			if(!AddFromFile(fileName)) {
				Log.e("JalteRia","Reading failed from " + fileName);
			}
		}
		
	} catch(Exception e) {
		e.printStackTrace();
	}
	if(!CalculateScoresFromCalibration()) {
		Log.e("JalteRia","Reading from Calibration.xml failed");
	}
	if(!Finalize()) {
		Log.e("JalteRia","Finalizing failed");
	} else {
		if(!updateVersionName()) {
			Log.e("JalteRia","Updating App Version name failed");
		}
		if(!updateTestsSelected()) {
			Log.e("JalteRia","Updating Test selected state failed");
		}
		if(!updateSystemInfo()) {
			Log.e("JalteRia","Updating System Info failed");
		}
		return true;
	}
	return false;
	}
}
