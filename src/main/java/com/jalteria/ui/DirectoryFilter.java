/*
 * Passes only directories when the adapter lists the results folder, so plain files never become
 * rows.
 */
package com.jalteria.ui;

import java.io.File;
import java.io.FileFilter;

class DirectoryFilter implements FileFilter {

	final ResultsListAdapter adapter;
	
	DirectoryFilter(ResultsListAdapter adapter) {

		this.adapter = adapter;
	}
	
	@Override
	
    public boolean accept(File file) {
		
        return file.isDirectory();
    }
}
