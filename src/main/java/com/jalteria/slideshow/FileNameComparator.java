package com.jalteria.slideshow;

import java.io.File;
import java.util.Comparator;

class FileNameComparator implements Comparator {

	final ImageEffects effects;

	FileNameComparator(ImageEffects im) {
		effects = im;
	}

    /**
     * Case-sensitive lexicographic order by UTF-16 code unit, so "B.jpg" sorts before "a.jpg" and
     * "img10" before "img2".
     */
    public int compareByName(final File file1, final File file2) {
        return String.valueOf(file1.getName()).compareTo(file2.getName());
    }

	@Override
	public int compare(Object arg0, Object arg1) {
		// Any argument that is not a File throws ClassCastException.
		return compareByName((File) arg0, (File) arg1);
	}
}
