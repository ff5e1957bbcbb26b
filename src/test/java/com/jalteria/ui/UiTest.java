/*
 * Drives the main screen JalteRia and the configure, results, help and system-info screens it
 * opens, checking the intents they start and the text they show. Most tests start the main
 * activity with JalteRiaTest.startMain and read started intents through next. next pops one intent
 * from the shadow's queue, so a second call returns the following intent or null. assertRun ties a
 * run intent to the shared static JalteRia.jalteriaUseCaseList. A run must start
 * WorkloadController with the expected TEST_TYPE and must set useCaseEnabled on exactly the use
 * cases of the chosen type.
 */
package com.jalteria.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalteria.JalteRia;
import com.jalteria.JalteRiaTest;
import com.jalteria.R;
import com.jalteria.core.UseCaseDetails;
import com.jalteria.core.WorkloadController;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class UiTest {

    private static Intent next(android.app.Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * A null enabledType means every use case must be enabled. Otherwise only those whose type
     * equals it may be.
     */
    private static void assertRun(Intent run, String type, String enabledType) {
        assertEquals(WorkloadController.class.getName(), run.getComponent().getClassName());
        assertEquals(type, run.getStringExtra("TEST_TYPE"));
        for (UseCaseDetails uc : JalteRia.jalteriaUseCaseList) {
            assertEquals(enabledType == null || uc.type.equals(enabledType), uc.useCaseEnabled);
        }
    }

    @Test
    public void mediaButtonRunsOnlyPerformanceUseCasesAndLongPressOnlyConfigures() {
        JalteRia main = JalteRiaTest.startMain(null);
        Button media = main.findViewById(R.id.button_media_tests);
        // A plain click starts a "MED" run with only the "performance" use cases enabled.
        media.performClick();
        assertRun(next(main), "MED", "performance");

        // The long press must report the event as handled and start only ConfigureMediaTests. The
        // null check shows no run was queued as well.
        assertTrue(media.performLongClick());
        assertEquals(ConfigureMediaTests.class.getName(), next(main).getComponent().getClassName());
        assertNull(next(main));
    }

    @Test
    public void scrollPerfGatesUxAndAllButtons() {
        JalteRia main = JalteRiaTest.startMain(null);
        // Before a package named com.jalteria.scrollperf is installed, the UX and All buttons
        // start a view intent instead of a run.
        main.findViewById(R.id.button_ux_tests).performClick();
        assertEquals("market://details?id=com.jalteria.scrollperf", next(main).getDataString());
        main.findViewById(R.id.button_all_tests).performClick();
        assertEquals(Intent.ACTION_VIEW, next(main).getAction());

        PackageInfo scrollPerf = new PackageInfo();
        scrollPerf.packageName = "com.jalteria.scrollperf";
        // Once that package is in the shadow package manager, the same buttons start "USX" and
        // "ALL" runs.
        shadowOf(main.getPackageManager()).installPackage(scrollPerf);
        main.findViewById(R.id.button_ux_tests).performClick();
        assertRun(next(main), "USX", "ux");
        main.findViewById(R.id.button_all_tests).performClick();
        assertRun(next(main), "ALL", null);
    }

    @Test
    public void testExtraClicksItsButtonAfterTwoSeconds() {
        // The TEST extra starts nothing at once. After 2 s of looper time, the performance
        // button's click has happened.
        JalteRia main = JalteRiaTest.startMain(new Intent().putExtra("TEST", "Performance"));
        assertNull(next(main));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertRun(next(main), "MED", "performance");
    }

    @Test
    public void configureStartNeedsASelection() {
        JalteRiaTest.startMain(null);
        ConfigureMediaTests screen = Robolectric.buildActivity(ConfigureMediaTests.class).setup().get();
        ListView list = screen.getListView();
        assertEquals(5, list.getAdapter().getCount());
        Button start = screen.findViewById(R.id.customize_screen_start_tests);
        // Start with nothing selected shows a toast and starts nothing.
        start.performClick();
        assertEquals("Select a workload to run", ShadowToast.getTextOfLatestToast());
        assertNull(next(screen));

        // Selecting row 2 turns its background dark grey.
        shadowOf(list).performItemClick(2);
        // A row view that the list hands back for another use case shows that one's selection.
        int grey = screen.getResources().getColor(android.R.color.darker_gray);
        assertEquals(grey, ((ColorDrawable) list.getChildAt(2).getBackground()).getColor());
        // A row view handed back for reuse must have its background set on every getView call. Row
        // 3 drawn into row 2's view comes out transparent, and row 2 drawn back into it turns grey
        // again.
        View reused = list.getAdapter().getView(3, list.getChildAt(2), list);
        assertEquals(Color.TRANSPARENT, ((ColorDrawable) reused.getBackground()).getColor());
        assertEquals(grey, ((ColorDrawable) list.getAdapter().getView(2, reused, list).getBackground()).getColor());
        start.performClick();
        Intent run = next(screen);
        assertEquals("MED", run.getStringExtra("TEST_TYPE"));
        // After start, only the use case at index 2 is enabled, whatever the types.
        for (int i = 0; i < JalteRia.jalteriaUseCaseList.length; i++) {
            assertEquals(i == 2, JalteRia.jalteriaUseCaseList[i].useCaseEnabled);
        }
    }

    @Test
    public void resultsTabListsOpensAndDeletesARun() throws Exception {
        File results = new File(Environment.getExternalStorageDirectory(),
                "Android/data/com.jalteria/JalteRia/results");
        // Run folders are named with a type prefix and a timestamp. The list must show the MED
        // folder as "Performance Tests" with the timestamp formatted.
        File run = new File(results, "MED15Dec2026101112");
        run.mkdirs();
        File other = new File(results, "ALL01Jan2026000000");
        other.mkdirs();
        // Built from the assets template. The first zero score followed by points units and
        // enabled false becomes 87 with enabled true, and Apply Photo Effects gets 12.50. The
        // second replacement needs the template's exact newline and indentation, so reformatting
        // the template stops it from matching.
        String xml = new String(Files.readAllBytes(new File(
                "src/main/assets/JalteRia/config/jalteria_results.xml").toPath()), "UTF-8")
                .replaceFirst("<score>0</score>(\\s*<units>points</units>\\s*<enabled>)false",
                        "<score>87</score>$1true")
                .replace("<name>Apply Photo Effects</name>\n                    <score>0",
                        "<name>Apply Photo Effects</name>\n                    <score>12.50");
        try (FileOutputStream out = new FileOutputStream(new File(run, "jalteria_results.xml"))) {
            out.write(xml.getBytes("UTF-8"));
        }
        JalteRia main = JalteRiaTest.startMain(null);

        // Navigation item 1 is the results tab. The idle lets its list load.
        main.getActionBar().setSelectedNavigationItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = main.findViewById(android.R.id.list);
        assertEquals(2, list.getAdapter().getCount());
        // The test does not fix the order of the two rows, so it checks row 0 and moves to row 1
        // if row 0 is not the performance run.
        int med = 0;
        View row = list.getAdapter().getView(med, null, list);
        if (!"Performance Tests".equals(((TextView) row.findViewById(R.id.results_title)).getText())) {
            row = list.getAdapter().getView(++med, null, list);
        }
        assertEquals("Performance Tests", ((TextView) row.findViewById(R.id.results_title)).getText());
        assertEquals("15 Dec 2026 10:11:12", ((TextView) row.findViewById(R.id.results_date)).getText());
        assertEquals("87", ((TextView) row.findViewById(R.id.results_score)).getText());

        shadowOf(list).performItemClick(med);
        Intent open = next(main);
        assertEquals(run.getPath(), open.getStringExtra("RESULT_FOLDER_PATH"));
        ResultsDetailed detail = Robolectric.buildActivity(ResultsDetailed.class, open).setup().get();
        ExpandableListView elv = detail.findViewById(R.id.elv);
        // Expected to show one group, "Performance", with the 87 score. Its first child shows
        // 12.50 with an " s" suffix, and the second child, whose score is left as in the template,
        // shows "-".
        assertEquals(1, elv.getExpandableListAdapter().getGroupCount());
        View group = elv.getExpandableListAdapter().getGroupView(0, true, null, elv);
        assertEquals("Performance", ((TextView) group.findViewById(R.id.group_name)).getText());
        assertEquals("87", ((TextView) group.findViewById(R.id.group_score)).getText());
        View child = elv.getExpandableListAdapter().getChildView(0, 0, false, null, elv);
        assertEquals("Apply Photo Effects", ((TextView) child.findViewById(R.id.grp_child)).getText());
        assertEquals("12.50 s", ((TextView) child.findViewById(R.id.grp_child_score)).getText());
        View missing = elv.getExpandableListAdapter().getChildView(0, 1, false, null, elv);
        assertEquals("-", ((TextView) missing.findViewById(R.id.grp_child_score)).getText());

        // The long click always passes position 0, whichever row is MED, so which folder gets
        // deleted is not fixed. The exclusive-or requires exactly one folder to be gone, the list
        // to drop to one row, and the remaining row to open a folder that still exists.
        assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, row, 0, 0));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertTrue(run.exists() ^ other.exists());
        assertEquals(1, list.getAdapter().getCount());
        shadowOf(list).performItemClick(0);
        assertTrue(new File(next(main).getStringExtra("RESULT_FOLDER_PATH")).exists());
    }

    @Test
    public void menuOpensHelpAboutAndSystemInfo() {
        JalteRia main = JalteRiaTest.startMain(null);
        String[] pages = {"help", "file:///android_asset/user_manual.html", "about", "file:///android_asset/about.html"};
        int[] items = {R.id.help, R.id.about};
        for (int i = 0; i < items.length; i++) {
            shadowOf(main).clickMenuItem(items[i]);
            Intent intent = next(main);
            assertEquals(pages[2 * i], intent.getStringExtra("HELP_OR_ABOUT"));
            HelpWebPage page = Robolectric.buildActivity(HelpWebPage.class, intent).setup().get();
            WebView web = page.findViewById(R.id.webkit);
            assertEquals(pages[2 * i + 1], shadowOf(web).getLastLoadedUrl());
            assertTrue(new File("src/main/assets/" + pages[2 * i + 1].substring(22)).exists());
        }

        shadowOf(main).clickMenuItem(R.id.device_info);
        SystemInfo info = Robolectric.buildActivity(SystemInfo.class, next(main)).setup().get();
        String device = ((TextView) info.findViewById(R.id.device_info)).getText().toString();
        assertTrue(device.contains("Model Number: " + Build.MODEL));
        String display = ((TextView) info.findViewById(R.id.display_info)).getText().toString();
        assertTrue(display.startsWith("Resolution: x = "));
        String os = ((TextView) info.findViewById(R.id.os_software_info)).getText().toString();
        assertTrue(os.contains("Android Version: " + Build.VERSION.RELEASE));
        // A reading with no GSM strength (99, as on an LTE-only network) is shown as unknown.
        shadowOf(info.getSystemService(TelephonyManager.class))
                .setSignalStrength(ReflectionHelpers.callConstructor(SignalStrength.class));
        String comms = ((TextView) info.findViewById(R.id.comms_info)).getText().toString();
        // The trailing newline makes "Unknown" the whole value, not the start of a longer one.
        assertTrue(comms, comms.contains("Network Signal Strength: Unknown\n"));
    }
}
