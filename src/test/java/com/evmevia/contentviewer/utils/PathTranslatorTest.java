/*
 * Checks that PathTranslator maps a file path to a loopback URL whose server honours byte ranges
 * only while playing is set. Any other path is refused with 403, and stopping playback refuses
 * even the clip. cleanUp runs in finally, so a failing assertion still releases the server.
 */
package com.evmevia.contentviewer.utils;

import static org.junit.Assert.assertEquals;

import com.selterio.MainApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class PathTranslatorTest {

    @Test
    public void fileIsServedOverLoopbackOnlyWhilePlaying() throws Exception {
        File file = new File(MainApplication.sContext.getFilesDir(), "clip.mp4");
        new FileWriter(file).append("0123456789").close();
        URL url = new URL(PathTranslator.pathToUrlWithoutEncoding(file.getAbsolutePath()));
        assertEquals("127.0.0.1", url.getHost());
        try {
            PathTranslator.setIsPlaying(true);
            HttpURLConnection part = (HttpURLConnection) url.openConnection();
            part.setRequestProperty("Range", "bytes=2-4");
            assertEquals(206, part.getResponseCode());
            // With the file holding "0123456789", the range bytes=2-4 gives 206 and the body
            // "234".
            assertEquals("234", new Scanner(part.getInputStream()).next());
            // A path that was not translated, on the same host and port, is refused even during
            // playback.
            assertEquals(403, ((HttpURLConnection) new URL(url, "/etc/hosts").openConnection()).getResponseCode());

            PathTranslator.setIsPlaying(false);
            assertEquals(403, ((HttpURLConnection) url.openConnection()).getResponseCode());
        } finally {
            PathTranslator.cleanUp();
        }
    }
}
