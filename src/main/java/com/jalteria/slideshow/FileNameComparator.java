/*
 * Sorts files with String.compareTo on their names, which compares char by char and is
 * case-sensitive, so "image-10.jpg" sorts before "image-9.jpg".
 */
package com.jalteria.slideshow;

import java.io.File;
import java.util.Comparator;

class FileNameComparator implements Comparator<File> {

	final ImageEffects effects;

	FileNameComparator(ImageEffects im) {
		effects = im;
	}

    public int compareByName(final File file1, final File file2) {
        return String.valueOf(file1.getName()).compareTo(file2.getName());
    }

	@Override
	public int compare(File arg0, File arg1) {
		return compareByName(arg0, arg1);
	}
}
