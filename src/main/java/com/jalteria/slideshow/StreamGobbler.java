/*
 * Reads a stream line by line on its own thread until the stream ends, and writes each line to a
 * file named from the suffix; calling start() runs it.
 */
package com.jalteria.slideshow;

import android.util.Log;

import java.io.BufferedReader;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.InputStreamReader;

public class StreamGobbler extends Thread
{
InputStream stream;
String fileSuffix;
   
StreamGobbler(InputStream stream,String fileSuffix)
{
    this.stream = stream;
    this.fileSuffix = fileSuffix;
}
   
@Override
public void run()
{
	
try
{
   // copies every line of the stream into an error file on the sdcard
	FileWriter fs = new FileWriter("/sdcard/error_"+fileSuffix);
	
	
	InputStreamReader isr = new InputStreamReader(stream);
    BufferedReader br = new BufferedReader(isr);
    String line = null;
    
    
    Log.e(ImageEffects.TAG, "Coming inside streamgobbler");
    
    while ( (line = br.readLine()) != null)
    {
        // readLine strips line terminators, so each line gets a "\n" added back.
        fs.write(line+"\n");
    }
   
    fs.close();
    
  	}
   catch (Exception ioe)
     {
         // Any failure, including failure to open the file, ends the thread after the stack trace
         // is printed.
         ioe.printStackTrace();  
     }
   }
}
