/*
 * Runs the app's main screen: it shows a placeholder layout, then on each resume runs
 * SetupDataStructures in the background. That task copies the bundled config XMLs and the
 * ScrollPerf apk out of the assets, scans installed packages and parses the use-case list into a
 * static array. It then builds the two-tab ViewPager UI, and 300 ms later checks free storage and
 * starts CopyCollateral. CopyCollateral verifies, downloads and extracts the test content, and
 * finally offers to install ScrollPerf. The tasks share the activity's fields, mainly viewsSetUp,
 * scrollPerfPackageInstallStatus, mViewPager and jalteriaUseCaseList.
 */
package com.jalteria;

import android.app.ActionBar;
import android.app.ActionBar.Tab;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;

import com.jalteria.core.ReadConfigurationFromXML;
import com.jalteria.core.UseCaseDetails;
import com.jalteria.ui.HelpWebPage;
import com.jalteria.ui.JalteRiaAdapter;
import com.jalteria.ui.SystemInfo;
import com.jalteria.util.DownLoadUtil;
import com.jalteria.content.FileUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * This is an activity of JalteRia Android app
 */

/**
 * This class implements the main page of the app with its navigation tabs
 * Thread handlers to handle view elements and configure the list of available use cases
 */
public class JalteRia extends FragmentActivity implements
		ActionBar.TabListener {

    /**
     * Location of the use-case configuration; SetupDataStructures copies the bundled
     * jalteria_config.xml here and parses it only if the file exists afterwards.
     */
    private String jalteriaConfigFile = Environment.getExternalStorageDirectory() + "/Android/data/com.jalteria/JalteRia/config/jalteria_config.xml";
    String scrollPerfApkPath; // in the app's own files, where no other app can replace it before the install prompt
    /**
     * Package name checked by promptInstall through getPackageInfo and by the installed-app scan,
     * and used to build the store link in AlertToInstall.
     */
    private String scrollPerfPackage = "com.jalteria.scrollperf";
    /**
     * Set true by the background package scan; CopyCollateral.onPostExecute skips promptInstall
     * when it is true. Nothing here resets it, so once found it stays true for this activity
     * instance.
     */
    boolean scrollPerfPackageInstallStatus = false;
    /**
     * Guards InitViews so that the repeated onResume calls, each starting a new
     * SetupDataStructures, build the tabs and schedule CopyCollateral only the first time.
     */
    private boolean viewsSetUp = false;
    /**
     * Checked only in the delayed runnable of InitViews; when true, the content check and download
     * are skipped entirely.
     */
    public boolean skipCopyCollateral = false;
    /**
     * Name of a file in the app's private storage that CopyCollateral reads at the start of its
     * background work.
     */
    String sVersionFile = "Version.txt";
    /**
     * Filled with the versionCode as decimal text in onCreate; stays empty if the package lookup
     * fails.
     */
    private String sNewVersion = "";
    /**
     * Static, so it is shared beyond this activity instance; in this class it is assigned only
     * after the config file is found, replacing any earlier list on each resume.
     */
    public static UseCaseDetails[] jalteriaUseCaseList;
    /**
     * Assigned only in InitViews; onTabSelected depends on it being set before any tab exists.
     */
    ViewPager mViewPager;
    
    
	/**
	 * Only sets orientation, the placeholder layout and the title here; the heavy setup waits for
	 * onResume.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Resolves the path in the app's private files directory where createFileOnStorage writes
		// the bundled apk. It must be set here because the background task and promptInstall both
		// read it.
		scrollPerfApkPath = getFileStreamPath("ScrollPerf.apk").getAbsolutePath();
		
		// Orientation is locked: portrait when the isTablet resource is false, landscape when it
		// is true.
		boolean isTablet = getResources().getBoolean(R.bool.isTablet);
	       if(!isTablet){
	           this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	       }
	       else{
	           this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	       }
		
        // Placeholder layout shown while SetupDataStructures runs; InitViews replaces it with
        // xprt_main.
        setContentView(R.layout.xprt_initialize);
        
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); // Keep screen active - not let it slip to Locked mode
        
        // The title shows the app name plus versionName; on NameNotFoundException only the name is
        // shown and sNewVersion stays empty.
        PackageManager manager = this.getPackageManager();
        PackageInfo info;
  		try {
  		    info = manager.getPackageInfo(this.getPackageName(), 0);
  		    setTitle(this.getString(R.string.app_name) + " " + info.versionName);
  		    sNewVersion = Integer.toString(info.versionCode);
  		} catch (NameNotFoundException e) {
      		setTitle(this.getString(R.string.app_name));
  		}
	}

	/**
	 * Create Option menu items
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.xprt_menu, menu);
		return true;
	}

	/**
	 * Handles option menu bar selections
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // Each menu choice starts a separate activity; help and about share HelpWebPage and differ
	    // only in the HELP_OR_ABOUT extra.
	    Intent i;
	    switch (item.getItemId()) {
	        case R.id.device_info:
	            i = new Intent(this, SystemInfo.class);
	            startActivity(i);
	            return true;
	            
	        case R.id.help:
	            i = new Intent(this, HelpWebPage.class);
                i.putExtra("HELP_OR_ABOUT", "help");
	            startActivity(i);
                return true;
	            
	        case R.id.about:
                i = new Intent(this, HelpWebPage.class);
                i.putExtra("HELP_OR_ABOUT", "about");
                startActivity(i);
                return true;

	        // Unknown items go to the framework so it can handle them.
	        default:
	            return super.onOptionsItemSelected(item);
	    }
	}
	
	/**
	 * Checks if ScrollPerf app is installed
	 * if not and if UXfile is present, then install it. if file not present open google play page for download
	 * @param UXfile
	 */
    void promptInstall(String UXfile) {
        // A successful getPackageInfo means the package is installed and nothing else happens;
        // only the NameNotFoundException path offers installation.
        PackageManager pm = getPackageManager();
        try {
            pm.getPackageInfo(scrollPerfPackage, PackageManager.GET_ACTIVITIES);
        } 
        catch (NameNotFoundException e) {
            // If the apk copy exists at the given path, the system installer opens it through the
            // package-archive MIME type; otherwise the user gets the store dialog.
            File uxFile = new File(UXfile);
            if (uxFile.exists()) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.fromFile(new File(UXfile)),
                        "application/vnd.android.package-archive");
                startActivity(intent);
            } else {
                AlertToInstall();
            }
        }
    }
    
    public void AlertToInstall() {
        AlertDialog.Builder mInstallPrompt = new AlertDialog.Builder(this);
        mInstallPrompt.setTitle(R.string.ux_tests_prompt_title);
        mInstallPrompt.setMessage(R.string.ux_tests_prompt_msg);

        mInstallPrompt.setPositiveButton("Ok",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("market://details?id=" + scrollPerfPackage));
                        startActivity(intent);
                    }
                });

        mInstallPrompt.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                });
        mInstallPrompt.show();
    }
	
	/**
	 * Listens to navigation tab events in action bar
	 */
	@Override
	public void onTabSelected(Tab tab, FragmentTransaction ft) {
	    // When the given tab is selected, switch to the corresponding page in the ViewPager.
	    mViewPager.setCurrentItem((Integer)tab.getTag(), true);
	}

	/**
	 * Unselect and reselect need no action; only selection drives the ViewPager.
	 */
	@Override
	public void onTabUnselected(Tab tab, FragmentTransaction ft) {}

	@Override
	public void onTabReselected(Tab tab, FragmentTransaction ft) {}

    /**
     * Every resume starts a new SetupDataStructures, so the configs and apk are copied again and
     * the use-case list is parsed again each time the activity returns to the foreground.
     */
    @Override
    protected void onResume()
    {
        super.onResume();
        SetupDataStructures ds = new SetupDataStructures();
        ds.execute();
    }
    
    /**
     * Get the available storage space of External Storage
     * @return available space in MB
     */
    public static int getExternalStorageAvailableSpace() {
  	  // Starts at -1 so that a StatFs failure gives -1/1048576, which integer division turns into
  	  // 0 MB.
  	  long availableSpace = -1L;
  	  try{
  		  StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());  		  
  		  stat.restat(Environment.getExternalStorageDirectory().getPath());
  		  // Both factors are cast to long before multiplying so large volumes do not overflow int;
  		  // e.g. 2,000,000 blocks of 4096 bytes is 8,192,000,000 bytes.
  		  availableSpace = (long) stat.getAvailableBlocks()
  			* (long) stat.getBlockSize();
  		  }
  	  catch(Exception e){
  		  e.printStackTrace();
  	  }
  	  // Integer division truncates to whole megabytes: the 8,192,000,000 bytes above become 7812
  	  // MB.
  	  int available = (int) (availableSpace/(1024*1024));
	  System.out.println("available = " + available);
  	  return available;
    }

    /**
     * Clears the keep-screen-on flag that onCreate added.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
    
    
    /**
     * Progress dialog setup for UI content download
     * Downloads content from website if content fails to install and delete zip files after extraction
     */
    private class CopyCollateral extends AsyncTask<Void , Void, Void> {

        /**
         * True while verification fails; it drives the two download attempts and the final failure
         * dialog in doInBackground.
         */
        private boolean installRequired = false;
        public ProgressDialog mProgressDialog = null;
        /**
         * Progress maximum for the download phase only; copyFilesToSdCard switches to
         * JALTERIA_CONTENT_SIZE before extraction.
         */
        private final int  TOTAL_CONTENT_TO_DOWNLOAD = 241172480;
        private final int  JALTERIA_CONTENT_SIZE = 419430400;
        /**
         * Set by copyFilesToSdCard when DownloadFiles returns false. It blocks the retry and the
         * final failure dialog, because that path has already shown a dialog that finishes the
         * activity.
         */
        boolean noInternetConnection = false;

        /**
         * Only builds the dialog here; copyFilesToSdCard shows it, so a run whose content already
         * verifies never shows it.
         */
        @Override
        protected void onPreExecute(){
            super.onPreExecute();
        /*
         * Start new progress bar
         */
        mProgressDialog = new ProgressDialog(JalteRia.this);
        mProgressDialog.setMessage("Downloading content ...");
        mProgressDialog.setCancelable(false);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.setMax(TOTAL_CONTENT_TO_DOWNLOAD); 
        // A null format hides the numeric count text, leaving the bar and percentage.
        mProgressDialog.setProgressNumberFormat(null);
        }
        
        @Override
        protected Void doInBackground(Void... params) {  	
            readFromFile(sVersionFile);
            // Verify first; if that fails, wipe the content folder, then download and extract. If
            // it still fails and the network worked, wipe and try once more. A failure after that
            // shows a dialog that closes the app.
            installRequired= !(verifyDownloadedFiles());
            if(installRequired) {
                System.out.println("files dont exist. starting download");
                // Deleting the content folder first means verification later counts only freshly
                // extracted files, not leftovers from an earlier partial run.
                removeDirectoryRecursively(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/com.jalteria/JalteRia/content");
                copyFilesToSdCard();
                installRequired= !(verifyDownloadedFiles());
            }

            // Skipped when the first download could not connect, since that path already showed a
            // dialog that finishes the activity.
            if (installRequired && !noInternetConnection)  {
                System.out.println("still failed, starting download");
                removeDirectoryRecursively(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/com.jalteria/JalteRia/content");
                copyFilesToSdCard();
                installRequired= !(verifyDownloadedFiles());
            }
            
            if (installRequired && !noInternetConnection)  {
                System.out.println("still failed after two attempts");
                // Dialogs must be built on the UI thread, so this background thread posts the
                // alert through runOnUiThread.
                runOnUiThread(new Runnable() {
                    public void run() {                 
                        new AlertDialog.Builder(JalteRia.this)
                        .setTitle( R.string.app_name)
                        .setMessage("Download attempted multiple times and still "
                                +"fails. JalteRia will close")
                        .setPositiveButton("OK",new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                JalteRia.this.finish(); 
                            }}).show();
                    }
                });
            }
            else if (getExternalStorageAvailableSpace() < 1000) {
                removeZipFiles();
            }
            
            return null;
        }

        /**
         * Deletes each name listed in DownLoadUtil.zipFiles from the JalteRia data folder; names
         * not present are skipped.
         */
        private void removeZipFiles() {
            String externalStorageDir = Environment.getExternalStorageDirectory().getAbsolutePath();
            System.out.println("Deleting zip files");
            for (int i=0;i<DownLoadUtil.zipFiles.length;i++) {
                String zip = externalStorageDir+"/Android/data/com.jalteria/JalteRia/"+DownLoadUtil.zipFiles[i];
                File zipFile = new File(zip);
                if (zipFile.exists()) {
                    zipFile.delete();
                }
            }
        }
        
        /**
         * Content counts as valid only if Album, PersonalMedia and faces each hold exactly the
         * names in their string-array resources, slideshow_audio.mp4 exists, and the whole content
         * tree's size lies strictly between the bounds below. The && chain skips later checks
         * after the first failure.
         */
        protected boolean verifyDownloadedFiles() {
            boolean filesExist = false;

            /* Check if file names are the same as the expected ones.
             * Quick check for proper download (maybe file still in progress of extraction)
             */
            filesExist = (compareFileNames(Environment.getExternalStorageDirectory().getAbsolutePath()+"/Android/data/com.jalteria/JalteRia/content/Album",R.array.album_file_list));
            
            filesExist = (filesExist && compareFileNames(Environment.getExternalStorageDirectory().getAbsolutePath()+"/Android/data/com.jalteria/JalteRia/content/PersonalMedia",R.array.personal_media_file_list));
            
            filesExist = (filesExist && compareFileNames(Environment.getExternalStorageDirectory().getAbsolutePath()+"/Android/data/com.jalteria/JalteRia/content/faces",R.array.faces_file_list));
            
            filesExist = (filesExist && new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/Android/data/com.jalteria/JalteRia/content/slideshow_audio.mp4").exists());

            /*
             * Compare total size of files to initial value
             */
            if(filesExist) {
                // The size check runs only after all names matched. Both bounds are exclusive, so
                // a total of exactly 398458880 bytes fails.
                long totalDirectorySize = FileUtils.totalSize(new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/Android/data/com.jalteria/JalteRia/content"));
                long lowerbound = 398458880; // 380 MB
                long upperbound = 440401920; // 420 MB
                if(!filesExist || ((totalDirectorySize <= lowerbound) || (totalDirectorySize >= upperbound))) {
                    filesExist = false;
                }
                else filesExist = true;
            }
            return filesExist;
            
        }
        
        /*
         * Check to see if files in local directory are the same as the files in the expected file list resource
         */
        protected boolean compareFileNames(String folder, int fileArray) {
            // Returns false when the folder is missing. Otherwise both sides become File objects
            // built from bare names, so only names, not paths, are compared.
            boolean filesNamesMatch = false;
            if(!(new File(folder).exists())) {
                return filesNamesMatch;
            }
            else {
                //object to sort the files by name
                Comparator<File> nameComparator = new Comparator<File>() {
                    @Override
                    public int compare(File lhs, File rhs) {
                        return String.valueOf(lhs.getName()).compareTo(rhs.getName());
                    }
                };

                //list of files being tested, taken from a string array resource
                String[] sFileNames = getResources().getStringArray(fileArray);

                File[] fileList = new File[sFileNames.length];
                File[] fileListDevice;

                for(int i=0; i<sFileNames.length; i++) {
                    fileList[i] = new File(sFileNames[i]);
                }

                File[] fileNamesFolder = (new File(folder)).listFiles();

                fileListDevice = new File[fileNamesFolder.length];

                for (int i=0; i<fileListDevice.length; i++) {
                    // Keeps only the entry's name so device entries line up with the bare names
                    // from the resource.
                    fileListDevice[i] = new File(fileNamesFolder[i].getName());
                }

                //Sort the folder's file names so original could be compared to it
                Arrays.sort(fileList, nameComparator);
                Arrays.sort(fileListDevice, nameComparator);

                // Counts must match exactly, so an extra file in the folder also fails. E.g. a
                // resource listing a.jpg, b.jpg and a folder holding b.jpg, a.jpg both sort to
                // a.jpg, b.jpg and match.
                if (fileList.length == fileListDevice.length) {
                    filesNamesMatch = true;
                }

                if(filesNamesMatch) {
                    for (int i=0 ; i<fileList.length; i++) {
                        // Sorted lists are compared pairwise and the first differing name ends the
                        // check with false.
                        if (!(fileList[i].getName()).equals(fileListDevice[i].getName())) {
                            filesNamesMatch = false;
                            return filesNamesMatch;
                        }
                    }
                }
            }
            return filesNamesMatch;
        }
        
        /**
         * Runs on the UI thread after all attempts. The dialog is dismissed whether or not it was
         * shown, then the install flow starts if the package scan did not find ScrollPerf.
         */
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Dismiss the progress dialog
            mProgressDialog.dismiss();
            if (!scrollPerfPackageInstallStatus) {
                promptInstall(scrollPerfApkPath);
            }
        }

        /**
         * Downloads the content zips and extracts them
         */
        private void copyFilesToSdCard() {
            /*
             * Show ProgressBar
             */
            runOnUiThread(new Runnable() {
                // Shows the progress dialog on the UI thread before the blocking download runs on
                // this background thread.
                public void run() {
                    mProgressDialog.show();
                }});
            // DownloadFiles gets the dialog to report progress. A false result is treated as no
            // network: it sets the flag, shows a dialog that finishes the activity, and skips
            // extraction.
            if (!(new DownLoadUtil().DownloadFiles(mProgressDialog))) {
                System.out.println("noInternetConnection = true");
                noInternetConnection = true;
                runOnUiThread(new Runnable() {
                    public void run() {
                        new AlertDialog.Builder(JalteRia.this)
                        .setTitle(R.string.app_name)
                        .setMessage("Could not connect to internet. Please "
                                +"check your network conection and restart JalteRia.")
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(
                                    DialogInterface dialog,
                                    int which) {
                                JalteRia.this.finish();
                            } }).show();
                    }});
                return;
            }
             // Reuses the same dialog for extraction, with its progress reset and a new maximum,
             // before unPackFiles runs.
             runOnUiThread(new Runnable() {
                public void run() {
                    mProgressDialog.setMessage("Extracting content ...");
                    mProgressDialog.setProgress(0);
                    mProgressDialog.setMax(JALTERIA_CONTENT_SIZE);
                }});
            
             new DownLoadUtil().unPackFiles(mProgressDialog);
        }
        
        /**
         * Deletes depth-first, children before their folder, because File.delete cannot remove a
         * non-empty directory. A missing path is ignored and a null listing skips the children.
         */
        public void removeDirectoryRecursively(String dirName) {
            File dir = new File(dirName);
            if (!dir.exists()) {
            }
            else if (!dir.isDirectory()) {
                dir.delete();
            }
            else {
                File[] allFiles = dir.listFiles();
                if(allFiles != null) {
                    for (int nFile = 0; nFile < allFiles.length; nFile++) {
                        removeDirectoryRecursively(allFiles[nFile].getAbsolutePath());
                    }
                }
                if (dir.exists()) { dir.delete(); }
            }
            return;
        }
        
        /**
         * Writes the text to a private app file, replacing any earlier content; failures are only
         * logged.
         */
        private void writeToFile(String fileName, String data) {
            try {
                OutputStreamWriter outputStreamWriter = new OutputStreamWriter(openFileOutput(fileName, Context.MODE_PRIVATE));
                outputStreamWriter.write(data);
                outputStreamWriter.close();
            }
            catch (IOException e) {
                Log.e(JalteRia.class.getSimpleName(), "File write failed: " + e.toString());
            } 
        }

        /**
         * Joins lines without separators; returns an empty string when the file is missing or
         * unreadable, after logging the error.
         */
        private String readFromFile(String fileName) {

            String ret = "";

            try {
                InputStream inputStream = openFileInput(fileName);

                if ( inputStream != null ) {
                    InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                    BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                    String receiveString = "";
                    StringBuilder stringBuilder = new StringBuilder();

                    while ( (receiveString = bufferedReader.readLine()) != null ) {
                        stringBuilder.append(receiveString);
                    }

                    inputStream.close();
                    ret = stringBuilder.toString();
                }
            }
            catch (FileNotFoundException e) {
                Log.e(JalteRia.class.getSimpleName(), "File not found: " + e.toString());
            } catch (IOException e) {
                Log.e(JalteRia.class.getSimpleName(), "Can not read file: " + e.toString());
            }
            return ret;
        }
    }
    
    /**
     * Setup UI structures for the app. Reads XML file and makes them ready for test
     */
    private class SetupDataStructures extends AsyncTask<Void , Void, Void> {

        /**
         * Runs off the UI thread: create folders, copy four config XMLs from assets, copy the apk,
         * scan installed packages, parse the use cases. onPostExecute then builds the views.
         */
        @Override
        protected Void doInBackground(Void... params) {
            /*
             * Copy config files into "JalteRia/config/" directory
             */
            File jalteriaFolder = new File(Environment.getExternalStorageDirectory()+"/Android/data/com.jalteria/JalteRia");
            if(!jalteriaFolder.exists()) {
                jalteriaFolder.mkdirs();
            }
            File configFolder = new File(Environment.getExternalStorageDirectory()+"/Android/data/com.jalteria/JalteRia/config");
            if(!configFolder.exists()) {
                configFolder.mkdirs();
            }
            
        	// Each file is copied on its own, so a failure is logged and the loop goes on with the
        	// next name. Existing copies are overwritten from the assets on every run.
        	String[] xmlFileNames = new String[]{"jalteria_config.xml", "calibration.xml", "jalteria_results.xml", "result_file_names.xml"};
        	
        	for (String xmlFileName : xmlFileNames) {
                try {
                    InputStream inputStream = getAssets().open("JalteRia/config/"+xmlFileName);
                    
                    OutputStream out = new FileOutputStream(new File(configFolder+"/"+xmlFileName));
                    // 1 KB copy buffer; read returns -1 at the end of the asset.
                    byte buf[] = new byte[1024];
                    int len;
                    while((len = inputStream.read(buf))!=-1){
                       out.write(buf, 0, len);
                    }

                    inputStream.close();
                    out.flush();
                    out.close();            
                } catch (IOException e) {
                    Log.e(JalteRia.class.getSimpleName(), "Could not write to config file");
                }
        	}
        	
                File apksFolder = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/Android/data/com.jalteria/JalteRia/apks");
                if(!apksFolder.exists()) {
                    apksFolder.mkdirs();
                }        	
            
                try {
                    // Copies the bundled apk into the app's files directory under the file name of
                    // scrollPerfApkPath, which promptInstall later opens.
                    createFileOnStorage("JalteRia/apks/ScrollPerf.apk", scrollPerfApkPath);
                } catch (IOException e) {
                    Log.e(JalteRia.class.getSimpleName(), "Could not write to scrollPerf apk");
                }
            
            PackageManager pm = getPackageManager();
            List <ApplicationInfo> appList = pm.getInstalledApplications(PackageManager.GET_META_DATA);
            // Scans every installed application. The case-insensitive name match sets the flag
            // once, and later entries leave it unchanged.
            for(ApplicationInfo a : appList){
                System.out.println("package " + a.packageName);
	        if (!scrollPerfPackageInstallStatus) {
	            if (a.packageName.compareToIgnoreCase(scrollPerfPackage) == 0) {
	                scrollPerfPackageInstallStatus = true;
	            }
	        }
	      }
	    
            // Parses only when the config file exists, so if the copy failed and no earlier copy
            // remains, jalteriaUseCaseList keeps its previous value.
            if(new File(jalteriaConfigFile).exists()) {
                jalteriaUseCaseList = new ReadConfigurationFromXML(jalteriaConfigFile).parseXMLUseCases();
            }
            return null;
        }
        
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Views are built at most once per activity instance, however often onResume runs.
            if (!viewsSetUp) {
                InitViews();
            }
        }
        
        /**
         * Setup the main UI
         */
        private void InitViews() {
            /*
             * Setup the views
             */
            setContentView(R.layout.xprt_main);
            
            // mViewPager must be set before the tabs are added, because adding the first tab
            // selects it and calls onTabSelected.
            mViewPager = (ViewPager) findViewById(R.id.pager);

            // Set up the ActionBar to show tabs.
            final ActionBar bar = getActionBar();
            bar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

            // For each of the sections in the app, add a tab to the action bar.
            bar.addTab(bar.newTab().setText(R.string.tab_1).setTabListener(JalteRia.this).setTag(0));
            bar.addTab(bar.newTab().setText(R.string.tab_2).setTabListener(JalteRia.this).setTag(1));
            
            mViewPager.setAdapter(new JalteRiaAdapter(getApplicationContext(),getSupportFragmentManager()));

            // Swiping updates the selected tab while tab selection moves the pager, so the two
            // stay in step.
            mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
             @Override
             public void onPageSelected(int position) {
                 getActionBar().setSelectedNavigationItem(position);
             }
            });
            
            // Set before the delayed start so that a later onResume neither rebuilds the views nor
            // schedules a second CopyCollateral.
            viewsSetUp = true;

            /**
             * Check for sufficient memory and intiate copy collateral
             */
           
            new Handler().postDelayed(new Runnable() {
                @Override 
                public void run() { 
                    // Runs on the UI thread 300 ms after the views are built. If space is short,
                    // checkExternalStorageSpace shows its own dialog and no download starts.
                    if (checkExternalStorageSpace() && !skipCopyCollateral) {
            	    	CopyCollateral cc = new CopyCollateral();
            	    	cc.execute();
            	    }
                } 
            }, 300);
        }

        /**
         * Check if external storage size is at least 500MB
         * @return true if enough space is available
         */
        private boolean checkExternalStorageSpace() {
            // Free space is computed in megabytes as a double: 50000 available blocks of 4096
            // bytes is 204800000 bytes, or 195.3125 MB. That is below 500, so the dialog shows
            // "195.31 MB" and the method returns false.
            boolean sufficientExternalStorage = true;
            StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
            double megaBytesAvailable = ((double) stat.getAvailableBlocks()
                            * (double) stat.getBlockSize()) / 1048576 ;

            double minRequired=500;
            DecimalFormat df = new DecimalFormat("#.##");
            // Double.compare is negative only when strictly below 500, so exactly 500 MB passes.
            int canDownload = Double.compare(megaBytesAvailable, minRequired);
            if(canDownload <0) {
                sufficientExternalStorage = false;
                new AlertDialog.Builder(JalteRia.this)
                .setTitle(R.string.app_name)
                .setIcon(R.drawable.ic_launcher)
                .setMessage(getString(R.string.app_name) + " needs minimum 500 MB of free phone " +
            	"storage" + "\n" + "Currently " + df.format(megaBytesAvailable)+ " MB is available" + "\n" + "Delete contents from SD card using a File Manager" )
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    } }).show();
            }
            return sufficientExternalStorage;
        }

    	/**
    	 * Copies an asset into the app's private files directory. Only the last path segment of
    	 * newFilePath is used as the file name.
    	 */
    	private void createFileOnStorage(String newFileName, String newFilePath) throws IOException {

            InputStream inputStream = getAssets().open(newFileName);
            
            // world-readable so that the package installer can read it
            OutputStream out = openFileOutput(new File(newFilePath).getName(), MODE_WORLD_READABLE);
            // Copies byte for byte; an IOException from open, read or write propagates to the
            // caller, which logs it.
            byte buf[] = new byte[1024];
            int len;
            while((len = inputStream.read(buf))!=-1){
               out.write(buf, 0, len);
            }

            inputStream.close();
            out.flush();
            out.close();            

    	}
        
    }

}
