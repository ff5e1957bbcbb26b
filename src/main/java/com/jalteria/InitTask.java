/*
 * Prepares the app on a background thread and then builds its tabbed UI. In the background it
 * creates the app's external-storage folders and copies the bundled config XML files and an APK
 * out of assets. It also scans installed packages for the scroll-perf package and, if the config
 * file exists, parses it into the activity's static test engine list. Back on the UI thread,
 * onPrepared builds a two-tab action bar tied to a ViewPager unless the activity's pendingFlag is
 * already set. setupTabs sets that flag and, 300 ms later, a StorageCheckRunnable calls
 * hasEnoughStorage to decide whether to start a ContentDownloadTask.
 */
package com.jalteria;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.support.v4.view.ViewPager;
import android.util.Log;

import com.jalteria.core.UsecaseParser;
import com.jalteria.ui.TabsPagerAdapter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.util.List;

class InitTask extends AsyncTask<Void, Void, Void> {
    final JalteRia activity;

    InitTask(JalteRia jalteRia) {
        activity = jalteRia;
    }

    /**
     * Runs only from onPrepared, on the UI thread, because it replaces the activity's content
     * view; the tab tags 0 and 1 match the pager's page indexes.
     */
    private void setupTabs() {
        activity.setContentView(R.layout.xprt_main);
        activity.viewPager = (ViewPager) activity.findViewById(R.id.pager);
        ActionBar actionBar = activity.getActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        ActionBar.Tab homeTab =
                actionBar.newTab()
                .setText(R.string.tab_1)
                .setTabListener(activity)
                .setTag(Integer.valueOf(0));
        actionBar.addTab(homeTab);
        ActionBar.Tab infoTab =
                actionBar.newTab()
                .setText(R.string.tab_2)
                .setTabListener(activity)
                .setTag(Integer.valueOf(1));
        actionBar.addTab(infoTab);
        activity.viewPager.setAdapter(new TabsPagerAdapter(activity.getApplicationContext(), activity.getSupportFragmentManager()));
        // Keeps the selected tab in step when the user swipes between pages.
        activity.viewPager.setOnPageChangeListener(new PageChangeListener(this));
        // While this flag stays true, onPrepared skips setupTabs, so a second run of the task does
        // not rebuild the tabs.
        activity.pendingFlag = true;
        // The no-argument Handler binds to the calling thread's looper, here the UI thread, so the
        // storage check and its dialog run there.
        new Handler().postDelayed(new StorageCheckRunnable(this), 300);
    }

    /**
     * Streams an asset to destName in 1024-byte chunks until read returns -1; the destination's
     * folder must already exist, which is why prepareFiles creates apkDir first.
     */
    private void copyAsset(String sourceName, String destName) throws IOException {
        InputStream in = activity.getAssets().open(sourceName);
        OutputStream out = new FileOutputStream(new File(destName));
        byte[] buff = new byte[1024];
        while (true) {
            int read = in.read(buff);
            if (read == -1) {
                break;
            }
            out.write(buff, 0, read);
        }
        in.close();
        out.flush();
        out.close();
    }

    /**
     * Free space in MB is available blocks times block size divided by 1024×1024. For example,
     * 120000 blocks of 4096 bytes give 491520000 bytes, which is 468.75 MB, so the alert is shown
     * and false is returned.
     */
    final boolean hasEnoughStorage() {
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        double availableMb = (((double) availableBlocks) * ((double) blockSize)) / 1048576;
        DecimalFormat f = new DecimalFormat("#.##");
        // Only a strict shortfall fails, so exactly 500 MB counts as enough.
        if (Double.compare(availableMb, 500) < 0) {
            new AlertDialog.Builder(activity)
                    .setTitle(R.string.app_name)
                    .setIcon(R.drawable.ic_launcher)
                    .setMessage(activity.getString(R.string.app_name) + " needs minimum 500 MB of free phone storage\n" + "Currently " + f.format(availableMb) + " MB is available\n" + "Delete contents from SD card using a File Manager")
                    .setPositiveButton("Ok", new DismissDialogListener(this)).show();
            return false;
        }
        return true;
    }

    /**
     * Called from doInBackground, so it must not touch views; mkdirs also creates any missing
     * parent folders.
     */
    protected Void prepareFiles(Void... v) {

        File appDirectory = new File(Environment.getExternalStorageDirectory() + "/Android/data/com.jalteria/JalteRia");
        if (!appDirectory.exists()) {
            appDirectory.mkdirs();
        }

        File directory = new File(Environment.getExternalStorageDirectory() + "/Android/data/com.jalteria/JalteRia/config");
        if (!directory.exists()) {
            directory.mkdirs();
        }
        // Each file is opened without append, so a copy replaces any earlier file of that name on
        // every run; a failed copy is logged and the loop continues with the next file.
        String[] filesToCopy = {"jalteria_config.xml", "calibration.xml",  "jalteria_results.xml", "result_file_names.xml"};
        for (String filename : filesToCopy) {
            try {
                InputStream in = activity.getAssets().open("JalteRia/config/" + filename);
                OutputStream out = new FileOutputStream(new File(directory + "/" + filename));
                byte[] buff = new byte[1024];
                while (true) {
                    int read = in.read(buff);
                    if (read == -1) {
                        break;
                    }
                    out.write(buff, 0, read);
                }
                in.close();
                out.flush();
                out.close();
            } catch (IOException e) {
                Log.e("JalteRia", "Could not write to config file");
            }
        }
        
        File apkDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/com.jalteria/JalteRia/apks");
        if (!apkDir.exists()) {
            apkDir.mkdirs();
        }
        try {
            // A failed APK copy is only logged, and startup carries on.
            copyAsset("JalteRia/apks/ScrollPerf.apk", activity.scrollPerfApkPath);
        } catch (IOException e) {
            Log.e("JalteRia", "Could not write to scrollPerf apk");
        }
        List<ApplicationInfo> packages = activity.getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);
        for (ApplicationInfo packageInfo : packages) {
            System.out.println("package " + packageInfo.packageName);
            // The case-insensitive match sets scrollPerfStarted once the package is found; nothing
            // here ever clears it.
            if (!activity.scrollPerfStarted && packageInfo.packageName.compareToIgnoreCase(activity.scrollPerfPackage) == 0) {
                activity.scrollPerfStarted = true;
            }
        }
        // Without a config file on disk, testEngines keeps whatever value it already had.
        if (new File(activity.configPath).exists()) {
            JalteRia.testEngines = new UsecaseParser(activity.configPath).loadUsecases();
        }
        return null;
    }

    protected void onPrepared(Void aVoid) {
        super.onPostExecute(aVoid);
        // Tabs are built only on the first pass, before setupTabs has set pendingFlag.
        if (!activity.pendingFlag) {
            setupTabs();
        }
    }

    @Override
    protected Void doInBackground(Void... params) {
        return prepareFiles(params);
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        onPrepared(aVoid);
    }
}
