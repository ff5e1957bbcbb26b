/*
 * Accepts only directories when the fragment lists the results folder, so each result is one
 * subfolder.
 */
package com.jalteria.ui;

import java.io.File;
import java.io.FileFilter;

class ResultsDirectoryFilter implements FileFilter {

	final ResultsListFragment fragment;
	
	ResultsDirectoryFilter(ResultsListFragment fragment) {
		
		this.fragment = fragment;
	}
	
	@Override
	
    public boolean accept(File file) {
		
        return file.isDirectory();
    }
}
