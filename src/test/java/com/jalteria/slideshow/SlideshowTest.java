/*
 * Tests the slideshow workload in three cases: a full harness run that encodes a video, an album
 * with a photo that cannot be decoded, and a run with no audio clip. makeAlbumAndAudio writes a
 * five-second tone with ffmpeg into the content folder and builds the album through
 * PhotoWorkloadTest.makeAlbum. ffmpeg and ffprobe must therefore be on the path; ffprobe is used
 * through the FfprobeMetadataRetriever shadow. The harness run drives FirstScreen, then
 * ImageEffects on the intent it forwards, then checks the encoded video, the cleaned-up staging
 * folder and the written score.
 */
package com.jalteria.slideshow;

import static com.jalteria.JalteRiaTest.content;
import static com.jalteria.JalteRiaTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Environment;

import com.jalteria.imagingeffects.PhotoWorkloadTest;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = FfprobeMetadataRetriever.class)
public class SlideshowTest {

    private static Intent harness(File album, File results) {
        // Harness-mode extras with a 2-second clip time and a target of 2 frames per second.
        return new Intent(Intent.ACTION_MAIN).putExtra("RUN_BY_HARNESS", true)
                .putExtra("RESULTS_FILE", results.getPath()).putExtra("IMAGE_FOLDER", album.getPath())
                .putExtra("CLIP_TIME_IN_SECONDS", 2).putExtra("TARGET_FPS", 2);
    }

    private static File makeAlbumAndAudio() throws Exception {
        content("").mkdirs();
        // ffmpeg must exit with status 0. inheritIO sends its error output to the test's own
        // console.
        assertEquals(0, new ProcessBuilder("ffmpeg", "-loglevel", "error", "-f", "lavfi", "-i",
                "sine=frequency=330:duration=5", "-c:a", "aac", content("slideshow_audio.mp4").getPath())
                .inheritIO().start().waitFor());
        // The third test shows that FirstScreen reports missing files when this audio file does
        // not exist.
        return PhotoWorkloadTest.makeAlbum();
    }

    @Test
    public void harnessRunEncodesTheVideoAndWritesItsResult() throws Exception {
        File album = makeAlbumAndAudio();
        File results = new File(album.getParentFile(), "slideshow.xml");

        Activity first = Robolectric.buildActivity(FirstScreen.class, harness(album, results)).setup().get();
        Intent next = null;
        // Gives FirstScreen up to 600 idle rounds to start the next activity.
        for (int i = 0; i < 600 && next == null; i++) {
            idle();
            next = shadowOf(first).getNextStartedActivity();
        }
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0);
        // The album folder is passed through to the next activity unchanged.
        assertEquals(album.getPath(), next.getStringExtra("IMAGE_FOLDER"));

        Activity effects = Robolectric.buildActivity(ImageEffects.class, next).setup().get();
        for (int i = 0; i < 3000 && !effects.isFinishing(); i++) {
            idle();
        }
        assertEquals(222, shadowOf(effects).getResultCode());

        // The video goes to the shared Movies folder under a fixed name. It must be 1280 x 720
        // even though the album photos are 160 x 120.
        File video = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES),
                "XPRTSlideShow.mp4");
        MediaMetadataRetriever size = new MediaMetadataRetriever();
        size.setDataSource(video.getPath());
        assertEquals("1280", size.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
        assertEquals("720", size.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
        // The filesforvideo folder in content must be empty once the run has finished.
        assertEquals(0, content("filesforvideo").list().length);

        String xml = new String(Files.readAllBytes(results.toPath()), "UTF-8");
        assertTrue(xml.contains("<name>Create Slideshow</name>"));
        double score = Double.parseDouble(xml.substring(xml.indexOf("<score>") + 7, xml.indexOf("</score>")));
        // The whole XML is the failure message, so its contents are shown when the score is not
        // positive.
        assertTrue(xml, score > 0);
    }

    @Test
    public void aPhotoThatIsNoImageLeavesAnEmptyThumbnail() throws Exception {
        File album = makeAlbumAndAudio();
        // The check below expects this file's thumbnail in the last slot of the thumbnail array.
        Files.write(new File(album, "photo10.jpg").toPath(), new byte[] {1, 2, 3});
        // On a device an exception that escapes a background thread ends the app.
        List<Throwable> crashes = new ArrayList<Throwable>();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        // Started without RUN_BY_HARNESS, so only the screen's own loading runs. It then gets 50
        // idle rounds to fill its thumbnails.
        FirstScreen first = Robolectric.buildActivity(FirstScreen.class,
                new Intent().putExtra("IMAGE_FOLDER", album.getPath())).setup().get();
        for (int i = 0; i < 50; i++) {
            idle();
        }
        Thread.setDefaultUncaughtExceptionHandler(null);
        assertEquals("[]", crashes.toString());
        // An undecodable photo must leave its slot null instead of crashing, while the other slots
        // still fill.
        assertEquals(null, first.thumbnails[first.thumbnails.length - 1]);
        assertTrue(first.thumbnails[0] != null);
    }

    @Test
    public void missingAudioClipShowsTheFilesDialog() throws Exception {
        File album = PhotoWorkloadTest.makeAlbum();
        // No audio file is created in this test, so starting in harness mode must bring up an
        // alert whose message begins "Could not find files".
        Robolectric.buildActivity(FirstScreen.class, harness(album, new File(album, "r.xml"))).setup();
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
                .startsWith("Could not find files"));
    }
}
