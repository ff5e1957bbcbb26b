/*
 * Answers only video width and height, each by running ffprobe on the file given to setDataSource
 * and returning its first output line, trimmed. Every other key gives null without starting a
 * process. setDataSource must come first, because extractMetadata reads the stored path.
 */
package com.jalteria.slideshow;

import android.media.MediaMetadataRetriever;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Test shadow of the host's MediaMetadataRetriever (Robolectric's own answers only registered
 * data): reads the video's size from the file itself with ffprobe.
 */
@Implements(MediaMetadataRetriever.class)
public class FfprobeMetadataRetriever {

    private String path;

    @Implementation
    protected void setDataSource(String path) {
        // A path that is not an existing regular file is rejected at once, so a missing video
        // fails when the source is set rather than later.
        if (!new File(path).isFile()) {
            throw new IllegalArgumentException(path);
        }
        this.path = path;
    }

    @Implementation
    protected String extractMetadata(int keyCode) throws Exception {
        String entry = keyCode == MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH ? "width"
                : keyCode == MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT ? "height" : null;
        if (entry == null) {
            return null;
        }
        // "csv=p=0" makes ffprobe print the bare value for the first video stream, for example a
        // single line "1280".
        Process probe = new ProcessBuilder("ffprobe", "-v", "error", "-select_streams", "v:0",
                "-show_entries", "stream=" + entry, "-of", "csv=p=0", path).start();
        String value = new BufferedReader(new InputStreamReader(probe.getInputStream())).readLine();
        probe.waitFor();
        // Null when ffprobe prints nothing, such as for a file with no video stream.
        return value == null ? null : value.trim();
    }
}
