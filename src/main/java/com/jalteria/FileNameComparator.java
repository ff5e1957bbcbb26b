/*
 * Orders files by name using String.compareTo, a case-sensitive character-code order.
 * verifyFileList sorts both lists with it before matching them.
 */
package com.jalteria;

import java.io.File;
import java.util.Comparator;

class FileNameComparator implements Comparator<File>{


	final ContentDownloadTask task;
	FileNameComparator(ContentDownloadTask parent){task = parent;}

	
	public int compareNames(File obj1, File obj2) {
	    String f1 = obj1.getName();
	    String f2 = obj2.getName();
	    return f1.compareTo(f2);
	}
	
	@Override
	public int compare(File first, File second) {
		return compareNames(first, second);
	}

}
