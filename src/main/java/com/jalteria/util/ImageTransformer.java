/*
 * Applies image effects to Android bitmaps by passing transform ids to
 * NativeImageLib.applytransform. The code relies on that call changing the input bitmap when the
 * array is null, and on writing pixels into the array for sharpen ids. applyEffect maps a
 * case-insensitive name to one of the effect methods; each chains one or more transforms and then
 * copies the result into a new mutable bitmap. Most methods recycle the input, so callers must
 * keep only the returned bitmap. rotate is independent and only scales and rotates, with no native
 * call.
 */
package com.jalteria.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.Log;

import com.jalteria.imagingeffects.NativeImageLib;

/**
 * 
 * This is a java wrapper class for giving a choice of effect / transform name as
 * string to the JNI functions developed.
 * 
 *
 */
public class ImageTransformer {
	
	//Transform ids passed to the native library
	public static int SEPIA_TRANSFORM = 0;
    public static int GRAYSCALE_TRANSFORM = 1;
    public static int VIGNETTE_TRANSFORM = 2;
    public static int WHITE_SNOW_TRANSFORM = 8;
    public static int NEGATIVE_TRANSFORM = 9; //Invert
    /**
     * The sharpen ids are always used with a non-null pix array, and their result is read back
     * from that array rather than from the bitmap.
     */
    public static int SHARPEN_TRANSFORM = 12;
    public static int MEAN_REMOVAL_TRANSFORM = 15;
    public static int SHARPEN_WITH_VIGNETTE_TRANSFORM = 20;
    public static int TINT_WITH_BRIGHTNESS_TRANSFORM = 22;
    
    /**
     * this method returns a bitmap with all the given effects applied
     * on the incoming bitmap. Application is identified by the string name
     * given as a parameter
     * @param bm the original bitmap, on which effects must be applied
     * @param nameOfEffect the effect name is to be given to select only those effects 
     * @return the modified bitmap, or null if the effect name is unknown
     */
	public Bitmap applyEffect (Bitmap bm, String nameOfEffect) {
		// Only the seven names below are recognized; a null name throws at equalsIgnoreCase.
		// "grayscale_ndk" and "sepia_ndk" also add vignette. applyGrayscaleNDK, applySepiaNDK,
		// doInvertNDK and applyTintWithBrightness can only be called directly.
		Bitmap bitmap = null;
		if (nameOfEffect.equalsIgnoreCase("grayscale_ndk")) {
			bitmap = applyGrayscaleEffectNDK(bm);
		} else if (nameOfEffect.equalsIgnoreCase("sepia_ndk")) {
			bitmap = applySepiaEffectNDK(bm);
		} else if (nameOfEffect.equalsIgnoreCase("vignette_ndk")) {
			bitmap = applyVignetteNDK(bm);
		} else if (nameOfEffect.equalsIgnoreCase("white_snow_ndk")) {		
			bitmap = applySnowEffectNDK(bm);
		} else if (nameOfEffect.equalsIgnoreCase("sharpen_with_vignette_ndk")) {
			bitmap = applySharpenWithVignette(bm);
		} else if (nameOfEffect.equalsIgnoreCase("grayscale_with_vignette_with_sharpen_ndk")) {
			bitmap = applyGrayscaleWithVignetteWithSharpen(bm);
		} else if (nameOfEffect.equalsIgnoreCase("sepia_with_vignette_with_sharpen_ndk")) {
			bitmap = applySepiaWithVignetteWithSharpen(bm);
		} else {
			Log.e("ImageTransformer","No such effect found in the name " + nameOfEffect);
		}
			return bitmap;
	}
	  /**
	   * Applies grayscale and then vignette, both to img itself, then makes a mutable copy in
	   * img's own config.
	   */
	  public Bitmap applyGrayscaleEffectNDK( Bitmap img) {
          //convert to gray scale bitmap
          Bitmap bm = null;

          NativeImageLib.applytransform(img, null,GRAYSCALE_TRANSFORM, 1);
          NativeImageLib.applytransform(img, null, VIGNETTE_TRANSFORM, 1);

          bm = img.copy(img.getConfig(), true);
          Canvas canvas = new Canvas(bm);
          Paint paint = new Paint();
          canvas.drawBitmap(bm, 0, 0, paint);
        
          // Recycling frees img's pixel memory, so the caller's reference can no longer be drawn
          // or read. System.gc is only a hint to the runtime.
          img.recycle();
          System.gc();
		  return bm;
    }
	  
	  //Adding an option where only grayscale effect is applied and vignette is not applied
	  public Bitmap applyGrayscaleNDK( Bitmap img) {
          //convert to gray scale bitmap
		  Bitmap bm = null;

          // The same as applyGrayscaleEffectNDK but without the vignette pass.
          NativeImageLib.applytransform(img, null,GRAYSCALE_TRANSFORM, 1);
          bm = img.copy(img.getConfig(), true);
          Canvas canvas = new Canvas(bm);
          Paint paint = new Paint();
          canvas.drawBitmap(bm, 0, 0, paint);
          img.recycle();
          System.gc();
		  return bm;
    }
	  /**
	   * pix needs one ARGB int per pixel in row order; for example, a 100x50 image needs 5000
	   * ints. The first two transforms change img, and the final sharpen writes its result into
	   * pix.
	   */
	  public Bitmap applyGrayscaleWithVignetteWithSharpen(Bitmap img) {
          int width = img.getWidth();
          int height = img.getHeight();
          int [] pix = new int [width * height];
          NativeImageLib.applytransform(img, null,GRAYSCALE_TRANSFORM, 1);
          //Call vignette routine
          NativeImageLib.applytransform(img, null, VIGNETTE_TRANSFORM, 1);
          //Call sharpen routine, result goes into pix
          NativeImageLib.applytransform(img, pix, SHARPEN_TRANSFORM, 1);
          // Built from pix with a stride equal to width, so rows are read packed with no padding,
          // in img's config.
          Bitmap output = Bitmap.createBitmap(width, height, img.getConfig());
          output.setPixels(pix, 0, width,0,0, width, height);
          Canvas canvas = new Canvas(output);
          Paint paint = new Paint();
          canvas.drawBitmap(output, 0, 0, paint);

          img.recycle();
          System.gc();
            return output;
	  }
	  /**
	   * Sepia and then vignette, followed by the same copy-and-recycle steps as the grayscale
	   * methods.
	   */
	  public Bitmap applySepiaEffectNDK( Bitmap img) {
        //convert to sepia bitmap with vignette
        Bitmap bm = null;
		NativeImageLib.applytransform(img, null,SEPIA_TRANSFORM, 1);
		NativeImageLib.applytransform(img, null, VIGNETTE_TRANSFORM, 1);
        bm = img.copy(img.getConfig(), true);
        Canvas canvas = new Canvas(bm);
        Paint paint = new Paint();
        canvas.drawBitmap(bm, 0, 0, paint);
        img.recycle();
        System.gc();
        return bm;
  }
  /**
   * Sepia alone. No name in applyEffect leads here.
   */
  public Bitmap applySepiaNDK( Bitmap img) {
      //convert to sepia bitmap
      Bitmap bm = null;
		NativeImageLib.applytransform(img, null,SEPIA_TRANSFORM, 1);
		bm = img.copy(img.getConfig(), true);
      Canvas canvas = new Canvas(bm);
      Paint paint = new Paint();
      canvas.drawBitmap(bm, 0, 0, paint);
      img.recycle();
      System.gc();
      return bm;
  }
  /**
   * Follows the same steps as applyGrayscaleWithVignetteWithSharpen, with sepia in place of
   * grayscale.
   */
  public Bitmap applySepiaWithVignetteWithSharpen(Bitmap img) {
      int width = img.getWidth();
      int height = img.getHeight();
      int [] pix = new int[width * height];
      //Call SEPIA_TRANSFORM
      NativeImageLib.applytransform(img, null,SEPIA_TRANSFORM, 1);
      //Call vignette routine
      NativeImageLib.applytransform(img, null, VIGNETTE_TRANSFORM, 1);
      //Call sharpen routine, result goes into pix
      NativeImageLib.applytransform(img, pix, SHARPEN_TRANSFORM, 1);
      Bitmap output = Bitmap.createBitmap(width, height, img.getConfig());
      output.setPixels(pix, 0, width,0,0, width, height);
      Canvas canvas = new Canvas(output);
      Paint paint = new Paint();
      canvas.drawBitmap(output, 0, 0, paint);
      img.recycle();
      System.gc();
      return output;
  }
  /**
   * One native pass combines sharpen and vignette, so img is not changed beforehand.
   */
  public Bitmap applySharpenWithVignette(Bitmap img) {
      int width = img.getWidth();
      int height = img.getHeight();
      int [] pix = new int[width * height];
      //Call sharpen with vignette routine, result goes into pix
      NativeImageLib.applytransform(img, pix, SHARPEN_WITH_VIGNETTE_TRANSFORM, 1);
      Bitmap output = Bitmap.createBitmap(width, height, img.getConfig());
      output.setPixels(pix, 0, width,0,0, width, height);
      Canvas canvas = new Canvas(output);
      Paint paint = new Paint();
      canvas.drawBitmap(output, 0, 0, paint);
      img.recycle();
      System.gc();
      return output;
  }
  /**
   * Unlike the other effect methods, this one does not recycle img, so the caller still holds both
   * the input and the returned bitmap. The copy is always ARGB_8888.
   */
  public Bitmap  applySnowEffectNDK( Bitmap img) {

  	//convert to snow scale bitmap
		Bitmap bm = null;  //Output Bitmap
  	NativeImageLib.applytransform(img, null,WHITE_SNOW_TRANSFORM, 1);
  	NativeImageLib.applytransform(img, null, VIGNETTE_TRANSFORM, 1);
  	bm = img.copy(Bitmap.Config.ARGB_8888, true);
  	Canvas c = new Canvas(bm);
  	Paint paint = new Paint();
  	c.drawBitmap(bm, 0, 0, paint);
    return bm;
      }
  /**
   * Applies only the vignette pass, then copies and recycles as the other methods do.
   */
  public Bitmap applyVignetteNDK( Bitmap img) {
  	  Bitmap bm = null;   
      NativeImageLib.applytransform(img, null, VIGNETTE_TRANSFORM, 1);
        
      bm = img.copy(img.getConfig(), true);
      Canvas canvas = new Canvas(bm);
      Paint paint = new Paint();
      canvas.drawBitmap(bm, 0, 0, paint);
      img.recycle();
      System.gc();
	  return bm;
      	}
  /**
   * Inverts src in place, then copies it as ARGB_8888 whatever the source config.
   */
  public Bitmap doInvertNDK(Bitmap src) {
		Bitmap bm=null;
		NativeImageLib.applytransform(src, null,NEGATIVE_TRANSFORM, 1);
		bm = src.copy(Bitmap.Config.ARGB_8888, true);
	  	Canvas c = new Canvas(bm);
	  	Paint paint = new Paint();
	  	c.drawBitmap(bm, 0, 0, paint);
      src.recycle();
      System.gc();
	  	return bm;
	}
  
	/**
	 * Follows the same steps as doInvertNDK, using the tint-with-brightness id.
	 */
	public Bitmap applyTintWithBrightness(Bitmap src) {
		Bitmap bm=null;
		NativeImageLib.applytransform(src,null,TINT_WITH_BRIGHTNESS_TRANSFORM, 1);
		bm = src.copy(Bitmap.Config.ARGB_8888, true);
	  	Canvas c = new Canvas(bm);
	  	Paint paint = new Paint();
	  	c.drawBitmap(bm, 0, 0, paint);
	    src.recycle();
	    System.gc();
	  	return bm;		
	}
	/**
	 * Scales to width by height and rotates by angle degrees. Because preRotate puts the rotation
	 * before the scale, points rotate first: a 200x100 source with width 400 and height 100
	 * rotated 90 becomes 100x200, then scales to 200x200, not 400x100.
	 */
	public Bitmap rotate(Bitmap bitmapOrig, int angle, int width, int height) {
		// The float cast avoids integer division: 300/200 would give 1 as an int but gives 1.5
		// here.
		float scaleWidth = ((float) width) / bitmapOrig.getWidth();
		float scaleHeight = ((float) height) / bitmapOrig.getHeight();
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		matrix.preRotate(angle);
		return  Bitmap.createBitmap(bitmapOrig, 0, 0,
			bitmapOrig.getWidth(), bitmapOrig.getHeight(),
			matrix, true);
	}
}
