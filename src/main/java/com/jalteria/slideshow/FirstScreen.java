/*
 * Lets the user choose which JPEG images from an album folder go into a slideshow, then passes the
 * run settings on to ImageEffects. onCreate reads the launch extras into fields, several of them
 * static, and lists and checks the album and audio file. It then sets up the thumbnail grid and
 * its buttons. onResume either shows an error dialog or starts PopulateThumbnails, which decodes
 * small thumbnails on a background thread, stores them in a disk cache and refreshes the grid
 * after each image. Selection lives in thumbnailSelected, indexed by position in the sorted
 * fileList, and under a harness the buttons are clicked automatically once loading ends.
 */
package com.jalteria.slideshow;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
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

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;

@SuppressLint("NewApi")
public class FirstScreen extends Activity {

	/**
	 * Replaced in onCreate by an intent extra, or by "SlideShow" when that extra is absent.
	 */
	static String TAG = "Slideshow";
	/**
	 * Alpha runs from 0 to 255, so unselected thumbnails are drawn at about half opacity and
	 * selected ones fully opaque.
	 */
	final int UNSELECTED_ALPHA = 120;
	final int SELECTED_ALPHA = 255;
	ProgressBar bar = null;
	private String imageFolderName = Environment
			.getExternalStorageDirectory()
			+ "/Android/data/com.jalteria/JalteRia/content/Album";
	Button selectAllButton, selectNoneButton, continueButton;
	ImageAdapter myImageAdapter;
	private GridView myGridView;
	File[] fileList;
	private File imageFolder;
	private static final int numExpectedFiles = 20;
	public static int targetFPS;
	/**
	 * One flag per entry of fileList, sharing its index with thumbnails and grid positions;
	 * reallocated all false whenever onCreate gets past the audio check.
	 */
	public static boolean[] thumbnailSelected;
	private String effect;
	Bitmap[] thumbnails;
	/**
	 * Both start true and only onCreate clears them; onResume reads them to decide between the
	 * error dialog and loading.
	 */
	private boolean imageFolderPresent = true, audioFilePresent = true;
	public static int randomNumberSeed, clipTimeInSeconds, targetResolution;
	public static String audioClipLocation;
	String resultsFile;
	public static boolean runByHarness = false;
	String wkldResults = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		FirstScreen.super.onCreate(savedInstanceState);
		setContentView(R.layout.slideshow_first_screen);

		continueButton = (Button) findViewById(R.id.continue_button);
		selectAllButton = (Button) findViewById(R.id.select_all_button);
		selectNoneButton = (Button) findViewById(R.id.select_none_button);
		bar = (ProgressBar) findViewById(R.id.progressBar1);

		Intent paramIntent = getIntent();
		// A missing extra falls back to the same default album path as the field initializer.
		imageFolderName = paramIntent.getStringExtra("IMAGE_FOLDER");
		if (imageFolderName == null)
			imageFolderName = Environment
					.getExternalStorageDirectory()
					+ "/Android/data/com.jalteria/JalteRia/content/Album";
		resultsFile = paramIntent.getStringExtra("RESULTS_FILE");
		TAG = paramIntent.getStringExtra("SlideShow");
		if (TAG == null) {
			TAG = "SlideShow";
		}
		// Defaults apply when the caller omits an extra: 2 fps and a 20 second clip.
		targetFPS = paramIntent.getIntExtra("TARGET_FPS", 2);
		clipTimeInSeconds = paramIntent.getIntExtra("CLIP_TIME_IN_SECONDS", 20);
		randomNumberSeed = paramIntent.getIntExtra("RANDOM_NUMBER_SEED",
				1193046);
		audioClipLocation = paramIntent.getStringExtra("AUDIO_CLIP_PATH");
		runByHarness = paramIntent.getBooleanExtra("RUN_BY_HARNESS", false);
		wkldResults = paramIntent.getStringExtra("WKLD_RESULTS");

		imageFolder = new File(imageFolderName);

		if (imageFolder.isDirectory()) {

			// Matches only a lowercase ".jpg" suffix on the full path, so "a.JPG" is left out.
			fileList = imageFolder.listFiles(new FileFilter() {
				public boolean accept(File f) {
					return f.toString().endsWith(".jpg");

				}
			});
		} else {
			imageFolderPresent = false;
			Log.e(TAG, "Folder " + imageFolderName
					+ " does not have any files");

		}
		// fileList is still null when the folder is not a directory or listFiles fails; an empty
		// array keeps the length-based loops below working.
		if (fileList == null)
			fileList = new File[0];
		// ImageEffects indexes the selection by the same name order.
		Arrays.sort(fileList, new ImageNameComparator(this));

		File audioFile = new File(
				Environment.getExternalStorageDirectory()
						+ "/Android/data/com.jalteria/JalteRia/content/slideshow_audio.mp4");
		// A missing audio file returns early, before thumbnails, thumbnailSelected and the grid
		// are created; onResume then shows the dialog.
		if (audioFile.exists()) {
			audioFilePresent = true;
		} else {
			audioFilePresent = false;
			return;

		}

		// File.equals compares path strings, so the resource entries must be bare names to match
		// the getName-only files built below.
		String expectedFileList[] = getResources().getStringArray(
				R.array.album_file_list);
		File[] netFileList = new File[expectedFileList.length];

		for (int i = 0; i < expectedFileList.length; i++)
			netFileList[i] = new File(expectedFileList[i]);

		// Arrays.equals needs the same length and the same order, so both lists are sorted by name
		// before comparing.
		Arrays.sort(netFileList, new Comparator<File>() {
			public int compare(File f1, File f2) {
				return String.valueOf(f1.getName()).compareTo(f2.getName());
			}
		});

		// Rebuilds each file from its name alone so its path drops the folder prefix, e.g.
		// ".../Album/a.jpg" becomes "a.jpg".
		File[] deviceFileList = new File[fileList.length];

		for (int i = 0; i < deviceFileList.length; i++)
			deviceFileList[i] = new File(fileList[i].getName());

		Arrays.sort(deviceFileList, new Comparator<File>() {
			public int compare(File f1, File f2) {
				return String.valueOf(f1.getName()).compareTo(f2.getName());
			}
		});

		// The album is only usable if it holds exactly the expected files
		imageFolderPresent = Arrays.equals(deviceFileList, netFileList);

		// Both arrays are sized from fileList, so getCount, getView and the loops share one valid
		// index range; every flag starts false, so nothing is selected at first.
		thumbnails = new Bitmap[fileList.length];
		thumbnailSelected = new boolean[fileList.length];

		myGridView = (GridView) findViewById(R.id.SlideShowImageGrid);
		myImageAdapter = new ImageAdapter();
		myGridView.setAdapter(myImageAdapter);

		continueButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The highlight shows first and the work runs 200 ms later, so the tap is visible
				// before the screen changes.
				v.setBackgroundColor(Color.rgb(135, 206, 250));
				new Handler().postDelayed(new Runnable() {
					public void run() {
						v.setBackgroundColor(Color.TRANSPARENT);
						Intent transformImages = new Intent();
						transformImages.setClass(FirstScreen.this,
								ImageEffects.class);
						transformImages.putExtra("TARGET_FPS", targetFPS);
						transformImages.putExtra("CLIP_TIME_IN_SECONDS",
								clipTimeInSeconds);
						transformImages.putExtra("RANDOM_NUMBER_SEED",
								randomNumberSeed);
						transformImages.putExtra("AUDIO_CLIP_PATH",
								audioClipLocation);
						transformImages.putExtra("RESULTS_FILE",
								resultsFile);
						transformImages.putExtra("RUN_BY_HARNESS",
								runByHarness);
						transformImages.putExtra("TAG",
								TAG);
						transformImages.putExtra("WKLD_RESULTS",
								wkldResults);
						transformImages.putExtra("IMAGE_FOLDER",
								imageFolderName);
						// The run's result goes on to ImageEffects, which reports to the caller.
						transformImages.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
						startActivity(transformImages);
						// Finishing removes this screen, so Back from ImageEffects does not return
						// here.
						FirstScreen.this.finish();

					}
				}, 200);

			}
		});

		// Unlike the other two buttons, this one acts at once, with no highlight or delay.
		selectNoneButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				for (int i = 0; i < fileList.length; i++)
					thumbnailSelected[i] = false;

				myImageAdapter.notifyDataSetChanged();
			}
		});

		selectAllButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				v.setBackgroundColor(Color.rgb(135, 206, 250));
				new Handler().postDelayed(new Runnable() {
					public void run() {
						v.setBackgroundColor(Color.TRANSPARENT);
						for (int i = 0; i < fileList.length; i++)
							thumbnailSelected[i] = true;

						myImageAdapter.notifyDataSetChanged();

					}
				}, 200);

			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// thumbnails is null when onCreate returned early; recycle frees each bitmap's pixel
		// memory before the GC hint.
		if (thumbnails != null) {
			for (int i = 0; i < fileList.length; i++) {
				if (thumbnails[i] != null) {
					thumbnails[i].recycle();
					thumbnails[i] = null;
				}
			}
		}
		System.gc();

	}

	class GridCellView {
		ImageView view;
		int id;
	}

	/**
	 * ImageView.setAlpha(int) serves API levels below 16; setImageAlpha is used from API 16 on.
	 */
	void setMyAlpha(ImageView v, int alphaVal) {
		if (Build.VERSION.SDK_INT < 16)
			v.setAlpha(alphaVal);
		else
			v.setImageAlpha(alphaVal);
	}

	public class ImageAdapter extends BaseAdapter {

		private LayoutInflater mInflater = (LayoutInflater) FirstScreen.this
				.getSystemService(LAYOUT_INFLATER_SERVICE);

		@Override
		public int getCount() {
			// The grid shows one cell per listed JPEG, including cells whose thumbnail has not
			// loaded yet.
			return fileList.length;
		}

		@Override
		public Object getItem(int position) {

			return position;
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			GridCellView myGridCell;

			// Recycled cells keep their holder as the view tag, so the ImageView lookup happens
			// only once per inflated cell.
			if (convertView == null) {
				myGridCell = new GridCellView();

				convertView = mInflater.inflate(R.layout.slideshow_gridcell,
						null);
				myGridCell.view = (ImageView) convertView
						.findViewById(R.id.thumbImageView);
				convertView.setTag(myGridCell);
			} else {
				myGridCell = (GridCellView) convertView.getTag();
			}
			// The view id carries the position, so the click listener can recover the index
			// without holding the position itself.
			myGridCell.view.setId(position);

			// A click flips the flag and updates alpha and border directly on that view, so no
			// full grid refresh is needed.
			myGridCell.view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ImageView im = (ImageView) v;
					int id = v.getId();
					Log.e(TAG, "In onClick for position = " + id
							+ "Selection = " + thumbnailSelected[id]);
					if (thumbnailSelected[id]) {
						setMyAlpha(im,
								UNSELECTED_ALPHA);
						thumbnailSelected[id] = false;
						im.setBackgroundResource(0);
					} else {
						setMyAlpha(im,
								SELECTED_ALPHA);
						thumbnailSelected[id] = true;
						im.setBackgroundResource(R.drawable.border);
					}
					im.invalidate();
				}
			});

			// The bitmap is null until the background task has loaded this position, so the cell
			// stays blank until a later refresh.
			myGridCell.view.setImageBitmap(thumbnails[position]);
			if (thumbnailSelected[position] == false) {
				setMyAlpha(myGridCell.view,
						UNSELECTED_ALPHA);
				myGridCell.view.setBackgroundResource(0);
			} else {
				setMyAlpha(myGridCell.view,
						SELECTED_ALPHA);
				myGridCell.view.setBackgroundResource(R.drawable.border);

			}
			myGridCell.id = position;
			myGridCell.view.invalidate();

			return convertView;
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		if (imageFolderPresent == false || audioFilePresent == false) {
			new AlertDialog.Builder(this)
					.setTitle(R.string.app_name)
					.setMessage(
							"Could not find files necessary to proceed."
									+ "Please check installation.")
					.setPositiveButton("OK",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									if (runByHarness == false) {
										setResult(Activity.RESULT_CANCELED);
									}
									FirstScreen.this.finish();
								}

							}).show();
		} else {
			// A new task starts on every resume; images cached by an earlier run are read from
			// disk instead of being decoded again.
			new PopulateThumbnails(getCurrentFocus()).execute(new Void[] { null });

		}		
	}

	class PopulateThumbnails extends AsyncTask<Void, Void, Void> {
		int imageIndex;
		View myView;

		PopulateThumbnails(View v) {
			myView = v;
		}

		/**
		 * The cache is created in onPreExecute on the UI thread and used from doInBackground, so
		 * every access goes through mDiskCacheLock.
		 */
		private ImageDiskCache mDiskLruImageCache;
		private final Object mDiskCacheLock = new Object();
		private static final int DISK_CACHE_SIZE = 1024 * 1024 * 10; // 10Mb
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			bar.setVisibility(View.VISIBLE);
			// Thumbnails are stored as JPEG at quality 70, within a 10 MiB limit.
			mDiskLruImageCache = new ImageDiskCache(FirstScreen.this,
					"ImageEffects_thumbnails", DISK_CACHE_SIZE,
					Bitmap.CompressFormat.JPEG, 70);
		}

		public void addBitmapToCache(String key, Bitmap bitmap) {
			// Add to disk cache
			synchronized (mDiskCacheLock) {
				// An existing key is never rewritten, so the first stored thumbnail for a name is
				// kept.
				if (mDiskLruImageCache != null
						&& mDiskLruImageCache.contains(key) == false) {
					mDiskLruImageCache.putBitmap(key, bitmap);
				}
			}
		}

		public Bitmap getBitmapFromDiskCache(String key) {
			synchronized (mDiskCacheLock) {
				Bitmap bitmap = null;
				if (mDiskLruImageCache != null) {
					bitmap =  (Bitmap) mDiskLruImageCache
							.getBitmap(key);
				}
				return bitmap;
			}
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			bar.setVisibility(View.GONE);
			// After loading, the harness clicks Select All at 2 s and Continue at 4 s; Continue
			// then waits its own 200 ms.
			if (runByHarness == true) {
				new Handler().postDelayed(new Runnable() {
					public void run() {
						selectAllButton.performClick();
					}
				}, 2000);

				new Handler().postDelayed(new Runnable() {
					public void run() {
						continueButton.performClick();
					}
				}, 4000);
			}
		}

		@Override
		protected void onProgressUpdate(Void... values) {

			super.onProgressUpdate(values);
			// Called on the UI thread for each publishProgress, rebinding visible cells so new
			// thumbnails appear.
			myImageAdapter.notifyDataSetChanged();
		}

		@Override
		protected Void doInBackground(Void... params) {

			int numberFiles = fileList.length;
			BitmapFactory.Options options = new BitmapFactory.Options();
			// A sample size of 32 decodes at 1/32 of each dimension, so a 4000 by 3000 photo
			// decodes to roughly 125 by 94.
			options.inPurgeable = true;
			options.inSampleSize = 32;
			Log.e(TAG, "in populateThumbnails");

			for (int i = 0; i < numberFiles; i++) {
				String fileName = fileList[i].getName();

				// The cache key is the bare file name, so same-named images in different folders
				// share one entry.
				thumbnails[i] = getBitmapFromDiskCache(fileName);
				if (thumbnails[i] == null) {

					try {
						FileInputStream fs = new FileInputStream(fileList[i]);
						Bitmap tempBmp = BitmapFactory.decodeStream(fs, null,
								options);
						if (tempBmp == null) { // no image: its thumbnail stays empty
							fs.close();
							// The IOException is caught below and printed, the loop moves to the
							// next file and this thumbnail stays null.
							throw new IOException("Cannot decode " + fileList[i]);
						}
						DisplayMetrics dm = new DisplayMetrics();
						getWindowManager().getDefaultDisplay().getRealMetrics(dm);
						// Width is a fifth of the screen and height keeps the aspect ratio: on a
						// 1080 pixel screen a 125 by 94 decode becomes 216 by 162, since 94 * 216
						// / 125 = 162 with integer division.
						int dstWidth = dm.widthPixels / 5;
						int dstHeight = tempBmp.getHeight() * dstWidth
								/ tempBmp.getWidth();
						thumbnails[i] = Bitmap.createScaledBitmap(tempBmp,
								dstWidth, dstHeight, true);
						fs.close();
						imageIndex = i;
						addBitmapToCache(fileName, thumbnails[i]);
						// Progress is published for cache hits as well, so the grid refreshes once
						// per readable image.
						publishProgress();
					} catch (FileNotFoundException e) {

						e.printStackTrace();
					} catch (IOException e) {

						e.printStackTrace();
					}
				} else {
					publishProgress();
				}
			}

			return null;
		}

	}

}
