/*
 * Filters files by path, accepting only those whose full path string ends in the lowercase ".jpg"
 * suffix.
 */
package com.jalteria.imagingeffects;

import java.io.File;
import java.io.FileFilter;

class JpgFileFilter implements FileFilter {

    final FirstScreen firstScreen;

	JpgFileFilter(FirstScreen firstScreen) {
        this.firstScreen = firstScreen;
    }

    @Override
	public boolean accept(File pathname)
	{
		// The test is case-sensitive, so "a.JPG" is rejected, while a directory named "x.jpg"
		// passes.
		return (pathname.toString().endsWith(".jpg"));
	}    
}
