/*
 * Handles a choice in the long-press dialog of the results list by deleting one result folder from
 * disk and then refreshing the list.
 */
package com.jalteria.ui;

import android.content.DialogInterface;

import java.io.File;

class DeleteResultListener implements DialogInterface.OnClickListener {

	final ResultLongClickListener listener;
	
	private final int position;

	DeleteResultListener(ResultLongClickListener listener, int position) {

		this.listener = listener;
		this.position = position;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		
		// The folder is found by position in the fragment's folderNames, which onResume filled
		// from the same directory.
		listener.fragment.deleteRecursive(new File(listener.fragment.resultsPath + "/" + listener.fragment.folderNames.get(position)));
		listener.fragment.folderNames.remove(position);
		listener.fragment.resultsAdapter.notifyDataSetChanged();		
	}
}
