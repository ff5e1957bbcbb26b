/*
 * Hosts the results tab. It keeps its own list of result folder names, reloaded from disk in
 * onResume, next to a fresh ResultsListAdapter that scans the same directory. Tapping a row opens
 * ResultsDetailed for that folder, and long-press handling is attached once the activity exists.
 * The delete path uses folderNames, resultsPath and resultsAdapter from here.
 */
package com.jalteria.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.jalteria.R;

import java.io.File;
import java.util.ArrayList;

public class ResultsListFragment extends ListFragment {

	/**
	 * Package-visible so that DeleteResultListener can remove the deleted entry.
	 */
	ArrayList<String> folderNames = new ArrayList<String>();
	final String resultsPath = Environment.getExternalStorageDirectory() + "/Android/data/com.jalteria/JalteRia/results";
	ResultsListAdapter resultsAdapter;

	private void loadFolders(String path) {
		
		String resultFolder;
		File resultDirs = new File(path);
		File[] resultSubs = resultDirs.listFiles(new ResultsDirectoryFilter(this));
		
		folderNames.clear();
		
		if (resultSubs == null) {
			Log.e("JalteRia", "No Files in " + path);						
		}
		else {
			for(File resultFile : resultSubs)
				if (resultFile.isDirectory()) {
					resultFolder = resultFile.getName();
					folderNames.add(resultFolder);
				}
		}			
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View rootView = inflater.inflate(
				R.layout.xprt_results_tab, container, false);						
		
		return rootView;
	}
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {

		super.onListItemClick(l, v, position, id);
		
        Intent intent = new Intent();
        intent.setClass(getActivity(), ResultsDetailed.class);
        // Passes the full folder path; position indexes this fragment's folderNames.
        intent.putExtra("RESULT_FOLDER_PATH", resultsPath + "/" + folderNames.get(position));
        startActivity(intent);
	}

	void deleteRecursive(File fileOrDirectory) {
		
	    // Children are deleted first because File.delete removes a directory only when it is
	    // empty.
	    if (fileOrDirectory.isDirectory())
	        for (File child : fileOrDirectory.listFiles())
	            deleteRecursive(child);
	    
	    fileOrDirectory.delete();	    
	}
			
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		
		super.onActivityCreated(savedInstanceState);		  
		
	    // getListView needs the view from onCreateView, which exists by the time onActivityCreated
	    // runs.
	    ListView listView = getListView();
	    listView.setOnItemLongClickListener(new ResultLongClickListener(this));	   	    	    
	}
	
	@Override
	public void onResume() {
		
		super.onResume();
		
		loadFolders(resultsPath);
		
		// A new adapter on each resume makes the list reflect folders added while the fragment was
		// hidden.
		resultsAdapter = new ResultsListAdapter(getActivity());
		setListAdapter(resultsAdapter);
	}
}
