/*
 * Accepts a file when its path ends in lowercase ".jpg", so "photo.JPG" and "photo.jpeg" are
 * rejected.
 */
package com.jalteria.slideshow;

import java.io.File;
import java.io.FileFilter;

class JpgFileFilter implements FileFilter {
	final FirstScreen screen;

	JpgFileFilter(FirstScreen firstscreen) {
		screen = firstscreen;
	}

	@Override
	public boolean accept(File file) {
		return file.toString().endsWith(".jpg");
	}
}
