/*
 * Reads a use case configuration XML file from a local path and turns each Usecase element into a
 * UseCaseDetails object, with its Parameter children as UseCaseParameter objects. The constructor
 * only stores the path, and parseXMLUseCases builds a DOM tree. For each Usecase it then reads the
 * first text node of each expected child element, converting numbers, booleans and the launch type
 * along the way. Problems are gathered as lines of an error text plus a success flag rather than
 * thrown. Any recorded problem makes the method return null instead of a partial array, and
 * enabled use cases are also tracked in the useCasesEnabled field.
 */
package com.jalteria.core;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class ReadConfigurationFromXML{
    
	/**
	 * Becomes true once any parsed use case has UseCaseEnabled set to true; it is only ever ORed,
	 * so it stays true across later calls on the same object.
	 */
	private boolean useCasesEnabled = false;
	private String xprtConfigFile = null;

	/**
	 * Only stores the path; the file is not touched until parseXMLUseCases runs, so a bad path
	 * shows up only then.
	 */
	public ReadConfigurationFromXML (String xmlFile) {
		this.xprtConfigFile = xmlFile;

	}

	/**
	 * Function: parseXMLUseCases
	 * Input: None
	 * OutPut: parses the configuration XML file and extracts the use cases information. 
	 * @return the parsed use cases, or null if parsing failed
	 */
	public UseCaseDetails[] parseXMLUseCases(){
	
		// A new factory and builder are made on every call, so separate calls share no parser
		// objects.
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		// do not resolve external entities from the configuration file
		try {
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch( ParserConfigurationException e1 ) {
			Log.e("JalteRia","Unable to disable external entities");
		}
	    DocumentBuilder db = null;
	    URL url = null;//URL of the configuration file
	    String newLine = "\n";
	    // Each problem below appends a newline and a dash-prefixed line to this text; the whole
	    // text is logged only by the catch-all near the end of the method.
	    String parseErrorString = "Parsing Error:";
		// Once false it never returns to true, and the check at the end then discards all parsed
		// use cases and returns null.
		boolean parseSuccessFlag = true; // this flag is set to false when parsing fails
		
	    try {
	    	db = dbf.newDocumentBuilder();
	    } catch( ParserConfigurationException e1 ) {
	    	Log.e("JalteRia","New document builder failed");
	    	e1.printStackTrace();
	    	parseErrorString += newLine + "- Document builder failed";
	        parseSuccessFlag = false;
	    }	         
	    
	    
	    Document doc_msg = null;
	    try{
	    	// A malformed URL raises MalformedURLException, which is an IOException, so it lands
	    	// in the outer catch below with the unable-to-open message.
	    	url = new URL("file://"+xprtConfigFile);
            // try to parse this url as a document
            try {
                // A file that cannot be opened raises IOException inside this inner try, so it is
                // handled by the inner catch below, not the outer one; both inner catches leave
                // doc_msg null.
                InputStream newInpStream = url.openStream();//get use case configuration file
            	doc_msg = db.parse(new InputSource(newInpStream));//parse it
             } catch( SAXException e1 ) {
            	e1.printStackTrace();
            	parseErrorString += newLine + "- URL open stream failed";
            	Log.e("JalteRia","URL open stream failed");
                parseSuccessFlag = false;
            } catch( IOException e1 ) {
            	parseErrorString += newLine + "- Parse failed : Invalid format";
            	Log.e("JalteRia","Incorrect format");
                parseSuccessFlag = false;
            }

            // Without a document nothing can be read, so the method returns null here at once,
            // before any use case is looked at.
            if( doc_msg == null ) {
            	parseErrorString += newLine + "- Parse failed : Invalid format";
            	parseSuccessFlag = false;
            	return null;
            }

            Element element_msg = doc_msg.getDocumentElement();
            if ( element_msg == null ) {    
            	parseErrorString += newLine + "- Parse failed : Invalid format";
            	parseSuccessFlag = false;
            }
            // Merges adjacent text nodes under the root so that each element's first child holds
            // its whole text, which every item(0).getNodeValue() read below relies on.
            element_msg.normalize();
      
    	} catch (IOException e1) {
    		parseErrorString += newLine + "- Unable to open file "+ this.xprtConfigFile;
    		Log.e("JalteRia","Unable to open file "+ this.xprtConfigFile);
    		parseSuccessFlag = false;
		}   	

    	// If the outer IOException catch ran, doc_msg is null, and the next call throws
    	// NullPointerException, which the catch-all turns into a null result.
    	UseCaseDetails[] xprtUseCases = null;
    	try{
	    	// Matches Usecase elements at any depth in document order, and the array gets one slot
	    	// per match, so a file with none yields an empty array rather than null.
	    	NodeList UCnodeList = doc_msg.getElementsByTagName("Usecase");
	        xprtUseCases = new UseCaseDetails[UCnodeList.getLength()];
	        for (int i=0; i< UCnodeList.getLength(); i++){     
	        	
	        	xprtUseCases[i] = new UseCaseDetails();
	
	        	Node UCnode = UCnodeList.item(i);

	            Element eachElement = (Element)UCnode;
	            
	            // An absent type attribute is not reported as an error.
	            xprtUseCases[i].type =  eachElement.getAttribute("type");
	           
	            NodeList displayNameList = eachElement.getElementsByTagName("DisplayName"); 
	            if (displayNameList == null){
	            	parseErrorString += newLine + "- Parse failed : DisplayName mismatch";
	            	parseSuccessFlag = false;
	            }
	            // Reads the text of the first DisplayName found anywhere under this use case; if
	            // the element is absent or empty, item(0) is null and the NullPointerException
	            // goes to the catch-all, ending the loop and making the result null.
	            displayNameList = ((Element)displayNameList.item(0)).getChildNodes();
	            xprtUseCases[i].useCaseName =   displayNameList.item(0).getNodeValue();;
	
	
	            NodeList iconList = eachElement.getElementsByTagName("Icon"); 
	            if (iconList == null){
	            	parseErrorString += newLine + "- Parse failed : Icon mismatch";
	            	parseSuccessFlag = false;
	            }
	            iconList = ((Element)iconList.item(0)).getChildNodes();
	            xprtUseCases[i].icon =   iconList.item(0).getNodeValue();
	            
	            NodeList shortDescriptionList = eachElement.getElementsByTagName("ShortDescription"); 
	            if (shortDescriptionList == null){
	            	parseErrorString += newLine + "- Parse failed : ShortDescription mismatch";
	            	parseSuccessFlag = false;
	            }
	            shortDescriptionList = ((Element)shortDescriptionList.item(0)).getChildNodes();
	            xprtUseCases[i].shortDescription =   shortDescriptionList.item(0).getNodeValue();
	            
	            
	            NodeList starttimeList = eachElement.getElementsByTagName("StartDelay"); 
	            if (starttimeList == null){
	            	parseErrorString += newLine + "- Parse failed : StartTime mismatch";
	            	parseSuccessFlag = false;
	            }
	            starttimeList = ((Element)starttimeList.item(0)).getChildNodes();
	            // Integer.parseInt does not trim, so the text 5 gives 5 while a padded value or
	            // 2.5 throws NumberFormatException; that is recorded and parsing goes on with the
	            // field left at 0.
	            try{
	            	xprtUseCases[i].startDelaySecs =   Integer.parseInt(starttimeList.item(0).getNodeValue());
	            }catch (NumberFormatException e1) {
	            	parseErrorString += newLine + "- Incorrect number for StartTime for \""+ xprtUseCases[i].useCaseName+"\"";
	            	Log.e("JalteRia","Incorrect number for StartTime");
	            	parseSuccessFlag = false;
				}catch(DOMException e1){
					Log.e("JalteRia", "DOMException", e1);
					parseErrorString += newLine + "- DOMException" + " for  "+ xprtUseCases[i].useCaseName;
	            	parseSuccessFlag = false;
				}catch(NullPointerException e1) {
	                parseErrorString += newLine + "- StartTime value is blank for \""+ xprtUseCases[i].useCaseName +"\"";
	            	Log.e("JalteRia","StartTime value is blank for"+ xprtUseCases[i].useCaseName);
	            	parseSuccessFlag = false;
	          }
	            
	            NodeList durationList = eachElement.getElementsByTagName("Duration"); 
	            if (durationList == null){
	            	parseErrorString += newLine + "- Parse failed :Duration mismatch";
	            	parseSuccessFlag = false;
	            }
	            
	            durationList= ((Element)durationList.item(0)).getChildNodes();
	            // Same rules as StartDelay: whole seconds only, with a blank element caught here
	            // and a missing one reaching the catch-all.
	            try {
		            xprtUseCases[i].durationSecs = Integer.parseInt(durationList.item(0).getNodeValue());
		        }catch (NumberFormatException e1) {
		        	parseErrorString += newLine + "- Incorrect number format for Duration for \""+ xprtUseCases[i].useCaseName+"\"";
	            	Log.e("JalteRia","Incorrect number for StartTime");
	            	parseSuccessFlag = false;
				}catch(DOMException e1){
					parseErrorString += newLine + "- DOMException for Duration";
	            	Log.e("JalteRia","DOMException for StartTime ");
					parseSuccessFlag = false;
				}catch(NullPointerException e1) {
	                parseErrorString += newLine + "- Duration value is blank for \""+ xprtUseCases[i].useCaseName+"\"";
	                Log.e("JalteRia","Null value in Duration for "+xprtUseCases[i].useCaseName);
	            	parseSuccessFlag = false;
	                
	          }
	            NodeList endDelayList = eachElement.getElementsByTagName("EndDelay"); 
	            if (endDelayList == null){
	            	parseErrorString += newLine + "- Parse Failed: Duration mismatch";
	            	parseSuccessFlag = false;
	            }
	            Element endDelayElement = (Element)endDelayList.item(0);
	            if(endDelayElement==null){
	            	parseErrorString += newLine + "- Incorrect number format for EndDelay for \""+ xprtUseCases[i].useCaseName+"\"";
	            	Log.e("JalteRia","Incorrect number format for EndDelay");
	            	parseSuccessFlag = false;
	            }
	            endDelayList= endDelayElement.getChildNodes();
	              
	            // Same integer rules as StartDelay and Duration.
	            try {
		            xprtUseCases[i].endDelaySecs = Integer.parseInt(endDelayList.item(0).getNodeValue());
		        }catch (NumberFormatException e1) {
		        	parseErrorString += newLine + "- Incorrect number format for EndDelay \""+ xprtUseCases[i].useCaseName+"\"";
	            	Log.e("JalteRia","Incorrect number for StartTime");
	            	parseSuccessFlag = false;
				}catch(DOMException e1){
					parseErrorString += newLine + "- Incorrect number format for EndDelay \""+ xprtUseCases[i].useCaseName+"\"";
	            	Log.e("JalteRia","Incorrect number for StartTime");
					parseSuccessFlag = false;
				}catch(NullPointerException e1) {
	                parseErrorString += newLine + "- EndTime value is blank for \""+ xprtUseCases[i].useCaseName+"\"";
	                Log.e("JalteRia","Null value in EndTime for "+xprtUseCases[i].useCaseName);
	            	parseSuccessFlag = false;
	                
	          }
	            
	            
	            NodeList enabledList = eachElement.getElementsByTagName("UseCaseEnabled"); 
	            if (enabledList == null){
	            	parseErrorString += newLine + "- Parse failed :\"Enabled\" mismatch";
	            	parseSuccessFlag = false;
	            }
	            enabledList= ((Element)enabledList.item(0)).getChildNodes();
	            try{
	            	// Boolean.parseBoolean gives true only for the text true in any letter case;
	            	// any other text, such as yes or 1, gives false and records no error.
	            	xprtUseCases[i].useCaseEnabled = Boolean.parseBoolean(enabledList.item(0).getNodeValue());
	            	useCasesEnabled = useCasesEnabled || xprtUseCases[i].useCaseEnabled;
	            }catch(DOMException e1){
	            	parseErrorString += newLine + "- Incorrect value for enabled \""+xprtUseCases[i].useCaseName+"\"";
	            	Log.e("JalteRia","Incorrect value for enabled" + xprtUseCases[i].useCaseName);
	            	parseSuccessFlag = false;
	            }
	            
	            
	            NodeList scalingFactorList = eachElement.getElementsByTagName("ScalingFactor"); 
	            if (scalingFactorList == null){
	            	parseErrorString += newLine + "- Parse failed :\"Scaling Factor\" mismatch";
	            	parseSuccessFlag = false;
	            }
	            scalingFactorList= ((Element)scalingFactorList.item(0)).getChildNodes();
	            
	            try {
	            	// Double.parseDouble trims surrounding whitespace, so the text 1.5 gives 1.5
	            	// and a padded 2 gives 2.0; there is no NullPointerException branch, so an
	            	// empty element reaches the catch-all.
	            	xprtUseCases[i].scalingFactor =    Double.parseDouble(scalingFactorList.item(0).getNodeValue());
	            }catch (NumberFormatException e1) {
	            	parseErrorString += newLine + "- Parse failed :\"Scaling Factor\" mismatch";
	            	Log.e("JalteRia","Parse failed for scaling factor", e1);
	            	parseSuccessFlag = false;
				} catch(DOMException e1){
					parseErrorString += newLine + "- Parse failed :\"Scaling Factor\" mismatch";
					Log.e("JalteRia","Parse failed for scaling factor", e1);
					parseSuccessFlag = false;
				}
	
	
	            NodeList classNameList = eachElement.getElementsByTagName("ClassName"); 
	            if (classNameList == null){
	            	parseErrorString += newLine + "- Parse failed :\"Class Name\" mismatch";
	            	parseSuccessFlag = false;
	            }
	            classNameList= ((Element)classNameList.item(0)).getChildNodes();
	            xprtUseCases[i].className =    classNameList.item(0).getNodeValue();
	
	            NodeList launchTypeList = eachElement.getElementsByTagName("LaunchType"); 
	            if (launchTypeList == null){
	            	parseErrorString += newLine + "- Parse failed :\"Launch Type\" mismatch";
	            	parseSuccessFlag = false;
	            }
	            launchTypeList= ((Element)launchTypeList.item(0)).getChildNodes();
	            String temp =    launchTypeList.item(0).getNodeValue();
	            // contentEquals is exact and case sensitive: Activity maps to ACTIVITY_LAUNCH (1)
	            // and Instrumentation to INSTRUMENTATION_LAUNCH (2), while activity or any other
	            // text is recorded as unrecognized and leaves launchType at 0.
	            if (temp.contentEquals("Activity"))
	            	xprtUseCases[i].launchType = UseCaseDetails.ACTIVITY_LAUNCH;
	            else if (temp.contentEquals("Instrumentation"))
	            	xprtUseCases[i].launchType = UseCaseDetails.INSTRUMENTATION_LAUNCH;
	            else{
	            	parseErrorString += newLine + "- Unrecognized launch type " + temp;
	            	Log.e("JalteRia","Unrecognized launch type " + temp);
	            	parseSuccessFlag = false;
	            }
	              	            
	            NodeList launchActivityList = eachElement.getElementsByTagName("LaunchActivity"); 
	            if (launchActivityList == null){
	            	parseErrorString += newLine + "- Unrecognized launch activity ";
	            	Log.e("JalteRia","Unrecognized launch type " + temp);
	            	parseSuccessFlag = false;
	            }
	            launchActivityList= ((Element)launchActivityList.item(0)).getChildNodes();
	            xprtUseCases[i].activityName =    launchActivityList.item(0).getNodeValue();
	
	
	
	            NodeList numberParametersList = eachElement.getElementsByTagName("NumberParameters"); 
	            if (numberParametersList == null){
	            	parseErrorString += newLine + "- Issue with parsing \"NumberParameters\"";    	
	            	Log.e("JalteRia","Issue with parsing \"NumberParameters\"" + temp);
	            	parseSuccessFlag = false;
	            }
	            numberParametersList= ((Element)numberParametersList.item(0)).getChildNodes();
	            // If this parse fails, numParameters keeps its default 0, so the parameter block
	            // below is skipped.
	            try{
	            	xprtUseCases[i].numParameters = Integer.parseInt(numberParametersList.item(0).getNodeValue());
	            }catch(NumberFormatException e1){
	            	parseErrorString += newLine + "- Parse failed for value of \"NumberParameters\" mismatch";
	            	Log.e("JalteRia","Parse failed for value of \"NumberParameters\" mismatch", e1);
	            	parseSuccessFlag = false;
	            }catch(DOMException e1){
	            	parseErrorString += newLine + " Parse failed for value of \"NumberParameters\" mismatch";
	            	Log.e("JalteRia","Parse failed for value of \"NumberParameters\" mismatch", e1);
	            	parseSuccessFlag = false;
	            }
	             
	              
	            // Parameters are read only for a positive count; with 0, a negative count or a
	            // failed parse, useCaseParameters stays null.
	            if (xprtUseCases[i].numParameters > 0){
	            	xprtUseCases[i].useCaseParameters = new UseCaseParameter[xprtUseCases[i].numParameters];      
		            // Collects Parameter elements at any depth under this use case.
		            NodeList paramNodeList = eachElement.getElementsByTagName("Parameter");
		            if (paramNodeList == null){
		            	parseErrorString += newLine + "- Issue with parsing \"Parameter\"";
		            	Log.e("JalteRia","Issue with parsing \"Parameter\"" + temp);
		            	parseSuccessFlag = false;
		            }
		            // A count that differs from NumberParameters fails the whole parse. With more
		            // Parameter elements than declared, the loop writes past the array and the
		            // ArrayIndexOutOfBoundsException reaches the catch-all; with fewer, the
		            // trailing slots stay null.
		            if( paramNodeList.getLength() != xprtUseCases[i].numParameters)
		            {
		            	parseErrorString += newLine + "- No. of params greater than specified for "+ xprtUseCases[i].useCaseName;
		            	Log.e("JalteRia","No. of params greater than specified");
		            	parseSuccessFlag = false;
		            }
		            for(int j=0; j<paramNodeList.getLength(); j++)
		            {  	
		            	xprtUseCases[i].useCaseParameters[j]  = new UseCaseParameter();
		            	Node paramnode = paramNodeList.item(j);
		            	Element paramElement = (Element)paramnode;
		            	
		            	// Each Parameter is expected to hold ParameterName, Type and Value
		            	// elements; the first of each found under it is stored as plain text with
		            	// no conversion.
		            	NodeList parameterNameList = paramElement.getElementsByTagName("ParameterName"); 
		                if (parameterNameList == null){
		                	parseErrorString += newLine + "- Issue with parsing \"Parameter Name\""; 
		                	Log.e("JalteRia","Issue with parsing \"Parameter Name\"" + temp);
		                	parseSuccessFlag = false;
		                }    
		                parameterNameList= ((Element)parameterNameList.item(0)).getChildNodes(); 
		                xprtUseCases[i].useCaseParameters[j].parameterName =    parameterNameList.item(0).getNodeValue();          
		                             
		                NodeList paramTypeList = paramElement.getElementsByTagName("Type"); 
		                if (paramTypeList == null){
		                	parseErrorString += newLine + "- Issue with parsing \"Parameter Type\"";
		                	Log.e("JalteRia","Issue with parsing Parameter:\"Type\"" + temp);
		                	parseSuccessFlag = false;
		                }
		                paramTypeList= ( (Element)paramTypeList.item(0)).getChildNodes();
		                xprtUseCases[i].useCaseParameters[j].parameterType =    paramTypeList.item(0).getNodeValue();
				                
		                NodeList paramValueList = paramElement.getElementsByTagName("Value"); 
		                if (paramValueList == null){
		                	parseErrorString += newLine + "- Issue with parsing Parameter:\"Value\"";
		                	Log.e("JalteRia","Issue with parsing Parameter:\"Value\"" + temp);
		                	parseSuccessFlag = false;
		                }
		                paramValueList= ( (Element)paramValueList.item(0)).getChildNodes();
		                xprtUseCases[i].useCaseParameters[j].parameterValue =    paramValueList.item(0).getNodeValue();
		                
		                if(xprtUseCases[i].useCaseEnabled){
		                	if (xprtUseCases[i].useCaseParameters[j].parameterName.equals("URL")){
		                	}else if (xprtUseCases[i].useCaseParameters[j].parameterName.equals("CUSTOM_URL")){
			                	
			                }else if(xprtUseCases[i].useCaseParameters[j].parameterName.equals("PHONE_NUMBER")){
			                	
			                }
		                }
		            } 
	            }
	        }
    	}catch(Exception e1){
    		// Catches any exception escaping the loop, such as a missing element or text, a bad
    		// cast or an overrun parameter index, and logs the whole gathered error text at once.
    		parseErrorString += newLine + "....parsing usecase failed";
    		Log.e("JalteRia",parseErrorString);
          	parseSuccessFlag = false;
    	}
        // Results are all or nothing: a single recorded problem in any use case discards every
        // parsed entry, and the caller gets null.
        if( parseSuccessFlag == false)
     		xprtUseCases = null;

        
        return xprtUseCases;
	}	    
}
