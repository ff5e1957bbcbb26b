/*
 * Tests the imaging-effects workloads and the pieces they rely on. runWorkload stands in for the
 * host: it launches the first screen and advances the main looper in 100 ms steps. Whenever the
 * current activity starts another, it checks the forwarding flag, records the intent and launches
 * the new activity. This continues until an activity finishes without starting one. resultName
 * ties the written results file back to the results template bundled in assets. makeAlbum is
 * public, and SlideshowTest builds its album with it. The last two tests call the native transform
 * library, ImageTransformer and ImageDiskCache directly, with no activities.
 */
package com.jalteria.imagingeffects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.jalteria.R;
import com.jalteria.diskcache.ImageDiskCache;
import com.jalteria.util.ImageTransformer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoWorkloadTest {

    private static File storage(String path) {
        // Every path in these tests is resolved against Robolectric's external storage directory.
        return new File(Environment.getExternalStorageDirectory(), path);
    }

    /** An album of the names R.array.album_file_list requires, one colour each. */
    public static File makeAlbum() throws Exception {
        File album = storage("album");
        album.mkdirs();
        String[] names = RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.album_file_list);
        // All photos are 160 x 120 and differ only in colour. Red is 40 + 20 i and green is 200 -
        // 15 i, so i = 2 gives rgb(80, 170, 90).
        for (int i = 0; i < names.length; i++) {
            Bitmap photo = Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888);
            photo.eraseColor(Color.rgb(40 + 20 * i, 200 - 15 * i, 90));
            try (FileOutputStream out = new FileOutputStream(new File(album, names[i]))) {
                photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
        }
        return album;
    }

    /** Creates the activity and, unless it finished in onCreate, shows it, as the host does. */
    static Activity launch(Class<?> type, Intent intent) {
        // create() runs only onCreate. An activity that finishes there is returned without going
        // through start, resume or becoming visible.
        ActivityController<? extends Activity> activity =
                Robolectric.buildActivity(type.asSubclass(Activity.class), intent).create();
        if (!activity.get().isFinishing()) {
            activity.start().postCreate(null).resume().visible();
        }
        return activity.get();
    }

    /**
     * Starts FirstScreen as WorkloadController does and, as the host would, starts each activity
     * the workload starts in turn, until the last one finishes. Returns the intents started.
     */
    static List<Intent> runWorkload(Intent start, Class<?> first) throws Exception {
        // Background work runs 50 ms after it is started, as on a device where decoding takes a
        // moment, so the screens are laid out before it ends.
        ShadowPausedAsyncTask.overrideExecutor(
                task -> new Handler(Looper.getMainLooper()).postDelayed(task, 50));
        // Collects every intent the workload starts, in order. The effects test reads their extras
        // afterwards.
        List<Intent> started = new ArrayList<Intent>();
        Activity current = launch(first, start);
        // Each step advances the looper clock by 100 ms, so 20000 steps allow about 2000 s of
        // simulated time before the test gives up.
        for (int step = 0; step < 20000; step++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // Checked before the finishing state, because an activity that hands off both starts
            // the next one and finishes. Only one that finishes without starting anything ends the
            // workload.
            Intent next = shadowOf(current).getNextStartedActivity();
            if (next != null) {
                assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0);
                assertTrue(current.isFinishing());
                started.add(next);
                // The next activity class is resolved by name from the intent's component and
                // launched the same way as the first.
                current = launch(Class.forName(next.getComponent().getClassName()), next);
            } else if (current.isFinishing()) {
                // The last activity's result code stands for the whole workload's result.
                assertEquals(222, shadowOf(current).getResultCode());
                return started;
            }
        }
        throw new AssertionError("the workload did not finish");
    }

    private static Intent harness(String resultsFile, File album) {
        // The harness-mode extras: where to write the results and which folder holds the photos.
        return new Intent(Intent.ACTION_MAIN).putExtra("RUN_BY_HARNESS", true)
                .putExtra("RESULTS_FILE", resultsFile).putExtra("IMAGE_FOLDER", album.getPath());
    }

    private static String resultName(String resultsFile) throws Exception {
        String xml = new String(Files.readAllBytes(new File(resultsFile).toPath()), "UTF-8");
        // Reads the text between the first "<name>" and "</name>"; the offset 6 skips the opening
        // tag, and 7 does the same for "<score>".
        String name = xml.substring(xml.indexOf("<name>") + 6, xml.indexOf("</name>"));
        double score = Double.parseDouble(xml.substring(xml.indexOf("<score>") + 7, xml.indexOf("</score>")));
        assertTrue(score > 0);
        assertTrue(xml.contains("<units>seconds</units>"));
        String template = new String(Files.readAllBytes(
                new File("src/main/assets/JalteRia/config/jalteria_results.xml").toPath()), "UTF-8");
        // The written name must also appear in the template under src/main/assets, so a name that
        // differs from the template by even one character fails here.
        assertTrue(template.contains("<name>" + name + "</name>"));
        return name;
    }

    @Test
    public void effectsRunWritesOneOutputPerPhotoAndItsResult() throws Exception {
        File album = makeAlbum();
        String resultsFile = storage("run/photo_effects.xml").getPath();
        storage("run").mkdirs();
        List<Intent> started = runWorkload(harness(resultsFile, album), FirstScreen.class);

        File output = storage("Android/data/com.jalteria/JalteRia/output/ImageEffects");
        // There must be one output file per album photo.
        assertEquals(album.list().length, output.list().length);
        for (Intent batch : started) {
            // Only effect batches are checked. Each one covers five consecutive photos from
            // START_INDEX, named with a two-digit number counted from 1. For example, START_INDEX
            // 5 gives photo06 to photo10, with .webp or .jpg chosen by SAVE_FORMAT.
            if (batch.getComponent().getClassName().endsWith("ImageEffects")) {
                String extension = batch.getStringExtra("SAVE_FORMAT").equals("WEBP") ? ".webp" : ".jpg";
                int first = batch.getIntExtra("START_INDEX", -1);
                for (int i = first; i < first + 5; i++) {
                    File out = new File(output, String.format("photo%02d", i + 1) + extension);
                    try (FileInputStream in = new FileInputStream(out)) {
                        // decodeStream returns null for bytes that are no image. The file name is
                        // passed as the failure message.
                        assertNotNull(out.getName(), BitmapFactory.decodeStream(in));
                    }
                }
            }
        }
        assertEquals("Apply Photo Effects", resultName(resultsFile));
    }

    @Test
    public void collageRunWritesOneCollagePerFourPhotos() throws Exception {
        File album = makeAlbum();
        // A portrait photo after a landscape one decodes narrower than the collage's first tile.
        try (FileOutputStream out = new FileOutputStream(new File(album, "photo02.jpg"))) {
            Bitmap.createBitmap(120, 160, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        String resultsFile = storage("run/photo_collages.xml").getPath();
        storage("run").mkdirs();
        runWorkload(harness(resultsFile, album).putExtra("EFFECT", "collage"), FirstScreen.class);

        String[] collages = storage("Android/data/com.jalteria/JalteRia/output/Collage").list();
        // Integer division means only full groups of four make a collage. Ten photos, for example,
        // would give 2 collages and leave two photos unused.
        assertEquals(album.list().length / 4, collages.length);
        assertEquals("Create Photo Collages", resultName(resultsFile));
    }

    @Test
    public void transformsChangePixelsAsTheirNamesSay() {
        Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.rgb(100, 100, 100));
        // A single pixel at 150 sits in a flat field at 100.
        photo.setPixel(20, 15, Color.rgb(150, 150, 150));
        // A mutable copy is passed in, and the check below confirms the transform leaves it
        // unchanged and writes only to the int array.
        Bitmap input = photo.copy(Bitmap.Config.ARGB_8888, true);
        int[] sharpened = new int[40 * 30];
        NativeImageLib.applytransform(input, sharpened, ImageTransformer.SHARPEN_TRANSFORM, 1);
        assertTrue(input.sameAs(photo));
        // The array index is y * width + x, here 15 * 40 + 20 = 620. The bright pixel is expected
        // to clamp to white, and its right neighbour to drop from 100 to 50.
        assertEquals(Color.rgb(255, 255, 255), sharpened[15 * 40 + 20]);
        assertEquals(Color.rgb(50, 50, 50), sharpened[15 * 40 + 21]);

        // A coloured pixel, rgb(200, 40, 90), for the effect checks below.
        photo.setPixel(10, 10, Color.rgb(200, 40, 90));
        Bitmap gray = new ImageTransformer().applyEffect(photo.copy(Bitmap.Config.ARGB_8888, false), "grayscale_ndk");
        int p = gray.getPixel(10, 10);
        assertEquals(Color.red(p), Color.green(p));
        assertEquals(Color.green(p), Color.blue(p));
        int corner = gray.getPixel(0, 0), centre = gray.getPixel(20, 15);
        // The corner started at 100 grey and the centre at 150, so the order of the input values
        // must survive grayscale.
        assertTrue(Color.red(corner) < Color.red(centre));
        int vignetted = new ImageTransformer().applyEffect(photo.copy(Bitmap.Config.ARGB_8888, false), "vignette_ndk")
                .getPixel(10, 10);
        // The input red of 200 exceeds twice its blue of 90, so after the vignette the pixel must
        // still lean red rather than turning grey.
        assertTrue(Color.red(vignetted) > 2 * Color.blue(vignetted));
    }

    @Test
    public void diskCacheStoresAThumbnailUnderAFileNameKey() {
        // The cache is capped at 1 MiB and stores PNG at quality 100. PNG is lossless, so the red
        // pixel can be compared exactly.
        ImageDiskCache cache = new ImageDiskCache(RuntimeEnvironment.getApplication(), "test_thumbnails",
                1024 * 1024, Bitmap.CompressFormat.PNG, 100);
        Bitmap thumb = Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888);
        thumb.eraseColor(Color.RED);
        // The key contains a space and mixed case. The next two checks show lookups are
        // case-sensitive.
        cache.putBitmap("Modified_IMG 0001.JPG", thumb);
        assertTrue(cache.contains("Modified_IMG 0001.JPG"));
        assertTrue(!cache.contains("modified_img 0001.jpg"));
        Bitmap back = cache.getBitmap("Modified_IMG 0001.JPG");
        assertEquals(20, back.getWidth());
        assertEquals(Color.RED, back.getPixel(5, 5));
    }
}
