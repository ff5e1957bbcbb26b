/*
 * Starts the main activity against the local content server and the host's real free storage, and
 * waits with real sleeps until the content check ends. It then prints the title, tabs, buttons,
 * content folders, content size and any showing dialog, and draws the window into a PNG. It passes
 * the content URL through the jalteria.contentUrl system property rather than
 * DownLoadUtil.sURLBase. It does not make AsyncTasks run inline, so the download proceeds while
 * the loop below sleeps and idles.
 */
package com.jalteria;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import com.jalteria.content.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowStatFs;

/**
 * The start: opens JalteRia in its host as a person opens the app, with the stand-in content server
 * (stubs/content_server.py) running, the machine's free storage and the ScrollPerf stand-in
 * (stubs/scrollperf) installed, lets its setup and content
 * download run, prints what the main screen shows and writes a picture of it to
 * target/jalteria-main.png.
 * Run with: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        System.setProperty("jalteria.contentUrl", ContentDownloadTest.startServer());
        File storage = Environment.getExternalStorageDirectory();
        // Usable bytes divided by BLOCK_SIZE give the block count, so StatFs reports what the host
        // disk really has; 50 GiB at 4096-byte blocks is 13107200 blocks.
        int freeBlocks = (int) (storage.getUsableSpace() / ShadowStatFs.BLOCK_SIZE);
        ShadowStatFs.registerStats(storage, freeBlocks, freeBlocks, freeBlocks);

        // A PackageInfo with this package name, registered with the shadow package manager, makes
        // the scroll workload appear installed.
        PackageInfo scrollPerf = new PackageInfo();
        scrollPerf.packageName = "com.jalteria.scrollperf";
        scrollPerf.applicationInfo = new ApplicationInfo();
        scrollPerf.applicationInfo.packageName = scrollPerf.packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(scrollPerf);

        JalteRia activity = Robolectric.buildActivity(JalteRia.class).setup().get();
        // Waits until the content check has ended: its progress dialog closed, or another dialog shows
        for (int i = 0; i < 1200 && (ShadowAlertDialog.getLatestAlertDialog() == null
                || ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog
                        && ShadowAlertDialog.getLatestAlertDialog().isShowing()); i++) {
            // At most 1200 rounds of 100 ms real sleep plus 100 ms of looper time, about two
            // minutes of wall clock; the loop ends as soon as the latest dialog exists and is not
            // a showing progress dialog.
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // Ends the server process once the wait is over; its base URL stays in the system
        // property.
        ContentDownloadTest.stop();

        ActionBar bar = activity.getActionBar();
        System.out.println("Title: " + activity.getTitle());
        for (int i = 0; i < bar.getTabCount(); i++) {
            // The selected navigation index marks which tab is selected.
            System.out.println("Tab: " + bar.getTabAt(i).getText()
                    + (bar.getSelectedNavigationIndex() == i ? " (selected)" : ""));
        }
        for (int id : new int[] {R.id.button_ux_tests, R.id.button_media_tests, R.id.button_all_tests}) {
            System.out.println("Button: " + ((Button) activity.findViewById(id)).getText());
        }

        // Lists each content folder as the app left it; a folder that does not exist prints null.
        File content = new File(storage, "Android/data/com.jalteria/JalteRia/content");
        for (String folder : new String[] {"Album", "PersonalMedia", "PersonalMediaOrig", "faces"}) {
            System.out.println("Content " + folder + ": " + Arrays.toString(new File(content, folder).list()));
        }
        // totalSize is in bytes; dividing by 1048576 prints whole MiB, rounded down.
        System.out.println("Content size: " + FileUtils.totalSize(content) / (1024 * 1024) + " MiB");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Depends on the wait above leaving an alert dialog as the latest; a showing one prints
        // its message, a closed one prints none.
        System.out.println("Dialog: " + (dialog.isShowing() ? shadowOf(dialog).getMessage() : "none"));

        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; NATIVE graphics mode makes draw render
        // real pixels.
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        try (FileOutputStream out = new FileOutputStream("target/jalteria-main.png")) {
            // The quality argument is ignored for PNG, which is lossless.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: target/jalteria-main.png");
    }
}
