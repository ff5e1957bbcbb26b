/*
 * Runs a timed image-processing pass over the photos the user ticked on FirstScreen, either
 * applying an effect to each photo and saving it, or building four-photo collages, while plotting
 * each item's speed on a chart shared with FirstScreen. Work moves as a chain: a photo is decoded
 * on the UI thread, a ConvertImages task applies the effect in the background, and its
 * onPostExecute saves the result, adds a chart segment and schedules the next photo through a
 * Handler. Collage mode instead chains CreateCollage tasks, each starting the next from
 * onPostExecute. The fields bm, image, effect and the timing sums are shared across these steps.
 * When the chain ends, FirstScreen is started with the total time and a decode, apply and save
 * breakdown.
 */
package com.jalteria.imagingeffects;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalteria.R;
import com.jalteria.util.ImageTransformer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYSeriesRenderer;

public class ImageEffects extends Activity {

	/**
	 * Selected photos in their FirstScreen order; the photo chain indexes it with image, and
	 * collages index it with their start index.
	 */
	private File[] fileList;
	/**
	 * Folder that receives every saved photo or collage; onCreate picks it by mode.
	 */
	private File output;
	private ImageView viewImage;
	/**
	 * Photo in progress: decoded on the UI thread, replaced by the effect result in the
	 * background, then saved and recycled before the next decode.
	 */
	private Bitmap bm;
	BitmapFactory.Options options;
	private String effect, resultsFile;
	/**
	 * Passed to CompressFormat.valueOf, so it must match a constant name such as JPEG or WEBP;
	 * onCreate overwrites it from the SAVE_FORMAT extra.
	 */
	private String formatSelected = "JPEG";
	/**
	 * Read only before scheduling the next photo, so Back lets the current photo finish and then
	 * ends the chain.
	 */
	private boolean backPressed = false;
	/**
	 * Milliseconds spent on the current photo, summed over decode, effect and save; reset to 0
	 * once its chart point is drawn.
	 */
	private double timePerPhoto = 0;
	/**
	 * Time of the previous photo, or the value handed in by the intent; each chart segment starts
	 * at this height.
	 */
	private double nPrevtimePerPhoto = 0;
	private ProgressDialog progressdialog;
	private ProgressBar bar = null;
	/**
	 * image is the current position in fileList and effectList; nstartIndex is where this run
	 * begins within the whole job and shifts chart x positions and collage names.
	 */
	private int image = 0, nstartIndex;
	private double totalTime = 0;
	final Handler h = new Handler();
	boolean bIsAlbum = false;
	boolean isCollage = false;
	private boolean processingStarted = false;
	/**
	 * Number of photos the chain processes, read from IMG_COUNT with a default of 10; it bounds
	 * the chain, not fileList's length.
	 */
	private int nImageCount = 0;
	private String[] effectList;
	/**
	 * Sums in milliseconds; they are reported to FirstScreen in seconds.
	 */
	private double nTotalDecodeDur = 0, nTotalApplyDur = 0, nTotalSaveDur = 0;
	public String TAG = "ImageEffects";
	private GraphicalView mChart;
	/**
	 * Chart points added by this activity; added to nstartIndex to place each new segment.
	 */
	int photocount = 0;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		System.out.println("imageeffects 1");
		super.onCreate(savedInstanceState);

		setContentView(R.layout.image_effects_main);


		// Keeps the display awake for the whole timed run; the photo chain clears the flag just
		// before finishing.
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Runs before the rest of setup; it dereferences the EFFECT extra, so that extra must be
		// present.
		InitializeParams();

		viewImage = (ImageView) findViewById(R.id.image);
		formatSelected = getIntent().getStringExtra("SAVE_FORMAT");
		effect = getIntent().getStringExtra("EFFECT");
		if(effect != null && effect.equalsIgnoreCase("collage")) {
			isCollage  = true;
			((TextView) findViewById(R.id.Product)).setText("JalteRia | Create Photo Collage");
		}
		totalTime = 0;
		nstartIndex = getIntent().getIntExtra("START_INDEX",0);
		nPrevtimePerPhoto = getIntent().getDoubleExtra("timePerPhoto",0);
		// Shows the rate carried over from an earlier run, for example 400 ms per photo gives 1000
		// / 400 = 2.5.
		if(nPrevtimePerPhoto != 0) {			
			double photosPerSec = 1000.0 / nPrevtimePerPhoto;
			DecimalFormat df = new DecimalFormat("#.##");				
			TextView tv = (TextView) findViewById(R.id.photosPerSec);
			tv.setText(df.format(photosPerSec));
			TextView tv1 = (TextView) findViewById(R.id.staticPhotosPerSec);
			tv1.setText(getString(R.string.photos_persec));
			tv1.setVisibility(View.VISIBLE);
		} else {
			TextView tv = (TextView) findViewById(R.id.staticPhotosPerSec);
			if(isCollage)
				tv.setText(getString(R.string.collage_persec));
			else
				tv.setText(getString(R.string.photos_persec));

			tv.setVisibility(View.INVISIBLE);

		}
		System.out.println("reading from intent: timePerPhoto "+ nPrevtimePerPhoto);

		if(isCollage)
			output = new File(Environment.getExternalStorageDirectory()
					+ "/Android/data/com.jalteria/JalteRia/output/Collage");	
		else 
			output = new File(Environment.getExternalStorageDirectory()
					+ "/Android/data/com.jalteria/JalteRia/output/ImageEffects");

		// Creates the whole folder path on first use so saving can open files inside it.
		if (!output.isDirectory()) {
			output.mkdirs();
		}
		resultsFile = getIntent().getStringExtra("RESULTS_FILE");

		// Collect the thumbnails the user selected and reset their selection flags
		List<File> files = new ArrayList<File>();

		// Assumes thumbnailSelected and FirstScreen.fileList are parallel arrays; clearing each
		// flag means a later run starts with nothing selected.
		for (int i = 0; i < FirstScreen.thumbnailSelected.length; i++) {
			if (FirstScreen.thumbnailSelected[i]) {
				files.add(FirstScreen.fileList[i]);
				FirstScreen.thumbnailSelected[i] = false;
			}
		}

		fileList = files.toArray(new File[files.size()]);
	
		options = new BitmapFactory.Options();
		options.inPurgeable = true;
		// Decodes at half width and height, for example a 4000 x 3000 photo becomes 2000 x 1500.
		options.inSampleSize = 2;

		LinearLayout layout = (LinearLayout) findViewById(R.id.graphrow);
		LayoutParams layoutParams = new LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		// The chart uses FirstScreen's shared dataset and renderer, so segments added in earlier
		// runs still appear next to the new ones.
		if(mChart == null) {
			initChart();
			mChart = ChartFactory.getCubeLineChartView(getApplicationContext(), FirstScreen.mDataset, FirstScreen.mRenderer, 0.3f);
			layout.addView(mChart, layoutParams);
		}

		bar = (ProgressBar) findViewById(R.id.progressBar);
	}
	/**
	 * Styles the shared renderer and fixes the axes: x runs from 0 to the photo count, or a
	 * quarter of it in collage mode because each collage gets one point (20 photos give 5), and y
	 * runs from -1 to 5 photos per second.
	 */
	private void initChart() {
		FirstScreen.mCurrentSeries = new XYSeries("Time taken");
		FirstScreen.mCurrentRenderer = new XYSeriesRenderer();

		FirstScreen.mCurrentRenderer.setFillPoints(true);
		FirstScreen.mCurrentRenderer.setColor(Color.GREEN);
		FirstScreen.mCurrentRenderer.setLineWidth(8);
		FirstScreen.mRenderer.setApplyBackgroundColor(true);
		FirstScreen.mRenderer.setMarginsColor(0);
		FirstScreen.mRenderer.setAxesColor(Color.CYAN);
		FirstScreen.mRenderer.setPointSize(8);
		int i = isCollage?FirstScreen.fileList.length/4:FirstScreen.fileList.length;
		FirstScreen.mRenderer.setXAxisMax(i);
		FirstScreen.mRenderer.setXAxisMin(0);
		FirstScreen.mRenderer.setYAxisMax(5);
		FirstScreen.mRenderer.setYAxisMin(-1);
		FirstScreen.mRenderer.setShowLegend(false);
		FirstScreen.mRenderer.setShowAxes(false);
		FirstScreen.mRenderer.setShowGridY(false);
		FirstScreen.mRenderer.setShowGridX(false);
		FirstScreen.mRenderer.setXLabels(0);
		FirstScreen.mRenderer.setYLabels(0);
	}	
	/**
	 * Dismisses the dialog if one exists so its window is not left attached to a destroyed
	 * activity.
	 */
	@Override
	protected void onDestroy() {
		if (progressdialog != null)
			progressdialog.dismiss();
		super.onDestroy();
	}

	/**
	 * Reads the run settings from the intent; for AlbumEffect it builds one effect name per photo
	 * and switches GetEffect to per-photo mode.
	 */
	void InitializeParams()
	{
		effect = getIntent().getStringExtra("EFFECT");
		resultsFile = getIntent().getStringExtra("RESULTS_FILE");
		nImageCount = getIntent().getIntExtra("IMG_COUNT", 10);

		if(effect.equalsIgnoreCase("AlbumEffect"))
		{
			InitEffectList(nImageCount);
			bIsAlbum = true;
		}
	}

	/**
	 * Cycles the four effects by position, for example index 5 gives 5 % 4 = 1, the vintage chain;
	 * the default branch cannot be reached for counts from 0 up.
	 */
	private void InitEffectList(int nCount)
	{
		effectList = new String[nCount];

		int nCounter;
		for(nCounter = 0; nCounter < nCount;nCounter++ )
			switch(nCounter%4)
			{
			case 0:
				effectList[nCounter] = "sepia_ndk";
				break;
			case 1:
				effectList[nCounter] = "sepia_with_vignette_with_sharpen_ndk";
				break;
			case 2:
				effectList[nCounter] = "sharpen_with_vignette_ndk";
				break;
			case 3:
				effectList[nCounter] = "grayscale_with_vignette_with_sharpen_ndk";
				break;
			default:
				effectList[nCounter] ="sepia_ndk";
				break;
			}
	}

	/**
	 * In album mode it overwrites effect with the entry for the current photo, so image must stay
	 * below nImageCount; otherwise it returns the effect from the intent unchanged.
	 */
	private String GetEffect()
	{
		if(bIsAlbum)
		{
			effect = effectList[image];
			Log.i(TAG, "Effect Name in GetEffect = " + effect);
		}
		return effect;
	}

	/**
	 * Maps an internal effect name to its label by substring test; none of the four keys occurs
	 * inside another, so the branch order does not change the result, and unknown names come back
	 * unchanged.
	 */
	public String getDisplayNameForEffect(String effectName) {
		String effectDisplayName = effectName;
		if (effectName.toLowerCase().contains("sepia_ndk"))
			effectDisplayName = "Sepia";
		else if (effectName.toLowerCase().contains("sepia_with_vignette_with_sharpen_ndk"))
			effectDisplayName = "Vintage";
		else if (effectName.toLowerCase().contains("sharpen_with_vignette_ndk"))
			effectDisplayName = "Vignette";
		else if (effectName.toLowerCase().contains("grayscale_with_vignette_with_sharpen_ndk"))
			effectDisplayName = "GrayScale";
		return effectDisplayName;		
	}	

	@Override
	public void onResume() {
		super.onResume();
		// The photos are processed once; a later resume finds the chain already running.
		if(processingStarted)
			return;
		processingStarted = true;
		// Collage mode starts with the first group of four photos at index 0.
		if(isCollage) {
			totalTime = 0;
			CreateCollage col = new CreateCollage();
			col.execute(0,4);
		} else {
			// The first photo is decoded on the UI thread, and that decode time counts toward the
			// first photo's total.
			try {
				long start = System.currentTimeMillis();
				InputStream currentImage = new FileInputStream(fileList[image]);
				bm = BitmapFactory.decodeStream(currentImage, null, options);
				long stop = System.currentTimeMillis();
				totalTime += stop -start;
				timePerPhoto += stop-start;
				nTotalDecodeDur += (stop - start);

			} catch (FileNotFoundException e2) {
				e2.printStackTrace();
			}
			// The view gets a copy at half the decoded size, so later work on bm does not change
			// what is shown.
			Bitmap displayBitmap = Bitmap.createScaledBitmap(bm, bm.getWidth() / 2, bm.getHeight() / 2, true);
			viewImage.setImageBitmap(displayBitmap);
			Handler h1 = new Handler();
			// Waits one second with the photo on screen before the effect task starts.
			h1.postDelayed(new Runnable() {
				@Override
				public void run() {
					
					effect = GetEffect();
					Log.i(TAG, "Conversion Effect Name = " + effect);
					TextView effectText = (TextView) findViewById(R.id.effect);					
					String nextEffectName = getDisplayNameForEffect(GetEffect());
					effectText.setText("Applying "+nextEffectName);
					ConvertImages c = new ConvertImages();
					c.execute();

				}
			}, 1000);
		}
	}

	@Override
	public void onBackPressed() {
		backPressed = true;
	}
	// Maps the processing time of one photo (ms) to the chart colour of its segment
	public int GetMOSFromDuration(double mSec)
	{
		int nColor;
		// Example bands: 150 ms is still dark green because the test is inclusive, 999 ms is
		// bright green, 1500 ms yellow, 3000 ms brown, and 5000 ms or more red.
		if (mSec <= 150) {
			nColor = Color.rgb(34, 139, 34);
		} else if (mSec < 1000) {
			nColor = Color.rgb(0, 255, 0);
		} else if (mSec < 2000) {
			nColor = Color.rgb(255, 255, 0);
		} else if (mSec < 5000) {
			nColor = Color.rgb(162, 82, 45);
		} else {
			nColor = Color.rgb(255, 0, 0);
		}			
		return nColor; 
	}
	
	/**
	 * Each task handles one photo: the effect runs in the background, then saving, charting and
	 * scheduling the next photo run on the UI thread.
	 */
	private class ConvertImages extends AsyncTask<String, Integer, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			TextView effectText = (TextView) findViewById(R.id.effect);
			String nextEffectName = getDisplayNameForEffect(GetEffect());
			effectText.setText("Applying "+nextEffectName);
			bar.setVisibility(View.VISIBLE);
		}

		@Override
		protected String doInBackground(String... strings) {
			long start = System.currentTimeMillis();
			// Uses the effect field that GetEffect set just before execute; the result replaces bm
			// for saving.
			bm = new ImageTransformer().applyEffect(bm, effect);
			long stop = System.currentTimeMillis();
			nTotalApplyDur = nTotalApplyDur +  (stop-start);
			totalTime += stop -start;
			timePerPhoto += stop-start;
			System.out.println("calculated : timePerPhoto "+ timePerPhoto+", totalTime = "+totalTime);

			return null;
		}

		@Override
		protected void onPostExecute(String s) {
			super.onPostExecute(s);		
			publishProgress(new Integer[]{image});

			Bitmap displayBitmap = Bitmap.createScaledBitmap(bm, bm.getWidth() / 2, bm.getHeight() / 2, true);
			viewImage.setImageBitmap(displayBitmap);

			long start = System.currentTimeMillis();
			OutputStream fout = null;
			// The output keeps the source file name; for WEBP only a lowercase ".jpg" is swapped,
			// so IMG_1.jpg becomes IMG_1.webp.
			String outputFileName = fileList[image].getName();
			if (formatSelected.equalsIgnoreCase("WEBP"))
				outputFileName = outputFileName.replace(".jpg", ".webp");
			System.out.println("formatSelected " + formatSelected + " output " + outputFileName);

			File file = new File(output, outputFileName);
			try {
				fout = new FileOutputStream(file);
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
			}
			// Quality 75; the format name decides the encoder, so a name that is not a
			// CompressFormat constant throws here.
			bm.compress(CompressFormat.valueOf(formatSelected), 75, fout);

			FirstScreen.filesProcessed.add(fileList[image]);

			try {
				fout.flush();
				fout.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			long stop = System.currentTimeMillis();
			totalTime += stop-start;
			timePerPhoto += stop-start;
			nTotalSaveDur += (stop - start);
		
			// The colour reflects the photo's full decode, effect and save time.
			int localColor = GetMOSFromDuration(timePerPhoto);
			XYSeries mLocalCurrentSeries = new XYSeries("Time taken");
			Log.e(TAG,"start index, photocount = " + nstartIndex +" "+ photocount);
			// With an empty chart the first segment starts at the current rate, so it is drawn
			// flat.
			if(FirstScreen.mDataset.getSeries().length == 0)
				nPrevtimePerPhoto = timePerPhoto;
			// Three points make one segment: the previous rate at x, the new rate halfway, held to
			// x + 1; with start 0, photocount 2, previous 500 ms and current 250 ms they are (2,
			// 2.0), (2.5, 4.0), (3, 4.0).
			mLocalCurrentSeries.add(nstartIndex+photocount,  1/(nPrevtimePerPhoto/1000.0));
			mLocalCurrentSeries.add(nstartIndex+photocount + 0.5,  1/(timePerPhoto/1000.0));
			mLocalCurrentSeries.add(nstartIndex+photocount + 1,  1/(timePerPhoto/1000.0));

			// Each photo gets its own series and renderer so its segment can carry its own colour;
			// the renderer is added right after the series so the two lists stay in step.
			FirstScreen.mDataset.addSeries(mLocalCurrentSeries);
			XYSeriesRenderer mLocalCurrentRenderer = new XYSeriesRenderer();

			{
				mLocalCurrentRenderer.setColor(localColor);
				mLocalCurrentRenderer.setLineWidth(8);
				mLocalCurrentRenderer.setFillPoints(true);
				FirstScreen.mRenderer.addSeriesRenderer(mLocalCurrentRenderer);
				mChart.repaint();
			}

			// The finished photo's time becomes the start height for the next segment and for the
			// rate label below.
			nPrevtimePerPhoto = timePerPhoto;
			photocount+=1;
			timePerPhoto = 0;
			if (nPrevtimePerPhoto != 0) {
				double photosPerSec = 1000.0 / nPrevtimePerPhoto;
				DecimalFormat df = new DecimalFormat("#.##");				
				TextView tv = (TextView) findViewById(R.id.photosPerSec);
				tv.setText(df.format(photosPerSec));
				TextView tv1 = (TextView) findViewById(R.id.staticPhotosPerSec);
				tv1.setText(getString(R.string.photos_persec));
				tv1.setVisibility(View.VISIBLE);
			} 
			
			Log.i(TAG,"Photo time = " + nPrevtimePerPhoto);
			// Goes on while photos remain below nImageCount, Back has not been pressed and the
			// effect is not collage; otherwise the run ends.
			if (image < (nImageCount - 1) && !backPressed && !effect.equals("collage"))
				h.postDelayed(new Runnable() {
					@Override
					public void run() {
						// The index moves before decoding, so GetEffect then picks the effect for
						// the new photo.
						image = image + 1;
						try {
							long start = System.currentTimeMillis();
							InputStream currentImage = new FileInputStream(
									fileList[image]);
							// The previous photo is recycled before the next decode to free its
							// pixels; the view still shows its own scaled copy.
							bm.recycle();
							bm = null;
							System.gc();
							bm = BitmapFactory.decodeStream(currentImage, null, options);
							long stop = System.currentTimeMillis();
							totalTime += stop-start;
							timePerPhoto += stop-start;
							nTotalDecodeDur += (stop - start);
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						}
						Bitmap displayBitmap = Bitmap.createScaledBitmap(bm, bm.getWidth() / 2, bm.getHeight() / 2, true);
						viewImage.setImageBitmap(displayBitmap);
						Handler h1 = new Handler();
						// Same one-second pause as for the first photo before the effect task
						// starts.
						h1.postDelayed(new Runnable() {
							@Override
							public void run() {
								effect = GetEffect();
								Log.i(TAG, "Conversion Effect Name = " + effect);
								ConvertImages c = new ConvertImages();
								c.execute();

							}
						}, 1000);

					}
				}, 1000);
			else {
				
				try {
					if (progressdialog != null)
						progressdialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Hands the totals back by starting FirstScreen, then finishes this activity.
				Intent resultIntent = new Intent();
				resultIntent.setClass(ImageEffects.this, FirstScreen.class);
				resultIntent.putExtra("totalTime", totalTime);
				resultIntent.putExtra("timePerPhoto",nPrevtimePerPhoto);	
				// Seconds as decode:apply:save, for example 1200, 3400 and 800 ms give
				// "1.2:3.4:0.8".
				String sResData = Double.toString((nTotalDecodeDur/1000)) + ":" + Double.toString((nTotalApplyDur/1000)) + ":" + Double.toString((nTotalSaveDur/1000));
				resultIntent.putExtra("RESULTS_EXTRA", sResData);
				// Forward-result passes this activity's result target on to the FirstScreen it
				// starts.
				resultIntent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
				startActivity(resultIntent);
				Log.d("RESULTS_EXTRA", sResData);
				System.out.println("Setting result: timePerPhoto "+ nPrevtimePerPhoto+", totalTime = "+totalTime);
				bm = null;
				viewImage = null;
				ImageEffects.this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				System.gc();
				finish();

			}
		}
	}

	/**
	 * Each task previews count photos from startIndex, builds and saves one collage from them, and
	 * then starts the task for the next group or ends the run.
	 */
	public class CreateCollage extends AsyncTask<Integer, Integer, String> {
		Bitmap bitmap = null;
		Bitmap cs = null;
		int startIndex =0;
		int count = 4;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			TextView tv = (TextView) findViewById(R.id.staticPhotosPerSec);
			tv.setText(getString(R.string.collage_persec));
			if(nPrevtimePerPhoto != 0)
			tv.setVisibility(View.VISIBLE);
			else
				tv.setVisibility(View.INVISIBLE);
		}

		/**
		 * Runs on the background thread and shows each source photo at quarter resolution for one
		 * second before the collage is built.
		 */
		public void displayImagesToMakeCollage(int startIndex, int count) {
			InputStream currentImage = null;
		
				BitmapFactory.Options opt = new BitmapFactory.Options();
				opt.inSampleSize = 4;
			
			for (int i = startIndex; i < (startIndex + count); i++) {
				try {
					currentImage = new FileInputStream(fileList[i]);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
				// The view still shows the previous photo, so it is recycled on the UI thread once
				// the view has the next one.
				final Bitmap previous = bitmap;
				bitmap = BitmapFactory.decodeStream(currentImage, null, opt);
				
				runOnUiThread(new Runnable() {                    
					@Override
					public void run() {
						viewImage.setImageBitmap(bitmap);                        
						if(previous != null)
							previous.recycle();
					}
				});
				try {
					// The sleep keeps each preview on screen; it is on the worker thread, so the
					// UI stays responsive.
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			bitmap = null;
			System.gc();

		}
		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			if(values[0] == 100) {
				TextView effectText = (TextView) findViewById(R.id.effect);
				effectText.setText("Creating Collage ...");
				bar.setVisibility(View.VISIBLE);

			}
		}	
		/**
		 * Draws up to four effect-processed, rotated tiles onto a canvas three times the size of
		 * the first photo, one tile per quadrant; with a first photo of 1000 x 750 the canvas is
		 * 3000 x 2250 and tiles start at (0,0), (1500,0), (0,1125) and (1500,1125).
		 */
		public Bitmap createCollage(int startIndex, int count)
		{

			// Effects and angles are indexed by tile number, so count must not exceed 4.
			String[] effects = {"sepia_ndk", "vignette_ndk", "grayscale_ndk", "white_snow_ndk"};
			// The name uses the position in the whole job, for example nstartIndex 8 and
			// startIndex 4 give collage_12; any format other than JPEG gets .webp.
			String collageName = "collage_" + (nstartIndex + startIndex) + (formatSelected.equalsIgnoreCase("JPEG") ? ".jpg" : ".webp");
			float angles[] = new float[]{-20, -10, 15, 5};
			BitmapFactory.Options opt = new BitmapFactory.Options();
			opt.inPurgeable = true;
				opt.inSampleSize = 4;
			try {
				// The first photo is decoded only to size the canvas and is recycled straight
				// away.
				InputStream is = new FileInputStream(fileList[startIndex]);
				Bitmap bmp = BitmapFactory.decodeStream(is, null, opt);
				int wi = bmp.getWidth();
				int hi = bmp.getHeight();
				int wo = bmp.getWidth()*3;
				int ho = bmp.getHeight()*3;
				cs = Bitmap.createBitmap(wo,ho, bmp.getConfig() );
				Canvas canvas = new Canvas(cs);
				bmp.recycle();
				long start = System.currentTimeMillis();
				
				// Apply a different effect and rotation to each photo and draw it into its own quadrant
				for(int i=0; i<count; i++)
				{
					double nDecodeNum = System.currentTimeMillis();
					InputStream ins = new FileInputStream(fileList[startIndex+i]);
					bm = BitmapFactory.decodeStream(ins, null, opt);
					nTotalDecodeDur += (System.currentTimeMillis() - nDecodeNum);
					System.out.println("applying effect, i = "+ i);
					double nApplyNum = System.currentTimeMillis();
					// The bitmap field is reused for the processed tile.
					bitmap = new ImageTransformer().applyEffect(bm, effects[i]);
					Matrix m = new Matrix();
					// Rotating about (wi/2, hi/2) turns the tile about its centre, with angles
					// from -20 to 15 degrees.
					m.postRotate(angles[i], wi/2, hi/2);
					// The tile is cropped to wi by hi, or to less where a photo decodes smaller.
					// The rotation turns the tile about its own centre.
					bmp = Bitmap.createBitmap(bitmap, 0, 0, Math.min(wi, bitmap.getWidth()), Math.min(hi, bitmap.getHeight()), m, false);
					nTotalApplyDur += (System.currentTimeMillis() - nApplyNum);
					if(i==0)  
						canvas.drawBitmap(bmp, 0,0,null);
					if(i==1) 
						canvas.drawBitmap(bmp, wo/2,0,null);
					if(i==2)
						canvas.drawBitmap(bmp, 0,ho/2,null);
					if(i==3)
						canvas.drawBitmap(bmp, wo/2,ho/2,null);
				}
				double nApplyNum = System.currentTimeMillis();
				nTotalApplyDur += (System.currentTimeMillis() - nApplyNum);
				double nSaveNum = System.currentTimeMillis();		
				FileOutputStream fout = new FileOutputStream(new File(output, collageName));
				Log.i(TAG,"fout to "+collageName);
				cs.compress(CompressFormat.valueOf(formatSelected), 75, fout);
				fout.close();
				nTotalSaveDur += (System.currentTimeMillis() - nSaveNum);
				long stop = System.currentTimeMillis();
				totalTime += stop-start;
				// Assigned, not added, so the collage's time covers the four tiles and the save
				// but not the sizing decode.
				timePerPhoto = stop-start;
				bm = null;
				cs = null;
				System.gc();
			
				int localColor = GetMOSFromDuration(timePerPhoto);
				XYSeries mLocalCurrentSeries = new XYSeries("Time taken");
				Log.e(TAG,"collage start index, photocount = " + nstartIndex +" "+ photocount);
				if(FirstScreen.mDataset.getSeries().length == 0) {
					Log.e(TAG,"first series");
					nPrevtimePerPhoto = timePerPhoto;
				}
				// Same three-point segment as the photo chain, with x counted in collages:
				// nstartIndex 8 plus photocount 1 gives x = 3.
				mLocalCurrentSeries.add(nstartIndex/4+photocount,  1/(nPrevtimePerPhoto/1000.0));
				mLocalCurrentSeries.add(nstartIndex/4+photocount + 0.5,  1/(timePerPhoto/1000.0));
				mLocalCurrentSeries.add(nstartIndex/4+photocount + 1,  1/(timePerPhoto/1000.0));
				FirstScreen.mDataset.addSeries(mLocalCurrentSeries);
				XYSeriesRenderer mLocalCurrentRenderer = new XYSeriesRenderer();
					mLocalCurrentRenderer.setColor(localColor);
					mLocalCurrentRenderer.setLineWidth(8);
					mLocalCurrentRenderer.setFillPoints(true);
					FirstScreen.mRenderer.addSeriesRenderer(mLocalCurrentRenderer);
					mChart.repaint();
				photocount+=1;
				Log.i(TAG,"timePerPhoto = " + timePerPhoto);
				nPrevtimePerPhoto = timePerPhoto;
				timePerPhoto = 0;
				// Reloads the saved collage from disk at quarter resolution, shows it, hides the
				// progress bar and clears the label; it is posted to the UI thread because this
				// method runs in the background.
				class CombinedImageDisplay implements Runnable                    
				{
					String fileName;
					public CombinedImageDisplay(String fName)
					{
						fileName = fName;
					}
					@Override
					public void run() {
						BitmapFactory.Options opt = new BitmapFactory.Options();
						opt.inPurgeable = true;
						opt.inSampleSize = 4;
						try {
							Bitmap bitmap = BitmapFactory.decodeStream(new FileInputStream(fileName), null, opt);
							viewImage.setImageBitmap(bitmap);

						} catch (FileNotFoundException e) {
							e.printStackTrace();
						}
						bar.setVisibility(View.GONE);
						TextView effectText = (TextView) findViewById(R.id.effect);
						effectText.setText("");

					}
				}

				CombinedImageDisplay runnable = new CombinedImageDisplay(output+"/"+collageName);
				runOnUiThread(runnable);

			}catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return cs;
		}
		@Override
		protected String doInBackground(Integer... params) {
			startIndex = params[0];
			count = params[1];
			
			// Order: preview the photos, switch the label, build and save the collage, then pause
			// two seconds so the result stays on screen.
			displayImagesToMakeCollage(startIndex, count);
			publishProgress(new Integer[]{100});
			createCollage(startIndex, count);
			try {
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			return null;
		}
		@Override
		protected void onPostExecute(String s) {
			super.onPostExecute(s);
			if (nPrevtimePerPhoto != 0) {
				double photosPerSec = 1000.0 / nPrevtimePerPhoto;
				DecimalFormat df = new DecimalFormat("#.##");				
				TextView tv = (TextView) findViewById(R.id.photosPerSec);
				tv.setText(df.format(photosPerSec));
				TextView tv1 = (TextView) findViewById(R.id.staticPhotosPerSec);
				tv1.setText(getString(R.string.collage_persec));
				tv1.setVisibility(View.VISIBLE);
			} else {
				TextView tv = (TextView) findViewById(R.id.staticPhotosPerSec);
				tv.setText(getString(R.string.collage_persec));
				tv.setVisibility(View.INVISIBLE);
			}
			// Another group starts while photos remain past this one; with nImageCount 12 the
			// groups start at 0, 4 and 8, and at 8 the test 8 < 8 fails and the run ends.
			if(startIndex < nImageCount - 4) {
				startIndex = startIndex + 4;
				new CreateCollage().execute(startIndex,count);
			} else {
				Intent resultIntent = new Intent();
				resultIntent.setClass(ImageEffects.this, FirstScreen.class);
				resultIntent.putExtra("totalTime", totalTime);
				resultIntent.putExtra("timePerPhoto",nPrevtimePerPhoto);
				String sResData = Double.toString((nTotalDecodeDur/1000)) + ":" + Double.toString((nTotalApplyDur/1000)) + ":" + Double.toString((nTotalSaveDur/1000));
				resultIntent.putExtra("RESULTS_EXTRA", sResData);
				Log.d("RESULTS_EXTRA", sResData);
				// Sets a result and also starts FirstScreen with the same extras before finishing.
				setResult(RESULT_OK, resultIntent);  
				resultIntent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
				startActivity(resultIntent);
				finish();
			}
		}
	}
}
