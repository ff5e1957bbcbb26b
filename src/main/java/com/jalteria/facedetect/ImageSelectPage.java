package com.jalteria.facedetect;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;

import com.jalteria.R;
import com.jalteria.diskcache.ImageDiskCache;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

@SuppressLint("NewApi")
public class ImageSelectPage extends Activity
{
	public static String TAG = "FaceDetect";

	static class ImageFaces {
		public String fileName;
		public int numFaces;

		ImageFaces(String _fileName, int _numFaces)
		{
			fileName = _fileName;
			numFaces = _numFaces;
		}
	}


	/**
	 * Paths are relative to Android/data/com.jalteria under external storage, and each is paired
	 * with a face count.
	 */
	public static ImageFaces images[] = {
		new  ImageFaces("JalteRia/content/faces/couplemountain.jpg",2),
		new  ImageFaces("JalteRia/content/faces/daddaughter.jpg",2),
		new  ImageFaces("JalteRia/content/faces/dolphins.jpg",0),
		new  ImageFaces("JalteRia/content/faces/familyincar.jpg",4),
		new  ImageFaces("JalteRia/content/faces/familyonbeach.jpg",4),
		new  ImageFaces("JalteRia/content/faces/ladyforeground.jpg",2),
		new  ImageFaces("JalteRia/content/faces/tower.jpg",0)
	};


	Bitmap thumbnails[]=null;
	public static boolean thumbnailSelected[] = null;
	/**
	 * Alpha values on the 0 to 255 scale: 80 dims unselected thumbnails, 255 is fully opaque.
	 */
	static final int UNSELECTED_ALPHA = 80, SELECTED_ALPHA = 255;

	private GridView myGridView;
	ImageAdapter myImageAdapter;
	String resultsFile=null;
	String wkldResults=null;
	boolean runByHarness=false;
	Button selectAllButton, selectNoneButton, faceDetectButton;



	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.facedetect_main_display);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		faceDetectButton = (Button) findViewById( R.id.detect_button);
		selectAllButton = (Button) findViewById( R.id.select_all_button);
		selectNoneButton = (Button) findViewById( R.id.select_none_button);

		/* intent stores return path to harness and sets option to run by harness*/
		Intent paramIntent = getIntent();
		resultsFile=paramIntent.getStringExtra("RESULTS_FILE");
		wkldResults=paramIntent.getStringExtra("WKLD_RESULTS");
		if (wkldResults == null) {
			// Default results path when no WKLD_RESULTS extra is given.
			wkldResults = Environment.getExternalStorageDirectory().getAbsolutePath()+ "/Android/data/com.jalteria/FaceDetect.txt";
		} else {
			Log.e(TAG, "ResultsFile = " + wkldResults);  
		}
		runByHarness=paramIntent.getBooleanExtra("RUN_BY_HARNESS", false);

		thumbnails=new Bitmap[images.length];

		// Every image starts unselected each time the activity is created. The array length always
		// matches images.
		thumbnailSelected=new boolean[images.length];

		myGridView=(GridView) findViewById(R.id.faceDetectImageGrid);
		myImageAdapter=new ImageAdapter();
		myGridView.setAdapter(myImageAdapter);

		faceDetectButton.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				startDetectActivity();
			}
		});

		selectNoneButton.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				for ( int i = 0; i <images.length; ++i) {
					thumbnailSelected[i]=false;
				}
				myImageAdapter.notifyDataSetChanged();
			}
		});

		selectAllButton.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				for ( int i = 0; i <images.length; ++i) {
					thumbnailSelected[i]=true;
				}
				myImageAdapter.notifyDataSetChanged();
			}
		});

	}


	void startDetectActivity() {
		// Start the face detection activity
		Intent detectFaces = new Intent();
		detectFaces.setClass(ImageSelectPage.this, ImageDisplay.class);
		detectFaces.putExtra("RESULTS_FILE", resultsFile);
		detectFaces.putExtra("RUN_BY_HARNESS", runByHarness);
		detectFaces.putExtra("TAG", TAG);
		detectFaces.putExtra("WKLD_RESULTS", wkldResults);
		// The run's result goes on to ImageDisplay, which reports to the caller.
		detectFaces.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
		startActivity(detectFaces);
		// This page finishes once detection starts, so back does not return here.
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		finish();
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		/* Starts up a separate AsyncTask thread to take some of the 
		 * background work away from the main UI thread. This allows
		 * "thumbnails" of each image to be quickly displayed before
		 * each image is decoded and displayed in its entirety
		 */

		PopulateThumbnails pt = new PopulateThumbnails(getCurrentFocus());
		// A single null argument is passed, and doInBackground ignores its parameters.
		Void[] params = {null};
		pt.execute(params);

		if(runByHarness) {
			// The Handler is created on the main thread, so the posted runnable, including its 3 s
			// sleep, runs there.
			Handler h = new Handler();
			final Runnable myRun = new Runnable()
			{
				public void run()
				{
					// Selects all images.
					for ( int i = 0; i <images.length; ++i) {
						thumbnailSelected[i]=true;
					}

					myImageAdapter.notifyDataSetChanged();
					// Call faceDetect
					try {
						Thread.sleep(3000);
					} catch (InterruptedException e) {

						e.printStackTrace();
					}
					faceDetectButton.performClick();



				}
			};
			Log.e(TAG, "Posting Handler now");
			// Under the harness, all images are selected after 5 s, and detection starts 3 s
			// later.
			h.postDelayed(myRun, 5000);
		}
	}


	/* Holds the image view of a grid cell and its position */
	class GridCellView {
		int id;
		ImageView view;
	}

	public class ImageAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		/* "The Constructor" */ 
		public ImageAdapter() {
			mInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		@Override
		public int getCount() {
			/* Number of images (pictures) */
			return images.length;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/* Where View Converter Comes In  */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final GridCellView myGridCell;
			/* When the activity is first opened up this code runs */
			if (convertView == null) {
				/* Creates a new "Grid Cell" associated with the current position */
				myGridCell = new GridCellView();
				/* Create a new view setup by using the Inflater with the xml file */
				convertView = mInflater.inflate(R.layout.facedetect_gridcell, null);
				/* Look through the view and find the thumbnail image using the id*/
				myGridCell.view = (ImageView) convertView.findViewById(R.id.thumbImageView);
				Log.e(TAG, "View = " + myGridCell.view);
				/* Tags the view with the current "Grid Cell" */
				convertView.setTag( myGridCell);
			} else {
				/* Returns the previously set grid cell*/
				myGridCell = (GridCellView) convertView.getTag();
			}

			/* Stores the position as the view id */
			myGridCell.view.setId(position);
			/* Sets actions for "Grid Cell", activates when viewed is clicked*/
			myGridCell.view.setOnClickListener(new View.OnClickListener(){
				/* Automatic activation when view is clicked */
				@Override 
				public void onClick(View v) {
					// The view id was set to the grid position when getView bound it, so a
					// recycled cell toggles the entry for its current position.
					ImageView im = (ImageView) v;
					/*Toggles the selection of the clicked image
					 * 1.Current image position is found
					 * 2.Opacity of image is raised if it was not selected, lowered otherwise */
					int id = v.getId();
					Log.e(TAG, "In onClick for position = " + id + "Selection = " + thumbnailSelected[id]);
					if (thumbnailSelected[id] == true ) {
						setMyAlpha(im, UNSELECTED_ALPHA);
						thumbnailSelected[id] = false;
						im.setBackgroundResource(0);
					} else {
						setMyAlpha(im, SELECTED_ALPHA);
						thumbnailSelected[id] = true;
						im.setBackgroundResource(R.drawable.border);
					}
					im.invalidate();
				}});	

			/* Actually loads thumbnail from "thumbnails" array */
			myGridCell.view.setImageBitmap(thumbnails[position]);
			/* Changes Transparency according to the thumbnails 'selected' boolean value */
			if (thumbnailSelected[position] == false) {
				// Both branches set alpha and border, because a recycled view still carries the
				// previous position's look.
				setMyAlpha(myGridCell.view, UNSELECTED_ALPHA);
				myGridCell.view.setBackgroundResource(0);
			} else {
				setMyAlpha(myGridCell.view, SELECTED_ALPHA);
				myGridCell.view.setBackgroundResource(R.drawable.border);
			}
			myGridCell.id = position;
			myGridCell.view.invalidate();
			/* returns Grid's View */
			return convertView;
		}
	}

	//Depending on the SDK of the running device this method adjusts transparency of an ImageView
	void setMyAlpha(ImageView v, int alphaVal) {
		// setAlpha(int) is used below Jelly Bean, setImageAlpha from Jelly Bean on. Both take 0 to
		// 255.
		if (Build.VERSION.SDK_INT  < Build.VERSION_CODES.JELLY_BEAN) {
			v.setAlpha(alphaVal);
		} else {
			v.setImageAlpha(alphaVal);
		}
	}

	/* PopulateThumbnails is used to load the bitmaps and set up other variables
	 * required when displaying the images.
	 * This task may take some time, so it is run asynchronously with the main
	 * activity by using the AsyncTask class. Asynchronous processes are 
	 * allowed to perform with other methods with no need to wait until 
	 * completion */
	class PopulateThumbnails extends AsyncTask<Void, Void, Void> {
		int imageIndex;
		View myView;
		ProgressDialog myProgressDialog;

		/* "The Constructor" */
		PopulateThumbnails(View v) {
			myView = v;
		}

		private ImageDiskCache mDiskLruImageCache;
		/**
		 * Serializes cache reads and writes from the background thread against other callers.
		 */
		private final Object mDiskCacheLock = new Object();
		private static final int DISK_CACHE_SIZE = 1024 * 1024 * 10; // 10MB
		protected void onPreExecute () {
			super.onPreExecute();

			myProgressDialog = new ProgressDialog(ImageSelectPage.this);
			myProgressDialog.setCanceledOnTouchOutside(false);
			myProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			myProgressDialog.setTitle("FaceDetect");
			myProgressDialog.setMessage("Displaying Images");
			// Back cancels the dialog, but a touch outside it does not.
			myProgressDialog.setCancelable(true);
			myProgressDialog.show();

			// The cache is created on the UI thread in onPreExecute, before doInBackground can use
			// it. It holds up to 10 MB, re-encoding thumbnails as JPEG at quality 70.
			mDiskLruImageCache = new ImageDiskCache(ImageSelectPage.this, "FaceDetect_thumbnails", DISK_CACHE_SIZE, Bitmap.CompressFormat.JPEG, 70);

		}

		public void addBitmapToCache( String data, Bitmap bitmap) {
			// Add to disk cache
			synchronized (mDiskCacheLock) {
				// An entry that already exists is never overwritten.
				if (mDiskLruImageCache != null && !mDiskLruImageCache.contains(data)) {
					mDiskLruImageCache.putBitmap(data, bitmap);
				}
			}
		}

		public Bitmap getBitmapFromDiskCache(String data) {
			synchronized (mDiskCacheLock) {
				Bitmap bitmap = null;
				if (mDiskLruImageCache != null) {
					bitmap = mDiskLruImageCache.getBitmap(data);
				}
				return bitmap;
			}
		}

		@Override
		/* Method to run when class has completed */
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Runs once after every image has been tried, whether or not each one loaded.
			myProgressDialog.cancel();
		}

		protected void onProgressUpdate(Void... v) {
			super.onProgressUpdate(v);
			myProgressDialog.setMessage("Reading image " + (imageIndex + 1) + " of " + images.length);
			myImageAdapter.notifyDataSetChanged();


		}

		@Override
		protected Void doInBackground(Void... params) {

			InputStream is;
			int numberFiles = images.length;
			BitmapFactory.Options myBitmapOptions = new BitmapFactory.Options();
			myBitmapOptions.inPurgeable = true;
			// Decodes at 1/8 of each dimension (1/64 of the pixels), so a 3200x2400 file arrives
			// as 400x300 before scaling.
			myBitmapOptions.inSampleSize = 8;
			Log.e(TAG, "in populateThumbnails");

			for (int i=0; i<numberFiles; i++ )
			{
				try 
				{

					String fileName = Environment.getExternalStorageDirectory()+"/Android/data/com.jalteria/"+ images[i].fileName;
					String fileNameInCache;
					fileNameInCache = fileName;

					// The full path is the cache key. A hit skips both file reading and decoding.
					thumbnails[i] = getBitmapFromDiskCache(fileNameInCache);
					// On a missing file the exception skips the rest of this pass, leaving this
					// slot null and publishing no progress for it. The loop then continues with
					// the next image.
					if (thumbnails[i] == null) {
						System.out.println("Trying out "+fileName );
						is = new FileInputStream(new File(fileName));
						Bitmap tempBmp = BitmapFactory.decodeStream(is,null,myBitmapOptions);
						if (tempBmp == null) { // no image: its thumbnail stays empty
							is.close();
							throw new IOException("Cannot decode " + fileName);
						}

						DisplayMetrics dm = new DisplayMetrics();
						getWindowManager().getDefaultDisplay().getMetrics(dm);
						int dstWidth = dm.widthPixels/5;

						// Keeps the aspect ratio at a fixed width, multiplying before dividing so
						// integer division loses less. For example, a 400x300 decode on a
						// 1080-pixel-wide screen gives 216 wide and 216*300/400 = 162 high.
						int dstHeight = tempBmp.getHeight()*dstWidth/tempBmp.getWidth() ;

						thumbnails[i] = Bitmap.createScaledBitmap(tempBmp, dstWidth, dstHeight, true);
						addBitmapToCache(fileNameInCache, thumbnails[i]);
						is.close();
					}

					// imageIndex is the zero-based loop index, read by onProgressUpdate on the UI
					// thread.
					imageIndex=i;
					// Each publish redraws the grid, so thumbnails appear one by one as they load.
					publishProgress();
				}
				catch (FileNotFoundException e1)
				{
					e1.printStackTrace();
				}
				catch(IOException e1) {
					e1.printStackTrace();
				}
			}
			return null;

		}

	}

}
