/*
 * Checks the face-detection workload end to end under Robolectric with native graphics.
 * selectAllPhotos writes a set of solid-colour JPEGs into the faces folder, runs ImageSelectPage
 * in harness mode and returns the intent the page forwards. Each test then runs ImageDisplay on
 * that intent until it finishes. The RecordingFaceDetector shadow replaces FaceDetector.findFaces,
 * so detection leaves only a list of bitmap widths, which tells the tests which photos reached the
 * detector and in what order. That list is static and shared by every run in the class, so
 * selectAllPhotos clears it before starting the page.
 */
package com.jalteria.facedetect;

import static com.jalteria.JalteRiaTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.FaceDetector;
import android.os.Environment;

import com.jalteria.R;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = FaceDetectWorkloadTest.RecordingFaceDetector.class)
public class FaceDetectWorkloadTest {

    /** Records each photo that the host's FaceDetector is given. */
    @Implements(FaceDetector.class)
    public static class RecordingFaceDetector {
        /**
         * Static because Robolectric creates the shadow instances itself. There is one entry per
         * findFaces call, in call order, and since photo i is 200 + 10 i pixels wide, each width
         * identifies its photo.
         */
        static final List<Integer> widths = new ArrayList<Integer>();

        @Implementation
        protected int findFaces(Bitmap bitmap, FaceDetector.Face[] faces) {
            widths.add(bitmap.getWidth());
            // Reports zero faces, so the faces array is never written. The tests only need the
            // call to be recorded.
            return 0;
        }
    }

    /**
     * names comes from R.array.faces_file_list and gives both the file names and their order. The
     * results file sits beside the faces folder, in its parent directory.
     */
    private final File faces = new File(Environment.getExternalStorageDirectory(), "Android/data/com.jalteria/JalteRia/content/faces");
    private final String[] names = RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.faces_file_list);
    private final File results = new File(faces.getParentFile(), "facedetect.xml");

    /**
     * Writes the face photos, 200 + 10 i pixels wide (three bytes that are no image at index noImage),
     * and runs the harness's selection page.
     */
    private Intent selectAllPhotos(int noImage) throws Exception {
        faces.mkdirs();
        // Width and green channel both step with the index. For example, i = 2 gives a 220 x 150
        // photo coloured rgb(220, 160, 150).
        for (int i = 0; i < names.length; i++) {
            Bitmap photo = Bitmap.createBitmap(200 + 10 * i, 150, Bitmap.Config.ARGB_8888);
            photo.eraseColor(Color.rgb(220, 180 - 10 * i, 150));
            try (FileOutputStream out = new FileOutputStream(new File(faces, names[i]))) {
                photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
        }
        // -1 leaves every file a valid JPEG. Any other index overwrites that one file with three
        // bytes that cannot decode as an image.
        if (noImage >= 0) {
            Files.write(new File(faces, names[noImage]).toPath(), new byte[] {1, 2, 3});
        }
        // Cleared after the files are written and before the page starts, so only detector calls
        // from this run are counted.
        RecordingFaceDetector.widths.clear();

        Activity page = Robolectric.buildActivity(ImageSelectPage.class, new Intent(Intent.ACTION_MAIN)
                .putExtra("RUN_BY_HARNESS", true).putExtra("RESULTS_FILE", results.getPath())).setup().get();
        Intent next = null;
        // Idles up to 600 rounds and stops as soon as the page has started another activity.
        for (int i = 0; i < 600 && next == null; i++) {
            idle();
            next = shadowOf(page).getNextStartedActivity();
        }
        // The forwarded result flag lets the next activity's result code reach whoever started
        // this page, and the page must finish itself after handing off.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0);
        assertTrue(page.isFinishing());
        return next;
    }

    @Test
    public void harnessRunDetectsFacesInEachPhotoAndWritesItsResult() throws Exception {
        Intent next = selectAllPhotos(-1);

        Activity display = Robolectric.buildActivity(ImageDisplay.class, next).setup().get();
        // Gives ImageDisplay up to 3000 idle rounds to finish on its own after working through the
        // photos.
        for (int i = 0; i < 3000 && !display.isFinishing(); i++) {
            idle();
        }
        assertEquals(222, shadowOf(display).getResultCode());
        // There must be exactly one detector call per file, made in file-list order, so entry i
        // must be 200 + 10 i.
        assertEquals(names.length, RecordingFaceDetector.widths.size());
        for (int i = 0; i < names.length; i++) {
            assertEquals(200 + 10 * i, (int) RecordingFaceDetector.widths.get(i));
        }
        String xml = new String(Files.readAllBytes(results.toPath()), "UTF-8");
        assertTrue(xml.contains("<name>Detect Faces to Organize Photos</name>"));
        assertTrue(xml.contains("<units>seconds</units>"));
        // Only requires the score text to parse as a double; a NumberFormatException fails the
        // test. The offset 7 skips the "<score>" tag itself.
        Double.parseDouble(xml.substring(xml.indexOf("<score>") + 7, xml.indexOf("</score>")));
    }

    @Test
    public void aPhotoThatIsNoImageIsPassedOver() throws Exception {
        // On a device an exception that escapes a background thread ends the app.
        List<Throwable> crashes = new ArrayList<Throwable>();
        // Collects any exception that escapes a thread so the test can require none. The handler
        // is reset after the run so later tests keep the default behaviour.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        Activity display = Robolectric.buildActivity(ImageDisplay.class, selectAllPhotos(0)).setup().get();
        for (int i = 0; i < 3000 && !display.isFinishing(); i++) {
            idle();
        }
        Thread.setDefaultUncaughtExceptionHandler(null);
        assertEquals(222, shadowOf(display).getResultCode());
        // Photo 0 is unreadable, so every other photo reaches the detector, making one call fewer
        // than there are names.
        assertEquals(names.length - 1, RecordingFaceDetector.widths.size());
        // Comparing the list's text instead of its size puts any caught exceptions into the
        // failure message.
        assertEquals("[]", crashes.toString());
    }
}
