/*
 * Shows the album's .jpg files as a grid of selectable thumbnails and, when run by the harness,
 * drives a timed benchmark in batches: it selects the next 5 images (or 4 for collages), picks an
 * effect and a save format in rotation, and starts ImageEffects. Each new FirstScreen instance
 * adds the previous batch's time to the static totals and checks startIndex to decide whether
 * another batch remains. When none remains, it counts the files in the output folder and writes
 * the result files. Static fields carry state from one launch to the next, and displayResults
 * clears them. Thumbnails load in a background AsyncTask that uses a disk cache.
 */
package com.jalteria.imagingeffects;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.jalteria.R;
import com.jalteria.diskcache.ImageDiskCache;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * NewApi lint is suppressed for setImageAlpha in setMyAlpha, which is reached only behind a
 * runtime SDK check.
 */
@SuppressLint("NewApi")
public class FirstScreen extends Activity {

	/**
	 * Filled in onCreate with the album's .jpg files. Each index into it also indexes thumbnails
	 * and thumbnailSelected, and displayResults sets it back to null.
	 */
	public static File[] fileList = null;
	/**
	 * Parallel to fileList, where true means the thumbnail is selected. onCreate builds it again
	 * on every launch with all entries false.
	 */
	public static boolean[] thumbnailSelected = null;
	/**
	 * A file in this set, outside collage mode, gets its thumbnail from output/ImageEffects rather
	 * than from the album.
	 */
	public static Set<File> filesProcessed = new HashSet<File>();
	/**
	 * Only onCreate sets this, and only to true, so collage mode lasts across relaunches until
	 * displayResults clears it.
	 */
	static boolean isCollage = false;
	/**
	 * Index of the first image of the next batch. startImageProcessingForResult advances it by the
	 * batch size, and onCreate compares it with the array length to decide whether to run again.
	 */
	static  int startIndex = 0;
	/**
	 * Sum of the totalTime extras from every batch. displayResults divides it by 1000 to report
	 * seconds.
	 */
	static double totalTime = 0;
	/**
	 * Position in the effects rotation, wrapped by getNextEffect.
	 */
	static int effectIndex = 0;
	/**
	 * Shared by both format getters, so each call from either one advances it.
	 */
	static int formatIndex = 0;
	/**
	 * Stays null until the first launch reads it, so onCreate uses null here to recognise the
	 * first launch.
	 */
	private static String resultsFile = null;
	
	/**
	 * Thumbnail height plus 40 px, set by the first decoded thumbnail. While it is 0,
	 * PopulateThumbnails decodes the file even when the cache has the image, so the height gets
	 * measured.
	 */
	static int rowHeight = 0;
	
	/* XYMultipleSeriesDataset and XYMultipleSeriesRenderer for AChartEngine */
	public static XYMultipleSeriesDataset mDataset  = null;
	public static XYMultipleSeriesRenderer mRenderer  = null;
	public static XYSeries mCurrentSeries  = null;
	public static XYSeriesRenderer mCurrentRenderer  = null;
	
	GridView myGridView;
	ImageAdapter myImageAdapter;
	/**
	 * One scaled bitmap per fileList entry. A slot stays null when its file cannot be read, and
	 * the grid then shows nothing for it.
	 */
	Bitmap[] thumbnails;
	
	private Button continueButton;
	private Button selectAllButton;
	private Button selectNoneButton;
	
    /**
     * These four effect buttons also serve as the format chooser once run3 relabels them; onResume
     * restores them.
     */
    Button sepiaBtn;
    Button sharpenBtn;
    Button vintageBtn;
    Button grayscaleBtn;
	
    /**
     * Comes from the EFFECT extra, defaults to "AlbumEffect", and is replaced by the rotation in
     * run2. It is sent to ImageEffects.
     */
    String effect;
    String formatSelected = "JPEG";
    
    ProgressBar bar = null;
    
	private static String imageFolderName = Environment.getExternalStorageDirectory()+"/Android/data/com.jalteria/JalteRia/content/Album";
	/**
	 * Number of selected thumbnails, counted just before ImageEffects is started.
	 */
	public int imgCount = 0;
	/* String TAG for logging */
	String TAG = "ImageEffects";
	
	/* flag to denote if run by Harness or not */
	public static boolean runByHarness = true;
	
	 /* number of photos/cycle for Harness mode */
	final int PHOTOS_PER_CYCLE = 5;
	
	/* double value to store the time to apply effects to one photo */
	double timePerPhoto = 0.0;
	
	/* constants for the alpha for the bitmap of the thumbnails in Harness mode */
	final int UNSELECTED_ALPHA = 120;
	/**
	 * Alpha values run from 0 to 255, so selected thumbnails are drawn fully opaque and unselected
	 * ones dimmed.
	 */
	final int SELECTED_ALPHA = 255;
	
	private File imageFolder;
	
	/**
	 * Ends up true only when the folder holds exactly the required file names. It decides between
	 * building the screen and showing the error dialog, and onResume checks it too.
	 */
	private boolean imageFolderPresent = true;
	
	/**
	 * The order here is the rotation order. run2 maps each name to the button that shows it.
	 */
	String[] effects = {"sepia_ndk","sepia_with_vignette_with_sharpen_ndk","sharpen_with_vignette_ndk",
			"grayscale_with_vignette_with_sharpen_ndk"};
	
	/**
	 * Runs on the first launch and again each time a batch hands control back. It rebuilds the
	 * per-instance arrays and then either loads thumbnails for the next batch or finishes with the
	 * results.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_effects_first_screen);
		System.out.println("firstscreen oncreate");

		/* parse the intent params */
		Intent getImageSource = getIntent();
		// The folder and the harness flag are static and, like resultsFile, read only on the
		// first launch: the relaunches from ImageEffects do not carry them.
		boolean firstLaunch = (resultsFile == null);
		/* name of the folder containing the images */
		if (firstLaunch) {
		imageFolderName = getImageSource.getStringExtra("IMAGE_FOLDER");
		if (imageFolderName == null) {
		    imageFolderName = Environment.getExternalStorageDirectory()+"/Android/data/com.jalteria/JalteRia/content/Album";
		}
		}

		if (resultsFile == null) {
		    resultsFile = getImageSource.getStringExtra("RESULTS_FILE");
		    if (resultsFile == null) {
		        resultsFile = Environment.getExternalStorageDirectory()+"/Android/data/com.jalteria/JalteRia/Album_Results.txt";
		    }
		}
		
		// Unlike the folder and the harness flag, TAG is read on every launch and falls back to
		// the default when absent.
		TAG = getImageSource.getStringExtra("TAG");
		if (TAG == null) {
		    TAG = "ImageEffects";
		}
		
		if (firstLaunch) {
		    // The flag defaults to true when the caller leaves the extra out.
		    runByHarness = getImageSource.getBooleanExtra("RUN_BY_HARNESS",true);
		}
		
		if (getImageSource.hasExtra("EFFECT")) {
			effect = getImageSource.getStringExtra("EFFECT");
			// The match ignores case, so "Collage" also turns on collage mode.
			if (effect != null && effect.equalsIgnoreCase("collage")) {
				isCollage = true;
			}
		}
		else {
			effect = "AlbumEffect";
		}
		
		//open up folder containing album images
		imageFolder = new File(imageFolderName);
		// The suffix check is case-sensitive, so files ending in ".JPG" are left out of fileList.
		if(imageFolder.isDirectory()) {
			fileList = imageFolder.listFiles(new FileFilter() {
				@Override
				public boolean accept(File pathname) {
					return pathname.toString().endsWith(".jpg");
				}
			});
		}
		else {
			Log.e(TAG, "Folder "+imageFolderName+" does not have any files");
			imageFolderPresent = false;
			// An empty array lets the length-based code below run. The name comparison then fails,
			// which leads to the error dialog.
			fileList = new File[0];
		}

		// read a sorted list of mandatory album files from resources
		String[] expectedFiles = getResources().getStringArray(R.array.album_file_list);
		// Each File holds a bare name, so the comparison below is by name only.
		File[] requiredFileList = new File[expectedFiles.length];
		for(int i=0; i<expectedFiles.length; i++) {
			requiredFileList[i] = new File(expectedFiles[i]);
		}
		// Both lists are sorted by name so that Arrays.equals can compare them position by
		// position.
		Arrays.sort(requiredFileList, new Comparator<File>() {
			@Override
			public int compare(File f1, File f2) {
				return String.valueOf(f1.getName()).compareTo(f2.getName());
			}
		});
		
		File[] deviceFileList = new File[fileList.length];
		for(int i=0; i<deviceFileList.length; i++) {
			// Drops the folder path so that File.equals compares only names against the required
			// list.
			deviceFileList[i] = new File(fileList[i].getName());
		}
		Arrays.sort(deviceFileList, new Comparator<File>() {
			@Override
			public int compare(File f1, File f2) {
				return String.valueOf(f1.getName()).compareTo(f2.getName());
			}
		});
		
		// Any extra, missing or renamed .jpg makes this false. For example, one extra file gives
		// arrays of different lengths.
		imageFolderPresent = Arrays.equals(deviceFileList, requiredFileList);

		// The new arrays start all null or false, so every launch begins with no selection.
		thumbnails = new Bitmap[fileList.length];
		thumbnailSelected = new boolean[fileList.length];
		
		/* set up the XYMultipleSeriesDataset and XYMultipleSeriesRenderer for AChartEngine */
		if(mDataset == null) {
		      mDataset = new XYMultipleSeriesDataset();
		      mRenderer = new XYMultipleSeriesRenderer(10);
		      mRenderer.setPanEnabled(false, false);
		      mRenderer.setZoomEnabled(false, false);
		}
		
		if(imageFolderPresent) {
			continueButton = (Button)findViewById(R.id.continue_button);
			selectAllButton = (Button)findViewById(R.id.select_all_button);
			selectNoneButton = (Button)findViewById(R.id.select_none_button);
			/*set the text on the button to "Create Collage" for collage images*/
			if(isCollage) {
				continueButton.setText("Create Collage");
			}
			myGridView = (GridView) findViewById(R.id.SlideShowImageGrid);
			myImageAdapter = new ImageAdapter();
			myGridView.setAdapter(myImageAdapter);
			
			bar = (ProgressBar)findViewById(R.id.progressBar1);
			
			// The select buttons change only the flags, then ask the adapter to redraw so each
			// cell shows its new alpha and border.
			selectNoneButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					for(int i=0; i<fileList.length; i++) {
						thumbnailSelected[i] = false;
					}
					myImageAdapter.notifyDataSetChanged();
				}
			});
			
			selectAllButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					for(int i=0; i<fileList.length; i++) {
						thumbnailSelected[i] = true;
					}
					myImageAdapter.notifyDataSetChanged();
				}
			});
			
			sepiaBtn = (Button)findViewById(R.id.sepia_button);
			sharpenBtn = (Button)findViewById(R.id.sharpen_button);
			vintageBtn = (Button)findViewById(R.id.vintage_button);
			grayscaleBtn = (Button)findViewById(R.id.grayscale_button);
			
			Button[] btns = new Button[]{sepiaBtn,sharpenBtn,vintageBtn,grayscaleBtn};
			
			// A click only applies the button_style background. In harness mode run2 picks the
			// effect itself and clicks the button just for the highlight.
			for(Button btn:btns) {
				btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						v.setBackgroundResource(R.drawable.button_style);
					}
				});
			}	
			
			/* get the intent and its parameters */
			Intent data = getIntent();
					
			/* add the time of the previous batch, then process the
			 * next batch or write the results if all are done */
			 
			if(isCollage) {
				// Absent on the first launch, which adds 0.
				double collageTime = data.getDoubleExtra("totalTime", 0.0);
				timePerPhoto = data.getDoubleExtra("timePerPhoto",0);
				totalTime += collageTime;
				// Another collage batch runs while at least 4 images remain. With 20 files,
				// startIndex 16 runs (16 <= 16), and the next launch at 20 goes to the results.
				if(startIndex <= thumbnailSelected.length - 4) {
					new PopulateThumbnails().execute();
				//collage images made
				} else{
					// If the output count is wrong, verifyOutputDirectory shows its own dialog and
					// no results are written.
					if(verifyOutputDirectory()) {
						displayResults(data);
					}
				}			
			} else {
				
				double albumTime = data.getDoubleExtra("totalTime", 0.0);
				timePerPhoto = data.getDoubleExtra("timePerPhoto",0);
				totalTime += albumTime;
				// process remaining images
				if(startIndex <= thumbnailSelected.length - 5) {
					new PopulateThumbnails().execute();
				//all the images processed
				} else{
					if(verifyOutputDirectory()) {
						displayResults(data);
					}
				}
			}
		} else {
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
			alertDialogBuilder
				.setTitle(R.string.app_name)
				.setMessage("Could not find files necessary to proceed. Please check installation.")
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Outside harness mode the caller gets RESULT_CANCELED. In harness mode
						// the activity just finishes.
						if(!runByHarness) {
							setResult(RESULT_CANCELED);
						}
						finish();
					}
				})
				.show();
		}
	}
	
	/**
	 * Below API 16 the older ImageView.setAlpha(int) is used. Both calls take 0-255.
	 */
	void setMyAlpha(ImageView v, int alphaVal) {
			if(Build.VERSION.SDK_INT  < 16) {
	            v.setAlpha(alphaVal);
	        }
			else {
	            v.setImageAlpha(alphaVal);
	        }
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Writes three result files, posts a delayed result, and resets every static field so the next
	 * run starts from scratch.
	 */
	private void displayResults(Intent data){
		String xmlResults = "";
		Log.i(TAG,"Total Time in seconds = "+(totalTime/1000.0));
		Log.v("ImageEffects", "isCollage = " + isCollage);
		// Free-form measurement text from the caller's intent, copied into the second file.
		String sResData = data.getStringExtra("RESULTS_EXTRA");
		
		String xmlFileName = resultsFile;
		// When resultsFile has no ".xml" (the default ends in ".txt"), this is the same path as
		// xmlFile, and the XML written below replaces this line.
		File logFile = new File(resultsFile.replace(".xml", ".txt"));
		try{
			logFile.createNewFile();
			Writer fileWriter = new BufferedWriter(new FileWriter(logFile));
			// totalTime is in milliseconds. For example, 45300 is written as 45.3 seconds.
			fileWriter.write("Image Conversion  , "+(totalTime / 1000.0)+" ,  seconds\n");
			fileWriter.flush();
			fileWriter.close();
			// The test name depends on the mode; both tests report total seconds.
			if(isCollage) {
				xmlResults = xmlResults + "<test>\n\t<name>Create Photo Collages</name>\n\t<score>"+(totalTime / 1000.0)+"</score>"+
						"\n\t<units>seconds</units>"+"\n</test>";
			} else {
				xmlResults = xmlResults + "<test>\n\t<name>Apply Photo Effects</name>\n\t<score>"+(totalTime / 1000.0)+"</score>"+
						"\n\t<units>seconds</units>"+"\n</test>";
			}

			/*write a copy of the results to a file where we can always find them*/

			String resultFileOther = Environment.getExternalStorageDirectory()+"/Android/data/com.jalteria/JalteRia/"+resultsFile.substring(resultsFile.lastIndexOf("/")+1);
			// Copy in the app's data folder, using only the last path segment of resultsFile as
			// its name.
			File logFile1 = new File(resultFileOther);
			logFile1.createNewFile();
			Writer fileWriter1 = new BufferedWriter(new FileWriter(logFile1));
			fileWriter1.write("Total Image Conversion time "+(totalTime / 1000.0)+" seconds\n");
			fileWriter1.write("Other msmts "+sResData+"\n");
			fileWriter1.flush();
			fileWriter1.close();

			/*write to the results file that Harness reads*/
			File xmlFile = new File(xmlFileName);
			// Deleting first means the append-mode writer below leaves only this run's XML in the
			// file.
			if(xmlFile.exists()) {
				xmlFile.delete();
			}

			Writer fileWriter2 = new BufferedWriter(new FileWriter(xmlFile,true));
			fileWriter2.write(xmlResults);
			fileWriter2.flush();
			fileWriter2.close();

		}catch (IOException e) {
			// An IOException skips the remaining writes, but the statics are still reset and the
			// activity still finishes.
			e.printStackTrace();
		}
		// The handler belongs to the main looper and would repeat setResult and finish after two
		// seconds.
		Handler h = new Handler();
		h.postDelayed(new Runnable() {
			 @Override
			 public void run() {
				final int XPRT_RES_OK = 222;
				setResult(XPRT_RES_OK);
				finish();
			 }
		}, 2000);
		/* reset all the static values so that
		 * they work properly when we come back
		 * to this activity later on
		 */
		isCollage = false;
		// Clearing filesProcessed makes the next run show the original images again.
		totalTime = 0;
		startIndex = 0;
		thumbnailSelected = null;
		fileList = null;
		resultsFile = null;
		effectIndex = 0;
		formatIndex = 0;
		mDataset = null;
		mRenderer = null;
		mCurrentRenderer = null;
		mCurrentSeries = null;
		filesProcessed.clear();
		// The finish below ends this screen at once, before the delayed runnable can run, so the
		// result for the harness is set here.
		setResult(222);
		finish();
	}
	
	/**
	 * Counts .jpg and .webp files, in either case, in the output folder for the current mode. It
	 * returns false and shows a dialog on a mismatch, and true when the counts match or the folder
	 * does not exist.
	 */
	public boolean verifyOutputDirectory() {
		/* output/Collage should hold one file per 4 images, output/ImageEffects one file per image */
		boolean retVal = true;
		File output;
		if (isCollage) {
			output = new File(Environment.getExternalStorageDirectory() + "/Android/data/com.jalteria/JalteRia/output/Collage");
		}
		else {
			output = new File(Environment.getExternalStorageDirectory() + "/Android/data/com.jalteria/JalteRia/output/ImageEffects");
		}
		if (output.isDirectory()) {
			File[] opfiles = output.listFiles(new FilenameFilter() {

				@Override
				public boolean accept(File dir, String filename) {
					return (filename.endsWith(".jpg")||filename.endsWith(".JPG")||filename.endsWith(".webp")||filename.endsWith(".WEBP"));
				}
			});
			int expectedFileCount;
			if (isCollage) {
				// Integer division: 22 album files expect 5 collages.
				expectedFileCount = fileList.length/4;
			}
			else {
				expectedFileCount = fileList.length;
			}
			// A mismatch in either direction fails. Leftover files from an earlier run count too.
			if (expectedFileCount != opfiles.length) {
				System.out.println("Should have found " + expectedFileCount + " files. Something went wrong!");
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
				alertDialogBuilder.setTitle(R.string.app_name)
				.setMessage("Should have found " + expectedFileCount + " files. Something went wrong!")
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						if(!runByHarness) {
							setResult(RESULT_CANCELED);
						}
						finish();
					}
				}).show();
				retVal = false;
			}
		}
		return retVal;
	}
	
	/**
	 * View holder kept in each cell's tag, so recycled cells skip findViewById.
	 */
	class GridCellView {

		ImageView view;
		int id;
	}
	
	/* Adapter class which helps grid view display images */
	
	public class ImageAdapter extends BaseAdapter {

		/**
		 * Initialised when the adapter is created in onCreate, after the activity's context
		 * exists.
		 */
		private LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		/**
		 * The grid size follows the static fileList, which is replaced on each launch.
		 */
		public int getCount() {
			return fileList.length;
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses the holder from a recycled cell or inflates a new one, then binds the bitmap and
		 * the selection look for this position.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			GridCellView myGridCell;

			if (convertView == null) {
				myGridCell = new GridCellView();
				convertView = mInflater.inflate(R.layout.image_effects_gridcell, null);
				myGridCell.view = (ImageView) convertView.findViewById(R.id.thumbImageView);
				convertView.setTag(myGridCell);
			} else {
				myGridCell = (GridCellView) convertView.getTag();
			}
			// The view id carries the position, so the click listener can find its
			// thumbnailSelected slot.
			myGridCell.view.setId(position);
			// The click toggles the flag and updates alpha and border on this view at once, with
			// no adapter refresh.
			myGridCell.view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ImageView im = (ImageView) v;
					int id = v.getId();
					if(thumbnailSelected[id]) {
						setMyAlpha(im, UNSELECTED_ALPHA);
						thumbnailSelected[id] = false;
						im.setBackgroundResource(0);
					} else{
						setMyAlpha(im, SELECTED_ALPHA);
						thumbnailSelected[id] = true;
						im.setBackgroundResource(R.drawable.border);
					}
				}
			});

			myGridCell.view.setImageBitmap(thumbnails[position]);

			// Recycled cells keep the look of their old position, so both states are set
			// explicitly every time.
			if(!thumbnailSelected[position]) {
				setMyAlpha(myGridCell.view, UNSELECTED_ALPHA);
				myGridCell.view.setBackgroundResource(0);
			} else{
				setMyAlpha(myGridCell.view, SELECTED_ALPHA);
				myGridCell.view.setBackgroundResource(R.drawable.border);
			}
			myGridCell.id = position;
			myGridCell.view.invalidate();
			return convertView;

		}

	}
	
	/* AsyncTask to load the thumbnails in the background
	 * and display as they're created
	 */
	public class PopulateThumbnails extends AsyncTask<Integer, Integer, String> {

		/**
		 * 1024 * 1024 * 10 = 10,485,760 bytes.
		 */
		private static final int DISK_CACHE_SIZE = 1024 * 1024 * 10; // 10MB
		private ImageDiskCache mDiskLruImageCache;
		/**
		 * Guards each access to the cache from the background thread and from the helper methods.
		 */
		private final Object mDiskCacheLock = new Object();
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			bar.setVisibility(View.VISIBLE);

			// Created on the UI thread before doInBackground starts, so lookups always see it.
			// Entries are stored as JPEG at quality 70.
			mDiskLruImageCache = new ImageDiskCache(FirstScreen.this, "ImageEffects_thumbnails", DISK_CACHE_SIZE,
	                Bitmap.CompressFormat.JPEG, 70);
		}
		
		/**
		 * Loads every thumbnail in fileList order and publishes each one as soon as it is ready.
		 * Files that fail are skipped and their slots stay null.
		 */
		@Override
		protected String doInBackground(Integer... params) {
			int numberFiles = fileList.length;	// total number of thumbnails

			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPurgeable = true;
			// Decodes at 1/8 of the width and height, so a 4000x3000 photo becomes 500x375 before
			// scaling.
			options.inSampleSize = 8;
			
			Log.e(TAG, "in populateThumbnails, numberFiles "+numberFiles);
			for(int i=0; i<numberFiles; i++){
				String fileNameInCache = null;
				String fileName = null;
				// Images already processed show their output. The "Modified_" cache key keeps them
				// apart from the originals.
				if (!isCollage && filesProcessed.contains(fileList[i])) {
					fileNameInCache = "Modified_"+fileList[i].getName();
					fileName = Environment.getExternalStorageDirectory()+"/Android/data/com.jalteria/JalteRia/output/ImageEffects/"+fileList[i].getName();
					// If there is no .jpg output, the .webp name is used for both the file and the
					// key: photo.jpg becomes photo.webp.
					if (!(new File(fileName)).exists()) {
						fileName = fileName.replace(".jpg", ".webp");
						fileNameInCache = fileNameInCache.replace(".jpg", ".webp");
					}
				}
				else
				{
					fileNameInCache = fileList[i].getName();
					fileName = fileList[i].getAbsolutePath();
				}
				
				Bitmap bitmap = getBitmapFromDiskCache(fileNameInCache);
				// Because rowHeight is static, only the first decode in the process has to set it.
				// After that, cache hits are used directly.
				if (bitmap != null && rowHeight != 0) {
		            thumbnails[i] = bitmap;
		            publishProgress(i);
				}
				else	// image not in cache or row height not known yet; decode the file
				{
					try {
			      		FileInputStream fs = new FileInputStream(fileName);
						Bitmap tempBmp = BitmapFactory.decodeStream(fs, null, options);
						if (tempBmp == null) { // no image: its thumbnail stays empty
							fs.close();
							throw new IOException("Cannot decode " + fileName);
						}
				        DisplayMetrics dm = new DisplayMetrics();
					    getWindowManager().getDefaultDisplay().getMetrics(dm);
				        // Thumbnails are a fifth of the screen width and keep their aspect ratio.
				        // On a 1080 px screen a 500x375 sample gives 216x162, so rowHeight is 202.
				        int dstWidth = dm.widthPixels/5;
				        int dstHeight =  (tempBmp.getHeight()*dstWidth)/tempBmp.getWidth();
				        rowHeight = dstHeight+40;
				        // Used only for the log line below. For example, a 1000 px grid with 200
				        // px columns gives 1000/240 = 4.
				        int photosPerRow = (int) (myGridView.getWidth()/(getResources().getDimension(R.dimen.grid_column_width)+40));
				        System.out.println("dstWidth = "+dstWidth+" dstHeight = "+dstHeight+" width = "+dm.widthPixels+" height = "+dm.heightPixels+" myGridView.getWidth() "+myGridView.getWidth()+" grid column = "+getResources().getDimension(R.dimen.grid_column_width)+" photosPerRow = "+photosPerRow+" rowHeight = "+rowHeight+" myGridView.getHeight() "+myGridView.getHeight());
				        thumbnails[i] = Bitmap.createScaledBitmap(tempBmp, dstWidth, dstHeight, true);
						
						fs.close();
						// Published before caching so the grid shows the thumbnail without waiting
						// for the disk write.
						publishProgress(i);
						addBitmapToCache(fileNameInCache, thumbnails[i]);
			      	}
			      	catch (FileNotFoundException e){
			      		// A missing file leaves the slot null and the loop goes on to the next
			      		// image.
			      		e.printStackTrace();
			      	}
			      	catch (IOException e) {
			      		e.printStackTrace();
					}
				}
			}
			Log.e(TAG, "Finished populateThumbnails");
			return null;
		}
	    
	    @Override
	    protected void onProgressUpdate(Integer... index) {
	        super.onProgressUpdate(index);
	
	        myImageAdapter.notifyDataSetChanged();
	    }
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			bar.setVisibility(View.GONE);
			
			/* if the user hasn't set Run By Harness to be false,
			 * select the images given by startIndex and continue
			 * the process for running by Harness
			 */
			if (runByHarness){
				selectAndRun(startIndex, timePerPhoto);
			}
		}
	    /* service methods to add bitmap to cache and to retrieve them */
        public void addBitmapToCache(String key, Bitmap bitmap) {
            // add to disk cache
            synchronized (mDiskCacheLock) {
                // An existing key is never overwritten, so the first stored bitmap for a name
                // stays.
                if (mDiskLruImageCache != null && !mDiskLruImageCache.contains(key)) {
                    mDiskLruImageCache.putBitmap(key, bitmap);
                }
            }
        }

        /**
         * Returns null when no cache exists or the key is absent, which makes the caller decode
         * the file.
         */
        public Bitmap getBitmapFromDiskCache(String key) {
            synchronized (mDiskCacheLock) {
                if (mDiskLruImageCache != null) {
                    return mDiskLruImageCache.getBitmap(key);
                }
            }
            return null;
        }
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.i(TAG, "onDestroy()");
		// Clears this instance's references to the thumbnails so the bitmaps can be collected.
		// System.gc() is only a request.
		if(fileList != null && thumbnails != null) {
			for(int i=0; i<fileList.length; i++) {
				if(thumbnails[i] != null) {
					//probably unneeded, but there it is regardless
					thumbnails[i] = null;
				}
			}
		}
		System.gc();
	}

	/**
	 * Restores the effect icons and labels, which run3 may have replaced with format choices.
	 * sharpenBtn is labelled "Vignette".
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// The buttons are looked up only when the folder check passed, so they are null otherwise.
		if(imageFolderPresent) {
			Drawable dr = getResources().getDrawable(R.drawable.sepia);
		    // setCompoundDrawables uses the drawable's bounds as given, so each icon needs
		    // explicit 100x100 bounds.
		    dr.setBounds(0, 0, 100, 100);
		    sepiaBtn.setBackgroundColor(0);
		    sepiaBtn.setCompoundDrawables(null, dr, null, null);
		    sepiaBtn.setText("Sepia");
		    
		    dr = getResources().getDrawable(R.drawable.vintage);
		    dr.setBounds(0, 0, 100, 100);
		    vintageBtn.setBackgroundColor(0);
		    vintageBtn.setCompoundDrawables(null, dr, null, null);
		    vintageBtn.setText("Vintage");
		    
		    dr = getResources().getDrawable(R.drawable.sharpen);
		    dr.setBounds(0, 0, 100, 100);
		    sharpenBtn.setBackgroundColor(0);
		    sharpenBtn.setCompoundDrawables(null, dr, null, null);
		    sharpenBtn.setText("Vignette");
		    
		    dr = getResources().getDrawable(R.drawable.grayscale);
		    dr.setBounds(0, 0, 100, 100);
		    grayscaleBtn.setBackgroundColor(0);
		    grayscaleBtn.setCompoundDrawables(null, dr, null, null);
		    grayscaleBtn.setText("Grayscale");
		}
	}
	
	/**
	 * Sends the chosen effect, format, selection count and batch start to ImageEffects, advances
	 * the static startIndex, and finishes. The next FirstScreen instance reads totalTime and
	 * timePerPhoto from the intent that starts it.
	 */
	public void startImageProcessingForResult(int startIndex, double nPrevTimePerPhoto) {
		Intent transformImages = new Intent();
		transformImages.setClass(this, ImageEffects.class);
		
		imgCount = 0;
		// With the harness script this is 5, or 4 for a collage, the number of cells the
		// SelectImages steps set.
		for(int i=0; i<thumbnailSelected.length; i++) {
			if(thumbnailSelected[i])
				imgCount++;
		}
		// The grid is rebuilt on the next launch, so the scroll count starts over.
		rowsAlreadyScrolled = 0;
		
		/* free up thumbnails */
			for(int i=0; i<thumbnails.length; i++) {
				// Releases the bitmaps before the image work begins, to leave memory for
				// ImageEffects.
				if(thumbnails[i] != null) {
					//probably unneeded, but there it is regardless
					thumbnails[i] = null;
				}
			}
		    System.out.println("Freeing up the thumbnails, applying effect for this batch :"+effect);
		
		System.gc();
		
		transformImages.putExtra("EFFECT", effect);
		
		transformImages.putExtra("SAVE_FORMAT", formatSelected);
		
		transformImages.putExtra("IMG_COUNT", imgCount);
		
		transformImages.putExtra("RESULTS_FILE", resultsFile);
		
		transformImages.putExtra("RUN_BY_HARNESS", runByHarness);
		
		transformImages.putExtra("TAG", TAG);
		
		// The parameter is the batch start before the increment below.
		transformImages.putExtra("START_INDEX", startIndex);
		transformImages.putExtra("timePerPhoto", nPrevTimePerPhoto);
		
		/* start the ImageEffects activity */
		System.out.println("imageeffects started at "+new Date());
		// startActivity does not wait for ImageEffects, so the "returned" log line prints right
		// after launch.
		// The run's result goes on to the last FirstScreen, which reports to the caller.
		transformImages.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
		startActivity(transformImages);
		System.out.println("imageeffects returned at "+new Date());
		
		/* increment the startIndex for next call */
		if(isCollage) FirstScreen.startIndex += 4;
		else FirstScreen.startIndex += 5;
		
		// startIndex was advanced just above by the batch size, through the static field rather
		// than the parameter. Finishing this instance means the next launch builds fresh arrays
		// and thumbnails.
		finish();
	}
	
	/**
	 * Wraps to 0 once past the end. Five calls return sepia, the sepia-vignette-sharpen
	 * combination, sharpen-vignette, grayscale, then sepia again.
	 */
	String getNextEffect() {
		if(effectIndex >= effects.length) 
			effectIndex = 0;
		String nextEffect = effects[effectIndex];
		effectIndex++;
		return nextEffect;
	}
	/**
	 * Alternates JPEG and WEBP according to the shared formatIndex.
	 */
	String getNextSaveFormatForCollage() {
		String[] formats = {"JPEG","WEBP"};
		String nextFormat = formats[formatIndex % formats.length];
		formatIndex++;
		return nextFormat;
	}
	/**
	 * Repeats JPEG, JPEG, WEBP: formatIndex 0, 1, 2 and 3 give JPEG, JPEG, WEBP, JPEG.
	 */
	String getNextSaveFormatForEffects() {
		String[] formats = {"JPEG","JPEG","WEBP"};
		String nextFormat = formats[formatIndex % formats.length];
		formatIndex++;
		return nextFormat;
	}
	/**
	 * Grid rows scrolled so far in this instance, so later batches scroll only the remaining
	 * distance.
	 */
	int rowsAlreadyScrolled = 0;
	/* method to select and run a batch of 4
	 * images if isCollage = true
	 * or a batch of 5 images if isCollage = false
	 */
	public void selectAndRun(final int startIndex, final double prevTimePerPhoto) {
		// In collage mode nothing is scheduled unless at least 4 images remain. With 20 files, a
		// startIndex of 17 exceeds 16 and nothing happens.
		if(!(isCollage && (startIndex > thumbnailSelected.length - 4))) {
			final int NUM_OF_PHOTOS =( isCollage)?4:5;	// number of photos(images)/cycle
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			// Columns that fit in the grid's current width, with 40 px added to each column. The
			// scroll math divides by this value.
			final int photosPerRow = (int) (myGridView.getWidth()/(getResources().getDimension(R.dimen.grid_column_width)+40));
			
			/* run on UI thread so the changes can take effect */
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Handler h = new Handler();
					/* script to select images */
					final Runnable myRun = new Runnable() {
						@Override
						public void run() {
							Handler hh = new Handler();
							// Clearing the selection comes first, then one runnable per photo, so
							// images light up one at a time.
							List<Runnable> run1s = new ArrayList<Runnable>();
							/* deselect previously selected images */
							class ResetSelection implements Runnable {
								public ResetSelection(){}
								@Override
								public void run() {
									for(int i=0; i<thumbnailSelected.length; i++) {
										thumbnailSelected[i] = false;
									}
								}
							}
							run1s.add(new ResetSelection());
							
								class SelectImages implements Runnable {
									int startIndex, imgCount;
									public SelectImages(int start, int count) {
										startIndex = start;
										imgCount = count;
									}
									@Override
									public void run() {
										// Each instance is built with a count of 1, so it selects
										// a single cell.
										for(int i=startIndex; i<startIndex+imgCount; i++) {
											thumbnailSelected[i] = true;
										}
										
										/* scroll the grid view if needed 
										 * to avoid cutting off of the
										 * selection of images off-screen
										 */
										if((rowHeight * ((startIndex/photosPerRow) + 1)) > myGridView.getHeight()) {
											// Scrolls only when the row holding startIndex ends
											// below the grid. With rowHeight 200, 4 per row,
											// startIndex 12 and grid height 600: 800 > 600,
											// numRows = 1, so it scrolls 400 px and
											// rowsAlreadyScrolled becomes 2.
											int numRows = (rowHeight * ((startIndex/photosPerRow) + 1) - myGridView.getHeight())/rowHeight;
											// Rows already scrolled are subtracted, and a negative
											// result means no scroll.
											if((numRows+1) >= rowsAlreadyScrolled)
												numRows-=rowsAlreadyScrolled;
											if(numRows >= 0) {
											System.out.println("scrolling by "+(rowHeight * (numRows+1)));
											// Animates over 400 ms, the same gap as between
											// selection steps.
											myGridView.smoothScrollBy(rowHeight * (numRows+1), 400);
											rowsAlreadyScrolled += (numRows+1);
											}
										}
										myImageAdapter.notifyDataSetChanged();
									}
								}								
								 /* select the next NUM_OF_PHOTOS number of photos automatically */
								for(int i=0; i<NUM_OF_PHOTOS; i++) {
									run1s.add(new SelectImages(startIndex+i, 1));
								}
							// Chooses this batch's format and effect. In effect mode it clicks the
							// matching button, which only highlights it.
							Runnable run2 = new Runnable() {

								@Override
								public void run() {
									if(isCollage) {
										formatSelected = getNextSaveFormatForCollage();
										effect = "collage";
									} else {
										formatSelected = getNextSaveFormatForEffects();
										effect = getNextEffect();
										
										Button btn = null;
									    // The vintage button stands for sepia with vignette and
									    // sharpen, and the sharpen button for sharpen with
									    // vignette.
									    if(effect.equalsIgnoreCase("sepia_ndk")) {
											btn = sepiaBtn;
										} else if(effect.equalsIgnoreCase("sepia_with_vignette_with_sharpen_ndk")) {
											btn = vintageBtn;
										} else if(effect.equalsIgnoreCase("sharpen_with_vignette_ndk")) {
											btn = sharpenBtn;
										} else if(effect.equalsIgnoreCase("grayscale_with_vignette_with_sharpen_ndk")) {
											btn = grayscaleBtn;
										}
										btn.performClick();
										
									} 
								}
							};
							
							// Turns the buttons into a format chooser. Sepia and grayscale are
							// blanked, sharpen shows JPEG and vintage shows WEBP.
							Runnable run3 = new Runnable() {

								@Override
								public void run() {
								    System.out.println("showFormatPopup");
								    
									Button[] btns = new Button[]{sepiaBtn,grayscaleBtn};
									for(Button btn : btns) {
										btn.setCompoundDrawables(null, null, null, null);
										btn.setBackgroundResource(0);
										btn.setText("");
									}
									
									Drawable dr = getResources().getDrawable(R.drawable.jpeg_icon);
									dr.setBounds(0, 0, 100, 100);
									sharpenBtn.setBackgroundColor(0);
									sharpenBtn.setCompoundDrawables(null, dr, null, null);
									sharpenBtn.setText("JPEG");
									
									dr = getResources().getDrawable(R.drawable.webp_icon);
									dr.setBounds(0, 0, 100, 100);
									vintageBtn.setBackgroundColor(0);
									vintageBtn.setCompoundDrawables(null, dr, null, null);
									vintageBtn.setText("WEBP");
								}
							};
							
							// Clicks the JPEG or WEBP button that matches the format run2 chose.
							// The click only changes the background.
							Runnable run35 = new Runnable() {

								@Override
								public void run() {
								    System.out.println("select effect from popup");
									Button btn = null;
									if(formatSelected.equalsIgnoreCase("JPEG")) {
										btn = sharpenBtn;
									} else if(formatSelected.equalsIgnoreCase("WEBP")) {
										btn = vintageBtn;
									}
									btn.performClick();
								}
							};
							/* Runnable to call startImageProcessingForResult() */
							
							Runnable run4 = new Runnable() {

								// Runs last, after the visible steps, and hands over to
								// ImageEffects. startImageProcessingForResult finishes this
								// activity.
								@Override
								public void run() {
									FirstScreen.this.startImageProcessingForResult(startIndex, prevTimePerPhoto);
									synchronized(this) {
										notify();
									}
								}
							};
							
							// Schedule after myRun starts: selection steps at 1000, 1400 and so on
							// (1000-3000 ms for six steps), effect at 4000, chooser at 6000,
							// format click at 7000 and launch at 9000.
							int i;
							/* post the selection steps 400ms apart, starting after one second */
							for(i=0; i<run1s.size(); i++) {
								hh.postDelayed(run1s.get(i), 1000 + i*400);
							}
							
							hh.postDelayed(run2, 4000);
							
							hh.postDelayed(run3, 6000);
							
							hh.postDelayed(run35, 7000);
							
							hh.postDelayed(run4, 9000);
						}
					};
					
					// myRun itself waits one second, so the launch comes about ten seconds after
					// selectAndRun.
					h.postDelayed(myRun, 1000);
				}
			});
			}
	}
	
	/**
	 * Only passes through to the default behaviour, which finishes the activity.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
}
