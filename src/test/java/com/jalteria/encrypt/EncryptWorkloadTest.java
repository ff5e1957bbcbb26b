/*
 * Robolectric tests of the encryption workload. makeOriginals writes a photo and three random
 * files into PersonalMediaOrig. The tests drive EncryptMediaScreen, Encryption and Decryption by
 * hand: they build each child activity the screen launches, idle until it finishes and feed its
 * result back. They check that an encrypt-decrypt round trip restores every original byte and that
 * the score equals the timed milliseconds in seconds. They also check that a failed or closed pass
 * leaves unprocessed files alone, and that a changed PersonalMedia folder is restored from the
 * originals.
 */
package com.jalteria.encrypt;

import static com.jalteria.JalteRiaTest.content;
import static com.jalteria.JalteRiaTest.idle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EncryptWorkloadTest {

    private static final String[] NAMES = {"photo01.jpg", "clip01.mp4", "song01.mp3", "notes.txt"};

    /** PersonalMediaOrig with a photo and three files of random bytes. */
    private static void makeOriginals() throws Exception {
        File orig = content("PersonalMediaOrig");
        orig.mkdirs();
        // A single-colour 400 by 300 photo compressed as JPEG; NATIVE graphics mode makes the
        // compression produce real bytes.
        Bitmap photo = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.rgb(30, 120, 200));
        try (FileOutputStream out = new FileOutputStream(new File(orig, NAMES[0]))) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Seed 7 makes the random files identical on every run; their sizes are 1500000 + i, that
        // is 1500001, 1500002 and 1500003 bytes.
        Random random = new Random(7);
        for (int i = 1; i < NAMES.length; i++) {
            byte[] bytes = new byte[1500000 + i];
            random.nextBytes(bytes);
            Files.write(new File(orig, NAMES[i]).toPath(), bytes);
        }
    }

    @Test
    public void harnessRunEncryptsAndDecryptsBackAndWritesItsScore() throws Exception {
        makeOriginals();
        File media = content("PersonalMedia");
        // The name each mode's result file must carry: index 0 for mode 0, index 1 for mode 1.
        String[] names = {"Encrypt", "Encrypt Personal Content"};
        for (int mode = 0; mode < 2; mode++) {
            // Each mode writes its own result file, so one mode's score is never read for the
            // other.
            File results = new File(content(""), "encrypt" + mode + ".xml");
            Intent start = new Intent(Intent.ACTION_MAIN).putExtra("RUN_BY_HARNESS", true)
                    .putExtra("encryptTestMode", mode).putExtra("RESULTS_FILE", results.getPath());
            ActivityController<EncryptMediaScreen> screen =
                    Robolectric.buildActivity(EncryptMediaScreen.class, start).setup();
            // Summed over batches: encryption time, decryption time, encryption I/O time,
            // decryption I/O time, in that order.
            long[] times = new long[4];
            int batches = 0;
            // Up to 3000 rounds, each about 20 ms real plus 100 ms of looper time; a round in
            // which no child was launched just idles again.
            for (int i = 0; i < 3000 && !screen.get().isFinishing(); i++) {
                idle();
                IntentForResult child = shadowOf(screen.get()).getNextStartedActivityForResult();
                if (child == null) {
                    continue;
                }
                batches++;
                // The screen is paused while its child runs and resumed only after the child's
                // result is delivered.
                screen.pause();
                Activity pass = Robolectric.buildActivity(
                        Class.forName(child.intent.getComponent().getClassName()).asSubclass(Activity.class),
                        child.intent).setup().get();
                while (!pass.isFinishing()) {
                    idle();
                }
                Intent data = shadowOf(pass).getResultIntent();
                if (pass instanceof Encryption) {
                    // After an encryption pass each of the four files has a .aes file in
                    // PersonalMedia.
                    assertEquals(NAMES.length, media.list((dir, name) -> name.endsWith(".aes")).length);
                    times[0] += data.getLongExtra("ENCRYPTION_TIME", 0);
                    times[2] += data.getLongExtra("ENCRYPTION_TIME_IO", 0);
                } else {
                    times[1] += data.getLongExtra("DECRYPTION_TIME", 0);
                    times[3] += data.getLongExtra("DECRYPTION_TIME_IO", 0);
                }
                shadowOf(screen.get()).receiveResult(child.intent, shadowOf(pass).getResultCode(), data);
                screen.resume();
            }
            // One encryption batch and one decryption batch, after which the screen finishes with
            // result code 222.
            assertEquals(2, batches);
            assertEquals(222, shadowOf(screen.get()).getResultCode());

            // Decryption must restore each file to the original's exact bytes, and only those four
            // names may remain, so no .aes file is left over.
            for (String name : NAMES) {
                assertArrayEquals(name, Files.readAllBytes(content("PersonalMediaOrig/" + name).toPath()),
                        Files.readAllBytes(new File(media, name).toPath()));
            }
            assertEquals(NAMES.length, media.list().length);
            String xml = new String(Files.readAllBytes(results.toPath()), "UTF-8");
            assertTrue(xml.contains("<name>" + names[mode] + "</name>"));
            double score = Double.parseDouble(xml.substring(xml.indexOf("<score>") + 7, xml.indexOf("</score>")));
            // Mode 0 scores encryption plus decryption time, mode 1 the two I/O times, divided by
            // 1000 with no tolerance: 1200 and 800 give 2.0.
            assertEquals((times[2 * mode] + times[2 * mode + 1]) / 1000.0, score, 0);
        }
    }

    @Test
    public void aFailedDecryptionOrAClosedScreenDeletesNothingUnprocessed() throws Exception {
        makeOriginals();
        File media = content("PersonalMedia");
        media.mkdirs();
        // Three bytes are not a whole 16-byte AES block, so decrypting this file fails.
        Files.write(new File(media, "damaged.jpg.aes").toPath(), new byte[] {1, 2, 3});
        // The files to process are put straight into the static inputMediaFiles list.
        EncryptMediaScreen.inputMediaFiles.add(new File(media, "damaged.jpg.aes").getPath());
        Activity decryption = Robolectric.buildActivity(Decryption.class).setup().get();
        while (!decryption.isFinishing()) {
            idle();
        }
        // The file that failed to decrypt is kept.
        assertTrue(new File(media, "damaged.jpg.aes").exists());

        for (String name : NAMES) {
            Files.copy(content("PersonalMediaOrig/" + name).toPath(), new File(media, name).toPath());
            EncryptMediaScreen.inputMediaFiles.add(new File(media, name).getPath());
        }
        // Encryption is torn down after a single idle, while it is still working through the list.
        ActivityController<Encryption> encryption = Robolectric.buildActivity(Encryption.class).setup();
        idle();
        encryption.pause().stop().destroy();
        // About three seconds of real sleep with idling lets any work still running end before
        // files are counted.
        for (int i = 0; i < 30; i++) {
            Thread.sleep(100);
            idle();
        }
        // The file in hand when the screen closed is encrypted; no other file is touched.
        for (String name : NAMES) {
            assertTrue(name, new File(media, name).exists());
        }
        // The damaged .aes file from the first part is one of the two counted.
        assertEquals(2, media.list((dir, name) -> name.endsWith(".aes")).length);
    }

    @Test
    public void personalMediaThatDiffersFromItsOriginalIsRestoredFirst() throws Exception {
        // Before the content is installed there is no PersonalMediaOrig to compare with.
        Robolectric.buildActivity(EncryptMediaScreen.class, new Intent().putExtra("RUN_BY_HARNESS", true)).create();
        makeOriginals();
        content("PersonalMedia").mkdirs();
        Files.write(content("PersonalMedia/stray.txt").toPath(), new byte[] {1});
        // The stray file makes PersonalMedia differ from the originals, so creating the screen
        // again must leave exactly the four original names.
        Robolectric.buildActivity(EncryptMediaScreen.class, new Intent().putExtra("RUN_BY_HARNESS", true)).create();
        String[] names = content("PersonalMedia").list();
        Arrays.sort(names);
        String[] expected = NAMES.clone();
        Arrays.sort(expected);
        assertArrayEquals(expected, names);
    }
}
