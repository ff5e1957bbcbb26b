/*
 * Wraps effects from NativeImageLib.applytransform in bitmap-in, bitmap-out methods, and
 * applyEffectByName picks one by a case-insensitive name. Most methods run one or more effect
 * codes on the input in order, passing null as the pixel array, then copy the input into a new
 * mutable bitmap and recycle the input, so callers must not touch the passed bitmap afterwards.
 * The sharpen variants instead pass a width-by-height int array and build the result from it with
 * setPixels.
 */
package com.jalteria.content;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.Log;

import com.jalteria.imagingeffects.NativeImageLib;

public class ImageEffects
{

	/**
	 * These are the effect codes passed to applytransform. They are public and not final, so
	 * reassigning one changes the code that every later call sends.
	 */
	public static int SEPIA = 0;
	public static int GRAYSCALE = 1;
	public static int VIGNETTE = 2;

	public static int WHITE_SNOW = 8;
	public static int NEGATIVE = 9;

	public static int SHARPEN = 12;
	public static int MEAN_REMOVAL = 15;
	public static int SHARPEN_WITH_VIGNETTE = 20;
	public static int TINT_WITH_BRIGHTNESS = 22;

	
	public Bitmap applyGrayscale(Bitmap generatedBitmap)
	{

		// Grayscale runs before vignette on the same bitmap, and the copy below is taken only
		// after both.
		NativeImageLib.applytransform(generatedBitmap, null, GRAYSCALE,
				1);

		NativeImageLib.applytransform(generatedBitmap, null, VIGNETTE,
				1);		
		// copy the transformed bitmap and release the original
		Bitmap tempBitmap = generatedBitmap.copy(generatedBitmap.getConfig() ,true);
		Canvas canvas = new Canvas(tempBitmap);
		canvas.drawBitmap(tempBitmap, 0, 0, new Paint());
		generatedBitmap.recycle();
		System.gc();
		return tempBitmap;
		
	
	}

	
	public Bitmap scaleAndRotate(Bitmap bitmap, int rotateAngle, int requiredWidth, int requiredHeight)
	{
		Bitmap retBitmap = null;
		// Factors come from the unrotated size: for example, 200 by 100 with a required 100 by 50
		// gives 0.5 on both axes. preRotate places the rotation ahead of that scale, so an angle
		// of 90 yields about 50 by 100.
		float scaleWidth = (float) requiredWidth / bitmap.getWidth(); 
		float scaleHeight = (float) requiredHeight / bitmap.getHeight();
		// createa matrix for the manipulation
		Matrix matrix = new Matrix();
		// resize the bit map
		matrix.postScale(scaleWidth, scaleHeight);
		// rotate the Bitmap
		matrix.preRotate(rotateAngle);

		// recreate the new Bitmap
		retBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
				bitmap.getHeight(), matrix, true);
		// The input is left untouched and still owned by the caller.
		return retBitmap;
	}

	
	public Bitmap applyEffectByName(Bitmap generatedBitmap, String filterName)
	{
		Bitmap returnBitmap = null;
		// Matching ignores case, so SEPIA_NDK selects applySepia. An unknown name logs an error,
		// returns null and leaves the input unrecycled.
		if (filterName.equalsIgnoreCase("grayscale_ndk"))
			returnBitmap = applyGrayscale(generatedBitmap);
		else if (filterName.equalsIgnoreCase("sepia_ndk"))
			returnBitmap = applySepia(generatedBitmap);
		else if (filterName.equalsIgnoreCase("vignette_ndk"))
			returnBitmap = applyVignette(generatedBitmap);
		else if (filterName.equalsIgnoreCase("white_snow_ndk"))
			returnBitmap = applyWhiteSnow(generatedBitmap);
		else if (filterName.equalsIgnoreCase("sharpen_with_vignette_ndk"))
			returnBitmap = applySharpenWithVignette(generatedBitmap);
		else if (filterName.equalsIgnoreCase("grayscale_with_vignette_with_sharpen_ndk"))
			returnBitmap = applyGrayscaleWithVignetteAndSharpen(generatedBitmap);
		else if (filterName.equalsIgnoreCase("sepia_with_vignette_with_sharpen_ndk"))
			returnBitmap = applySepiaWithVignetteAndSharpen(generatedBitmap);
		else
			Log.e("ImageTransformer", "No such effect found in the name "
					+ filterName);
		return returnBitmap;
	}

	
	public Bitmap applyGrayscaleOnly(Bitmap generatedBitmap)
	{
		NativeImageLib.applytransform(generatedBitmap, null, GRAYSCALE,
				1);
		Bitmap tempBitmap = generatedBitmap.copy(generatedBitmap.getConfig(),true);
		Canvas canvas = new Canvas(tempBitmap);
		canvas.drawBitmap(tempBitmap, 0, 0, new Paint());
		generatedBitmap.recycle();
		System.gc();
		return tempBitmap;
	}

	
	public Bitmap applyGrayscaleWithVignetteAndSharpen(Bitmap originalBitmap)
	{
		int width, height;
		height = originalBitmap.getHeight();
		width = originalBitmap.getWidth();
		// Holds one int per pixel; for example, 640 by 480 needs 307200 ints.
		int flatPixelTemp[] = new int[width * height];

		NativeImageLib.applytransform(originalBitmap, null, GRAYSCALE,
				1);

		NativeImageLib.applytransform(originalBitmap, null, VIGNETTE,
				1);

		// Sharpen runs last, after grayscale and vignette have changed the input in place, and the
		// new bitmap is built from the array passed here.
		NativeImageLib.applytransform(originalBitmap, flatPixelTemp,
				SHARPEN, 1);

		Bitmap grayscaleEffectBitmap = Bitmap.createBitmap(width, height, originalBitmap.getConfig());
		// Offset 0 and a stride equal to width read the array row by row from the top-left corner.
		grayscaleEffectBitmap.setPixels(flatPixelTemp, 0, width, 0, 0, width, height);
		Canvas canvas = new Canvas(grayscaleEffectBitmap);
		canvas.drawBitmap(grayscaleEffectBitmap, 0, 0, new Paint());
		originalBitmap.recycle();
		System.gc();
		return grayscaleEffectBitmap;
	}

	public Bitmap applySepia(Bitmap generatedBitmap)
	{
		NativeImageLib.applytransform(generatedBitmap, null, SEPIA,
				1);

		NativeImageLib.applytransform(generatedBitmap, null, VIGNETTE,
				1);

		Bitmap tempBitmap = generatedBitmap.copy(generatedBitmap.getConfig(),true);
		Canvas canvas = new Canvas(tempBitmap);
		canvas.drawBitmap(tempBitmap, 0, 0, new Paint());
		generatedBitmap.recycle();
		System.gc();
		return tempBitmap;
	}
	
		public Bitmap applySepiaOnly(Bitmap generatedBitmap)
		{
			// Applies sepia alone, without the vignette that applySepia adds.
			NativeImageLib.applytransform(generatedBitmap, null, SEPIA,
					1);

			Bitmap tempBitmap = generatedBitmap.copy(generatedBitmap.getConfig(),true);
			Canvas canvas = new Canvas(tempBitmap);
			canvas.drawBitmap(tempBitmap, 0, 0, new Paint());
			generatedBitmap.recycle();
			System.gc();
			return tempBitmap;
		}

	
	public Bitmap applySepiaWithVignetteAndSharpen(Bitmap originalBitmap)
	{
		int width, height;
		height = originalBitmap.getHeight();
		width = originalBitmap.getWidth();
		// Follows the same sequence as the grayscale variant, with sepia as the first effect.
		int flatPixelTemp[] = new int[width * height];

		NativeImageLib.applytransform(originalBitmap, null, SEPIA,
				1);

		NativeImageLib.applytransform(originalBitmap, null, VIGNETTE,
				1);

		NativeImageLib.applytransform(originalBitmap, flatPixelTemp,
				SHARPEN, 1);

		Bitmap effectBitmap = Bitmap.createBitmap(width, height,
				originalBitmap.getConfig());
		effectBitmap.setPixels(flatPixelTemp, 0, width, 0, 0, width,
				height);
		Canvas canvas = new Canvas(effectBitmap);
		canvas.drawBitmap(effectBitmap, 0, 0, new Paint());
		originalBitmap.recycle();
		System.gc();
		return effectBitmap;
	}

	
	public Bitmap applySharpenWithVignette(Bitmap originalBitmap)
	{
		int width, height;
		height = originalBitmap.getHeight();
		width = originalBitmap.getWidth();
		// A single combined effect code fills this array, and no separate vignette call is made.
		int flat_temp[] = new int[width * height];

		NativeImageLib.applytransform(originalBitmap, flat_temp, SHARPEN_WITH_VIGNETTE,
				1);

		Bitmap effectBitmap = Bitmap.createBitmap(width, height,
				originalBitmap.getConfig());
		effectBitmap.setPixels(flat_temp, 0, width, 0, 0, width,
				height);
		Canvas canvas = new Canvas(effectBitmap);
		canvas.drawBitmap(effectBitmap, 0, 0, new Paint());
		originalBitmap.recycle();
		System.gc();
		return effectBitmap;
	}

	public Bitmap applyWhiteSnow(Bitmap originalBitmap)
	{
		NativeImageLib.applytransform(originalBitmap, null, WHITE_SNOW,
				1);

		NativeImageLib.applytransform(originalBitmap, null, VIGNETTE,
				1);

		// The copy is always ARGB_8888, and unlike the other methods the input is not recycled, so
		// the caller still owns it.
		Bitmap tempBmp = originalBitmap.copy(
				Bitmap.Config.ARGB_8888 ,true);
		Canvas canvas = new Canvas(tempBmp);
		canvas.drawBitmap(tempBmp, 0, 0, new Paint());
		return tempBmp;
	}

	
	public Bitmap applyVignette(Bitmap generatedBitmap)
	{
		NativeImageLib.applytransform(generatedBitmap, null, VIGNETTE,
				1);

		Bitmap tempBitmap = generatedBitmap.copy(generatedBitmap.getConfig(),true);
		Canvas canvas = new Canvas(tempBitmap);
		canvas.drawBitmap(tempBitmap, 0, 0, new Paint());
		generatedBitmap.recycle();
		System.gc();
		return tempBitmap;
	}

	
	public Bitmap applyInvert(Bitmap generatedBitmap)
	{
		NativeImageLib.applytransform(generatedBitmap, null, NEGATIVE,
				1);

		// The copy is forced to ARGB_8888 whatever the input config, whereas applyVignette and the
		// grayscale and sepia methods keep the input's config.
		Bitmap tempBitmap = generatedBitmap.copy(Bitmap.Config.ARGB_8888,true);
		Canvas canvas = new Canvas(tempBitmap);
		canvas.drawBitmap(tempBitmap, 0, 0, new Paint());
		generatedBitmap.recycle();
		System.gc();
		
		return tempBitmap;
	}

	
	public Bitmap applyTintBrightness(Bitmap generatedBitmap)
	{
		NativeImageLib.applytransform(generatedBitmap, null, TINT_WITH_BRIGHTNESS,
				1);

		// Uses the same copy-and-recycle pattern as applyInvert, with the tint code.
		Bitmap tempBitmap = generatedBitmap.copy(Bitmap.Config.ARGB_8888,true);
		Canvas canvas = new Canvas(tempBitmap);
		canvas.drawBitmap(tempBitmap, 0, 0, new Paint());
		generatedBitmap.recycle();
		System.gc();
		
		return tempBitmap;
	}

}
