package com.jalteria.imagingeffects;

import android.graphics.Bitmap;

/**
 * The class needs libimageprocessing loaded before applytransform is called. A missing library
 * fails when the class is first used.
 */
public class NativeImageLib {
	
	static {
		System.loadLibrary("imageprocessing");
	}

	public static native void applytransform(Bitmap bitmapIn, int[] a_intArrayOut, int width, int height);  
}
