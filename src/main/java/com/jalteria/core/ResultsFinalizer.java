/*
 * Builds the final benchmark results file from a template, the per-test result files and a
 * calibration file, then stamps it with app and device details. finalizeResults drives a fixed
 * sequence: load the template into resultsDocument, merge each listed per-test file into it, turn
 * raw subtest scores into calibrated group scores, and write it to outputDir. After that write,
 * updateAppVersion, updateTestSelection and updateSystemInfo each re-read the written file, edit
 * it and write it back. The helpers that read CPU, memory and storage data feed only
 * updateSystemInfo.
 */
package com.jalteria.core;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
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
import javax.xml.transform.Result;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class ResultsFinalizer {
	
	/**
	 * Built once at construction from the external storage root. The template, calibration and
	 * file-list documents are all read relative to this prefix, while every output goes to
	 * outputDir.
	 */
	String configUrl = "file://"+(Environment.getExternalStorageDirectory())+"/Android/data/com.jalteria/JalteRia/config/";
	String outputDir= null;
	String resultsFileName = "jalteria_results.xml";
	String calibrationFileName = "calibration.xml";
	Context context = null;
	int displayWidth = 0;
	int displayHeight = 0;
	
	/**
	 * Shared state for the first phase. It is loaded by loadResultsDocument, changed in place by
	 * mergeResultFile and applyCalibration, and written by saveResults. It stays null until
	 * loadResultsDocument succeeds, so those three methods must run after it.
	 */
	Document resultsDocument = null;
	
	public ResultsFinalizer(String outputDirIn, Context contextIn, int displayWidthIn, int displayHeightIn)
	{
		outputDir = outputDirIn;
		context = contextIn;
		displayWidth = displayWidthIn;
		displayHeight = displayHeightIn;
	}
	
	/**
	 * The raw List is cast element by element to Float, so any other element type throws
	 * ClassCastException. The result is the n-th root of the product of all values. For example,
	 * [2, 8] gives a product of 16 and a root of 16^(1/2) = 4. An empty list returns 0 rather than
	 * dividing by a zero count.
	 */
	public static float geometricMean(List numbers)
	{
		if (numbers.size() != 0)
		{
			float product = (Float) numbers.get(0);
			for (int i = 1; i < numbers.size(); i++)
			{
				product *= (Float)numbers.get(i);
			}
			return (float) Math.pow(product, 1.0/numbers.size());
		}
		else
		{
			return 0;
		}
	}
	
	//return status = true - if everything is fine
	private boolean mergeResultFile(String resultsFile) {
		
		try{
			// A missing per-test file is reported as false without logging here; finalizeResults
			// logs it for the caller.
			File f = new File (outputDir+"/"+resultsFile);
			if (!f.exists()){
				return false;
			}
			URL url = new URL("file://"+(outputDir)+"/"+resultsFile);
			
			//Open the xml file of the individual test
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			InputStream in = url.openStream();
			Document testDoc = builder.parse(new InputSource(in));
			in.close();
			testDoc.getDocumentElement().normalize();
			
			//Get the values for test name, score, units
			String testName = testDoc.getElementsByTagName("name").item(0).getTextContent();
			String testScore = testDoc.getElementsByTagName("score").item(0).getTextContent();
			String units = testDoc.getElementsByTagName("units").item(0).getTextContent();
			//Write these values to the xml file of JalteRia after finding the correct test
			NodeList tests = resultsDocument.getElementsByTagName("test");
			for(int j=0; j<tests.getLength(); j++)
			{
				Element testNode = (Element)tests.item(j);
				if (testNode.getElementsByTagName("name").item(0).getTextContent().equalsIgnoreCase(testName))
				{
					Node scoreNode_results = testNode.getElementsByTagName("score").item(0);
					float testScoreFloat = Float.parseFloat(testScore);
					// The score is reformatted with two decimals in the US locale, so "7.5" is
					// stored as "7.50" with a dot separator whatever the device locale. Units are
					// lowercased the same way.
					scoreNode_results.setTextContent(String.format(Locale.US, "%.2f", testScoreFloat));
					Node unitsNode_results = testNode.getElementsByTagName("units").item(0);
					unitsNode_results.setTextContent(units.toLowerCase(Locale.US));
				}
			}
		}
		catch(Exception e){
			// Every failure, including a parse error or a non-numeric score, lands here and is
			// logged with the same message.
			Log.e("JalteRia",resultsFile+" not found");
			return false;
		}
		return true;
		}
		
	private boolean loadResultsDocument()
	{	
		try
		{   
			URL url = new URL(configUrl + resultsFileName);
			//Open the results xml file
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			InputStream inputStream = url.openStream();
			// This is the template copy from the config folder. Scores are filled in by later
			// steps and it is saved under outputDir, not back to its source.
			resultsDocument = builder.parse(inputStream);
			inputStream.close();
			resultsDocument.getDocumentElement().normalize();
		}
		catch(Exception e)
		{
			e.printStackTrace();
			Log.e("JalteRia","Failure in initializing results xml file");
			return false;
		}
		
		return true;
	}
	
	private boolean saveResults(){
		   try
		   {
			   Transformer transformer = TransformerFactory.newInstance().newTransformer();
			   // This writes to the same name as the template but under outputDir. The update
			   // methods that run later re-read this written copy, so this save must come first.
			   File output = new File(outputDir+"/"+resultsFileName);
			   Result f_output = new StreamResult(output);
			   DOMSource source = new DOMSource(resultsDocument); 
			  
			   Log.i("JalteRia",output.toString());
			   transformer.transform(source, f_output);
			   
		   }
		   catch(Exception e)
		   {
			   e.printStackTrace();
			   Log.e("JalteRia","Writing back to Results xml file failed");
			   return false;
		   }
		return true;
	}
	
	private boolean applyCalibration()
	{
		try
		{

			URL url = new URL(configUrl + calibrationFileName);
			//Open the calibration xml file
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			InputStream inputStream = url.openStream();
			Document calibrationDoc = builder.parse(inputStream);
			inputStream.close();
			calibrationDoc.getDocumentElement().normalize();
			// Only the first test element of each document is used. In document order that is the
			// outermost one, so calibration works on its subtests tree.
			Element calibrationTest = (Element) calibrationDoc.getElementsByTagName("test").item(0);
			Element resultsTest = (Element) resultsDocument.getElementsByTagName("test").item(0);
			NodeList calibrationTestsList = ((Element)calibrationTest.getElementsByTagName("subtests").item(0)).getChildNodes();
			int testCalibrationCount = calibrationTestsList.getLength();
			NodeList resultsTestsList = ((Element)resultsTest.getElementsByTagName("subtests").item(0)).getChildNodes();
			int testResultsCount = resultsTestsList.getLength();
			// Children are paired by index, and the count includes text nodes. Both files
			// therefore need the same child layout, whitespace included, or this check or a later
			// cast fails.
			if(testCalibrationCount == testResultsCount)
			{
				List<Float> geoMeanScoresFirstLevel = new ArrayList<Float>();
				//Assuming that we will have two levels of tests
				int numValidFirstLevelTests = 0;
				for(int i=0; i < testResultsCount; i++)	
				{
					// Only the calibration node's type is checked. The results node at the same
					// index is cast to Element on the assumption that the layouts match.
					if(calibrationTestsList.item(i).getNodeType() == Node.ELEMENT_NODE)
					{
						Element testCalibrationFirstLevel = (Element)calibrationTestsList.item(i);
						Element testResultFirstLevel = (Element)resultsTestsList.item(i);
						
						NodeList testCalibrationFirstLevelList = ((Element)testCalibrationFirstLevel.getElementsByTagName("subtests").item(0)).getChildNodes();
						int testCalibrationFirstLevelCount=0;
						// These counts include only children named "test". Later they are compared
						// with the number of usable ratios to detect removed scores.
						for(int m = 0; m < testCalibrationFirstLevelList.getLength(); m++)	
						{
							if(testCalibrationFirstLevelList.item(m).getNodeName().equalsIgnoreCase("test"))
							{
								testCalibrationFirstLevelCount++;
							}
						}
						NodeList testResultFirstLevelList = ((Element)testResultFirstLevel.getElementsByTagName("subtests").item(0)).getChildNodes();
						int testResultFirstLevelCount=0;
						for(int n=0; n < testResultFirstLevelList.getLength(); n++)	
						{
							if(testResultFirstLevelList.item(n).getNodeName().equalsIgnoreCase("test"))
							{
								testResultFirstLevelCount++;
							}
						}
						if(testCalibrationFirstLevelCount == testResultFirstLevelCount)
						{
							numValidFirstLevelTests++;
						}
						else
						{
							Log.e("JalteRia","Different number of sub tests in caliberation file and results file");
							return false;
						}
						
						List<Float> geoMeanScoresSecondLevel = new ArrayList<Float>();
						for(int j=0; j < testResultFirstLevelList.getLength(); j++)	
						{
							if(testCalibrationFirstLevelList.item(j).getNodeType() == Node.ELEMENT_NODE)
							{
								Element testCalibrationSecondLevel = (Element)testCalibrationFirstLevelList.item(j);
								Element testResultSecondLevel = (Element)testResultFirstLevelList.item(j);
								
								String calibrationTestName = testCalibrationSecondLevel.getElementsByTagName("name").item(0).getTextContent();
								String testName = testResultSecondLevel.getElementsByTagName("name").item(0).getTextContent();
								if(calibrationTestName.equalsIgnoreCase(testName))
								{
									
									String calibrationUnitString = testCalibrationSecondLevel.getElementsByTagName("units").item(0).getTextContent();
									String testUnitString = testResultSecondLevel.getElementsByTagName("units").item(0).getTextContent();
									calibrationUnitString = calibrationUnitString.trim();
									testUnitString = testUnitString.trim();
									if(calibrationUnitString.equalsIgnoreCase(testUnitString))
									{
										float testCalibrationScoreFloat = Float.parseFloat(testCalibrationSecondLevel.getElementsByTagName("score").item(0).getTextContent());
										float testResultScoreFloat = Float.parseFloat(testResultSecondLevel.getElementsByTagName("score").item(0).getTextContent());
										// FPS and ratio scores are higher-is-better, so the ratio
										// is result over calibration. Other units are treated as
										// lower-is-better and inverted. For example, 60 FPS
										// against a calibration of 30 gives 2, and a result of 5
										// against a calibration of 10 in a time unit also gives 2.
										if(testUnitString.equalsIgnoreCase("FPS") || testUnitString.equalsIgnoreCase("ratio")){
											geoMeanScoresSecondLevel.add(testResultScoreFloat / testCalibrationScoreFloat);
										}
										else{
											geoMeanScoresSecondLevel.add(testCalibrationScoreFloat / testResultScoreFloat);
										}
									}
									else
									{
										// Any unit, name or count mismatch stops calibration for
										// the whole tree. Groups already processed keep the scores
										// they were given.
										Log.e("JalteRia",String.format("Calibration file units for this test (%s) are different from that in the results file (%s) for test (%s)", 
												calibrationUnitString,testUnitString, testName));
										return false;
									}
									
								}
								else
								{
									Log.e("JalteRia",String.format("names from calibration file (%s) did not match results file (%s)",calibrationTestName,testName));
									return false;
								}
							}	
						}
						
						String testName = testCalibrationFirstLevel.getElementsByTagName("name").item(0).getTextContent();
						String testNameResultLevelOne = testResultFirstLevel.getElementsByTagName("name").item(0).getTextContent();
						if(testName.equalsIgnoreCase(testNameResultLevelOne))
						{
							
						}
						else
						{
							Log.e("JalteRia",String.format("Test name in calibration file (%s) does not match that in the results file (%s)",testName,testNameResultLevelOne));
							return false;
						}
						
						// Zero, infinite and NaN ratios are dropped so they cannot force the
						// product to zero or to a non-number. A zero result in a lower-is-better
						// unit divides by zero and ends up here as infinity.
						Iterator<Float> gmIter = geoMeanScoresSecondLevel.iterator();
						//remove any score that is 0 so that geoMean is non 0 (if possible)
						while(gmIter.hasNext()){
							float a = gmIter.next();
							if(a==0 || Float.isInfinite(a) || Float.isNaN(a))
								gmIter.remove();
						}	
						// If any ratio was dropped, the list is shorter than the subtest count and
						// the group score becomes 0. For example, three subtests with one zero
						// score leave two ratios, and 3 != 2.
						float geoMeanScore = geometricMean(geoMeanScoresSecondLevel);
						//hard code return 0 if one of the test has score as 0
						if (testCalibrationFirstLevelCount != geoMeanScoresSecondLevel.size())	
							geoMeanScore = 0;
						float testCalibrationScoreFloat = Float.parseFloat(testCalibrationFirstLevel.getElementsByTagName("score").item(0).getTextContent());
						
						Element testNode = (Element)testResultFirstLevel;
						Node scoreNode_results = testNode.getElementsByTagName("score").item(0);
						// The calibrated group score is the calibration score for that group times
						// the geometric mean. With a calibration score of 1000 and ratios 2 and 2,
						// the mean is 2 and the stored value is 2000.
						float scoreSetToXml=testCalibrationScoreFloat * geoMeanScore;
						if(geoMeanScore==Float.NaN || Float.isInfinite(geoMeanScore))
							scoreSetToXml=0;
						// Math.round of a float returns an int, so %d writes a whole number with
						// no decimals.
						scoreNode_results.setTextContent(String.format("%d", Math.round(scoreSetToXml)));
						Log.i("Values of geoMeanScore, testCalibrationScoreFloat: ",geoMeanScore+", "+testCalibrationScoreFloat);
						if(!(geoMeanScore == Float.NaN) && !Float.isInfinite(geoMeanScore))
							geoMeanScoresFirstLevel.add(geoMeanScore);
					}
				}
				
				
				// After every group has been written, the result depends only on whether the
				// top-level test names agree, ignoring case.
				String testNameCal = calibrationTest.getElementsByTagName("name").item(0).getTextContent();
				return testNameCal.equalsIgnoreCase(resultsTest.getElementsByTagName("name").item(0).getTextContent());
			}
			else
			{
				Log.e("JalteRia","Calibration file and results file have different number of tests, testCalibrationCount = " + testCalibrationCount + " testResultsCount = " + testResultsCount);
				return false;
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return false;
		}
	}

	private boolean updateAppVersion()
	{
		try{
			URL url = new URL("file://"+(outputDir)+"/"+resultsFileName);
			//Open the results xml file
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			InputStream in = url.openStream();
			Document resultsDoc = builder.parse(new InputSource(in));
			in.close();
			resultsDoc.getDocumentElement().normalize();
			
			Element testNode = (Element)resultsDoc.getElementsByTagName("test").item(0);
			// The stored version is the package versionName and the build_id string resource,
			// joined by a semicolon.
			String version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0 ).versionName + ";" + context.getString(R.string.build_id);
			Element vNode = (Element) (testNode.getElementsByTagName("version").item(0));
			vNode.setTextContent(version);
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			Result output = new StreamResult(new File(outputDir+"/"+resultsFileName));
			DOMSource source = new DOMSource(resultsDoc); 
			transformer.transform(source, output);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	private boolean updateSystemInfo()
	{
		try
		{
			URL url = new URL("file://"+(outputDir)+"/"+resultsFileName);
			
			//Open the results xml file
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			// This reads the copy that saveResults and the earlier update steps have already
			// written under outputDir.
			Document resultsDoc = builder.parse(new InputSource(url.openStream()));
			resultsDoc.getDocumentElement().normalize();
			
			NodeList rootNodeList = resultsDoc.getElementsByTagName("test");		
			Element rootElement = (Element) rootNodeList.item(0);
			Element siElement = (Element) rootElement.getElementsByTagName("systeminfo").item(0);
			NodeList siList = siElement.getChildNodes();
			int numChildNodes = siList.getLength();
			
			for(int i = 0; i < numChildNodes; i++)
			{
				if(siList.item(i).getNodeType() == Node.ELEMENT_NODE)
				{
					Element si = (Element) siList.item(i);				
					if(si.getNodeName().equals("Manufacturer"))
					{
						// Each child element of systeminfo is overwritten according to its tag
						// name. Tag names match case-sensitively, and unknown tags are left
						// untouched.
						si.setTextContent(android.os.Build.MANUFACTURER);
					}
					if(si.getNodeName().equals("Model"))
					{
						si.setTextContent(android.os.Build.MODEL);
					}
					if (si.getNodeName().equals("BatteryLevel"))
					{
						IntentFilter bf = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
						// Registering a null receiver for ACTION_BATTERY_CHANGED returns the last
						// sticky battery broadcast without listening for new ones. The level falls
						// back to -1 if the extra is absent.
						Intent b = context.getApplicationContext().registerReceiver(null, bf);
						int level = b.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
						si.setTextContent(Integer.toString(level));
					}
					if(si.getNodeName().equals("DisplayResolution"))
					{
						si.setTextContent(Integer.toString(displayWidth)+ " x " + Integer.toString(displayHeight));
					}
					if(si.getNodeName().equals("CpuFrequency"))
					{						
						// scaling_cur_freq is in kHz, so dividing by 1000 gives MHz. For example,
						// 1800000 becomes "1800.0 MHz". A NumberFormatException from the reader is
						// not caught there, so it ends this whole update through the catch below.
						si.setTextContent(Double.toString(readCpuFrequency()/1000) + " MHz");
					}
					if(si.getNodeName().equals("AvailableFrequencies"))
					{	
						si.setTextContent(readAvailableFrequencies());
					}
					
					if(si.getNodeName().equals("Cpus"))
					{						
						si.setTextContent(Integer.toString(countCpus()));
					}
					if(si.getNodeName().equals("BuildID"))
					{
						si.setTextContent(android.os.Build.ID);
					}
					if(si.getNodeName().equals("LinuxKernel"))
					{
						si.setTextContent(System.getProperty("os.version"));
					}
					if(si.getNodeName().equals("OSVersion"))
					{
						si.setTextContent(android.os.Build.VERSION.RELEASE);
					}
					
					if(si.getNodeName().equals("Ram"))
					{
						si.setTextContent(readTotalMemory());
					}
					if(si.getNodeName().equals("Storage"))
					{
						si.setTextContent(readStorageInfo());
					}
				}
			}
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			Result output = new StreamResult(new File(outputDir+"/"+resultsFileName));
			DOMSource source = new DOMSource(resultsDoc); 
			transformer.transform(source, output);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	/*
	 * Sets the enabled flags of the performance and ux categories in the results file
	 * according to which test families were selected.
	 */
	private boolean updateTestSelection()
	{
		// Each flag is true if at least one enabled use case of that type exists in the shared
		// JalteRia list.
		boolean submitFlagUx = false, submitFlagPerf = false;

		//Check which family tabs were sent for submission
		for(int i = 0; i < JalteRia.jalteriaUseCaseList.length; i++)
		{
			if(JalteRia.jalteriaUseCaseList[i].type.equals("ux") && JalteRia.jalteriaUseCaseList[i].useCaseEnabled)
			{
				submitFlagUx = true;
			}
			if(JalteRia.jalteriaUseCaseList[i].type.equals("performance") && JalteRia.jalteriaUseCaseList[i].useCaseEnabled)
			{
				submitFlagPerf = true;
			}
		}
		try
		{
			URL url = new URL("file://"+(outputDir)+"/"+resultsFileName);
			//Open the results xml file
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document resultsDoc = builder.parse(new InputSource(url.openStream()));
			resultsDoc.getDocumentElement().normalize();
			NodeList rootNodeList = resultsDoc.getElementsByTagName("test");		
			Element rootElement = (Element) rootNodeList.item(0);
			Element sxElement = (Element) rootElement.getElementsByTagName("subtests").item(0);
			NodeList sxList = sxElement.getChildNodes();
			int numChildNodes = sxList.getLength();

			for(int i = 0; i < numChildNodes; i++)
			{
				if(sxList.item(i).getNodeType() == Node.ELEMENT_NODE)
				{
					Element sx = (Element) sxList.item(i);
					Node enabledNode = sx.getElementsByTagName("enabled").item(0);
					// The indices count every child node, text nodes included. So 1 and 3 are the
					// first and second element children only when each element is preceded by
					// exactly one whitespace text node.
					if (i == 1)
						enabledNode.setTextContent(Boolean.toString(submitFlagPerf));
					if (i == 3)
						enabledNode.setTextContent(Boolean.toString(submitFlagUx));

				}
			}
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			Result output = new StreamResult(new File(outputDir+"/"+resultsFileName));
			DOMSource source = new DOMSource(resultsDoc); 
			transformer.transform(source, output);
		}
		catch(Exception e)
		{
			// Failures are only printed, and the method still returns true, so finalizeResults
			// never logs a failure for this step.
			e.printStackTrace();
		}
		return true;
	}
	
	private double readCpuFrequency()
	{
		double freq = 0;
		try
		{
			String command[] = {"/system/bin/cat","/sys/devices/system/cpu/cpu0/cpufreq/scaling_cur_freq"};
			ProcessBuilder pBuilder = new ProcessBuilder(command);
			Process p = pBuilder.start();
			InputStream is = p.getInputStream();
			String out = "0";
			byte[] readBuffer = new byte[1024];
			// A single read of up to 1024 bytes is taken. The unused bytes stay zero and become
			// NUL characters in the string.
			if (is.read(readBuffer) != -1){
				out = new String(readBuffer);
			}
			
			p.destroy();
			is.close();
			// Double.parseDouble trims characters at or below the space character, which removes
			// the trailing newline and the NULs. If nothing was read, the "0" default gives 0.
			freq = Double.parseDouble(out);
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}
		return freq;
	}
	
	private String readAvailableFrequencies()
	{
		String cpuFrequencies = null;
		try
		{
			String command[] = {"/system/bin/cat","/sys/devices/system/cpu/cpu0/cpufreq/scaling_available_frequencies"};
			String command_max[] = {"/system/bin/cat","/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq"};
			String command_min[] = {"/system/bin/cat","/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_min_freq"};
			byte[] readBuffer = new byte[1024];
			File f1 = new File("/sys/devices/system/cpu/cpu0/cpufreq/scaling_available_frequencies");

			if (f1.exists())
			{
				ProcessBuilder pBuilder = new ProcessBuilder(command);
				Process p = pBuilder.start();
				InputStream is = p.getInputStream();
				String out = "0";
				
				if (is.read(readBuffer) != -1){
					out = new String(readBuffer);
				}
				p.destroy();
				is.close();
				// The last token holds the line end and unused buffer bytes, so it is skipped
				String[] freq = out.split(" ");
				// cpuFrequencies stays null if an IOException occurs before this point. In that
				// case, setTextContent in updateSystemInfo receives null.
				cpuFrequencies = "";
				for(int i = 0 ; i < freq.length - 1; i++)
				{
					double d = Double.valueOf(freq[i].trim());
					int frequency = (int) (d / 1000);
					cpuFrequencies = cpuFrequencies + String.format("%d", frequency)+" ";
				}
				cpuFrequencies = cpuFrequencies.trim();
			}
			else
			{
				ProcessBuilder pBuilder = new ProcessBuilder(command_min);
				Process p = pBuilder.start();
				InputStream is = p.getInputStream();
				String min_freq = "0";
				if (is.read(readBuffer) != -1){
					min_freq = new String(readBuffer);
				}
				p.destroy();
				is.close();
				
				ProcessBuilder pBuilderMax = new ProcessBuilder(command_max);
				Process p1 = pBuilderMax.start();
				InputStream is1 = p1.getInputStream();
				String max_freq = "0";
				if (is1.read(readBuffer) != -1){
					max_freq = new String(readBuffer);
				}
				// Double.valueOf trims the trailing newline and NULs in the same way, so values in
				// kHz convert to whole MHz by integer truncation.
				int max = (int) (Double.valueOf(max_freq) / 1000);
				int min = (int) (Double.valueOf(min_freq) / 1000);
				cpuFrequencies = "Max Freq: " + String.format("%d", max)+" MHz" + " ," + "Min Freq:" + String.format("%d", min)+" MHz";
			}
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}
		return cpuFrequencies;
	}

	// Returns number of CPUs, by looking for directories like cpu0, cpu1
	private int countCpus()
	{
		int cpuCount = 0;
		// listFiles returns null if the directory cannot be listed. The length access would then
		// throw and fail updateSystemInfo.
		File[] cpuList = new File("/sys/devices/system/cpu").listFiles();
		int i = cpuList.length;
		while (i > 0){
			// The name must be exactly "cpu" followed by one digit. Entries such as cpufreq or
			// cpuidle are not counted.
			if (cpuList[i-1].getName().matches("cpu[0-9]"))
				cpuCount++;
			i--;
		}
		return cpuCount;
	}
	
	private String readTotalMemory()
	{
		String mem = "";
		try
		{
			String command[] = {"/system/bin/cat","/proc/meminfo"};
			ProcessBuilder pBuilder = new ProcessBuilder(command);
			Process p = pBuilder.start();
			InputStream is = p.getInputStream();
			
			BufferedReader br = new BufferedReader(new InputStreamReader(is));
			String str;
			while((str = br.readLine()) != null)
			{
				// Every line containing MEMTOTAL in any case is appended whole, for example
				// "MemTotal: 3809012 kB". The result is empty if no such line is found.
				if (str.toUpperCase(Locale.US).contains("MEMTOTAL"))
				{
					mem += str;
				}
			}
			
			p.destroy();
			is.close();
			
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}
		return mem;
	}
	
	
	private String readStorageInfo()
	{
		StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
		
	    double bytesAvailable, bytesTotal;

	    // Block size and block counts are widened to double before multiplying, so the byte totals
	    // cannot overflow int.
	    bytesAvailable = (double)statFs.getBlockSize() * (double)statFs.getAvailableBlocks();
	    bytesTotal = (double)statFs.getBlockSize() * (double)statFs.getBlockCount();
	    
	    // 1024*1024*1024 is 1073741824, which still fits in int. Dividing by it gives gibibytes
	    // despite the variable names. For example, 4096-byte blocks times 1000000 blocks is
	    // 4.096e9 bytes, or about 3.81.
	    double megAvailable = bytesAvailable / (1024*1024*1024);
	    double megTotal = bytesTotal / (1024*1024*1024);
	    
	    // %.3g keeps three significant digits, so 3.8147 becomes "3.81".
	    return  "Available: " + String.format("%.3g", megAvailable) + " GB, Total: " + String.format("%.3g", megTotal) +" GB";
	}
	
	public boolean finalizeResults()
	{
		try{
			
			// A template that cannot be loaded is the only early failure before merging. Without
			// it resultsDocument would be null for every later step.
			if(!loadResultsDocument()){
				Log.e("JalteRia","Error in fetching aes_results.xml file");
				return false;
			}
			//get list of results file from result_file_names.xml into a list
			List<String> resultsFilesList = new ArrayList<String>();
			// If the file list cannot be read, the error is only printed. The list stays empty and
			// no per-test files are merged.
			try{
				URL url = new URL(configUrl+"result_file_names.xml");
				//Open the xml file listing the result files
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				DocumentBuilder builder = factory.newDocumentBuilder();
				Document resultsDoc = builder.parse(new InputSource(url.openStream()));
				resultsDoc.getDocumentElement().normalize();
				NodeList resultsFiles = resultsDoc.getElementsByTagName("filename");
				for(int i=0; i<resultsFiles.getLength(); i++)
				{
					resultsFilesList.add(resultsFiles.item(i).getTextContent());
				}
			}
			catch(Exception e){
				e.printStackTrace();
			}
			//Merge result from all the result files to a single file   -  jalteria_results.xml
			for (int i=0; i< resultsFilesList.size(); i++)
			{
				// This local shadows the field, so the per-test file name is passed on while the
				// field still names the combined output file.
				String resultsFileName = resultsFilesList.get(i);
				//Merge results of resultsFiles into resultsFileName  - jalteria_results.xml
				if(!mergeResultFile(resultsFileName))
				{
					Log.e("JalteRia","Reading failed from "+ resultsFileName);
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		//Apply calibration to the merged results file
		if(!applyCalibration())
		{
			Log.e("JalteRia","Reading from Calibration.xml failed");
		}
		//Write resultsDocument to the results file
		if(!saveResults()){
			Log.e("JalteRia","Finalizing failed");
			return false;
		}
		//Write the AppVersionName to the resultsFile
		if(!updateAppVersion()){
			Log.e("JalteRia","Updating App Version name failed");
		}
		//Updating test selected state
		if(!updateTestSelection()){
			Log.e("JalteRia","Updating Test selected state failed");
		}
		//Write the System Info to the resultsFile
		if(!updateSystemInfo()){
			Log.e("JalteRia","Updating System Info failed");
		}
		return true;
	}
}
