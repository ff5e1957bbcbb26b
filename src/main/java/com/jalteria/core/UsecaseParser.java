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
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Parses XML usecases file and loads the details of all its "Usecase" nodes.
 */
public class UsecaseParser{

    /**
     * Latched by OR over every usecase read by loadUsecases on this instance and never reset
     * there, so once one enabled usecase has been seen it stays true even across later calls.
     */
    private boolean anyEnabled = false;
    private String filePath = null;

    /**
     * ctor.
     *
     * @param filePath Location of the file
     */
    public UsecaseParser(String filePath){
        this.filePath = filePath;
    }

    /**
     * Method to load select few details from XML file.
     *
     * @return Null if failure else usecases[]
     */
    public Usecase[] loadUsecases(){
        // Any step may clear this flag, and it is checked only once at the end, so processing
        // continues after an error and only then is the whole array discarded.
        boolean success = true;
        // Each problem adds one line to this text, but it reaches the log only through the generic
        // catch at the end of the method.
        String errors = "Parsing Error:";
        Document doc = null;
        Element docEle = null;
        DocumentBuilder db = null;

        // Create new document builder
        try {
            db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
        } catch (ParserConfigurationException e) {
            Log.e("JalteRia", "New document builder failed");
            e.printStackTrace();
            errors = errors + "\n" + "- Document builder failed";
            success = false;
        }

        try {
            URL url = null;
            // A malformed path raises MalformedURLException, which is an IOException, so it lands
            // in the outer handler that reports the file as unopenable.
            url = new URL("file://" + filePath);
            /* open the file from url */
            try {
                InputStream inputStream = url.openStream();
                doc = db.parse(new InputSource(inputStream));
                inputStream.close();
            } catch (SAXException e) {
                e.printStackTrace();
                errors = errors + "\n" + "- URL open stream failed";
                Log.e("JalteRia", "URL open stream failed");
                success = false;
            } catch (IOException e) {
                errors = errors + "\n" + "- Parse failed : Invalid format";
                Log.e("JalteRia", "Incorrect format");
                success = false;
            }

            // A null document is only recorded here; the later getElementsByTagName call on it
            // then throws, and the generic catch logs the collected errors and returns null.
            if (doc == null) {
                errors = errors + "\n" + "- Parse failed : Invalid format";
                success = false;
            } else {
                docEle = doc.getDocumentElement();

                if (docEle == null) {
                    errors = errors + "\n" + "- Parse failed : Invalid format";
                    success = false;
                } else {
                    // Normalizing merges adjacent text nodes, so item(0) of each element's child
                    // list holds the whole text value rather than just a fragment of it.
                    docEle.normalize();
                }
            }
        } catch (IOException e1) {
            errors = errors + "\n" + "- Unable to open file " + filePath;
            Log.e("JalteRia", "Unable to open file " + filePath);
            success = false;
        }
        Usecase[] usecases = null;

        // Read a list of "Usecase" tags and initialize #usecases[] with corresponding values
        try {
            // The search covers all descendants in document order, not just direct children of the
            // root, so every Usecase element anywhere in the file gets a slot.
            NodeList usecaseNN = doc.getElementsByTagName("Usecase");
            // The array length equals the number of Usecase elements; a file with none and no
            // other errors yields an empty array rather than null.
            usecases = new Usecase[usecaseNN.getLength()];
            for (int i = 0; i < usecaseNN.getLength(); i++) {
                usecases[i] = new Usecase();
                Element usecase = (Element) usecaseNN.item(i);

                // Usecase.type
                usecases[i].type = usecase.getAttribute("type");

                // Usecase.displayName
                NodeList displayNameNN = usecase.getElementsByTagName("DisplayName");
                if (displayNameNN == null) {
                    errors = errors + "\n" + "- Parse failed : DisplayName mismatch";
                    success = false;
                }
                // Pattern used for every field: take the first matching descendant element and its
                // first child node. A missing element makes item(0) null, and an empty element has
                // no child, so either case throws a NullPointerException that ends the loop in the
                // generic catch.
                NodeList displayNameChildNN = ((Element) displayNameNN.item(0)).getChildNodes();
                // The text is stored without trimming, so "<DisplayName> Web </DisplayName>" gives
                // " Web " with the spaces kept.
                usecases[i].displayName = displayNameChildNN.item(0).getNodeValue();

                // Usecase.icon
                NodeList iconNN = usecase.getElementsByTagName("Icon");
                if (iconNN == null) {
                    errors = errors + "\n" + "- Parse failed : Icon mismatch";
                    success = false;
                }
                NodeList iconChildNN = ((Element) iconNN.item(0)).getChildNodes();
                usecases[i].icon = iconChildNN.item(0).getNodeValue();
                // Usecase.shortDescription
                NodeList shortDescriptionNN = usecase.getElementsByTagName("ShortDescription");
                if (shortDescriptionNN == null) {
                    errors = errors + "\n" + "- Parse failed : ShortDescription mismatch";
                    success = false;
                }
                NodeList shortDescriptionChildNN = ((Element) shortDescriptionNN.item(0)).getChildNodes();
                usecases[i].shortDescription = shortDescriptionChildNN.item(0).getNodeValue();
                // Usecase.startDelay
                NodeList startDelayNN = usecase.getElementsByTagName("StartDelay");
                if (startDelayNN == null) {
                    errors = errors + "\n" + "- Parse failed : StartTime mismatch";
                    success = false;
                }
                NodeList startDelayChildNN = ((Element) startDelayNN.item(0)).getChildNodes();
                try {
                    // Integer.parseInt does not trim, so " 5" throws NumberFormatException; that
                    // is caught here, the flag is cleared, and the loop moves on to the next
                    // field.
                    usecases[i].startDelay = Integer.parseInt(startDelayChildNN.item(0).getNodeValue());
                } catch (NumberFormatException e) {
                    errors = errors + "\n" + "- Incorrect number for StartTime for "
                            + "\"" + usecases[i].displayName + "\"";
                    Log.e("JalteRia", "Incorrect number for StartTime");
                    success = false;
                } catch (DOMException e) {
                    Log.e("JalteRia", "DOMException", e);
                    errors = errors + "\n" + "- DOMException for  " + usecases[i].displayName;
                    success = false;
                } catch (NullPointerException e) {
                    errors = errors + "\n" + "- StartTime value is blank for "
                            + "\"" + usecases[i].displayName + "\"";
                    Log.e("JalteRia", "StartTime value is blank for" +
                            usecases[i].displayName);
                    success = false;
                }

                // Usecase.duration
                NodeList durationNN = usecase.getElementsByTagName("Duration");
                if (durationNN == null) {
                    errors = errors + "\n" + "- Parse failed :Duration mismatch";
                    success = false;
                }
                NodeList durationChildNN = ((Element) durationNN.item(0)).getChildNodes();
                try {
                    // Same rules as StartDelay: the text must be a plain integer such as "30",
                    // with no surrounding spaces.
                    usecases[i].duration = Integer.parseInt(durationChildNN.item(0).getNodeValue());
                } catch (NumberFormatException e) {
                    errors = errors + "\n" + "- Incorrect number format for Duration for "
                            + "\"" + usecases[i].displayName + "\"";
                    Log.e("JalteRia", "Incorrect number for StartTime");
                    success = false;
                } catch (DOMException e) {
                    errors = errors + "\n" + "- DOMException for Duration";
                    Log.e("JalteRia", "DOMException for StartTime ");
                    success = false;
                } catch (NullPointerException e) {
                    errors = errors + "\n" + "- Duration value is blank for "
                            + "\"" + usecases[i].displayName + "\"";
                    Log.e("JalteRia", "Null value in Duration for " +
                            usecases[i].displayName);
                    success = false;
                }

                // Usecase.endDelay
                NodeList endDelayNN = usecase.getElementsByTagName("EndDelay");
                if (endDelayNN == null) {
                    errors = errors + "\n" + "- Parse Failed: Duration mismatch";
                    success = false;
                }
                // When EndDelay is missing, the error is recorded first, and the getChildNodes
                // call below then throws into the generic catch.
                Element endDelayElmnt = ((Element) endDelayNN.item(0));
                if (endDelayElmnt == null) {
                    errors = errors + "\n" + "- Incorrect number format for EndDelay for "
                            + "\"" + usecases[i].displayName + "\"";
                    Log.e("JalteRia", "Incorrect number format for EndDelay");
                    success = false;
                }
                NodeList endDelayChildNN = endDelayElmnt.getChildNodes();
                try {
                    usecases[i].endDelay = Integer.parseInt(endDelayChildNN.item(0).getNodeValue());
                } catch (NumberFormatException e) {
                    errors = errors + "\n" + "- Incorrect number format for EndDelay "
                            + "\"" + usecases[i].displayName + "\"";
                    Log.e("JalteRia", "Incorrect number for StartTime");
                    success = false;
                } catch (DOMException e) {
                    errors = errors + "\n" + "- Incorrect number format for EndDelay "
                            + "\"" + usecases[i].displayName + "\"";
                    Log.e("JalteRia", "Incorrect number for StartTime");
                    success = false;
                } catch (NullPointerException e) {
                    errors = errors + "\n" + "- EndTime value is blank for "
                            + "\"" + usecases[i].displayName + "\"";
                    Log.e("JalteRia", "Null value in EndTime for " +
                            usecases[i].displayName);
                    success = false;
                }

                // Usecase.enabled
                NodeList enabledNN = usecase.getElementsByTagName("UseCaseEnabled");
                if (enabledNN == null) {
                    errors = errors + "\n" + "- Parse failed :\"Enabled\" mismatch";
                    success = false;
                }
                NodeList enabledChildNN = ((Element) enabledNN.item(0)).getChildNodes();
                try {
                    // Boolean.parseBoolean yields true only for "true" in any letter case; "yes"
                    // or "1" silently become false instead of raising an error.
                    usecases[i].enabled = Boolean.parseBoolean(enabledChildNN.item(0).getNodeValue());
                    // Reached only after a successful read, so a usecase whose flag throws never
                    // sets the latch.
                    anyEnabled = anyEnabled || usecases[i].enabled;
                } catch (DOMException ex) {
                    errors = errors + "\n" + "- Incorrect value for enabled " + "\"" + usecases[i].displayName + "\"";
                    Log.e("JalteRia", "Incorrect value for enabled" + usecases[i].displayName);
                    success = false;
                }

                // Usecase.scalingFactor
                NodeList scalingFactorNN = usecase.getElementsByTagName("ScalingFactor");
                if (scalingFactorNN == null) {
                    errors = errors + "\n" + "- Parse failed :\"Scaling Factor\" mismatch";
                    success = false;
                }
                NodeList scalingFactorChildNN = ((Element) scalingFactorNN.item(0)).getChildNodes();
                try {
                    // Unlike parseInt, Double.parseDouble trims surrounding whitespace, so " 1.5 "
                    // gives 1.5; an empty element is not caught here and falls through to the
                    // generic catch.
                    usecases[i].scalingFactor = Double.parseDouble(scalingFactorChildNN.item(0).getNodeValue());
                } catch (NumberFormatException e) {
                    errors = errors + "\n" + "- Parse failed :\"Scaling Factor\" mismatch";
                    Log.e("JalteRia", "Parse failed for scaling factor", e);
                    success = false;
                } catch (DOMException e) {
                    errors = errors + "\n" + "- Parse failed :\"Scaling Factor\" mismatch";
                    Log.e("JalteRia", "Parse failed for scaling factor", e);
                    success = false;
                }

                //Usecase.className
                NodeList launchClassName = usecase.getElementsByTagName("ClassName");
                if (launchClassName == null) {
                    errors = errors + "\n" + "- Parse failed :\"Class Name\" mismatch";
                    success = false;
                }
                NodeList launchClassNameNN = ((Element) launchClassName.item(0)).getChildNodes();
                usecases[i].className = launchClassNameNN.item(0).getNodeValue();

                //Usecase.launchType
                NodeList launchTypeNN = usecase.getElementsByTagName("LaunchType");
                if (launchTypeNN == null) {
                    errors = errors + "\n" + "- Parse failed :\"Launch Type\" mismatch";
                    success = false;
                }
                Element launchTypeElmnt = ((Element) launchTypeNN.item(0));
                NodeList launchTypeChildNN = launchTypeElmnt.getChildNodes();
                String launchTypeText = launchTypeChildNN.item(0).getNodeValue();
                // The match is exact and case-sensitive: "Activity" maps to 1 and
                // "Instrumentation" to 2, while "activity" or any other text is reported and
                // launchType keeps its prior value.
                if (launchTypeText.contentEquals("Activity")) {
                    usecases[i].launchType = 1;
                } else if (launchTypeText.contentEquals("Instrumentation")) {
                    usecases[i].launchType = 2;
                } else {
                    errors = errors + "\n" + "- Unrecognized launch type " + launchTypeText;
                    Log.e("JalteRia", "Unrecognized launch type " + launchTypeText);
                    success = false;
                }

                //Usecase.launchActivity
                NodeList launchActivityNN = usecase.getElementsByTagName("LaunchActivity");
                if (launchActivityNN == null) {
                    errors = errors + "\n" + "- Unrecognized launch activity ";
                    Log.e("JalteRia", "Unrecognized launch type " + launchTypeText);
                    success = false;
                }
                Element launchActivityElmnt = (Element) launchActivityNN.item(0);
                NodeList launchActivityNNL = launchActivityElmnt.getChildNodes();
                usecases[i].launchActivity = launchActivityNNL.item(0).getNodeValue();

                //Usecase.parameterCount
                NodeList numberParametersNN = usecase.getElementsByTagName("NumberParameters");
                if (numberParametersNN == null) {
                    errors = errors + "\n" + "- Issue with parsing \"NumberParameters\"";
                    Log.e("JalteRia", "Issue with parsing \"NumberParameters\"" + launchTypeText);
                    success = false;
                }

                NodeList numberParametersChildNN = ((Element) numberParametersNN.item(0)).getChildNodes();
                try {
                    // This count both sizes the parameters array and is compared below with the
                    // actual number of Parameter elements.
                    usecases[i].parameterCount = Integer.parseInt(numberParametersChildNN.item(0).getNodeValue());
                } catch (NumberFormatException e) {
                    errors = errors + "\n" + "- Parse failed for value of \"NumberParameters\" mismatch";
                    Log.e("JalteRia", "Parse failed for value of \"NumberParameters\" mismatch", e);
                    success = false;
                } catch (DOMException e) {
                    errors = errors + "\n" + " Parse failed for value of \"NumberParameters\" mismatch";
                    Log.e("JalteRia", "Parse failed for value of \"NumberParameters\" mismatch", e);
                    success = false;
                }

                // With a count of zero or less, no Parameter elements are read and parameters
                // keeps whatever value Usecase gives it.
                if (usecases[i].parameterCount > 0) {
                    usecases[i].parameters = new UsecaseParameter[usecases[i].parameterCount];
                    // The search stays inside this usecase's element, so parameters belonging to
                    // other usecases are not counted.
                    NodeList parameterNN = usecase.getElementsByTagName("Parameter");
                    if (parameterNN == null) {
                        errors = errors + "\n" + "- Issue with parsing \"Parameter\"";
                        Log.e("JalteRia", "Issue with parsing \"Parameter\"" + launchTypeText);
                        success = false;
                    }
                    // A mismatch in either direction clears the flag. With a count of 2 and three
                    // Parameter elements, the loop writes index 2 past the array's end and the
                    // exception goes to the generic catch. With a count of 3 and two elements, the
                    // last slot stays null.
                    if (parameterNN.getLength() != usecases[i].parameterCount) {
                        errors = errors + "\n" + "- No. of params greater than specified for " + usecases[i].displayName;
                        Log.e("JalteRia", "No. of params greater than specified");
                        success = false;
                    }

                    for (int j = 0; j < parameterNN.getLength(); j++) {
                        usecases[i].parameters[j] = new UsecaseParameter();
                        Element parameter = (Element) parameterNN.item(j);

                        NodeList parameterNameNN = parameter.getElementsByTagName("ParameterName");
                        if (parameterNameNN == null) {
                            errors = errors + "\n" + "- Issue with parsing \"Parameter Name\"";
                            Log.e("JalteRia", "Issue with parsing \"Parameter Name\"" + launchTypeText);
                            success = false;
                        }
                        // The name, type and value lookups are limited to the current Parameter
                        // element, and each reads that element's first text child as-is.
                        NodeList parameterNameChildNN = ((Element) parameterNameNN.item(0)).getChildNodes();
                        usecases[i].parameters[j].name = parameterNameChildNN.item(0).getNodeValue();

                        NodeList parameterTypeNN = parameter.getElementsByTagName("Type");
                        if (parameterTypeNN == null) {
                            errors = errors + "\n" + "- Issue with parsing \"Parameter Type\"";
                            Log.e("JalteRia", "Issue with parsing Parameter:\"Type\"" + launchTypeText);
                            success = false;
                        }
                        NodeList parameterTypeChildNN = ((Element) parameterTypeNN.item(0)).getChildNodes();
                        usecases[i].parameters[j].type = parameterTypeChildNN.item(0).getNodeValue();

                        NodeList parameterValue = parameter.getElementsByTagName("Value");
                        if (parameterValue == null) {
                            errors = errors + "\n" + "- Issue with parsing Parameter:\"Value\"";
                            Log.e("JalteRia", "Issue with parsing Parameter:\"Value\"" + launchTypeText);
                            success = false;
                        }
                        NodeList parameterValueChildNN = ((Element) parameterValue.item(0)).getChildNodes();
                        usecases[i].parameters[j].value = parameterValueChildNN.item(0).getNodeValue();
                        // Enabled usecases need a readable parameter name; the known names need no extra handling
                        if (usecases[i].enabled) {
                            if ((usecases[i].parameters[j].name).equals("URL")) {
                            } else if ((usecases[i].parameters[j].name).equals("CUSTOM_URL")) {
                            } else if ((usecases[i].parameters[j].name).equals("PHONE_NUMBER")) {
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any exception from the field reads, including a missing element, an empty element or
            // an out-of-range parameter index, stops processing of all remaining usecases at that
            // point.
            Log.e("JalteRia", errors + "\n" + "....parsing usecase failed");
            success = false;
        }
        // All-or-nothing: one flagged problem in any usecase discards every usecase that was
        // parsed successfully.
        if (success == false) {
            usecases = null;
        }
        // The result is null on any failure, otherwise an array with one entry per Usecase element
        // in document order.
        return usecases;
    }
}
