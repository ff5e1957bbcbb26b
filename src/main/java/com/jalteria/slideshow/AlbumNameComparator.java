/*
 * Orders files by name alone, comparing the names lexicographically by character code, so "B.jpg"
 * precedes "a.jpg" and "img10" precedes "img2".
 */
package com.jalteria.slideshow;

import java.io.File;
import java.util.Comparator;

class AlbumNameComparator implements Comparator<File> {
	final FirstScreen screen;

	public int compareFileNames(File a, File b) {

		String s1 = String.valueOf(a.getName()), s2 = b.getName();

		return s1.compareTo(s2);
	}

	@Override
	public int compare(File a, File b) {
		return compareFileNames(a, b);
	}

	AlbumNameComparator(FirstScreen firstscreen) {
		screen = firstscreen;
	}
}
