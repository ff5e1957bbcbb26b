package com.jalteria.imagingeffects;

import java.io.File;
import java.util.Comparator;

/**
 * Orders files by name, case-sensitive and by character code, so "img10" sorts before "img2".
 */
class FileNameComparator implements Comparator<File> {
	final FirstScreen screen;

	FileNameComparator(FirstScreen firstScreen) {
		this.screen=firstScreen;
	}

	public int compareNames(File aa,File bb) {
		return String.valueOf(aa.getName()) . compareTo(bb.getName());
	}

	@Override
	public int compare(File obj1, File obj2) {
		return compareNames(obj1, obj2);
	}

}
