/*
 * Ensures the app's media content exists on external storage before use. On a worker thread it
 * checks the album, personal media and faces file lists, an audio file and the total size. If any
 * check fails, it deletes the content folder, downloads and unpacks the archives, and checks
 * again, at most twice. The shared progress dialog is built in onPreExecute on the UI thread and
 * is shown and reconfigured through runnables posted back to that thread. A missing connection or
 * two failed attempts show dialogs that close the activity. At the end the dialog is dismissed and
 * an install may be prompted.
 */
package com.jalteria;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import com.jalteria.content.ContentDownloader;
import com.jalteria.content.FileUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Arrays;

class ContentDownloadTask extends AsyncTask<Void, Void, Void>{
	
	final JalteRia activity;
	public ProgressDialog progressDialog = null;
	/**
	 * Progress bar maximum for the download phase: 230 MiB.
	 */
	private final int downloadBytes = 230 * 1024 * 1024;
	/**
	 * Expected size of the unpacked content, checked in verifyContent.
	 */
	final int contentBytes = 400 * 1024 * 1024;
	private boolean downloadFailed = false;
	/**
	 * Set when downloadAll fails; it stops any further attempt.
	 */
	boolean noInternet;
	
	ContentDownloadTask(JalteRia jalteria) {
		super();
		activity = jalteria;
		noInternet = false;
	}
	
	private String readFile(String fileName)
	{
		// Stays empty when the file is missing or unreadable; errors are only logged.
		String result = "";
		
		try
		{
			InputStream inputStream = activity.openFileInput(fileName);
			
			if ( inputStream != null )
			{
				InputStreamReader inputStreamReader = new InputStreamReader ( inputStream );
				BufferedReader bufferedReader = new BufferedReader( inputStreamReader );
				String receiveString = "";
				StringBuilder stringBuilder = new StringBuilder();
				
				// Lines are joined without their line breaks.
				while ( (receiveString = bufferedReader.readLine() ) != null )
					stringBuilder.append(receiveString);
				
				inputStream.close();
				result = stringBuilder.toString();
			}
		}
		
		catch (FileNotFoundException e) { Log.e("JalteRia", "File not found: " + e.toString()); } 
		catch (IOException e) { Log.e("JalteRia", "Can not read file: " + e.toString()); }
		
		return result;
	}
	
	private void deleteZipFiles()
	{
        String sdcard    =  Environment.getExternalStorageDirectory().getAbsolutePath()  ;
        
        System.out.println("Deleting zip files");
        
        // Only archives that exist are deleted; a failed delete is ignored.
        for (int i=0; i < ContentDownloader.archiveNames.length; i++)
        {
        	String path = sdcard + "/Android/data/com.jalteria/JalteRia/" + ContentDownloader.archiveNames[i];
        	File zipFile = new File(path);
        	if (zipFile.exists()) zipFile.delete();
        }
	}
	
	private void downloadContent()
	{
		// Showing a dialog must happen on the UI thread, so it is posted while the download
		// continues here.
		activity.runOnUiThread(new ShowProgressRunnable(this));
		
		ContentDownloader downloadContent = new ContentDownloader();
		
		// A false result is treated as no connection; the flag stops retries and nothing is
		// unpacked.
		if (!downloadContent.downloadAll(progressDialog)) {
			System.out.println("noInternetConnection = true");
			noInternet = true;
			activity.runOnUiThread(new NoInternetDialogRunnable(this));
			return;
		}
		
		activity.runOnUiThread(new ProgressDialogSetup(this));
		// A fresh downloader unpacks with the same progress dialog, reconfigured by the runnable
		// posted just before.
		new ContentDownloader().unpackAll(progressDialog);
	}
	
	protected Void downloadInBackground(Void... params) {
		
		readFile(activity.sVersionFile);
		
		//make sure content files exist if not download and unpack the zip archives
		downloadFailed = !verifyContent();
		
		if ( downloadFailed )
		{
			System.out.println("files dont exist. starting download");
			// Any partial content is removed before downloading again.
			deleteRecursively(Environment.getExternalStorageDirectory().getAbsolutePath() + 
					"/Android/data/com.jalteria/JalteRia/content");
			downloadContent();
			downloadFailed = !verifyContent();
			
		}
		
		// A second attempt happens only when the first failed with a connection available.
		if ( downloadFailed && !noInternet )
		{
			System.out.println("still failed, starting download");
			deleteRecursively(Environment.getExternalStorageDirectory().getAbsolutePath() + 
					"/Android/data/com.jalteria/JalteRia/content");
			downloadContent();
			downloadFailed = !verifyContent();
		}

		if(downloadFailed && !noInternet)
		{
			System.out.println("still failed after two attempts");
			activity.runOnUiThread(new ExitDialogRunnable(this));
		}

		else
		if (JalteRia.getExternalStorageAvailableSpace() < 1000) 
		{
			// When the free space reported by getExternalStorageAvailableSpace is below 1000, the
			// archives are removed; this branch also runs after a no-connection failure.
			deleteZipFiles();
		}
		return null;
	}
	
	public void deleteRecursively(String filename)
	{
		File folder = new File(filename);
		if(folder.exists()){
			// Plain files are deleted directly; directories are emptied first, because File.delete
			// fails on a non-empty directory.
			if(!folder.isDirectory()) folder.delete();
			else{
				File[] listFiles = folder.listFiles();
				// listFiles returns null when the directory cannot be listed; its children are
				// then skipped.
				if(listFiles!=null){
					for(int i=0;i<listFiles.length;i++){
						deleteRecursively(listFiles[i].getAbsolutePath());
					}
				}
				if(folder.exists()) folder.delete();
			}
		}
	}

	protected void finishDownload(Void result){
		super.onPostExecute(result);
		// Runs on the UI thread after doInBackground whatever the outcome, so the progress dialog
		// closes even while an exit or no-connection dialog is showing.
		progressDialog.dismiss();
        if(!activity.scrollPerfPackageInstallStatus) {
	        activity.promptInstall(activity.scrollPerfApkPath);
        }

	}
	
	protected boolean verifyContent()
	{
		boolean albumFlag = verifyFileList(Environment.getExternalStorageDirectory().getAbsolutePath() + 
				"/Android/data/com.jalteria/JalteRia/content/Album", R.array.album_file_list);
		// Each flag includes the previous one, so later checks are skipped once one fails.
		boolean personalMediaFlag = albumFlag && verifyFileList(Environment.getExternalStorageDirectory().getAbsolutePath() + 
				"/Android/data/com.jalteria/JalteRia/content/PersonalMedia", R.array.personal_media_file_list);
		boolean facesFlag = personalMediaFlag && verifyFileList(Environment.getExternalStorageDirectory().getAbsolutePath() +
				"/Android/data/com.jalteria/JalteRia/content/faces", R.array.faces_file_list);
		boolean slideshowFlag = facesFlag && new File(Environment.getExternalStorageDirectory().getAbsolutePath() + 
				"/Android/data/com.jalteria/JalteRia/content/slideshow_audio.mp4").exists();
		boolean filesExist = (albumFlag && personalMediaFlag && facesFlag && slideshowFlag);
		
		if(!filesExist) return false;
		// The total must fall strictly between 380 and 420 MiB; e.g. 390 MiB passes, while exactly
		// 420 MiB fails.
		long contentSize = FileUtils.totalSize(new File(Environment.getExternalStorageDirectory().getAbsolutePath() + 
				"/Android/data/com.jalteria/JalteRia/content"));
		
		// verify content size is roughly correct
		return (filesExist && contentSize > contentBytes - 20 * 1024 * 1024 && contentSize < contentBytes + 20 * 1024 * 1024);
	}
	
	protected boolean verifyFileList(String filePath, int listId)
	{
		boolean verified = false;
		File path = new File(filePath);
		if (!path.exists()) return verified;
		
		int listLength;
		// Both lists are sorted and compared by file name only.
		FileNameComparator comparator = new FileNameComparator(this);
		
		String[] filenameList = activity.getResources().getStringArray(listId);
		File[] refFileList = new File[filenameList.length];
		for (int i=0; i<filenameList.length; i++) refFileList[i] = new File(filenameList[i]);
		
		File[] tstFileListOrig = path.listFiles();
		File[] tstFileList = new File[tstFileListOrig.length];
		// Only names are kept so entries line up with the bare names in the resource list.
		for (int i=0; i< tstFileList.length; i++) tstFileList[i] = new File(tstFileListOrig[i].getName());
		
		Arrays.sort(refFileList, comparator);
		Arrays.sort(tstFileList, comparator);
		
		// Unequal lengths give refLength + 1, which always fails the check below; e.g. 5 expected
		// and 6 found gives 6 != 5.
		listLength = (refFileList.length == tstFileList.length) ? tstFileList.length: refFileList.length + 1;
		
		verified = (listLength == refFileList.length);
		if (verified) {
			for (int i=0; i < refFileList.length; i++) {
				// After sorting, equal sets must match name for name at every position.
				if (!refFileList[i].getName().equals(tstFileList[i].getName())) {
					verified = false;
					break;
				}
			}
		}

		return verified;
    }
	
	@Override
	protected Void doInBackground(Void... params) {
		// Delegates to downloadInBackground, which holds the whole check-and-download sequence.
		return downloadInBackground(params);
	}
	
	@Override
	protected void onPostExecute(final Void feed)
	{
		finishDownload(feed);
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();			
		
		// Created here on the UI thread before doInBackground starts; the show and dismiss steps
		// rely on it existing.
		progressDialog = new ProgressDialog(activity);
		progressDialog.setMessage("Downloading content ...");
		progressDialog.setCancelable(false);
    	progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
    	progressDialog.setMax(downloadBytes);
    	// A null format hides the numeric count under the bar.
    	progressDialog.setProgressNumberFormat(null);
	}
}
