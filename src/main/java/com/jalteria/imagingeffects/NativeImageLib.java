package com.jalteria.imagingeffects;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;
import java.util.Random;

/**
 * The image transforms behind util.ImageTransformer, done in Java (the native libimageprocessing
 * is not part of this tree). Every caller passes (bitmap, out or null, transform id, 1): with a
 * null out array the transform writes the bitmap's pixels in place, as the native code did, also
 * for a decoded (immutable) bitmap; otherwise the result goes into out (width x height ARGB) and
 * the bitmap is left as it is. Bitmaps are ARGB_8888.
 */
public class NativeImageLib {

	/** Byte offset of red in a pixel of the bitmap memory: 0 for R,G,B,A (a device), 2 for B,G,R,A. */
	private static final int RED_OFFSET = redOffset();

	private static int redOffset() {
		Bitmap probe = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
		probe.eraseColor(0xffff0000);
		ByteBuffer buffer = ByteBuffer.allocate(4);
		probe.copyPixelsToBuffer(buffer);
		return buffer.get(0) == 0 ? 2 : 0;
	}

	public static void applytransform(Bitmap bitmapIn, int[] pixelsOut, int transform, int unused) {
		int width = bitmapIn.getWidth();
		int height = bitmapIn.getHeight();
		int[] pix = new int[width * height];
		bitmapIn.getPixels(pix, 0, width, 0, 0, width, height);
		switch (transform) {
		case 0: // sepia
			for (int i = 0; i < pix.length; i++) {
				int r = (pix[i] >> 16) & 0xff, g = (pix[i] >> 8) & 0xff, b = pix[i] & 0xff;
				pix[i] = argb(pix[i], 0.393 * r + 0.769 * g + 0.189 * b, 0.349 * r + 0.686 * g + 0.168 * b,
						0.272 * r + 0.534 * g + 0.131 * b);
			}
			break;
		case 1: // grayscale
			for (int i = 0; i < pix.length; i++) {
				double y = 0.299 * ((pix[i] >> 16) & 0xff) + 0.587 * ((pix[i] >> 8) & 0xff) + 0.114 * (pix[i] & 0xff);
				pix[i] = argb(pix[i], y, y, y);
			}
			break;
		case 2: // vignette: darker towards the corners
			vignette(pix, width, height);
			break;
		case 8: // white snow: sparse white specks
			Random random = new Random(width * 31L + height);
			for (int i = 0; i < pix.length; i++) {
				if (random.nextInt(60) == 0) {
					pix[i] = pix[i] | 0x00ffffff;
				}
			}
			break;
		case 9: // negative
			for (int i = 0; i < pix.length; i++) {
				pix[i] = pix[i] ^ 0x00ffffff;
			}
			break;
		case 22: // warm tint with brightness
			for (int i = 0; i < pix.length; i++) {
				pix[i] = argb(pix[i], ((pix[i] >> 16) & 0xff) * 1.1 + 30, ((pix[i] >> 8) & 0xff) * 1.1 + 20,
						(pix[i] & 0xff) * 1.1 + 5);
			}
			break;
		case 12: // sharpen
		case 20: // sharpen with vignette
			sharpen(pix, pixelsOut, width, height);
			if (transform == 20) {
				vignette(pixelsOut, width, height);
			}
			return;
		default:
			return;
		}
		if (pixelsOut == null) {
			// The buffer holds premultiplied bytes per pixel, red and blue in the memory's order
			ByteBuffer buffer = ByteBuffer.allocate(pix.length * 4);
			for (int i = 0; i < pix.length; i++) {
				int p = pix[i], a = p >>> 24;
				buffer.put(i * 4 + RED_OFFSET, (byte) (((p >> 16) & 0xff) * a / 255))
						.put(i * 4 + 1, (byte) (((p >> 8) & 0xff) * a / 255))
						.put(i * 4 + 2 - RED_OFFSET, (byte) ((p & 0xff) * a / 255)).put(i * 4 + 3, (byte) a);
			}
			bitmapIn.copyPixelsFromBuffer(buffer);
		} else {
			System.arraycopy(pix, 0, pixelsOut, 0, pix.length);
		}
	}

	private static int clamp(double v) {
		return v < 0 ? 0 : v > 255 ? 255 : (int) v;
	}

	private static int argb(int pixel, double r, double g, double b) {
		return (pixel & 0xff000000) | (clamp(r) << 16) | (clamp(g) << 8) | clamp(b);
	}

	private static void vignette(int[] pix, int width, int height) {
		double cx = (width - 1) / 2.0, cy = (height - 1) / 2.0;
		double max = cx * cx + cy * cy;
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				double f = 1 - 0.6 * ((x - cx) * (x - cx) + (y - cy) * (y - cy)) / max;
				int p = pix[y * width + x];
				pix[y * width + x] = argb(p, ((p >> 16) & 0xff) * f, ((p >> 8) & 0xff) * f, (p & 0xff) * f);
			}
		}
	}

	/** 3x3 sharpen (centre 5, edges -1) into out; border pixels are copied. */
	private static void sharpen(int[] pix, int[] out, int width, int height) {
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				int i = y * width + x;
				if (x == 0 || y == 0 || x == width - 1 || y == height - 1) {
					out[i] = pix[i];
					continue;
				}
				out[i] = argb(pix[i], sharpened(pix, i, width, 16), sharpened(pix, i, width, 8),
						sharpened(pix, i, width, 0));
			}
		}
	}

	/** The sharpen kernel on the channel at the given bit shift of pixel i. */
	private static int sharpened(int[] pix, int i, int width, int shift) {
		return 5 * ((pix[i] >> shift) & 0xff) - ((pix[i - 1] >> shift) & 0xff) - ((pix[i + 1] >> shift) & 0xff)
				- ((pix[i - width] >> shift) & 0xff) - ((pix[i + width] >> shift) & 0xff);
	}
}
