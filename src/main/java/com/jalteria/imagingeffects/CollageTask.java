package com.jalteria.imagingeffects;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalteria.R;
import com.jalteria.util.ImageTransformer;

import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYSeriesRenderer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;


/**
 * Runs one batch of photos: previews them, then builds, saves and shows a collage of them. Each
 * instance executes once, so the next batch starts in a new task.
 */
public class CollageTask extends AsyncTask{
	final ImageEffects effects;
	
	Bitmap currentFrame=null;
	Bitmap previousFrame=null;
	Bitmap collageBitmap=null;
	int startIndex=0;
	int batchSize=4;

	public CollageTask(ImageEffects effects) {
		super();
		this.effects = effects;
	}

    /**
     * Shows previews of all photos in batch before processing
     */
	public void previewPhotos(int startIndex,int batchSize) {
		BitmapFactory.Options options = new BitmapFactory.Options();
	    // Decodes at a quarter of the width and height, e.g. 4000x3000 becomes 1000x750.
	    options.inSampleSize=4;
			FileInputStream fin = null;
			for (int i=startIndex;i< startIndex+batchSize;i++) {
				try {
                    fin = new FileInputStream(effects.imageFiles[i]);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
				// The previous frame is recycled by PreviewUpdater once the view has the next one.
				this.previousFrame = this.currentFrame;
				this.currentFrame = BitmapFactory.decodeStream(fin,null,options);
				// Views may only be touched on the UI thread, so the frame is handed over through
				// a Runnable.
				effects.runOnUiThread(new PreviewUpdater(this));
			    // so we can see each image for a while
			    try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			// Drops the reference once the batch preview is done.
			currentFrame = null;
		System.gc();
	}
	
	/*
	 * Shows the photos-per-second reading, then starts the next batch or, after the last one,
	 * returns the timing results.
	 */
	protected void showResults(String result) {
		super.onPostExecute(result);
		
		// A zero time would divide by zero, so the photos-per-second label is hidden instead.
		if (effects.timePerPhoto != 0) {
            // Milliseconds per photo become photos per second, e.g. 250 gives 4.
            double persec = (1000/effects.timePerPhoto);
            java.text.DecimalFormat format = new java.text.DecimalFormat("#.##");
            ((TextView) effects.findViewById(R.id.photosPerSec)).setText(format.format(persec));
            TextView view = (TextView) effects.findViewById(R.id.staticPhotosPerSec);
            view.setText(effects.getString(R.string.collage_persec));
            view.setVisibility(TextView.VISIBLE);
        } else {
            TextView view = (TextView) effects.findViewById(R.id.staticPhotosPerSec);
            view.setText(effects.getString(R.string.collage_persec));
            view.setVisibility(TextView.INVISIBLE);
        }
		
        // With imageCount 12, batches start at 0, 4 and 8. At 8 the check 8 < 8 fails, so the
        // results are returned instead.
        if (startIndex < effects.imageCount - 4) {
            startIndex+=4;
            CollageTask collageTask = new CollageTask(effects);
            // The values become startIndex and batchSize in processBatch.
            collageTask.execute(new Integer[] {startIndex, batchSize});
        }
        else {
        	//when we are finished, all processing for the groups of 4 pictures (one collage)
    		//we start a new intent, passing back the total time and time per photo:
    		Intent intent=new Intent();
    		intent.setClass(effects, FirstScreen.class);
    		intent.putExtra("totalTime", effects.batchTime);
            intent.putExtra("timePerPhoto", effects.timePerPhoto);
            // Reported as "sum:last:max", each in seconds. The three fields collect decode, effect
            // and write times.
            String results=Double.toString(effects.sumFrameTime/1000)+":"+Double.toString(effects.lastFrameTime/1000)+":"+Double.toString(effects.maxFrameTime/1000);
            intent.putExtra("RESULTS_EXTRA", results);
            Log.d("RESULTS_EXTRA", results);
            effects.setResult(Activity.RESULT_OK, intent);
    		effects.startActivity(intent);
    		effects.finish();
        }
	}
	
	/*
	 * Once the previews are done, switches the status to the collage stage and shows the progress bar.
	 */
	protected void updateProgress(Integer... values) {
		super.onProgressUpdate(values);
		// 100 is the value processBatch publishes once the previews are done.
		if (values[0]==100) {
			((TextView)effects.findViewById(R.id.effect)).setText("Creating Collage ...");
			effects.progressBar.setVisibility(ProgressBar.VISIBLE);
		}
	}

	/*
	 * Applies one effect to each photo of the batch, rotates it and draws it onto a single collage bitmap.
	 * The collage is saved in the chosen format, then the chart and the time per photo are updated
	 * and the collage is shown in the main view.
	*/
	public Bitmap createCollage(int startIndex, int batchSize) {
		// effectNames, angles and the four draw positions below are indexed by i, so batchSize
		// must not exceed 4.
		String[] effectNames={"sepia_ndk","vignette_ndk","grayscale_ndk", "white_snow_ndk"};
		// Built from effects.startIndex and the format, e.g. collage_8.jpg.
		String photoName = "collage_"+effects.startIndex+(effects.saveFormat.equalsIgnoreCase("JPEG") ? ".jpg" : ".webp");
		float[] angles = {-20f, -10f, 15f, 5f};
		BitmapFactory.Options options = new BitmapFactory.Options();
	    options.inPurgeable=true;
	    options.inSampleSize=4;
		
		FileInputStream fin = null;
		try {
			fin = new FileInputStream(effects.imageFiles[startIndex]);
			// The first photo is decoded only to size the canvas. Later photos are cropped to its
			// size, or to less where they decode smaller.
			Bitmap stub = BitmapFactory.decodeStream(fin,null,options);
			int startWidth=stub.getWidth();
			int startHeight=stub.getHeight();
			// The canvas is three tiles wide and high. Tiles start at half of it, e.g. a 1000x750
			// tile gives 3000x2250, with tiles at x 0 or 1500 and y 0 or 1125.
			int destWidth=stub.getWidth()*3;
			int destHeight=stub.getHeight()*3;
			collageBitmap= Bitmap.createBitmap(destWidth, destHeight, stub.getConfig());
			Canvas collageCan = new Canvas(collageBitmap);
			stub.recycle();
			long startTime=System.currentTimeMillis();
			for (int i=0;i < batchSize;i++) {
				double startFrame=System.currentTimeMillis();
		    	fin = new FileInputStream(effects.imageFiles[startIndex+i]);
		    	effects.currentBitmap = BitmapFactory.decodeStream(fin,null,options);
		    	// Only the decode is counted here.
		    	effects.sumFrameTime+=System.currentTimeMillis()-startFrame;
				System.out.println("applying effect, i = "+i);
		    	// apply sepia or other color effect
				double frameStart=System.currentTimeMillis();
            	currentFrame=(new ImageTransformer()).applyEffect(effects.currentBitmap, effectNames[i]);
            	Matrix matrix=new Matrix();
            	// Rotates about the tile centre. The result grows to the bounding box of the
            	// rotated tile.
            	matrix.postRotate(angles[i], (startWidth/2), (startHeight/2));
            	Bitmap rotateBitmap=Bitmap.createBitmap(currentFrame, 0, 0, Math.min(startWidth, currentFrame.getWidth()), Math.min(startHeight, currentFrame.getHeight()), matrix, false);
            	effects.lastFrameTime+=System.currentTimeMillis()-frameStart;
				if (i==0)
					collageCan.drawBitmap(rotateBitmap,0,0,null);
				if (i==1)
					collageCan.drawBitmap(rotateBitmap,destWidth/2,0,null);
				if (i==2)
					collageCan.drawBitmap(rotateBitmap,0,destHeight/2,null);
				if (i==3)
					collageCan.drawBitmap(rotateBitmap,destWidth/2,destHeight/2,null);
			}
			// time of the final rendering step, added to the effect time
			double frameStart=System.currentTimeMillis();
        	effects.lastFrameTime+=System.currentTimeMillis()-frameStart;
			// also write out the full collage to disk
			double writeStart=System.currentTimeMillis();
			FileOutputStream fout = new FileOutputStream(new File(effects.outputDir, photoName));
            Log.i(effects.logTag, "fout to " + photoName);
            // valueOf is case-sensitive, so saveFormat must be exactly "JPEG" or "WEBP", or it
            // throws. The file name check above ignores case. Quality is 75.
            collageBitmap.compress(Bitmap.CompressFormat.valueOf(effects.saveFormat), 75, fout);
            fout.close();
            effects.maxFrameTime+=System.currentTimeMillis()-writeStart;
			long endTime=System.currentTimeMillis();
			effects.batchTime+=(endTime-startTime);
			// elapsedTotal takes this batch's time; batchTime keeps the running total.
			effects.elapsedTotal=endTime-startTime;
			effects.currentBitmap=null;
            collageBitmap=null;
			System.gc();
			
			//now update the chart and time/photos readings
			int color = effects.colorForTime(effects.elapsedTotal);
			XYSeries series = new XYSeries("Time taken");
			Log.e(effects.logTag, "collage start index, photocount = "+effects.startIndex+" "+effects.frameCount);
			// With no series yet, timePerPhoto is seeded from this batch, so the first rate is not
			// 1/(0/1000).
			if (FirstScreen.chartModel.getSeries().length==0) {
				Log.e(effects.logTag,"first series");
				effects.timePerPhoto=effects.elapsedTotal;
			}
			// The x values are startIndex/4 + frameCount, then +0.5 and +1. Each y is 1/(ms/1000),
			// so 2000 ms gives 0.5.
			series.add((effects.startIndex/4)+(double)effects.frameCount, 1.0/(effects.timePerPhoto/1000));
			series.add((effects.startIndex/4)+(double)effects.frameCount+0.5, 1.0/(effects.elapsedTotal/1000));
			series.add((effects.startIndex/4)+(double)effects.frameCount+1, 1.0/(effects.elapsedTotal/1000));
			FirstScreen.chartModel.addSeries(series);
			  
	        XYSeriesRenderer seriesStyle = new XYSeriesRenderer();
	        seriesStyle.setColor(color);
	        seriesStyle.setLineWidth(8.0f);
	        seriesStyle.setFillPoints(true);
	        FirstScreen.chartRenderer.addSeriesRenderer(seriesStyle);
	        effects.chartView.repaint();

	        // Incremented only after it has been used for this collage's x values.
	        effects.frameCount++;
            Log.i(effects.logTag,"timePerPhoto = "+effects.elapsedTotal);
			// This batch's total becomes the previous value for the next chart, and the counter is
			// cleared.
			effects.timePerPhoto=effects.elapsedTotal;
			effects.elapsedTotal=0;
			
			// and now display the final collage in the main view:
			CollageDisplay collageViewer = new CollageDisplay (this, effects.outputDir+"/"+photoName);
			// Runs on the UI thread because it sets views.
			effects.runOnUiThread(collageViewer);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// After a successful write collageBitmap was cleared above, so this returns null.
		// processBatch ignores the value.
		return collageBitmap;
	}

	/*
	 * Previews the photos in the specified range, then builds their collage.
	*/
	protected String processBatch(Integer... values) {
		// values[0] is the first photo index and values[1] the batch size.
		startIndex=values[0];
		batchSize=values[1];
		previewPhotos(startIndex, batchSize);
		publishProgress(new Integer[] {100});
		createCollage(startIndex, batchSize);
		try {
			// Keeps the collage on screen for two seconds before onPostExecute moves on.
			Thread.sleep(2000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected Object doInBackground(Object... params) {
		// execute passes an Integer[], which arrives here as params itself, so the cast holds.
		return processBatch((Integer[]) params);
	}

	@Override
	protected void onPostExecute(Object result) {
		showResults((String) result);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		TextView view = (TextView) effects.findViewById(R.id.staticPhotosPerSec);
        view.setText(effects.getString(R.string.collage_persec));
        // The label is shown only once a time per photo exists.
        if (effects.timePerPhoto!=0)
        	view.setVisibility(TextView.VISIBLE);
        else
            view.setVisibility(TextView.INVISIBLE);
	}

	@Override
	protected void onProgressUpdate(Object... values) {
		// publishProgress is given an Integer[], so this cast holds.
		updateProgress((Integer[]) values);
	}
}
