/*
 * Robolectric tests of the first-start content download. One python3 server process is shared by
 * the whole class. startWithFreeSpace fakes the free storage, launches the main activity and lets
 * its work settle. Each test then checks what lands under the content folder and which dialog is
 * shown. Tests that need the network set DownLoadUtil.sURLBase before starting, aiming the
 * download at the local server or at a port nobody listens on.
 */
package com.jalteria;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Looper;

import com.jalteria.content.ContentDownloader;
import com.jalteria.content.FileUtils;
import com.jalteria.util.DownLoadUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class ContentDownloadTest {

    /**
     * Shared by all tests here and by StartApp; null until startServer runs and again after stop.
     */
    private static Process server;
    private static String url;

    /**
     * Binding port 0 lets the system choose a free port; the socket closes before returning, so
     * the port is left without a listener.
     */
    static int freePort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    /** Starts the stand-in content server (stubs/content_server.py) and returns its base URL. */
    public static String startServer() throws Exception {
        // Starting only when no process exists lets StartApp and the @BeforeClass hook share one
        // server.
        if (server == null) {
            int port = freePort();
            server = new ProcessBuilder("python3", "stubs/content_server.py", "" + port)
                    .redirectErrorStream(true).start();
            // Blocks until the server prints its first line; error output is merged into the same
            // stream, so a start-up error becomes the assertion message.
            String line = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
            assertTrue(line, line.startsWith("serving"));
            // url keeps the chosen port, so later calls return the same base without starting
            // another process.
            url = "http://127.0.0.1:" + port + "/v1.0/";
        }
        return url;
    }

    @BeforeClass
    public static void serve() throws Exception {
        startServer();
    }

    @AfterClass
    public static void stop() {
        // Kills the process and clears server so a later startServer launches a fresh one.
        server.destroy();
        server = null;
    }

    private static JalteRia startWithFreeSpace(int megabytes) {
        // Free, total and available block counts are set alike at 256 blocks per megabyte, so 400
        // gives 102400 blocks.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), megabytes * 256, megabytes * 256,
                megabytes * 256);
        JalteRia main = JalteRiaTest.startMain(null);
        // Runs the main looper 300 ms further so work posted after the setup task, such as
        // dialogs, has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        return main;
    }

    private static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    @Test
    public void firstStartDownloadsUnpacksAndVerifiesTheContent() throws Exception {
        // Points the download at the local server, so a first start with no content fetches
        // everything.
        DownLoadUtil.sURLBase = url;
        JalteRia main = startWithFreeSpace(2000);
        String[][] folders = {{"Album", "album_file_list"}, {"PersonalMedia", "personal_media_file_list"},
                {"PersonalMediaOrig", "personal_media_file_list"}, {"faces", "faces_file_list"}};
        // Each folder's sorted listing must equal the string-array resource named beside it; both
        // personal media folders are checked against the same array.
        for (String[] folder : folders) {
            String[] names = JalteRiaTest.content(folder[0]).list();
            Arrays.sort(names);
            int array = main.getResources().getIdentifier(folder[1], "array", "com.jalteria");
            assertArrayEquals(main.getResources().getStringArray(array), names);
        }
        assertTrue(JalteRiaTest.content("slideshow_audio.mp4").length() > 0);
        assertEquals(main.getString(R.string.ux_tests_prompt_msg),
                message(ShadowAlertDialog.getLatestAlertDialog()));

        // A folder whose names differ from its array fails the check, and the content is fetched again.
        assertTrue(JalteRiaTest.content("Album/photo01.jpg").renameTo(JalteRiaTest.content("Album/renamed.jpg")));
        startWithFreeSpace(2000);
        // The renamed file is gone and the original name is back, which shows the second start
        // replaced the folder's contents.
        assertTrue(JalteRiaTest.content("Album/photo01.jpg").exists());
        assertFalse(JalteRiaTest.content("Album/renamed.jpg").exists());
    }

    @Test
    public void noServerShowsTheConnectDialogAndClosesOnOk() throws Exception {
        // freePort has already closed its socket, so every request to this port is refused.
        DownLoadUtil.sURLBase = "http://127.0.0.1:" + freePort() + "/v1.0/";
        JalteRia main = startWithFreeSpace(2000);
        AlertDialog dialog = null;
        // The connect dialog need not be the latest shown, so all shown dialogs are searched; if
        // none matches, dialog stays null and the click below throws.
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            if (message((AlertDialog) shown).startsWith("Could not connect to internet.")) {
                dialog = (AlertDialog) shown;
            }
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the positive button's handler run before checking that the activity is finishing.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing());
    }

    @Test
    public void archivesWithSubfoldersUnpackWhole() throws Exception {
        // The archive named by zipFiles[4] is written beside the content folder, and its parent is
        // created first.
        File zip = new File(JalteRiaTest.content("").getParentFile(), DownLoadUtil.zipFiles[4]);
        zip.getParentFile().mkdirs();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // A directory entry, a file inside it and a top-level file; each entry's data is its
            // own name as bytes.
            for (String name : new String[] {"sub/", "sub/a.txt", "b.txt"}) {
                out.putNextEntry(new ZipEntry(name));
                out.write(name.getBytes());
            }
        }
        // Both unpackers run on the same archive, with the content folder deleted between them,
        // and each must recreate the subfolder and its file.
        new DownLoadUtil().unPackFiles(null);
        assertTrue(JalteRiaTest.content("sub/a.txt").isFile());
        assertTrue(JalteRiaTest.content("b.txt").isFile());
        FileUtils.deleteRecursive(JalteRiaTest.content("").getPath());
        new ContentDownloader().unpackAll(null);
        assertTrue(JalteRiaTest.content("sub/a.txt").isFile());
        assertTrue(JalteRiaTest.content("b.txt").isFile());
    }

    @Test
    public void tooLittleStorageShowsTheDialogAndDownloadsNothing() {
        DownLoadUtil.sURLBase = url;
        // 400 MB is below the 500 MB minimum named in the dialog, so no content folder is created
        // and the activity stays open.
        JalteRia main = startWithFreeSpace(400);
        assertTrue(message(ShadowAlertDialog.getLatestAlertDialog()).startsWith("JalteRia needs minimum 500 MB"));
        assertFalse(JalteRiaTest.content("").exists());
        assertFalse(main.isFinishing());
    }
}
