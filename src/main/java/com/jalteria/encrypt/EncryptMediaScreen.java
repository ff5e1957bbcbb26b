/*
 * Shows the files of a media folder as a grid of thumbnails and lets the user pick files to
 * encrypt, then decrypt, by launching the Encryption and Decryption activities. Each return
 * through onActivityResult relists the folder, adds the reported times and switches from
 * encrypting to decrypting once every starting file has been counted. onResume then reloads
 * thumbnails in the PopulateThumbnails task. Under the harness that task picks the next batch and
 * clicks Continue by itself. When every file has also been decrypted and the folder size matches
 * its starting size, the times are written as XML to the results file and the activity finishes.
 */
package com.jalteria.encrypt;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.jalteria.R;
import com.jalteria.content.FileUtils;
import com.jalteria.diskcache.ImageDiskCache;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class EncryptMediaScreen extends Activity{
	/**
	 * Selected file paths. The list is public and static and is not put into the launched intents,
	 * so it outlives this activity instance and is shared by all of them.
	 */
	public static ArrayList <String> inputMediaFiles = new ArrayList<String>();
	private Button continueButton = null;
	private Button selectAllButton = null;
	private Button selectNoneButton = null;
	
	private String resultsFile = null;
	/**
	 * Default media folder; onCreate replaces it with the IMAGE_FOLDER extra, or with the same
	 * default when that extra is absent.
	 */
	private String mediaFolderName = Environment.getExternalStorageDirectory() + "/Android/data/com.jalteria/JalteRia/content/PersonalMedia";
	
	private File mediaFolder = null;
	private File [] fileList = null;

	private Bitmap[] thumbnails = null;

	/**
	 * Indexed in step with fileList and thumbnails; the arrays are reallocated together whenever
	 * the folder is relisted.
	 */
	public boolean[] thumbnailSelected = null;

	private GridView mGridView = null;
	private ImageAdapter mMediaAdapter = null;

	/**
	 * Forwarded to both launched activities; printResult writes a score only for 0 (CPU times) or
	 * 1 (file I/O times).
	 */
	int encryptTestMode = 0;
	/**
	 * These four totals start from the intent extras and grow by each value returned to
	 * onActivityResult; printResult divides them by 1000.0 and labels them seconds.
	 */
	long encryptionTime = 0;
    long decryptionTime = 0;
    long encryptionTimeFileIO = 0;
    long decryptionTimeFileIO = 0;
	

	boolean runByHarness = false;
	String ACTION_TITLE = "Encrypt";

	/**
	 * Largest number of files the harness selects per launch, e.g. 14 files are encrypted in
	 * batches of 6, 6 and 2.
	 */
	int BATCH_LENGTH = 6;

	/**
	 * Folder size taken at start; after the last decryption it must equal the current size for
	 * results to be written.
	 */
	long mediaFolderSize = 0;
	/**
	 * Count from the first listing only; the encrypted and decrypted counts are compared against
	 * it to change phase and to end the run.
	 */
	int numFilesToStartWith = 0;
	int numFilesEncrypted = 0;
	int numFilesDecrypted = 0;
	
	/**
	 * Keyed by file name without the ".aes" suffix, so a plain file and its encrypted form share
	 * one entry.
	 */
	Map<String, Boolean> filesEncrypted = new HashMap<String, Boolean>();
	Map<String, Boolean> filesDecrypted = new HashMap<String, Boolean>();

    /**
     * Zero until the first photo is decoded; after that the video, audio and lock icons are scaled
     * to that photo's size before the final resize.
     */
    int thumbnailWidth = 0;
    int thumbnailHeight = 0;

    boolean encryptionInProgress = true;


	/**
	 * Set once the run is complete, so onResume stops starting the thumbnail task.
	 */
	boolean endOfRun=false;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.encrypt_first_screen);
		
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);	
		
		System.out.println("called EncryptMediaScreen.oncreate");

		continueButton=(Button) findViewById(R.id.continue_button);
		selectAllButton=(Button) findViewById(R.id.select_all_button);
		selectNoneButton=(Button) findViewById(R.id.select_none_button);
		
		continueButton.setText(getResources()
					.getText(R.string.start_encrypt));
		
		encryptTestMode = this.getIntent().getIntExtra("encryptTestMode", 0);
		runByHarness = getIntent().getBooleanExtra("RUN_BY_HARNESS", false);
		resultsFile = this.getIntent().getStringExtra("RESULTS_FILE");
		encryptionTime = this.getIntent().getLongExtra("ENCRYPTION_TIME", 0);
		decryptionTime = this.getIntent().getLongExtra("DECRYPTION_TIME", 0);
		encryptionTimeFileIO = this.getIntent().getLongExtra("ENCRYPTION_TIME_IO", 0);
		decryptionTimeFileIO = this.getIntent().getLongExtra("DECRYPTION_TIME_IO", 0);
		mediaFolderName = this.getIntent().getStringExtra("IMAGE_FOLDER");
		
		if (mediaFolderName == null) {
			mediaFolderName = Environment.getExternalStorageDirectory() + "/Android/data/com.jalteria/JalteRia/content/PersonalMedia";
		}

		
		mediaFolder = new File(mediaFolderName);

		if (!mediaFolder.exists()) {
			mediaFolder.mkdirs();
		}

		// The check always compares the default PersonalMedia folder with PersonalMediaOrig,
		// whatever IMAGE_FOLDER named. When filesMatch returns false, the working folder is
		// deleted and copied again from the original.
		if (mediaFolder.isDirectory()) {
			if (!FileUtils.filesMatch(Environment.getExternalStorageDirectory().getAbsolutePath()+ "/Android/data/com.jalteria/JalteRia/content/PersonalMedia",
					Environment.getExternalStorageDirectory().getAbsolutePath()+ "/Android/data/com.jalteria/JalteRia/content/PersonalMediaOrig")) {
				System.out.println("checkForCollateral failed");
				FileUtils.deleteRecursive(Environment.getExternalStorageDirectory().getAbsolutePath()+ "/Android/data/com.jalteria/JalteRia/content/PersonalMedia");
				FileUtils.copyDirectory(Environment.getExternalStorageDirectory().getAbsolutePath()+ "/Android/data/com.jalteria/JalteRia/content/PersonalMediaOrig", 
						Environment.getExternalStorageDirectory().getAbsolutePath()+ "/Android/data/com.jalteria/JalteRia/content/PersonalMedia");
			}
		
			// Listed after any restore, so the count and the maps below describe the restored
			// folder.
			fileList = mediaFolder.listFiles();
			numFilesToStartWith = fileList.length;
			for (File f : fileList) {
				filesEncrypted.put(f.getName(), false);
				filesDecrypted.put(f.getName(), false);
			}

			mediaFolderSize = FileUtils.totalSize(mediaFolder);
			
			encryptionInProgress = true;

			thumbnails = new Bitmap [fileList.length];
			thumbnailSelected = new boolean [fileList.length];
		
			mGridView = (GridView)findViewById(R.id.SlideShowImageGrid);		
			mMediaAdapter = new ImageAdapter();
			mGridView.setAdapter(mMediaAdapter);


			
			// The same button starts either phase; encryptionInProgress, updated in
			// onActivityResult, picks the target activity, and the result code 0 is not checked on
			// return.
			continueButton.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {

					if (encryptionInProgress) {
						Intent encryptMedia =  new Intent();
						encryptMedia.setClass(EncryptMediaScreen.this, Encryption.class);	
						encryptMedia.putExtra("RUN_BY_HARNESS",runByHarness);
						encryptMedia.putExtra("encryptTestMode",encryptTestMode);
						startActivityForResult(encryptMedia, 0);
					} else {
						Intent decryptMedia =  new Intent();
						decryptMedia.setClass(EncryptMediaScreen.this, Decryption.class);	
						decryptMedia.putExtra("RUN_BY_HARNESS",runByHarness);
						decryptMedia.putExtra("encryptTestMode",encryptTestMode);
						startActivityForResult(decryptMedia, 0);

					}


				}

			});

			selectNoneButton.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					// Clears every flag and the shared list, then redraws so each cell shows the
					// unselected alpha.
					for (int i=0; i<fileList.length; i++) {
						thumbnailSelected[i] = false;
					}
					inputMediaFiles.clear();
					mMediaAdapter.notifyDataSetChanged();
				}
			});


			selectAllButton.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {

					// The list is cleared first, so pressing Select All twice does not add paths
					// twice.
					inputMediaFiles.clear();
					for (int i=0; i<fileList.length; i++) {
						thumbnailSelected[i] = true;
						inputMediaFiles.add(fileList[i].toString());

					}
			
					mMediaAdapter.notifyDataSetChanged();
				}
			});

			
		} else {
			Log.e(ACTION_TITLE, "Folder " + mediaFolderName + " does not have any files");
		}
	}


	protected void onDestroy() {
		super.onDestroy();
		// Drops the thumbnail references before asking for garbage collection.
		for (int i=0; i<fileList.length; i++) {
			thumbnails[i] = null;
		}
		System.gc();		
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);	
	}	

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)	
void setMyAlpha(ImageView v, int alphaVal) {
	// Below API 16 the older ImageView.setAlpha(int) is used; from 16 on, setImageAlpha sets the
	// same 0 to 255 alpha of the drawn image.
	if (android.os.Build.VERSION.SDK_INT < 16) {
		v.setAlpha(alphaVal);
	} else {
		v.setImageAlpha(alphaVal);
	}

}
	
	void printResult() {
		try {
			String xmlResults="";
			FileWriter writer = new FileWriter(new File(resultsFile));
			// Builds one test element, e.g. times of 3000 and 1500 give a score of 4.5 in mode 0.
			// Any other mode writes an empty file.
			if (encryptTestMode == 0) {
				xmlResults += "<test>\n\t<name>" + "Encrypt" + "</name>\n\t<score>" + ((encryptionTime+decryptionTime)/1000.0) + "</score>" +
				"\n\t<units>" +  "seconds" + "</units>" + "\n</test>";			
			} else if (encryptTestMode == 1) {
				xmlResults += "<test>\n\t<name>" + "Encrypt Personal Content"   + "</name>\n\t<score>" +((encryptionTimeFileIO+decryptionTimeFileIO)/1000.0) + "</score>" +
				"\n\t<units>" +  "seconds" + "</units>" + "\n</test>";

			}
			writer.write(xmlResults);
			writer.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Holder kept in the cell view's tag so a recycled cell can reach its ImageView without
	 * another findViewById.
	 */
	class GridCellView {
		ImageView view;
		int id;
	}

	public class ImageAdapter extends BaseAdapter {

		/**
		 * Alpha 120 dims unselected cells; 255 shows selected ones fully opaque, together with a
		 * border.
		 */
		private final int UNSELECTED_ALPHA = 120;
		private final int SELECTED_ALPHA = 255;
		private LayoutInflater mInflater;
		public ImageAdapter() {
			mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public int getCount() {
			return fileList.length;
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			GridCellView mGridCell;

			if (convertView == null) {
				mGridCell = new GridCellView();
				convertView = mInflater.inflate(R.layout.encrypt_gridcell, null);

				mGridCell.view = (ImageView) convertView.findViewById(R.id.thumbImageView);

				convertView.setTag(mGridCell);
			} else {
				mGridCell = (GridCellView) convertView.getTag();
			}

			// Storing the position as the view id lets the click handler below find its index
			// again after the cell is reused.
			mGridCell.view.setId(position);

	    	mGridCell.view.setOnClickListener(new OnClickListener() {
	            public void onClick(View v) {
	            	ImageView im = (ImageView) v;
	                int id = v.getId();    
	                // Toggling updates the flag, the border, the alpha and the shared path list
	                // together, so the list always holds the selected files.
	                if (thumbnailSelected[id]) {
	                	setMyAlpha(im, UNSELECTED_ALPHA);
	                	thumbnailSelected[id] = false;
	                	im.setBackgroundResource(0);
	                	inputMediaFiles.remove(fileList[position].toString());             	
	                } else {
	                	setMyAlpha(im, SELECTED_ALPHA);
	                	thumbnailSelected[id] = true;	
	                	im.setBackgroundResource(R.drawable.border);
	                	inputMediaFiles.add(fileList[position].toString());                   	
	                }
	                im.invalidate();
	            }
	        });
			// The bitmap may still be null while PopulateThumbnails is loading or after a decode
			// failed; onProgressUpdate redraws the grid as entries fill in.
			mGridCell.view.setImageBitmap(thumbnails[position]);
			if (thumbnailSelected[position] == false){
				setMyAlpha(mGridCell.view, UNSELECTED_ALPHA);
				mGridCell.view.setBackgroundResource(0);


			} else {
				setMyAlpha(mGridCell.view, SELECTED_ALPHA);	
				mGridCell.view.setBackgroundResource(R.drawable.border);

			}

			mGridCell.id = position;

			return convertView;
		}
	}

	@Override
	protected void onActivityResult (int  requestCode, int  resultCode, Intent  data) {
		super.onActivityResult(requestCode,  resultCode, data);

		System.out.println("onActivityResult, numFilesToStartWith = " + numFilesToStartWith + " numFilesEncrypted " + numFilesEncrypted + " numFilesDecrypted " + numFilesDecrypted);

		if (mediaFolder.isDirectory()) {
			// The folder is relisted because encryption and decryption change file names. The new,
			// all-false arrays make the next onResume reload every thumbnail.
			fileList = mediaFolder.listFiles();
			thumbnails = new Bitmap [fileList.length];
			thumbnailSelected = new boolean [fileList.length];
			
			// The flag still names the phase that just returned, so its times are added before the
			// flag is recomputed.
			if (encryptionInProgress) {
				encryptionTime += data.getLongExtra("ENCRYPTION_TIME", 0);
				encryptionTimeFileIO += data.getLongExtra("ENCRYPTION_TIME_IO", 0);		
			} else {
				decryptionTime += data.getLongExtra("DECRYPTION_TIME", 0);
				decryptionTimeFileIO += data.getLongExtra("DECRYPTION_TIME_IO", 0);
			}

			// With 14 files, counts of 6 and 12 keep encrypting; at 14 the button turns to
			// Decrypt.
			encryptionInProgress = numFilesEncrypted < numFilesToStartWith;
			if (encryptionInProgress == false) {
				((Button) findViewById(R.id.continue_button)).setText("Decrypt");
			}

			if (encryptionInProgress == false && numFilesToStartWith == numFilesDecrypted) {

				endOfRun = true;

				// Equal sizes are taken as decryption having restored the folder; on a mismatch a
				// dialog is shown instead of results.
				if (mediaFolderSize == FileUtils.totalSize(mediaFolder)) {
					printResult();
					Handler h = new Handler();
					h.postDelayed(new Runnable() {
						@Override
						public void run() {
							// Custom result code passed back to the caller, set after a 2 second
							// delay.
							int XPRT_RES_OK = 222;
							setResult(XPRT_RES_OK);
							finish();
						}
					}, 2000);

				} else {
					System.out.println("mediafolder size should be " + mediaFolderSize + " . Something went wrong!");

					new AlertDialog.Builder(this)
					.setTitle(R.string.app_name)
					.setMessage("Size doesn't match. Something went wrong!")
					.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) { 
							if (!runByHarness) {
								setResult(RESULT_CANCELED);
							}
							finish();
						}
					})
					.show();

				}
			} 
		} else {
			Log.e(ACTION_TITLE, "Folder " + mediaFolderName + " does not have any files");
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Also runs after each return from a launched activity, so thumbnails and the harness's
		// next batch follow each phase.
		if (endOfRun==false)	new PopulateThumbnails(getCurrentFocus()).execute();

	}

	class PopulateThumbnails extends AsyncTask<Void, Void, Void> {
		 int imageIndex;
		 private ProgressBar bar;
		 
		 /**
		  * The cache holds up to 10 MB of JPEG thumbnails at quality 70, under a name used only by
		  * this screen.
		  */
		 private static final int DISK_CACHE_SIZE = 1024 * 1024 * 10; // 10MB
		 private ImageDiskCache mDiskLruImageCache;
	     private final Object mDiskCacheLock = new Object();

		 View mView;
		 
		 PopulateThumbnails(View v)
		 {
			 mView = v;
		 }
		 
		 @Override
		 protected void onPreExecute() {
			super.onPreExecute();
			bar = (ProgressBar) findViewById(R.id.progressBar);
			bar.setVisibility(View.VISIBLE);
			
			mDiskLruImageCache = new ImageDiskCache(EncryptMediaScreen.this, "EncryptMediaScreen_thumbnails", DISK_CACHE_SIZE, Bitmap.CompressFormat.JPEG, 70);	        
		 }
		 
		 public void addBitmapToCache(String key, Bitmap bitmap) {
	        // The lock guards the cache. A key already present is not written again, so the stored
	        // bitmap for that name stays as it is.
	        synchronized (mDiskCacheLock) {
	            // Add to disk cache
	            if (mDiskLruImageCache != null && !mDiskLruImageCache.contains(key)) {
	                mDiskLruImageCache.putBitmap(key, bitmap);
	            }
	        }
	      }
		 
		 public Bitmap getBitmapFromDiskCache(String key) {
		        synchronized (mDiskCacheLock) {
		            Bitmap bitmap = null;
		            if (mDiskLruImageCache != null) {
		                bitmap = mDiskLruImageCache.getBitmap(key);
		            }
		            return bitmap;
		        }

		   }
		 
		 @Override
		 protected void onPostExecute(Void  result) {
			 super.onPostExecute(result);
			 bar.setVisibility(View.GONE);
			 // Only under the harness: after 3 seconds the next batch is chosen, and 2 seconds
			 // later Continue is clicked.
			 if (runByHarness) {
					Handler h = new Handler();
					h.postDelayed(new Runnable() {
						@Override
						public void run() {
							int numSelected = 0;
							
							// Select the next batch of files still to be processed, then continue automatically
							for (int i=0; i<thumbnailSelected.length; i++ ) {
								// Each flag is cleared before the limit check, so the loop stops
								// right after the index that follows the sixth selection.
								thumbnailSelected[i] = false;
								if (numSelected >= BATCH_LENGTH) break;
								
								String fileName = fileList[i].getName();
								// An encrypted name such as "a.jpg.aes" becomes "a.jpg" for the
								// map lookup.
								boolean encryptedAlready = fileName.endsWith(".aes");;
								if (encryptedAlready) fileName = fileName.replace(".aes", "");
								System.out.println("looking at file " + fileList[i].getName());
								if (encryptionInProgress) {
									// While encrypting, encrypted files and names already taken
									// are skipped. While decrypting, only ".aes" files not yet
									// taken are used. Marking a name here keeps it out of later
									// batches.
									if (encryptedAlready || filesEncrypted.get(fileName) == true) continue;
									filesEncrypted.put(fileName, true);
								} else {
									if (!encryptedAlready || filesDecrypted.get(fileName) == true) continue;
									filesDecrypted.put(fileName, true);			
								}
									
								numSelected++;
								thumbnailSelected[i] = true;
					         	inputMediaFiles.add(fileList[i].toString());             	
							}
							
							// The counters add up the files handed over, not files whose
							// processing is confirmed, and onActivityResult compares them with
							// numFilesToStartWith.
							if (encryptionInProgress) numFilesEncrypted += numSelected;
							else numFilesDecrypted += numSelected;

							mMediaAdapter.notifyDataSetChanged();
							
							Handler h = new Handler();
							h.postDelayed(new Runnable() {
								@Override
								public void run() {
									// The click starts Encryption or Decryption with the paths
									// just added to inputMediaFiles.
									continueButton.performClick();
								}
							}, 2000);

						}
					}, 3000);

			 }
		 }
		 @Override 
		 protected void onProgressUpdate(Void...values)
		 {
			super.onProgressUpdate(values);
			
			mMediaAdapter.notifyDataSetChanged();
			 
		 }
		@SuppressLint("NewApi")
		@Override
		protected Void doInBackground(Void... params) {
			
			// Read once, so the loop walks the listing and arrays as they were when the task
			// started.
			int numberFiles  = fileList.length;
			
			 BitmapFactory.Options options = new BitmapFactory.Options();
    		 // One Options object is reused for every file, so each branch sets its own
    		 // inSampleSize. The lock icon is decoded with default options.
    		 options.inPurgeable = true;

			for (int i=0; i < numberFiles; i++) {
				
				// The key uses the current name, so "a.jpg" and "a.jpg.aes" get separate cache
				// entries.
				String fileNameInCache = "EncryptMediaScreen_" + fileList[i].getName();
				thumbnails[i] = getBitmapFromDiskCache(fileNameInCache);

				if (thumbnails[i] == null) {
					FileInputStream fs = null;
					try {
						DisplayMetrics dm = new DisplayMetrics();
						getWindowManager().getDefaultDisplay().getRealMetrics(dm);
						Bitmap tempBmp;
						if (fileList[i].toString().endsWith(".mp4")) {
							options.inSampleSize = 2;
							tempBmp = BitmapFactory.decodeResource(getResources(), R.drawable.video, options);
							if (thumbnailWidth != 0) {
								tempBmp = Bitmap.createScaledBitmap(tempBmp, thumbnailWidth, thumbnailHeight,true);
							}
						} else if (fileList[i].toString().endsWith(".mp3")) {
							options.inSampleSize = 2;
							tempBmp = BitmapFactory.decodeResource(getResources(), R.drawable.audio, options);
							if (thumbnailWidth != 0) {
								tempBmp = Bitmap.createScaledBitmap(tempBmp, thumbnailWidth, thumbnailHeight,true);
							}
						} else if (fileList[i].toString().endsWith(".aes")) {
							tempBmp = BitmapFactory.decodeResource(getResources(), R.drawable.lock);
							if (thumbnailWidth != 0) {
								tempBmp = Bitmap.createScaledBitmap(tempBmp, thumbnailWidth, thumbnailHeight,true);
							}
						} else {
							fs = new FileInputStream(fileList[i]);
							// Decodes photos at 1/32 of their size per side, e.g. 3200x2400
							// becomes 100x75.
							options.inSampleSize = 32;
							tempBmp = BitmapFactory.decodeStream(fs, null, options);
							if (tempBmp == null) { // no image: its thumbnail stays empty
								fs.close();
								throw new IOException("Cannot decode " + fileList[i]);
							}
							// Only the first decoded photo sets the icon size used in later
							// iterations and later runs of this task.
							if (thumbnailWidth == 0) {
								thumbnailWidth = tempBmp.getWidth();
								thumbnailHeight = tempBmp.getHeight();
							}
						}
						
						// The width is a fifth of the screen width and the height keeps the aspect
						// ratio, e.g. 1080 px gives 216, and 100x75 gives 216x162.
						int dstWidth = dm.widthPixels / 5;
						
						int dstHeight = (int)(tempBmp.getHeight() * dstWidth) / tempBmp.getWidth();

						thumbnails[i] = Bitmap.createScaledBitmap(tempBmp, dstWidth, dstHeight, true);
						// Stored under the same key that was looked up, so the next pass finds it
						// without decoding.
						addBitmapToCache(fileNameInCache, thumbnails[i]);
				    	if (fs!=null) fs.close();

					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				} 
				// Progress is published for every index, even when the decode failed, so the grid
				// is redrawn once per file.
				imageIndex  = i;
				publishProgress();		
			}
			return null;
		}
	}
 }
