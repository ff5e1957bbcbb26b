/*
 * Builds the frames of a slideshow on a background thread. It applies native effects,
 * zoom-and-rotate steps and collages to the selected images, and saves each frame as a numbered
 * JPEG in workDir. runSlideshow and showProgress hand off through the shared
 * ImageEffects.encoderBusy flag. The worker clears the flag under ImageEffects.lock, publishes
 * progress, and then polls every 500 ms until showProgress, running on the UI thread, has shown
 * displayBitmap and set the flag again. When the loop ends, onSlideshowDone starts video encoding.
 */
package com.jalteria.slideshow;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.TextView;

import com.jalteria.R;
import com.jalteria.imaging.EffectProcessor;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;

class SlideshowGenerateTask extends AsyncTask<String, Integer, String> {

	final ImageEffects imageEffects;
	FileInputStream inputStream;
	/**
	 * currentBitmap is the decoded source image, effectBitmap is the latest processed frame, and
	 * displayBitmap is what showProgress puts on screen next; displayBitmap is written here and
	 * read on the UI thread.
	 */
	Bitmap currentBitmap = null;
	Bitmap effectBitmap = null;
	Bitmap displayBitmap = null;

	/**
	 * imageIndex walks through imageFiles in a cycle; frameIndex counts saved frames and numbers
	 * the output files.
	 */
	int imageIndex;
	int fileCount;

	int frameIndex = 0;

	SlideshowGenerateTask (ImageEffects im) {
		imageEffects = im;
		fileCount = imageEffects.imageFiles.length;
		imageIndex = 0;
	}

	/**
	 * Maps each of the six effect constants to its EffectProcessor call, using a new processor
	 * each time; a constant without a case here would return null.
	 */
	private Bitmap applyEffect (EffectType e, Bitmap b) {
		Bitmap bitmap = null;

		Log.e ("Slidshow", "Applying effect #" + e);
		switch (e) {
		case SEPIA_NDK:
		bitmap = new EffectProcessor().applySepiaOnly(b);
		break;
		case GRAY_SCALE_NDK:
		bitmap = new EffectProcessor().applyGrayscaleOnly(b);
		break;
		case SNOW_EFFECT_NDK:
		bitmap = new EffectProcessor().applyWhiteSnow(b);
		break;
		case VIGNETTE_NDK:
		bitmap = new EffectProcessor().applyVignette(b);
		break;
		case INVERT_NDK:
		bitmap = new EffectProcessor().applyInvert(b);
		break;
		case TINT_BRIGHTNESS_NDK:
		bitmap = new EffectProcessor().applyTintBrightness(b);
		break;
		}

		return bitmap;
	}

	/**
	 * Writes b as image-NNN.jpg in workDir at JPEG quality 100. "#000" pads to at least three
	 * digits, so frame 7 gives image-007.jpg and frame 1234 gives image-1234.jpg. Failures are
	 * only logged, so a frame can be missing without stopping the run.
	 */
	private void saveFrame (Bitmap b, int f) {
		DecimalFormat fourDigit = new DecimalFormat("#000");

		String outputPath = "image-" + fourDigit.format(f) + ".jpg";
		Log.e("Slideshow", "Writing bitmap to " + outputPath);
		File outputFile = new File(imageEffects.workDir, outputPath);

		FileOutputStream fout = null;
		try {
			fout = new FileOutputStream(outputFile);
			b.compress(Bitmap.CompressFormat.JPEG, 100, fout);
			fout.flush();
			fout.close();
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		catch (Exception e3) {
			Log.e(ImageEffects.logTag, "Caught exception "+ e3);
			Log.e(ImageEffects.logTag, "bitmap = "+ b + ", fout = "+ fout);
		}
	}

	/**
	 * Draws collageMode images, starting at startFile and wrapping around imageFiles, onto a
	 * canvas three times the width and height of bit. collageMode must be 1 to 4 because effects
	 * and angles hold four entries. Image im gets effect values()[im+1] (grayscale, sepia, snow,
	 * vignette) and rotation angles[im] about (wi/2, hi/2). For example, a 400x300 bit gives a
	 * 1200x900 canvas, and image 1 is placed at (600, 0). A file that cannot be opened ends the
	 * drawing, and null or the partly drawn canvas is returned.
	 */
	public Bitmap createCollage(Bitmap bit, int collageMode, int startFile) {

		int [] effects = { 1, 2, 3, 4 };
		float [] angles = { -20, -10, 15, 5 };
		Bitmap [] bm = new Bitmap[collageMode];
		Bitmap newBit = null;

		/* The images startFile .. startFile+collageMode-1 (wrapping around the file list)
		 * each get their own effect and rotation and are drawn into the quadrants of
		 * a canvas three times the size of the source bitmap.
		 */
		try {
			// Opened and closed at once only so a missing first file fails before the canvas is
			// allocated.
			FileInputStream f = new FileInputStream(imageEffects.imageFiles[startFile]);
			f.close();
			int wi = bit.getWidth();
			int hi = bit.getHeight();
			Bitmap.Config config = bit.getConfig();
			int cwi = wi*3;
			int chi = hi*3;
			float x=0;
			float y=0;
			newBit = Bitmap.createBitmap(cwi, chi, config);
			Canvas cs = new Canvas(newBit);

			for (int im=0; im<collageMode; im++) {
				FileInputStream f1 = new FileInputStream(imageEffects.imageFiles[(startFile+im)%imageEffects.imageFiles.length]);
				Bitmap btemp =  BitmapFactory.decodeStream(f1, null, imageEffects.decodeOptions);
				f1.close();
				EffectType e = EffectType.values()[effects[im]];
				btemp = this.applyEffect(e, btemp);
				Matrix m = new Matrix();
				m.postRotate(angles[im], wi/2, hi/2);
				Log.e(ImageEffects.logTag, "Bitmap #" + im + "bitmap width = " + btemp.getWidth() + ",wi = " + wi);
				// Cuts a wi by hi region from the effect result through the rotation matrix, so
				// every source image must decode to at least the size of bit or createBitmap
				// throws.
				bm[im] = Bitmap.createBitmap(btemp, 0, 0, wi, hi, m, true);

				// im is always below collageMode, so im % collageMode is just im, and images 0 to
				// 3 fill top-left, top-right, bottom-left and bottom-right in that order.
				switch (im % collageMode) {
				case 0:
					x=0;
					y=0;
					break;
				case 1:
					x=cwi/2.0f;
					y=0;
					break;
				case 2:
					x=0;
					y=chi/2.0f;
					break;
				case 3:
					x=cwi/2.0f;
					y=chi/2.0f;
					break;
				}
				cs.drawBitmap(bm[im], x, y, null);
			}
		}
		catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		catch (IOException e) {
			e.printStackTrace();
		}

		Log.e(ImageEffects.logTag, "returning a bitmap from create canvas!, cs = " + newBit);
		return newBit;
	}

	/**
	 * Produces clipTimeSeconds*targetFps frames. Each pass picks the next selected image, decodes
	 * it and shows it, then takes a state from effectCount modulo stateFailed. States up to
	 * maxOrdinal save one effect frame, stateRunning saves up to 12 zoom-and-rotate frames, and
	 * stateDone saves seven collage frames with 1, 2, 3, 4, 3, 2 and 1 images.
	 */
	protected String runSlideshow(String... params) {

		long refTime1=0L, refTime2=0L, refTime3=0L, refTime4=0L;
		long decodeStart=0L, decodeEnd=0L;
		int effectCount = 0;
		Log.e("Slideshow", "in doInBackground");

		// For example, 10 seconds at 30 fps gives 300 frames; only saved frames advance
		// frameIndex.
		int numFrames = ImageEffects.clipTimeSeconds*ImageEffects.targetFps;
		frameIndex = 0;
		while (frameIndex < numFrames) {

			/* Choose a new image from imageFiles */
			imageIndex++;
			// imageIndex is incremented before use, so with three files the order is 1, 2, 0, 1
			// and so on; unselected files are skipped without producing a frame.
			imageIndex = imageIndex % fileCount;

			if (! FirstScreen.selected[imageIndex] ) {
				continue;
			}

			Log.e("Slideshow", "New File input stream, imageIndex = " + imageIndex );
			Log.e("Slideshow", "Name of file =" + imageEffects.imageFiles[imageIndex].getName());
			try {
				decodeStart = System.currentTimeMillis();
				inputStream = new FileInputStream(imageEffects.imageFiles[imageIndex]);

				/* Release the previous bitmap before decoding the next one */
				if (currentBitmap != null) {
					// Dropping the only reference and hinting the GC lets the old bitmap's memory
					// be reclaimed before the next decode allocates.
					currentBitmap = null;
					System.gc();
				}

				currentBitmap = BitmapFactory.decodeStream(inputStream, null, imageEffects.decodeOptions);
				inputStream.close();
				displayBitmap = currentBitmap;

				decodeEnd = System.currentTimeMillis();
				ImageEffects.startTime += (decodeEnd-decodeStart);

				/* Set all the conditions for the captured frame to be shown on the screen */
				synchronized (ImageEffects.lock) {
					ImageEffects.encoderBusy = false;
				}

				// The label shown with the plain decoded image names a random state, not the
				// effect that follows.
				publishProgress(Math.abs(imageEffects.random.nextInt()) % ImageEffects.stateFailed);
				// Waits until showProgress has run on the UI thread and set encoderBusy, so the
				// bitmap is on screen before it is replaced; these waits are never added to
				// startTime.
				do {
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

				} while (ImageEffects.encoderBusy == false);


			} catch (IOException e) {
				e.printStackTrace();
			}

			String newName = "image" + frameIndex  +".jpg";
			// effectCount advances once per selected image, so states cycle through 0 to
			// stateFailed-1 whichever branch runs.
			int currentState = effectCount % ImageEffects.stateFailed;
			effectCount++;

			if (currentState <= EffectType.maxOrdinal) {
				refTime1 = System.currentTimeMillis();
				effectBitmap = applyEffect(EffectType.values()[currentState], currentBitmap);
				refTime2 =  System.currentTimeMillis();
				ImageEffects.startTime += (refTime2-refTime1);
				displayBitmap = effectBitmap;

				synchronized (ImageEffects.lock) {
					ImageEffects.encoderBusy = false;
				}
				/* Set all the conditions for the captured frame to be shown on the screen */

				publishProgress(currentState);

				refTime3 = System.currentTimeMillis();
				saveFrame(effectBitmap, frameIndex);
				refTime4 = System.currentTimeMillis();
				ImageEffects.startTime += (refTime4-refTime3);

				do {
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				} while (ImageEffects.encoderBusy == false);

				imageEffects.progress = imageEffects.rate;
				// The rate is frames per second, taken from this frame's timed steps. For example,
				// 100 ms decode, 40 ms effect and 60 ms save give 1000/200 = 5.0. A zero sum gives
				// Infinity rather than an exception, and progress keeps the previous rate.
				imageEffects.rate = 1000.0/((refTime2-refTime1) + (refTime4-refTime3) + (decodeEnd-decodeStart));
				Log.e(ImageEffects.logTag, "pps = "+ imageEffects.rate);


				effectBitmap = null;
				System.gc();

				frameIndex++;

			} else if (currentState == ImageEffects.stateRunning) {
				int nBi = currentBitmap.getWidth();
				int mBi = currentBitmap.getHeight();

				for (int im=0; im<12; im++) {
					Log.e(ImageEffects.logTag, "Before calling rotate. im = "+ im);
					// Frame im is scaled by (im+1)/12 and rotated im*30 degrees. For a 1200x900
					// image, im 2 gives 300x225 at 60 degrees, and im 11 gives full size at 330
					// degrees.
					float scale = (im+1)/12f;
					int newBitWi = (int)(nBi * scale);
					int newBitHi = (int)(mBi * scale);
					Log.e(ImageEffects.logTag, "newWidth,newHeight = "+ (int)newBitWi + "," + (int)newBitHi);

					refTime1 = System.currentTimeMillis();
					effectBitmap = new EffectProcessor().scaleAndRotate(currentBitmap, im*30, newBitWi, newBitHi);
					refTime2 = System.currentTimeMillis();
					ImageEffects.startTime += (refTime2-refTime1);
					displayBitmap = effectBitmap;

					/* Set all the conditions for the captured frame to be shown on the screen */
					synchronized (ImageEffects.lock) {
						ImageEffects.encoderBusy = false;
					}
					publishProgress(currentState);

					refTime3 = System.currentTimeMillis();
					saveFrame(displayBitmap, frameIndex);
					refTime4 = System.currentTimeMillis();
					ImageEffects.startTime += (refTime4-refTime3);

					do {
						try {
							Thread.sleep(500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					} while (ImageEffects.encoderBusy == false);

					imageEffects.progress = imageEffects.rate;
					imageEffects.rate = 1000.0/((refTime2-refTime1) + (refTime4-refTime3));
					Log.e(ImageEffects.logTag, "pps = "+ imageEffects.rate);


					effectBitmap = null;
					System.gc();

					frameIndex++;
					// Ends the zoom sequence early once the clip has all its frames.
					if (frameIndex >= numFrames) {
						break;
					}
				}
			} else if (currentState == ImageEffects.stateDone) {
				// imageIndex is already below the file count, so the current image leads each
				// collage.
				int startFile = (imageIndex%imageEffects.imageFiles.length);

				for (int numImages = 1; numImages <= 4; numImages++) {
					refTime1 = System.currentTimeMillis();
					displayBitmap = createCollage(currentBitmap, numImages, startFile);
					refTime2 = System.currentTimeMillis();
					ImageEffects.startTime += (refTime2-refTime1);
					effectBitmap = displayBitmap;


					synchronized (ImageEffects.lock) {
						ImageEffects.encoderBusy = false;
					}
					Log.e(ImageEffects.logTag, "COLLAGE_MULTI = "+ ImageEffects.stateDone);
					publishProgress(ImageEffects.stateDone);

					refTime3 = System.currentTimeMillis();
					saveFrame(displayBitmap, frameIndex);
					refTime4 = System.currentTimeMillis();
					ImageEffects.startTime += (refTime4-refTime3);
					do {
						try {
							Thread.sleep(500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					} while (ImageEffects.encoderBusy == false);

					imageEffects.progress = imageEffects.rate;
					imageEffects.rate = 1000.0/((refTime2-refTime1) + (refTime4-refTime3));
					Log.e(ImageEffects.logTag, "pps = "+ imageEffects.rate);


					effectBitmap = null;
					System.gc();


					frameIndex++;

				}

				// Shrinks back from three images to one, so the collage sequence writes seven
				// frames in all.
				for (int numImages = 3; numImages > 0; numImages--) {
					refTime1 = System.currentTimeMillis();
					displayBitmap = createCollage(currentBitmap, numImages, startFile);
					refTime2 = System.currentTimeMillis();
					ImageEffects.startTime += (refTime2-refTime1);
					effectBitmap = displayBitmap;

					/* Set all the conditions for the captured frame to be shown on the screen */
					synchronized (ImageEffects.lock) {
						ImageEffects.encoderBusy = false;
					}
					publishProgress(ImageEffects.stateDone);

					refTime3 = System.currentTimeMillis();
					saveFrame(displayBitmap, frameIndex);
					refTime4 = System.currentTimeMillis();
					ImageEffects.startTime += (refTime4-refTime3);

					imageEffects.progress = imageEffects.rate;
					imageEffects.rate = 1000.0/((refTime2-refTime1) + (refTime4-refTime3));
					Log.e(ImageEffects.logTag, "pps = "+ imageEffects.rate);

					do {
						try {
							Thread.sleep(500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					} while (ImageEffects.encoderBusy == false);

					effectBitmap = null;
					System.gc();


					frameIndex++;
				}
			}
		}

		Log.i (ImageEffects.logTag, "Conversion time = " + ImageEffects.startTime);

		return null;

	}

	/**
	 * Runs on the UI thread. It shows displayBitmap unless that is null or recycled, labels it
	 * with the effect name of the published state, and sets encoderBusy under the lock, which lets
	 * the worker's polling loop go on.
	 */
	protected void showProgress (Integer... imageNo) {
		int currentState = imageNo[0];
		Log.e("Slideshow", "in onProgressUpdate");
		if (displayBitmap != null && !displayBitmap.isRecycled()) {
			imageEffects.imageView.setImageBitmap(displayBitmap);
		}
		TextView tv1 = (TextView)imageEffects.findViewById(R.id.effect);
		tv1.setText ("Applying " + imageEffects.effectName(currentState));

		synchronized(ImageEffects.lock) {
			ImageEffects.encoderBusy = true;
		}
	}

	/**
	 * Replaces the last slide with imageEffects.frame and starts encoding with the activity's
	 * content view.
	 */
	protected void onSlideshowDone (String dummy) {
		super.onPostExecute(dummy);
		imageEffects.imageView.setImageBitmap(imageEffects.frame);
		imageEffects.encodeVideo(imageEffects.findViewById(android.R.id.content));
	}

	@Override
	protected String doInBackground(String... imageName) {
		return runSlideshow(imageName);
	}

	@Override
	protected void onPostExecute(String dummy) {
		onSlideshowDone(dummy);
	}

	@Override
	protected void onProgressUpdate(Integer... imageNo) {
		showProgress(imageNo);
	}
}
