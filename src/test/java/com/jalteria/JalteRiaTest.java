/*
 * Helpers shared by the Robolectric tests, plus one test of the main activity's first start.
 * startMain makes AsyncTasks run inline and drains the main looper, so setup has ended when it
 * returns. content maps a name into the app's content folder on external storage. idle lets
 * background threads and the main looper both advance. The test compares the config file placed on
 * storage with the parsed use-case list, and checks the main screen's tabs and buttons.
 */
package com.jalteria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.Button;

import com.jalteria.core.ReadConfigurationFromXML;
import com.jalteria.core.UseCaseDetails;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class JalteRiaTest {

    /** Starts JalteRia as the launcher does and lets its setup task run. */
    public static JalteRia startMain(Intent intent) {
        // AsyncTask work then runs on the calling thread, so background setup finishes inside
        // setup() and the idle below, not on a pool thread.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        JalteRia activity = Robolectric.buildActivity(JalteRia.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** A file or folder under the app's content folder on external storage. */
    public static File content(String name) {
        // An empty name gives the content folder itself, which tests use to check, delete or find
        // its parent.
        return new File(Environment.getExternalStorageDirectory(), "Android/data/com.jalteria/JalteRia/content/" + name);
    }

    /** Lets background threads work a moment, then runs the main looper 100 ms on. */
    public static void idle() throws InterruptedException {
        // The 20 ms sleep is real time for worker threads; idleFor then advances the looper's own
        // clock, not real time.
        Thread.sleep(20);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    @Test
    public void startCopiesAndParsesConfigAndShowsBothTabs() throws Exception {
        JalteRia activity = startMain(null);

        File config = new File(Environment.getExternalStorageDirectory(),
                "Android/data/com.jalteria/JalteRia/config/jalteria_config.xml");
        String xml = new String(Files.readAllBytes(config.toPath()), "UTF-8");
        UseCaseDetails[] list = JalteRia.jalteriaUseCaseList;
        // Splitting on "<Usecase " gives one more piece than there are openings, so a file with 6
        // use cases splits into 7 pieces and 7 - 1 must equal the list length.
        assertEquals(xml.split("<Usecase ").length - 1, list.length);
        for (UseCaseDetails uc : list) {
            assertTrue(xml.contains("<DisplayName>" + uc.useCaseName + "</DisplayName>"));
        }

        ActionBar bar = activity.getActionBar();
        assertEquals(2, bar.getTabCount());
        assertEquals("Benchmark", bar.getTabAt(0).getText());
        assertEquals("Results", bar.getTabAt(1).getText());
        // The pager starts on page 0, the Benchmark tab.
        assertEquals(0, ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem());
        assertEquals("UX Tests", ((Button) activity.findViewById(R.id.button_ux_tests)).getText());
        assertEquals("Performance Tests", ((Button) activity.findViewById(R.id.button_media_tests)).getText());
        assertEquals("All Tests", ((Button) activity.findViewById(R.id.button_all_tests)).getText());

        // A damaged config gives no list instead of an exception.
        Files.write(config.toPath(), "<Usecases>".getBytes());
        assertNull(new ReadConfigurationFromXML(config.getPath()).parseXMLUseCases());
    }
}
