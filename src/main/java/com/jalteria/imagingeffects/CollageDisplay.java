/*
 * Runs on the UI thread, posted by CollageTask with runOnUiThread. It loads the saved collage file
 * from path into the effects image view, then hides the progress bar and clears the status text.
 */
package com.jalteria.imagingeffects;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalteria.R;

import java.io.FileInputStream;
import java.io.FileNotFoundException;

class CollageDisplay implements Runnable {
	final CollageTask task;
	String path;
	
	public CollageDisplay(CollageTask collageTask, String path) {
		this.task=collageTask;
		this.path=path;
	}

	@Override
	public void run() {
		BitmapFactory.Options options = new BitmapFactory.Options();
	    options.inPurgeable=true;
	    // Decodes at a quarter of the width and height, so a 4000x3000 collage is shown as
	    // 1000x750, one sixteenth of the pixels.
	    options.inSampleSize=4;
		try {
			Bitmap collage = BitmapFactory.decodeStream(new FileInputStream(path),null,options);
			task.effects.imageView.setImageBitmap(collage);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
        // Runs even when the file is missing, so the progress bar and status text are reset either
        // way.
        task.effects.progressBar.setVisibility(ProgressBar.GONE);
        ((TextView)task.effects.findViewById(R.id.effect)).setText("");
	}
}
