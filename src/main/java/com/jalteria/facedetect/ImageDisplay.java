/*
 * Runs Android's FaceDetector over each selected entry of ImageSelectPage.images on an AsyncTask
 * started from onResume. For each image it shows the decoded bitmap and then draws a white square
 * around every face found. Only the time spent in findFaces is summed. When the loop ends,
 * onPostExecute starts WriteResultsToFile, which writes the total seconds as a small XML record to
 * resultsFile. It then either shows a dialog or, when RUN_BY_HARNESS is set, returns result code
 * 222 after two seconds. The bitmap, decode options, timing total and current index are activity
 * fields shared by the worker thread and the UI-thread runnables it posts.
 */
package com.jalteria.facedetect;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.media.FaceDetector;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.PowerManager;
import android.util.Log;
import android.view.Menu;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalteria.R;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;

public class ImageDisplay extends Activity {
	//Related to Logging
	public static String TAG = "FaceDetect";

	public static Object itemLock=new Object();
	public static final String COMMA = ", ";
	Bitmap imageBitmap = null;
	String myImageName = "group.png";
	FileInputStream is = null;
	ImageView viewImage = null;
    /**
     * Built once in onCreate and reused for every decode. doInBackground rewrites inSampleSize and
     * inScaled for each file.
     */
    BitmapFactory.Options opt = null;
    /**
     * Written by the worker and read by a UI runnable for the status text, so the runnable shows
     * whatever value it holds when it runs.
     */
    static int curImage;
    
    /**
     * Holds the index of the last image processed, not a count.
     */
    int numImages;
    /**
     * pps is images per second for one findFaces call, e.g. 250 ms gives 4.0. A 0 ms call gives
     * Infinity through double division rather than an exception.
     */
    double prevPps, pps;
    
    boolean runByHarness;
    private String wkldResults;
    
    //The max. number of faces that we will bother looking for is 45
    public static final int MAX_FACES = 45;
    
    String resultsFile = null;
    
    /**
     * Milliseconds, summed only around findFaces; decoding, drawing and sleeps are excluded.
     */
    long detectionTimeInMs = 0;  //Total time taken to run this workload
    
    /**
     * Ignoring the back key keeps the dialog from being dismissed that way.
     */
    class MyProgressDialog extends ProgressDialog {
        public MyProgressDialog(Context context) {
            super(context);
        }
        @Override
        public void onBackPressed() {
            return;
        }
    }
    
	/**
	 * The bands are checked in ascending order and the first match wins. For example, 1.0 falls to
	 * yellow, 0.15 to dark green and 4.0 to brown.
	 */
	public int getMOSColor(double pps) {
		int nColor;
		if (pps <= 0.15) {
			// Dark green
			nColor = Color.rgb(34, 139, 34);
		} else if (pps < 1.0) {
			// Light green
			nColor = Color.rgb(0, 255, 0);
		} else if (pps < 2.0) {
			// YELLOW
			nColor = Color.rgb(255, 255, 0);
		} else if (pps < 5.0) {
			// BROWN
			nColor = Color.rgb(162, 82, 45);
		} else {
			// RED
			nColor = Color.rgb(255, 0, 0);
		}
		return nColor;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.facedetect_activity_image_display);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		Log.e(TAG, "In onCreate!!");
        // FaceDetector.findFaces needs an RGB_565 bitmap. inMutable lets the later Canvas draw
        // directly on the decoded bitmap.
        opt = new BitmapFactory.Options();
        opt.inPurgeable = true;
        opt.inSampleSize = 1;
        opt.inPreferQualityOverSpeed = true;
        opt.inPreferredConfig = Config.RGB_565;
        opt.inMutable = true;
        viewImage = (ImageView) findViewById(R.id.image);
        
        Intent paramIntent = getIntent();
        resultsFile = paramIntent.getStringExtra("RESULTS_FILE");
        // When the intent lacks an extra, the result paths fall back to fixed files under external
        // storage.
        if (resultsFile == null)
           	resultsFile = Environment.getExternalStorageDirectory().getAbsolutePath()+"/Android/data/com.jalteria/FaceDetect.xml";
        wkldResults = paramIntent.getStringExtra("WKLD_RESULTS");
        if (wkldResults == null)
        	wkldResults = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/com.jalteria/FaceDetect.txt";
        else
        	Log.e(TAG, "ResultsFile = " + wkldResults);
        runByHarness = paramIntent.getBooleanExtra("RUN_BY_HARNESS", false);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each resume starts a fresh task, whose constructor resets detectionTimeInMs, so
		// returning to the activity reruns detection from the first image.
		imageBitmap = null;
		new DetectFacesinBMPTask(this).execute();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.facedetect_image_display, menu);
		return true;
	}

	class DetectFacesinBMPTask extends AsyncTask<Void, Integer, Void> {
		private FaceDetector myfd = null;
		/**
		 * Reused for every image; findFaces fills the first numFaces entries.
		 */
		FaceDetector.Face[] faces = new FaceDetector.Face[MAX_FACES];

		//Variables to  compute elapsed time while running this workload
		long startDetect = 0;
		long endDetect = 0;

		Activity activity;
		int numFaces;
		ProgressDialog detectProgressDialog;
		TextView myText;
		PowerManager.WakeLock wl=null;

		/**
		 * 2 * 1024 * 1024 bytes.
		 */
		private static final long TWO_MB = 2097152L;
		/**
		 * The pause after each image lets the drawn squares stay visible; it is outside the
		 * timing.
		 */
		private static final long INTRA_PICTURE_TIME = 2000L;

		/**
		 * Runs on the thread that calls execute. The wake lock taken here is released at the end
		 * of onPostExecute.
		 */
		DetectFacesinBMPTask(Activity activity) {
			detectionTimeInMs = 0;
			this.activity = activity;
			//Acquire a wakelock to prevent screen from going to sleep
			PowerManager pm = (PowerManager)getSystemService(Context.POWER_SERVICE);
			wl=pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK,"VideoTrim");
			wl.acquire();
			detectProgressDialog = new MyProgressDialog(this.activity);
			detectProgressDialog.setCanceledOnTouchOutside(false);
			detectProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			detectProgressDialog.setTitle("Face Detect");
			detectProgressDialog.setMessage("Detecting faces...");
			detectProgressDialog.setCancelable(true);
			myText = (TextView) findViewById(R.id.effect);
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			
			// For example, 3500 ms gives "3.5 seconds". The count shown is images.length, which
			// includes unselected images.
			String message=
                "Time for detecting images in "+ImageSelectPage.images.length+" files = "+
                Double.toString((double)detectionTimeInMs/(double)1000)+
                " seconds";
       		// Started only after the loop ends, so detectionTimeInMs is final when it is written.
       		new WriteResultsToFile().execute ((Void) null);
       		
       		if (!runByHarness) {
				//AlertDialog displays when execution terminates
		        new AlertDialog.Builder(activity)
		        .setTitle("FaceDetect")
		        .setMessage(message)
		        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int which) {
		            	finish();
		            }
		         })
		         .show();
       		} else {
       			// This is the result code the harness caller receives after the two-second delay.
       			final int XPRT_RES_OK = 222; 
       			Handler h = new Handler();
       			h.postDelayed(new Runnable() {
       				 @Override
					 public void run() {
						setResult(XPRT_RES_OK);
						finish();
					 }
       			}, 2000);   			
       		}       		
       		wl.release();
		}

		@Override
		protected Void doInBackground(Void... urls) {
			try {
				long fLength;
				Log.e(TAG, "Num files = " + ImageSelectPage.images.length);
				for (int i = 0; i < ImageSelectPage.images.length; i++) {
					curImage = i;
					//Only run face detection on selected images
					if (!ImageSelectPage.thumbnailSelected[i])
						continue;
					File file = new File(Environment.getExternalStorageDirectory()+"/Android/data/com.jalteria/"+ImageSelectPage.images[i].fileName);
    				InputStream is = new FileInputStream(file);
    				Log.e(TAG, "File["+i+"]="+ImageSelectPage.images[i].fileName);
    				// The view still shows the previous bitmap, so it is recycled on the UI thread
    				// once the view has the next one.
    				final Bitmap previous = imageBitmap;
    				imageBitmap = null;
					
    				fLength = file.length();
		    		// Files over 8 MiB decode at 1/8 per side; over 2 MiB and under 8 MiB at 1/4;
		    		// all others at full size. A file of exactly 8 MiB fails both of the first two
		    		// tests and reaches the last branch, so it decodes at sample size 1.
		    		if ((fLength > 1024*1024*8)) {
		    			opt.inSampleSize=8;
		    			opt.inScaled = true;
		    		}
		    		else if ((fLength > TWO_MB) && (fLength < (1024*1024*8)))  {
		    			opt.inSampleSize=4;
		    			opt.inScaled = true;
		    		} else if ((fLength <= TWO_MB) && (fLength >= (1024*1024))){
		    			opt.inSampleSize=1;
		    			opt.inScaled = false;
		    		} else {
		    			opt.inSampleSize=1;
		    			opt.inScaled = false;		    			
		    		}
		    		Log.e(TAG, "File Length = " + fLength + " bytes." + "InSampleSize = " +opt.inSampleSize);
    				imageBitmap = BitmapFactory.decodeStream(is, null, opt);
    				if (imageBitmap == null) // no image: nothing to detect
    					continue;

					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							viewImage.setImageBitmap(imageBitmap);
							if (previous != null)
								previous.recycle();
							myText.setText("Face Detection in progress: "+(curImage + 1) + " of "
									+ ImageSelectPage.images.length);
							viewImage.invalidate();
						}
					});
					
					// A FaceDetector is fixed to one width and height, so a new one is built to
					// match each decoded bitmap.
					myfd = new FaceDetector(imageBitmap.getWidth(),
							imageBitmap.getHeight(), MAX_FACES);
					startDetect = System.currentTimeMillis();					
					numFaces = myfd.findFaces(imageBitmap, faces);
					endDetect = System.currentTimeMillis();
					detectionTimeInMs += (endDetect - startDetect);
					
					prevPps = pps;
					// prevPps keeps the previous image's value before pps is overwritten.
					pps = 1000.0 / (endDetect - startDetect);
					
					numImages = i;

					Log.e(TAG, "Expected " + ImageSelectPage.images[i].numFaces + " faces. Got "+numFaces+" faces. pps = " + pps);
					
					// Only the first numFaces entries were filled by findFaces for this image.
					for (int j = 0; j < numFaces; j++) {
						PointF point = new PointF();
						faces[j].getMidPoint(point);
						Log.e(TAG, "Face[" + j + "] can be found at " + point.x
								+ ", " + point.y);
						}
					// The runnable reads numFaces, faces and imageBitmap from the fields when it
					// runs, not when it is posted.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							getWindow().clearFlags(
									WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
							if (numFaces > 0) {
								myText.setText("Faces detected");
							} else {
								myText.setText("Faces not detected");
							}
							//Now that we are done, draw where we found the faces
							Canvas cs = new Canvas(imageBitmap);
						    //create a new Paint instance
						    Paint paint = new Paint();
						    //set the color
						    paint.setColor(Color.WHITE);
						    paint.setStyle(Paint.Style.STROKE);
						    //set the size 
						    paint.setStrokeWidth(3);
	
						    // Draws a rectangle around each face
						    for (int i = 0; i < numFaces; i++) {
						       PointF mid = new PointF();
						       faces[i].getMidPoint(mid);
						       float eyesDistance = faces[i].eyesDistance();
						       float left = mid.x - eyesDistance;
						       float right = mid.x + eyesDistance;
						       float top = mid.y - eyesDistance;
						       float bottom = mid.y + eyesDistance;
						       cs.drawRect(left, top, right, bottom, paint);
						       Log.e(TAG, "Drew Face "+i);
                            }
							viewImage.invalidate();
						}
					});
					// Dropping the detector before the next image lets its memory be reclaimed
					// ahead of the next allocation.
					myfd = null;
					System.gc();
					//To show the changes made to the bitmap, we need to sleep
					try {
						Thread.sleep(INTRA_PICTURE_TIME);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}
	}
	
	class WriteResultsToFile extends AsyncTask<Void, Void, Void> {

		File resFile;

		@Override
		protected void onPostExecute(Void arg) {
       		super.onPostExecute(arg);

		}

		@Override
		protected Void doInBackground(Void... arg) {
			// Whether or not the file exists, FileWriter then opens it fresh, so the file holds
			// only this run's record.
			resFile=new File(resultsFile);
			String lineToWrite;
			try {
				if(!resFile.exists()){
					resFile.createNewFile();
				}
				else{
					resFile.delete();
					resFile=new File(resultsFile);
				}
				Writer fileWriter;
				fileWriter=new BufferedWriter(new FileWriter(resultsFile));
				// The score is total detection seconds, e.g. 3500 ms is written as 3.5.
				lineToWrite="<test>\n\t<name>Detect Faces to Organize Photos</name>\n\t<score>"+Double.valueOf(((double)detectionTimeInMs/(double)1000)).toString()+"</score>\n\t<units>seconds</units>\n</test>";
				fileWriter.write(lineToWrite);	
				fileWriter.flush();
				fileWriter.close();
				
			} catch (Exception e) {
				// Failures are only logged; the activity still finishes as usual.
				Log.e(TAG, "Caught an exception!!");
				e.printStackTrace();
			}				
			return null;
		}
	}

}
