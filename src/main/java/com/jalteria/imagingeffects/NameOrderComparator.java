/*
 * Orders files by name with String.compareTo, which is case-sensitive by character code: "B.jpg"
 * sorts before "a.jpg", and "img10" before "img2".
 */
package com.jalteria.imagingeffects;

import java.io.File;
import java.util.Comparator;

class NameOrderComparator implements Comparator<File> {
	final FirstScreen screen;

	NameOrderComparator(FirstScreen firstScreen) {
		this.screen=firstScreen;
	}

	public int compareNames(File aa,File bb) {
		return String.valueOf(aa.getName()).compareTo(bb.getName());
	}

	@Override
	public int compare(File obj1, File obj2) {
		return compareNames(obj1, obj2);
	}
}
