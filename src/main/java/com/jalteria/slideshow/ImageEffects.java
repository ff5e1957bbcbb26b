/*
 * Turns a folder of JPEG images into a timed slideshow video and records how long the work took as
 * a score. onCreate reads the launch options, empties the working frame folder, lists and sorts
 * the images, and starts a background copy of a native encoder executable chosen by CPU
 * architecture. The first resume starts ConvertImages, which decodes images, applies effects or
 * multi-frame rotation and collage sequences, and writes numbered JPEG frames. The worker and UI
 * threads hand off each frame through the shared viewSet flag: the worker clears it, posts
 * progress, then polls until onProgressUpdate has shown the frame and set it. Afterwards
 * GenerateSlideShowVideo runs the encoder over the frames with an audio track, checks the output's
 * dimensions, deletes the frames and writes an XML result holding conversion plus encoding time.
 */
package com.jalteria.slideshow;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.PowerManager;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.jalteria.R;
import com.jalteria.util.ImageTransformer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.Random;

import org.achartengine.GraphicalView;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class ImageEffects extends Activity {
	//////////private variables used in this activity to keep track of the state of the activity
	private String imageFolder = Environment.getExternalStorageDirectory().getAbsolutePath()
			+ "/Android/data/com.jalteria/JalteRia/content/Album";
	/**
	 * Set by onBackPressed; nothing else in the shown code reads it.
	 */
	private boolean backPressed = false;
	/**
	 * Guards onResume so ConvertImages starts once per activity instance, even when the activity
	 * is resumed several times.
	 */
	private boolean conversionStarted = false;
	/**
	 * Path of the XML score file; onCreate copies it into xmlFileName, which is the field
	 * GenerateSlideShowVideo writes to.
	 */
	private String resultsFile;
	private String wkldResults;

	/**
	 * The initial value is replaced by resultsFile in onCreate before any task runs.
	 */
	private String xmlFileName  = Environment.getExternalStorageDirectory()
	+ "/Android/data/com.jalteria/JalteRia/";

	private int image = 0;

	/**
	 * Per-stage accumulators that the shown code never updates; the timings actually reported come
	 * from the static counters further down.
	 */
	private double decodeTime = 0;
	private double conversionTime = 0;
	private double fileSaveTime = 0;

	/**
	 * Working folder for the numbered frames: cleared in onCreate, filled by ConvertImages, read
	 * by the encoder and emptied again after encoding.
	 */
	private File output;
	/**
	 * Decoder options built once in onCreate and shared by every decode, including the extra
	 * decodes done for collages.
	 */
	private BitmapFactory.Options options;

	final Handler h = new Handler();

	private File[] fileList;
	private File folder;

	private Bitmap bm;

	private Drawable drawable;
	private ImageView viewImage;

	private String[][] fileInformation;
	private String effect;

	/**
	 * Result codes passed to setResult: MANUAL_RUN when the user closes the finish dialog,
	 * XPRT_RES_OK when a harness launched the activity.
	 */
	public static final int MANUAL_RUN = 111;
	public static final int XPRT_RES_OK = 222;
	private final static int VIDEO_WIDTH = 1280;
	private static final int VIDEO_HEIGHT = 720;
	/**
	 * Decoder subsampling factor: each dimension is cut to about one eighth, so a 4000x3000 photo
	 * decodes to roughly 500x375.
	 */
	private final static int INSAMPLE_SIZE = 8;
	//declare video settings
	public static final int displayTime = 500; //time that each photo is displayed
	public static int targetFPS = 2; //frame rate of the generated video
	public static int targetVideoDurationSeconds = 20; //length of the generated video
	/**
	 * Overwritten in onCreate by the RANDOM_NUMBER_SEED extra, which defaults to 0 when absent.
	 */
	public static long seed = 1193046; //seed to be used for the pseudo random number generator
	public static String TAG = "Slideshow";
	public static String audioClipLocation;

	/**
	 * Initialising these reads EffectMap.upperbound, which first runs EffectMap's static block;
	 * with six effects upperbound is 5, giving COLLAGE_MULTI 6, ROTATE_MULTI 7 and numberEffects
	 * 8.
	 */
	public static int ROTATE_MULTI = EffectMap.upperbound + 2; 
	public static int COLLAGE_MULTI = EffectMap.upperbound + 1; 
	public static int numberEffects = ROTATE_MULTI + 1;

	////////////////added for drawing animation

	private XYSeries mCurrentSeries;
	private XYSeriesRenderer mCurrentRenderer;
	private XYMultipleSeriesDataset mDataset = new XYMultipleSeriesDataset();
	private XYMultipleSeriesRenderer mRenderer = new XYMultipleSeriesRenderer();
	private GraphicalView mChart;
	private GraphicalView mBarChart;
	/**
	 * The lock and flag form the hand-off between the conversion thread, which clears viewSet
	 * after each frame, and the UI thread, which sets it once the frame has been displayed.
	 */
	public static Object itemLock = new Object();
	public static volatile boolean viewSet = false;
	/**
	 * Millisecond totals that make up the score; imageConversionTime adds decode, effect and write
	 * times, and videoGenerationTime is set to -1 when the encoder exits with a nonzero code.
	 */
	public static long imageConversionTime = 0;
	public static long videoGenerationTime = 0;

	private ProgressBar progressbar;

	public static String outputFilePath = null;

	Random myRandom = null;

	/**
	 * Maps an effect index to the label shown on screen; 0 to 5 follow EffectMap's order, while 6
	 * and 7 match COLLAGE_MULTI and ROTATE_MULTI as computed for six effects.
	 */
	String getEffectString(int value) {
		String retVal;
		switch(value) {
		case 0:
			retVal = "Invert";
			break;
		case 1:
			retVal = "Gray Scale";
			break;
		case 2:
			retVal = "Sepia";
			break;
		case 3:
			retVal = "Snow";
			break;
		case 4:
			retVal = "Vignette";
			break;
		case 5:
			retVal = "Tint Brightness";
			break;
		case 6:
			retVal = "Collage";
			break;
		case 7:
			retVal = "Rotation";
			break;
		default:
			retVal = "Invalid";
			break;
		}

		return retVal;
	}

	/**
	 * Processing rate in frames per second for the latest frame, with prevPps holding the one
	 * before it.
	 */
	double prevPps = 0;
	double pps = 0;
	private ProgressDialog progressdialog;

	/**
	 * Appends a three-point step segment at x = curVal, curVal+0.5 and curVal+1, coloured by the
	 * reciprocal of mSec2; for example mSec2 = 4 gives 0.25, which lands in the green band.
	 */
	void drawContinuousChart(double curVal, double mSec1, double mSec2) {
		int mosColor = getMOSColor(1 / mSec2);
		XYSeries mLocalCurrentSeries = new XYSeries("");
		mLocalCurrentSeries.add(curVal, mSec1);
		mLocalCurrentSeries.add(curVal + .5, mSec2);
		mLocalCurrentSeries.add(curVal + 1, mSec2);
		mDataset.addSeries(mLocalCurrentSeries);	

		XYSeriesRenderer mLocalCurrentRenderer= new XYSeriesRenderer();
		mLocalCurrentRenderer.setColor(mosColor);
		mLocalCurrentRenderer.setLineWidth(7f);
		mLocalCurrentRenderer.setFillPoints(true);
		mRenderer.addSeriesRenderer(mLocalCurrentRenderer);

		mChart.repaint();
	}

	/**
	 * Bands are checked in ascending order: up to 0.15 is dark green, below 1 green, below 2
	 * yellow, below 5 brown, and anything else red, so exactly 1.0 is yellow.
	 */
	public int getMOSColor(double mSec) {
		int nColor;
		if (mSec <= 3/20.0) {
			//Dark Green
			nColor = Color.rgb(34, 139, 34);
		} else if (mSec < 1.0) {
			// Green
			nColor = Color.rgb(0, 255, 0);
		} else if (mSec < 2.0) {
			//yellow
			nColor = Color.rgb(255, 255, 0);
		} else if (mSec < 5.00) {
			//brown
			nColor = Color.rgb(162, 82, 45);
		} else {
			//red
			nColor = Color.rgb(255, 0, 0);
		}
		return nColor;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		

		setContentView(R.layout.slideshow_main);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);		
		////// initializing variables used in this activity
		viewImage = (ImageView) findViewById(R.id.image);		

		// get the incoming options, if the caller doesn't pass the options in use the defaults
		Intent paramIntent = getIntent();		
		// Each extra falls back to a default path under external storage when the caller omits it.
		imageFolder = paramIntent.getStringExtra("IMAGE_FOLDER");
		if(imageFolder == null){
			imageFolder = Environment.getExternalStorageDirectory().getAbsolutePath()
			+ "/Android/data/com.jalteria/JalteRia/content/Album";
		} 

		resultsFile = paramIntent.getStringExtra("RESULTS_FILE");	
		if(resultsFile == null){
			resultsFile = Environment.getExternalStorageDirectory().getAbsolutePath()
			+ "/Android/data/com.jalteria/SlideshowResults.txt";
		}else{
			Log.e(TAG, "ResultsFile = "+resultsFile);
		}

		// Read and logged here, but not otherwise used in the shown code.
		wkldResults = paramIntent.getStringExtra("WKLD_RESULTS");	
		if(wkldResults == null){
			wkldResults = Environment.getExternalStorageDirectory().getAbsolutePath()
			+ "/Android/data/com.jalteria/SlideshowResults.txt";
		}else{
			Log.e(TAG, "ResultsFile = "+wkldResults);
		}
		imageConversionTime = 0;
		videoGenerationTime = 0;

		// Defaults are 5 fps and 20 seconds, which gives ConvertImages a target of 100 frames.
		targetFPS = paramIntent.getIntExtra("TARGET_FPS", 5);
		targetVideoDurationSeconds = paramIntent.getIntExtra("CLIP_TIME_IN_SECONDS", 20);
		// An absent seed becomes 0 rather than the static initial value, so runs without the extra
		// still repeat the same sequence.
		seed = paramIntent.getIntExtra("RANDOM_NUMBER_SEED", 0);
		audioClipLocation = paramIntent.getStringExtra("AUDIO_CLIP_PATH");
		runByHarness = paramIntent.getBooleanExtra("RUN_BY_HARNESS", false);
		// The log tag is taken from an extra keyed "SlideShow" and falls back to that same string.
		TAG = paramIntent.getStringExtra("SlideShow");
		if (TAG == null)
			TAG = "SlideShow";

		xmlFileName = resultsFile;

		//using file variable just to store list of files in the directory
		folder = new File(imageFolder);

		// use this folder to write temporary files to and then encode files
		output = new File(Environment.getExternalStorageDirectory()
				+ "/Android/data/com.jalteria/JalteRia/content/filesforvideo/");

		// create the folder, or clear out files left from an earlier run
		if(!output.exists()) 
			output.mkdirs();
		else {
			// Deletes only direct children, so the frame numbering of a new run never mixes with
			// files left over from an earlier one.
			String[] children = output.list();
			for (int i = 0; i < children.length; i++) {
				Log.e(TAG, "Deleting " + children[i]);
				new File(output, children[i]).delete();
			}
		}
		// the image path may be a directory of images or a single image
		if(folder.isDirectory()){
			// When imageFolder names a single file, the else branch below wraps that path as a
			// one-element list instead.
			fileList = folder.listFiles(new JpgFileFilter(null));
			Log.e("Slideshow", "Num of files = "+fileList.length);
		}else{
			fileList = new File[1];
			fileList[0] = folder;
		}

		// Sorting happens only when the list is non-empty.
		if(fileList.length != 0){

			//Sorting the array of files in alphanumeric order before processing them for creating video.
			Arrays.sort(fileList, new Comparator<File>()
			{
				public int compare(File f1, File f2)
				{
					// Plain String comparison is case-sensitive and character by character, so
					// "img10.jpg" sorts before "img2.jpg".
					return String.valueOf(f1.getName()).compareTo(f2.getName());
				} }
			);

			for (int i = 0; i < fileList.length; i++)
				Log.i(TAG, "file[" + i + "]=" + fileList[i]);

		}


		//////////options are given to the decoder to improve performance
		options = new BitmapFactory.Options();
		// ARGB_8888 stores four bytes per pixel, and the same options object is reused for every
		// decode.
		options.inPurgeable = true;
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		options.inSampleSize = INSAMPLE_SIZE;

		//////////////////////// Setting the random number seed for reproducibility
		myRandom = new Random();
		// The seeded generator drives the random effect labels chosen in ConvertImages.
		myRandom.setSeed(seed);

		// Both "aarch64" and "arm" select the ARM asset, while "86" matches both x86 and x86_64;
		// any other architecture ends the activity here before any task starts.
		String curArch = System.getProperty("os.arch").toLowerCase(); 
		Log.e(TAG, "Arch="+ curArch);

		String fromArch;
		//Checks for ARM and accordingly unzips the binaries to the app folder.
		if (curArch.contains("aarch64"))
			fromArch = "ffmpeg_mt_arm";
		else if (curArch.contains("arm"))
			fromArch = "ffmpeg_mt_arm";
		else if (curArch.contains("86"))
			fromArch = "ffmpeg_x86_mt";
		else {
			Toast.makeText(getApplicationContext(), "Architecture not supported", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}

		// The extracted executable has to be in place before GenerateSlideShowVideo launches it
		// from the app's data folder.
		new ExtractNativeAppFromAssets(fromArch, "ffmpeg_mt").execute(new Void[]{null});

	}

	/**
	 * Copies a bundled asset to /data/data/<package>/<appName> and marks it executable; every
	 * failure is logged and swallowed, so the encoding step later discovers a missing binary only
	 * through its own error.
	 */
	private class ExtractNativeAppFromAssets extends AsyncTask<Void, Void, Void> {
		String myAssetName, myAppName;
		ExtractNativeAppFromAssets(String assetName, String appName) {
			myAssetName = assetName;
			myAppName = appName;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Copies in 1 KB chunks until read returns -1, then chmods the file to 755 through
			// runCommand.
			byte[] buffer = new byte[1024];
			File appFile = new File("/data/data/"+getPackageName()+"/"+ myAppName);
			Log.e(TAG, "Inside ExtractNativeAppFromAssets");
			appFile.exists();
			try {
				OutputStream out = new FileOutputStream("/data/data/"+getPackageName()+"/"+myAppName);
				InputStream in = getAssets().open(myAssetName); 
				int len;
				while ((len = in.read(buffer)) != -1)
				{
					out.write(buffer, 0, len);
				}
				out.close();
				in.close();
				String[] commandArray = {"/system/bin/chmod", "755", "/data/data/"+getPackageName()+"/"+myAppName};
				runCommand(commandArray);

			} catch (FileNotFoundException e) {
				Log.e(TAG, "Could not find asset ffmpeg");
				return null;
			} catch (IOException e) {
				Log.e(TAG, "Error in writing to file");
				return null;
			}  catch (Exception e) {
				Log.e(TAG, "General exception " + e.toString());
				return null;
			} 
			Log.e(TAG, "No exception! Extracted file!");
			return null;
		}
	}

	/**
	 * The declaration order fixes each constant's index; that index is used both as
	 * EffectMap.values()[i] and as the progress label number, so reordering the constants changes
	 * both.
	 */
	public enum EffectMap{
		INVERT_NDK,             //0
		GRAY_SCALE_NDK,         //1
		SEPIA_NDK,              //2
		SNOW_EFFECT_NDK,        //3
		VIGNETTE_NDK,           //4
		TINT_BRIGHTNESS_NDK;    //5
		/**
		 * Running counter used only by the static block to number the constants.
		 */
		static int curVal = 0;
		int value;
		public static int upperbound;
		EffectMap(int _value) {
			value = _value;
		}
		EffectMap() {
		}
		/**
		 * Assigns curVal, not the argument; because the static block passes curVal, the result is
		 * the same.
		 */
		private void setVal(int val) {
			value = curVal;
		}
		int getValue() {
			return value;
		}
		static{
			// Numbers the constants 0 to 5, then sets upperbound to 5 and recomputes the outer
			// class's COLLAGE_MULTI, ROTATE_MULTI and numberEffects from it.
			curVal = 0;
			for(EffectMap obj :EnumSet.allOf(EffectMap.class)){
				obj.setVal(curVal);
				curVal++;
			}
			upperbound = curVal - 1;
			COLLAGE_MULTI = upperbound + 1; 
			ROTATE_MULTI = COLLAGE_MULTI + 1;
			numberEffects = ROTATE_MULTI + 1;
		}
	}

	/**This class is used to do the image effects generation 
	 * and call the function to generate the video on the main thread.
	 */
	private class ConvertImages extends AsyncTask<String, Integer, String> {

		//convertTheImages
		Bitmap bitmap = null;
		Bitmap newBitmap = null;
		Bitmap currentBitmap = null;
		int imageNum = 0;
		/**
		 * Read when the task is constructed in onResume, which is after onCreate has filled
		 * fileList.
		 */
		int maxImages = fileList.length;
		FileInputStream currentImage;
		/**
		 * Incremented before each use, so with two or more files the first image examined is index
		 * 1.
		 */
		int imageIndex = 0;


		@Override
		protected String doInBackground(String... params) {
			
			long preConversionTime;
			long postConversionTime;
			long startReadTime = 0;
			long fileReadTime = 0;
			Log.e("Slideshow", "in doInBackground");
			//Applying the image effect on each image and saving it to the output folder.
			int totalImages = targetVideoDurationSeconds*targetFPS;
			int nEffectsCompleted = 0;

			for(imageNum=0; imageNum<totalImages;){

				//For looping over the images.
				imageIndex = (imageIndex+1)%maxImages;
				// Images whose thumbnail entry is false are skipped without producing a frame.
				if(!FirstScreen.thumbnailSelected[imageIndex]) {
					continue;
				}
				try {
					Log.e("Slideshow", "New File input stream, imageIndex = "+ imageIndex);
					Log.e("Slideshow", "Name of file =" + fileList[imageIndex].getName());
					startReadTime = System.currentTimeMillis();
					currentImage = new FileInputStream(fileList[imageIndex]);
					// Drops the previous decode before decoding the next image.
					if(bitmap!= null){
						bitmap = null;
						System.gc();
					}

					//Decoding the image.
					bitmap = BitmapFactory.decodeStream(currentImage, null, options);

					currentBitmap = bitmap;
					fileReadTime = System.currentTimeMillis();

					imageConversionTime += (fileReadTime-startReadTime);

					synchronized(itemLock) {
						viewSet = false;
					}

					// This random index only sets the label for the preview step; the effect
					// actually applied is chosen below from nEffectsCompleted.
					int effectIndex = Math.abs(myRandom.nextInt())%numberEffects;
					publishProgress(effectIndex);
					// Polls every 500 ms until onProgressUpdate has run on the UI thread and set
					// viewSet.
					do {
						try {
							Thread.sleep(500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					} while(!viewSet);
				} 
				catch (FileNotFoundException e1) {
					e1.printStackTrace();
				}



				//Creating the image name
				String imageNumberString = Integer.valueOf(imageNum).toString();
				String fullimageName = "image" + imageNumberString + ".jpg";

				// Picking an effect based on the number of effects applied so far
				int effectIndex = nEffectsCompleted%numberEffects;
				nEffectsCompleted++;

				// The effect cycles by how many source images have been handled: indices 0 to 5
				// give one frame each, 6 gives a collage run and 7 a rotation run, and then the
				// cycle repeats.
				if(effectIndex <=EffectMap.upperbound) {
					preConversionTime = System.currentTimeMillis();
					newBitmap = applyEffect(EffectMap.values()[effectIndex], bitmap);
					postConversionTime = System.currentTimeMillis();
					imageConversionTime += (postConversionTime-preConversionTime);
					currentBitmap = newBitmap;
					synchronized(itemLock) {
						viewSet = false;
					}
					publishProgress(effectIndex);
					long writeStartTime = System.currentTimeMillis();
					writeBitmapToFile(newBitmap, imageNum);
					long writeEndTime = System.currentTimeMillis();
					imageConversionTime += (writeEndTime-writeStartTime);
					do {
						try {
							Thread.sleep(500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					} while(!viewSet);
					prevPps = pps;
					// Frames per second for this frame, where 1000 is divided by the summed
					// milliseconds; read 40, effect 60 and write 100 ms give 1000/200 = 5.0.
					pps = 1000.0/(writeEndTime-writeStartTime+postConversionTime-preConversionTime+fileReadTime-startReadTime);
					Log.e(TAG, "pps = "+pps);
					newBitmap = null;
					System.gc();
					imageNum++;
				} else if (effectIndex == ROTATE_MULTI) {
					// A 360-degree turn in 30-degree steps gives 12 frames; each one rotates by
					// im×30 degrees and scales by (im+1)/12, so a 480-pixel width grows from 40 to
					// 480.
					int rotationSteps = 30;
					int rotationDegree = 360;
					int numPics = (rotationDegree/rotationSteps);
					int finalWidth = bitmap.getWidth();
					int finalHeight = bitmap.getHeight();
					for (int im =0; im<numPics; im++) {
						Log.e(TAG, "Before calling rotate. im = "+ im);
						int newWidth = (int)(finalWidth*(((float)im+1)/numPics));
						int newHeight = (int)(finalHeight*(((float)im+1)/numPics));
						Log.e(TAG, "newWidth,newHeight = "+newWidth+","+newHeight);
						long rotateStartTime = System.currentTimeMillis();
						newBitmap = new ImageTransformer().rotate(bitmap, im*rotationSteps, newWidth, newHeight);
						long rotateEndTime = System.currentTimeMillis();
						imageConversionTime += (rotateEndTime-rotateStartTime);
						currentBitmap = newBitmap;
						synchronized(itemLock) {
							viewSet = false;
						}
						publishProgress(effectIndex);
						long writeStartTime = System.currentTimeMillis();
						writeBitmapToFile(currentBitmap, imageNum);
						long writeEndTime = System.currentTimeMillis();
						imageConversionTime += (writeEndTime-writeStartTime);
						do {
							try {
								Thread.sleep(500);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						} while(!viewSet);
						prevPps = pps;
						pps = 1000.0/(writeEndTime-writeStartTime+rotateEndTime-rotateStartTime);
						Log.e(TAG, "pps = "+pps);
						newBitmap = null;
						System.gc();
						imageNum++;
						// The rotation run stops early once the frame target is reached.
						if (imageNum >= totalImages)
						    break;
					}
				} else if (effectIndex == COLLAGE_MULTI) {
					// Seven collage frames follow, holding 1, 2, 3, 4, 3, 2 and 1 pictures, all
					// starting from the current image.
					int numPics = 4;
					int startIndex = imageIndex%fileList.length;
					for (int im =1; im<=numPics; im++) {
						long collageStartTime = System.currentTimeMillis();
						currentBitmap = createCollage(bitmap, im, startIndex);
						long collageEndTime = System.currentTimeMillis();
						imageConversionTime += (collageEndTime-collageStartTime);
						newBitmap = currentBitmap;
						synchronized(itemLock) {
							viewSet = false;
						}
						Log.e(TAG, "COLLAGE_MULTI = "+COLLAGE_MULTI);
						publishProgress(COLLAGE_MULTI);
						long writeStartTime = System.currentTimeMillis();
						writeBitmapToFile(currentBitmap, imageNum);
						long writeEndTime = System.currentTimeMillis();
						imageConversionTime += (writeEndTime-writeStartTime);
						do {
							try {
								Thread.sleep(500);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						} while(!viewSet);
						prevPps = pps;
						pps = 1000.0/(writeEndTime-writeStartTime+collageEndTime-collageStartTime);
						Log.e(TAG, "pps = "+pps);
						newBitmap = null;
						System.gc();
						imageNum++;
					}
					// In this shrinking pass the rate is computed before waiting for the display,
					// whereas the growing pass waits first.
					for (int im =3; im>0; im--) {
						long collageStartTime = System.currentTimeMillis();
						currentBitmap = createCollage(bitmap, im, startIndex);
						long collageEndTime = System.currentTimeMillis();
						imageConversionTime += (collageEndTime-collageStartTime);
						newBitmap = currentBitmap;
						synchronized(itemLock) {
							viewSet = false;
						}
						publishProgress(COLLAGE_MULTI);
						long writeStartTime = System.currentTimeMillis();
						writeBitmapToFile(currentBitmap, imageNum);
						long writeEndTime = System.currentTimeMillis();
						imageConversionTime += (writeEndTime-writeStartTime);
						prevPps = pps;
						pps = 1000.0/(writeEndTime-writeStartTime+collageEndTime-collageStartTime);
						Log.e(TAG, "pps = "+pps);
						do {
							try {
								Thread.sleep(500);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						} while(!viewSet);
						newBitmap = null;
						System.gc();
						imageNum++;
					}
				}

			}

			Log.i(TAG, "Conversion time = " + imageConversionTime);
			return null;
		}

		/**
		 * Draws numPictures images, which must be between 1 and 4 since the effect and angle
		 * arrays hold four entries, onto a canvas three times inpMap's size; image i comes from
		 * fileList[(startIndex+i) mod length].
		 */
		public Bitmap createCollage(Bitmap inpMap, int numPictures, int startIndex){
			int [] effects = new int [4];
			// Effect indices 1 to 4 are gray scale, sepia, snow and vignette, one per slot.
			effects[0] = 1; effects[1] = 2; effects[2] = 3; effects[3] = 4;
			float [] angles = {-20f, -10f, 15f, 5f};
			Bitmap[] bmp = new Bitmap[numPictures];
	        float left =0, right =0;
			Bitmap cs = null;
			try {
				//get the first image.
				InputStream is = new FileInputStream(fileList[startIndex]);
				// inpMap's size and config set the canvas, and each picture is cropped to wi by
				// hi, so every decoded image must be at least as large as inpMap.
				int wi = inpMap.getWidth(), hi = inpMap.getHeight();
				Bitmap.Config config = inpMap.getConfig();
				// For a 400x300 input the canvas is 1200x900, and the quadrant offsets below are
				// 600 across and 450 down.
				int wo = wi * 3, ho = hi * 3;
				cs = Bitmap.createBitmap(wo, ho, config);
				Canvas canvas = new Canvas(cs);
				for(int i = 0; i < numPictures; i++){
					is = new FileInputStream(fileList[(startIndex+i)%fileList.length]);
					Bitmap bitmap = BitmapFactory.decodeStream(is, null, options);
					Bitmap newbitmap = applyEffect(EffectMap.values()[effects[i]], bitmap);
					Matrix matrix = new Matrix();
					matrix.postRotate(angles[i], wi/2, hi/2);
					Log.e(TAG, "Bitmap #"+i + "bitmap width = "+newbitmap.getWidth()+",wi = "+wi);
					// Rotates about the picture's centre and crops the wi by hi region starting at
					// the origin, with filtering on.
					bmp[i] = Bitmap.createBitmap(newbitmap, 0, 0, wi, hi,matrix, true);
	                	
	                // Because i is always below numPictures, i mod numPictures equals i; here left
	                // holds the horizontal offset and right the vertical one.
	                switch(i%numPictures) {
	                case 0:
	                	left = 0;
	                	right = 0;
	                	break;
	                case 1:
	                	left = (float)wo/2;
	                	right = 0;
	                	break;
	                case 2:
	                	left = 0;
	                	right = (float)ho/2;
	                	break;
	                case 3:
	                	left = (float)wo/2;
	                	right = (float)ho/2;
	                	break;
	                }
	                canvas.drawBitmap(bmp[i], left, right,null);
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Returns null when opening the first file fails, and a partly drawn canvas when a
			// later open fails.
			Log.e(TAG, "returning a bitmap from create canvas!, cs = "+cs);
			return cs;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			// Runs on the UI thread, where it shows the current frame, sets the label and then
			// releases the worker by setting viewSet under itemLock.
			int effectId = values[0];
			Log.e("Slideshow", "in onProgressUpdate");
			// A null bitmap, which happens when an effect yields null, leaves the previous image
			// on screen.
			if(currentBitmap!=null && !currentBitmap.isRecycled()){
				viewImage.setImageBitmap(currentBitmap);
					
			}

			TextView tv = (TextView) findViewById(R.id.effect);
			tv.setText("Applying " + getEffectString(effectId));
			synchronized(itemLock) {
				viewSet = true;
			}
			
		}

		private void writeBitmapToFile(Bitmap bitmap,int fileIndex){
			OutputStream fout = null;
			// The "#000" pattern pads to three digits, so index 7 becomes image-007.jpg and 1234
			// becomes image-1234.jpg.
			DecimalFormat df = new DecimalFormat("#000");

			String opfileName = "image-" + df.format(fileIndex) + ".jpg";
			Log.e("Slideshow","Writing bitmap to "+opfileName);

			File file = new File(output, opfileName);
			try {
				fout = new FileOutputStream(file);
				// JPEG at quality 100; errors are only logged, so a failed write leaves a gap in
				// the frame sequence.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fout);
				fout.flush();
				fout.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				Log.e(TAG, "Caught exception "+e);
				Log.e(TAG, "bitmap = "+bitmap+", fout = "+fout);
			}

			return;
		}

		/**
		 * A new ImageTransformer is created for each call; the default branch returns null.
		 */
		private Bitmap applyEffect(EffectMap effectIndex, Bitmap bitmap) {
			Log.e("Slidshow", "Applying effect #" + effectIndex);
			Bitmap newBitmap;
			switch(effectIndex) {
			case INVERT_NDK:
				newBitmap = new ImageTransformer().doInvertNDK(bitmap);
				break;
			case GRAY_SCALE_NDK:
				newBitmap = new ImageTransformer().applyGrayscaleNDK(bitmap);
				break;
			case SEPIA_NDK:
				newBitmap = new ImageTransformer().applySepiaNDK(bitmap);
				break;
			case SNOW_EFFECT_NDK:
				newBitmap = new ImageTransformer().applySnowEffectNDK(bitmap);
				break;
			case VIGNETTE_NDK:
				newBitmap = new ImageTransformer().applyVignetteNDK(bitmap);
				break;
			case TINT_BRIGHTNESS_NDK:
				newBitmap = new ImageTransformer().applyTintWithBrightness(bitmap);
				break;
			default:
				newBitmap = null;
				break;
			}
			return newBitmap;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			viewImage.setImageBitmap(bm);
			// Encoding starts only after every frame has been written.
			generateVideo(findViewById(android.R.id.content));
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Starts the conversion on the first resume only; a later resume finds it running.
		if (conversionStarted)
			return;
		conversionStarted = true;
		new ConvertImages().execute();
	}

	/**
	 * Builds the encoder command and runs it in the background; it returns true straight away,
	 * without waiting for the encode.
	 */
	protected boolean generateVideo(View v) {
		// Video encoding parameters

		String framerate = Integer.toString(targetFPS);
		String resString = "1280X720";
		File actPath = Environment.getExternalStoragePublicDirectory(
				Environment.DIRECTORY_MOVIES);
		if (!actPath .exists()){
			actPath.mkdirs();
		}
		// The output goes to the public Movies folder under a fixed name, and any file from an
		// earlier run is deleted first.
		outputFilePath = actPath.getAbsolutePath() +
				File.separator + "XPRTSlideShow" + ".mp4";
		File f = new File(outputFilePath);
		if (f.exists()) {
			f.delete();
		}
		Log.e(TAG, "outputFilePath = " + outputFilePath);

		String sAudioPath = Environment.getExternalStorageDirectory()
				+ "/Android/data/com.jalteria/JalteRia/content/slideshow_audio.mp4";

		// Arguments in order: frame rate, the frame pattern, the audio file, a cap of
		// targetVideoDurationSeconds, overwrite, a 1280X720 size, libx264, and a thread count from
		// getNumProcessors.
		String [] commandArray = new String [] 
								{"/data/data/"+ getPackageName() +"/ffmpeg_mt", "-r", framerate, "-i", output.getAbsolutePath()+"/"+"image-%3d.jpg",
				"-i", sAudioPath, 
				"-t", String.valueOf(targetVideoDurationSeconds),
				"-strict", "experimental", "-y", "-s", resString, "-vcodec", "libx264", "-threads", new Integer(getNumProcessors()).toString(), outputFilePath};

		new GenerateSlideShowVideo(commandArray, v).execute();

		return true;
	}

	/**
	 * Runs the encoder, times it, verifies the result and reports the score.
	 */
	private class GenerateSlideShowVideo extends AsyncTask<Void,Void,Void> {
		long startEncodeTime = 0, currentEncodeTime;
		TextView tv;
		ProgressBar progressBar;
		ProgressDialog trimProgressDialog;
		/**
		 * Set once the encoder has exited.
		 */
		volatile boolean generationComplete = false;
		int exitCode = 0;
		String currentLine;
		String [] commandArray;
		DecimalFormat df;
		View parentView;
		PowerManager.WakeLock wl;

		public GenerateSlideShowVideo(String[] myCommandArray, View v) {
			commandArray = myCommandArray;
			parentView = v;
		}

		protected void onPreExecute() {
			super.onPreExecute();
			PowerManager pm = (PowerManager) getSystemService(
					Context.POWER_SERVICE);
			// The dim wake lock is held from here until onPostExecute releases it.
			wl = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "VideoTrim");
			wl.acquire();
			startEncodeTime = System.currentTimeMillis();
			tv = (TextView) findViewById(R.id.effect);
			tv.setText("Generating Video...");
			viewImage.setImageResource(R.drawable.video_reel);
			progressBar = (ProgressBar) findViewById(R.id.progressBar);
			progressBar.setVisibility(View.VISIBLE);
			df = new DecimalFormat("0.0");
		}

		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);
			double timeInSec = (System.currentTimeMillis()-startEncodeTime)/1000.0;
			tv.setText("Encoding Video. Elapsed time = " + df.format(timeInSec) + " s");
		}

		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			progressBar.setVisibility(View.INVISIBLE);
			Log.d("Slideshow_log", "image, video = " + imageConversionTime + " , " + videoGenerationTime);
			String resultString;
			// The score is conversion plus encoding time in seconds, for example 12000 + 30000 ms
			// gives 42.0; on failure it is 0.
			if (exitCode == 0) {
				resultString =
						"<test>\n\t<name>Create Slideshow</name>\n\t<score>"
								+ ((imageConversionTime+videoGenerationTime)/1000.0)
								+ "</score>\n\t<units>seconds</units>\n</test>\n";
			} else {
				resultString =
						"<test>\n\t<name>Create Slideshow</name>\n\t<score>0</score>\n\t<units>seconds</units>\n</test>\n"; 
			}
			// Any existing results file is replaced rather than appended to.
			File xmlFile = new File(xmlFileName);
			if (xmlFile.exists()) {
				xmlFile.delete();
			}
			WriteResultsFile(xmlFileName, resultString);
			wl.release();
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			String message = 
					"Generated slide show in " + 
							((videoGenerationTime+imageConversionTime)/(double)1000) + " seconds";
			// A manual run shows a dialog whose OK button finishes and kills the process; a
			// harness run returns XPRT_RES_OK immediately.
			if (!runByHarness) {
				new AlertDialog.Builder(parentView.getContext())
				.setTitle("SlideShow Generator")
				.setMessage(message)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (!runByHarness)
							setResult(MANUAL_RUN);
						finish();
						android.os.Process.killProcess(android.os.Process.myPid());
					}
				})
				.show();
			} else {
				setResult(XPRT_RES_OK);
				finish();
			}
		}

		/**
		 * Concatenates the arguments with spaces only for the log.
		 */
		protected Void doInBackground(Void... params) {
			StringBuilder sb = new StringBuilder();
			String s = "";
			try {
				for(int i = 0; i < commandArray.length; i++) {
					s = s + commandArray[i] + " ";
				}
				Log.i(TAG, "in running command: " + s);
				long startTime = System.currentTimeMillis();
				ProcessBuilder pb = new ProcessBuilder(commandArray);
				// Merging stderr into stdout lets this single reader drain everything the encoder
				// prints.
				pb.redirectErrorStream(true);
				Process process = pb.start();
				BufferedReader br = new BufferedReader(new InputStreamReader(process.getInputStream()));
				File myFile = new File("/sdcard/opfile");
				if(!myFile.exists()) {
					myFile.createNewFile(); 
				}

				// The encoder's output is read as it comes, or a full pipe would stall it.
				while (br.readLine() != null) {
				}
				exitCode = process.waitFor();
				long curTime = System.currentTimeMillis();
				generationComplete = true;
				Log.e(TAG, "exitCode = " + exitCode);
				// A nonzero exit returns at once, which skips the output check and leaves the
				// frames in place.
				if (exitCode != 0) {
					videoGenerationTime = -1;
					return null;
				}
				videoGenerationTime = (curTime - startTime);
				Log.e(TAG, "VideoEncode time = " + videoGenerationTime);
			} catch (IOException e) {
				Log.e(TAG, "RunVideoTrimCommand failed", e);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			// When the encoder ran, the dimension check decides exitCode, and so the score,
			// regardless of what the process returned.
			if(isGeneratedVideoOK()){
				exitCode = 0;
			}else{
				exitCode = 1;
			}
			// Removes the frames only after the video has been checked.
			deleteGeneratedFiles();
			return null;
		}


		private void deleteGeneratedFiles() {
			String[] children = output.list();
			for (int i = 0; i < children.length; i++) {
				Log.e(TAG, "Deleting " + children[i]);
				new File(output, children[i]).delete();
			}

		}

		/**
		 * Returns true only when the file reports exactly 720 rows and 1280 columns; the audio
		 * flag is read for the log only.
		 */
		private boolean isGeneratedVideoOK() {
			boolean retBool = false;

			MediaMetadataRetriever mediaRetriever = new MediaMetadataRetriever();

			try {
				// A missing or unreadable file throws IllegalArgumentException, which leads to
				// false.
				mediaRetriever.setDataSource(outputFilePath);
				String height = mediaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
				String width = mediaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
				String hasAudio = mediaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO);

				Log.e(TAG,"retBool, width, height = "+ hasAudio +","+ width + "," + height);

				// A missing height or width is null, which makes Integer.valueOf throw
				// NumberFormatException, also caught as false.
				if(Integer.valueOf(height) != VIDEO_HEIGHT)
					Log.e(TAG, "Height didn't match");
				else {
					Log.e(TAG, "Height matched");
					if (Integer.valueOf(width) != VIDEO_WIDTH)
						Log.e(TAG, "Width didn't match");
					else {
						Log.e(TAG, "Width matched");
						retBool = true;
					}
				}
			} catch(NumberFormatException nfe) {
				nfe.printStackTrace();
			} catch(IllegalArgumentException iae) {
				iae.printStackTrace();
				Log.e(TAG, outputFilePath + " was not generated?");
			}
			return retBool;
		}

	}

	/**
	 * Truncates and rewrites the file with the string in the platform's default charset; IO errors
	 * are logged, not thrown.
	 */
	private void WriteResultsFile(String currentResultsFile, String resultString) {
		try {
			Log.e(TAG, "Name of file = "+ currentResultsFile);
			File opFile = new File(currentResultsFile);
			Log.e(TAG, "File to write to = "+opFile);
			FileOutputStream fos = new FileOutputStream(opFile);
			fos.write(resultString.getBytes());
			fos.close();

		}  catch (IOException x) {
			// Catch any IO errors that may have occurred.
			Log.e(TAG, "Unable to write to file", x);
		}
	}

	@Override
	public void onBackPressed() {
		backPressed = true;
		super.onBackPressed();
	}

	/**
	 * A null drawable is ignored.
	 */
	private static void setNoColorFilter(Drawable drawable) {
		if (drawable != null) {
			drawable.setColorFilter(null);
		}
	}

	// counts the cpuN entries under /sys/devices/system/cpu, starting from 1
	private int getNumProcessors() {
		// Starts at 1 and adds one for each entry matching cpu plus a single digit, so cpu0 to
		// cpu7 gives 9 and cpu10 is not counted.
		int numProcessors = 1;
		File cpuDir = new File("/sys/devices/system/cpu"); File[] fileList = cpuDir.listFiles();
		for(int i = fileList.length; i > 0; i--){
			if(fileList[i-1].getName().matches("cpu[0-9]")){
				numProcessors++;
			}
		}
		return numProcessors;
	}

	/**
	 * Copies every line of a stream to /sdcard/error_<type> until the stream ends.
	 */
	public static class StreamGobbler extends Thread
	{
		InputStream is;
		String type;

		StreamGobbler(InputStream is, String type)
		{
			this.is = is;
			this.type = type;
		}

		public void run()
		{
			try
			{
				FileWriter fw = new FileWriter("/sdcard/error_"+type);
				InputStreamReader isr = new InputStreamReader(is);
				BufferedReader br = new BufferedReader(isr);
				String line=null;
				Log.e(TAG, "Coming inside streamgobbler");
				while ( (line = br.readLine()) != null){
					fw.write(line+"\n");
				}
				fw.close();

			} catch (Exception ioe)
			{
				ioe.printStackTrace();
			}
		}
	}

	/**
	 * Runs a command to completion with both streams drained by gobbler threads; a nonzero exit is
	 * only logged, while a start failure or interrupt is rethrown as RuntimeException.
	 */
	public static void runCommand(String [] commandArray) {
		String s;
		try{
			s = "";
			for(int i = 0; i < commandArray.length; i++) {
				s = s + commandArray[i] + " ";
			}
			Log.i(TAG, "in running command: " + s);
			ProcessBuilder pb = new ProcessBuilder(commandArray);
			// With stderr merged into stdout, all output arrives through the OUTPUT gobbler.
			pb.redirectErrorStream(true);
			Process process = pb.start();
			// Create two gobblers to drain stderr and stdout, then use the
			// exit value to figure out if anything went wrong
			StreamGobbler errorGobbler = new StreamGobbler(process.getErrorStream(), "ERROR");
			StreamGobbler outputGobbler = new StreamGobbler(process.getInputStream(), "OUTPUT");
			errorGobbler.start();
			outputGobbler.start();
			Log.e(TAG, "Waiting for process to finish");
			// Blocks the calling thread until the command exits.
			int retval = process.waitFor();
			Log.e(TAG, "Process is done. Retval = " + retval + "Exit value: " + process.exitValue());
		} catch (IOException e) {
			Log.e(TAG, "Caught IOException " + e.toString());
			throw new RuntimeException(e);
		} catch(InterruptedException e) {
			Log.e(TAG, "Caught RuntimeException " + e.toString());
			throw new RuntimeException(e);
		}
		Log.e(TAG, "Finished without exception");
	}

	/**
	 * A progress dialog that the back key cannot close.
	 */
	class MyProgressDialog extends ProgressDialog {
		public MyProgressDialog(Context context) {
			super(context);
		}

		@Override
		public void onBackPressed() {
			// do nothing
		}
	}
	// set when the activity is launched by the test harness
	private boolean runByHarness;
}
