/*
 * Robolectric tests of a benchmark run. WorkloadController is started for a chosen set of use
 * cases. The tests fire its alarms by hand and answer each launched use case with a results XML
 * and a result code. They then check the run folder, the files written into it and the screen
 * opened next. GenerateResultsXML is also tested alone for its score calibration. Before each test
 * the main activity starts, so the use-case list is loaded, and a sticky battery broadcast is sent
 * whose level the results record.
 */
package com.jalteria.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.jalteria.JalteRia;
import com.jalteria.JalteRiaTest;
import com.jalteria.R;
import com.jalteria.ui.ResultsDetailed;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WorkloadRunTest {

    private JalteRia main;
    /**
     * run drives the controller's lifecycle and controller is its instance; both are set by start
     * or by the UX-button test.
     */
    private ActivityController<WorkloadController> run;
    private WorkloadController controller;

    @Before
    public void loadUseCases() {
        main = JalteRiaTest.startMain(null);
        // A sticky broadcast stays available to later receivers, so 80 is the battery level the
        // results report.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(
                new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 80));
    }

    private void start(String type, int... enabled) {
        // jalteriaUseCaseList is static and outlives a test, so every flag is cleared before the
        // given indices are enabled.
        for (int i = 0; i < JalteRia.jalteriaUseCaseList.length; i++) {
            JalteRia.jalteriaUseCaseList[i].useCaseEnabled = false;
        }
        for (int i : enabled) {
            JalteRia.jalteriaUseCaseList[i].useCaseEnabled = true;
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WorkloadController.class)
                .putExtra("TEST_TYPE", type);
        run = Robolectric.buildActivity(WorkloadController.class, intent).setup();
        controller = run.get();
    }

    /** Fires the pending alarm as the host would, and returns its delay in seconds. */
    private long fireAlarm() {
        ShadowAlarmManager alarms = shadowOf((AlarmManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // Exactly one alarm may be pending, so the controller must schedule its steps one at a
        // time.
        assertEquals(1, alarms.getScheduledAlarms().size());
        alarms.fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();
        // Adding 500 ms before dividing rounds to the nearest second: a trigger 1600 ms ahead
        // gives (1600 + 500) / 1000 = 2.
        return (alarm.triggerAtTime - System.currentTimeMillis() + 500) / 1000;
    }

    /** Waits out the start delay, lets the controller launch the next use case and returns it. */
    private IntentForResult launchNext() {
        // The first alarm is the start delay, the second must be 2 seconds and launches the use
        // case; pausing the controller matches it going behind the launched activity.
        fireAlarm();
        assertEquals(2, fireAlarm());
        run.pause();
        return shadowOf(controller).getNextStartedActivityForResult();
    }

    private void answer(IntentForResult launched, String name, String score, String units) throws Exception {
        // Writes the result at the path the controller passed in RESULTS_FILE, in the <test>
        // format it reads, then delivers result code 222 and resumes the controller.
        try (FileWriter out = new FileWriter(launched.intent.getStringExtra("RESULTS_FILE"))) {
            out.write("<test>\n\t<name>" + name + "</name>\n\t<score>" + score
                    + "</score>\n\t<units>" + units + "</units>\n</test>");
        }
        shadowOf(controller).receiveResult(launched.intent, 222, null);
        run.resume();
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), "UTF-8");
    }

    @Test
    public void runOfTwoUseCasesEndsOnItsCalibratedResults() throws Exception {
        // Indices 0 and 5 enable Apply Photo Effects and Scroll List, launched in that order.
        start("ALL", 0, 5);
        File folder = new File(controller.resultsDirPath);
        assertEquals(new File(Environment.getExternalStorageDirectory(),
                "Android/data/com.jalteria/JalteRia/results").getPath(), folder.getParent());
        // The run folder's name is the type, two digits, a month abbreviation with a capital first
        // letter and ten more digits; its parent is the app's results folder.
        assertTrue(folder.getName().matches("ALL\\d\\d[A-Z][a-z][a-z]\\d{10}"));
        assertEquals("Starting Apply Photo Effects",
                ((TextView) controller.findViewById(R.id.tv_next_scenario)).getText());

        // The controller started ForegroundService; building it from that intent checks its
        // notification title, and a second instance is created and destroyed on its own.
        Intent service = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedService();
        ForegroundService foreground = Robolectric.buildService(ForegroundService.class, service)
                .create().startCommand(0, 1).get();
        assertEquals("JalteRia", shadowOf(shadowOf(foreground).getLastForegroundNotification())
                .getContentTitle());
        Robolectric.buildService(ForegroundService.class).create().destroy();

        IntentForResult first = launchNext();
        // 111 is the request code each use-case launch carries.
        assertEquals(111, first.requestCode);
        assertEquals("com.jalteria/com.jalteria.imagingeffects.FirstScreen",
                first.intent.getComponent().flattenToString());
        assertTrue(first.intent.getBooleanExtra("RUN_BY_HARNESS", false));
        // Each use case writes to its own file inside the run folder.
        assertEquals(folder + "/photo_effects.xml", first.intent.getStringExtra("RESULTS_FILE"));
        answer(first, "Apply Photo Effects", "10.0", "seconds");

        IntentForResult second = launchNext();
        assertEquals("com.jalteria.scrollperf/com.jalteria.scrollperf.MainActivity",
                second.intent.getComponent().flattenToString());
        answer(second, "Scroll List", "45", "fps");
        // After the last answer the status reads Tests Completed, and one more alarm opens the
        // detailed results.
        assertEquals("Tests Completed",
                ((TextView) controller.findViewById(R.id.tv_next_scenario)).getText());
        fireAlarm();

        Intent results = shadowOf(controller).getNextStartedActivity();
        assertEquals(ResultsDetailed.class.getName(), results.getComponent().getClassName());
        assertEquals(folder.getPath(), results.getStringExtra("RESULT_FOLDER_PATH"));
        assertTrue(controller.isFinishing());
        assertTrue(ShadowDialog.getLatestDialog().isShowing()); // "Generating Results..."
        // Tearing the controller down must dismiss the progress dialog that is still showing.
        run.pause().stop().destroy();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        ResultsDetailed detail = Robolectric.buildActivity(ResultsDetailed.class, results).setup().get();
        assertEquals(2, ((ExpandableListView) detail.findViewById(R.id.elv)).getExpandableListAdapter()
                .getGroupCount());

        String xml = read(new File(folder, "jalteria_results.xml"));
        // 45 fps for Scroll List yields a UX score of 75; Performance is 0 although Apply Photo
        // Effects scored, since that group's other results are missing, the rule the last test
        // checks.
        assertTrue(xml.contains("<name>UX</name>\n            <score>75</score>"));
        assertTrue(xml.contains("<name>Performance</name>\n            <score>0</score>"));
        // Use-case scores carry two decimals, so the reported 10.0 appears as 10.00.
        assertTrue(xml.contains("<name>Apply Photo Effects</name>\n                    <score>10.00</score>"));
        // Exactly the two enabled use cases are marked enabled in the results.
        assertEquals(2, xml.split("<enabled>true</enabled>").length - 1);
        assertTrue(xml.contains("<version>1.0;1</version>"));
        assertTrue(xml.contains("<Model>" + Build.MODEL + "</Model>"));
        assertTrue(xml.contains("<BatteryLevel>80</BatteryLevel>"));

        // TimeSpec.txt holds a first line and then one line per use case in run order, giving 3
        // lines for 2 use cases.
        String[] spec = read(new File(folder, "TimeSpec.txt")).split("\n");
        assertEquals(3, spec.length);
        assertTrue(spec[1].startsWith("Apply Photo Effects,"));
        assertTrue(spec[2].startsWith("Scroll List,"));
        assertTrue(read(new File(folder, "Log.txt")).contains("-----Scroll List END---------"));
    }

    @Test
    public void uxRunOfTheScrollPerfStandInEndsWithAUxScore() throws Exception {
        // With the package installed, the UX button's run launches the scroll workload; the intent
        // the button starts is reused to build the controller.
        PackageInfo scrollPerf = new PackageInfo();
        scrollPerf.packageName = "com.jalteria.scrollperf";
        shadowOf(main.getPackageManager()).installPackage(scrollPerf);
        main.findViewById(R.id.button_ux_tests).performClick();
        run = Robolectric.buildActivity(WorkloadController.class, shadowOf(main).getNextStartedActivity()).setup();
        controller = run.get();

        IntentForResult launched = launchNext();
        // The launched class is loaded by name and run until it finishes, so its own result code,
        // not a fixed one, goes back to the controller.
        Activity app = Robolectric.buildActivity(Class.forName(launched.intent.getComponent().getClassName())
                .asSubclass(Activity.class), launched.intent).setup().get();
        while (!app.isFinishing()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        shadowOf(controller).receiveResult(launched.intent, shadowOf(app).getResultCode(), null);
        run.resume();
        fireAlarm();

        String xml = read(new File(controller.resultsDirPath, "jalteria_results.xml"));
        String ux = xml.substring(xml.indexOf("<name>UX</name>"));
        // The score is parsed from the first <score> after the UX name; adding 7 skips the seven
        // characters of "<score>".
        assertTrue(ux, Integer.parseInt(ux.substring(ux.indexOf("<score>") + 7, ux.indexOf("</score>"))) > 0);
    }

    @Test
    public void silentUseCasesAreFollowedOnlyBySelectedOnesAndTheRunStillEnds() {
        // A 30000 ms screen timeout is set so the end of the test can check the run leaves it at
        // that value.
        Settings.System.putInt(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.System.SCREEN_OFF_TIMEOUT, 30000);
        start("MED", 1, 3);
        launchNext();
        // The first use case is never answered; the next alarm is 900 seconds, and once it and one
        // more fire the controller launches the encryption use case.
        assertEquals(900, fireAlarm());
        fireAlarm();
        assertEquals("com.jalteria.encrypt.EncryptMediaScreen",
                shadowOf(controller).getNextStartedActivityForResult().intent.getComponent().getClassName());
        // The encryption screen is not answered either; after another 900-second alarm the run
        // still ends on the results screen and stops the foreground service.
        assertEquals(900, fireAlarm());
        assertEquals(ResultsDetailed.class.getName(),
                shadowOf(controller).getNextStartedActivity().getComponent().getClassName());
        assertEquals(ForegroundService.class.getName(), shadowOf((Application) RuntimeEnvironment.getApplication())
                .getNextStoppedService().getComponent().getClassName());
        assertEquals(30000, Settings.System.getInt(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.System.SCREEN_OFF_TIMEOUT, 0));
    }

    @Test
    public void backTwiceWithinFiveSecondsEndsTheRunAndDeletesItsFolder() {
        start("MED", 0);
        File folder = new File(controller.resultsDirPath);
        // The first back press only warns with a toast and keeps the folder; the second, within
        // five seconds, deletes the run folder and finishes.
        controller.onBackPressed();
        assertEquals("Run in Progress. \nPress back button again to quit", ShadowToast.getTextOfLatestToast());
        assertTrue(folder.exists());
        assertFalse(controller.isFinishing());
        controller.onBackPressed();
        assertFalse(folder.exists());
        assertTrue(controller.isFinishing());
    }

    @Test
    public void scoresAreCalibratedPerUnitAndMissingResultsZeroTheGroup() throws Exception {
        // Calls GenerateResultsXML directly on a folder of hand-written results, all in seconds
        // and none for UX.
        File folder = new File(Environment.getExternalStorageDirectory(), "scoring");
        folder.mkdirs();
        String[][] files = {{"photo_effects.xml", "Apply Photo Effects", "10"},
                {"photo_collages.xml", "Create Photo Collages", "10"}, {"slideshow.xml", "Create Slideshow", "30"},
                {"encrypt.xml", "Encrypt Personal Content", "15"},
                {"facedetect.xml", "Detect Faces to Organize Photos", "10"}};
        for (String[] f : files) {
            try (FileWriter out = new FileWriter(new File(folder, f[0]))) {
                out.write("<test><name>" + f[1] + "</name><score>" + f[2] + "</score><units>seconds</units></test>");
            }
        }
        assertTrue(new GenerateResultsXML(folder.getPath(), RuntimeEnvironment.getApplication(), 480, 800)
                .generateResults());
        String xml = read(new File(folder, "jalteria_results.xml"));
        // calibration 20, 20, 30, 15, 10 seconds: ratios 2, 2, 1, 1, 1 give 100 * 2^(2/5)
        assertTrue(xml.contains("<name>Performance</name>\n            <score>132</score>"));
        // With no UX result files present, the UX group scores 0.
        assertTrue(xml.contains("<name>UX</name>\n            <score>0</score>"));
    }
}
