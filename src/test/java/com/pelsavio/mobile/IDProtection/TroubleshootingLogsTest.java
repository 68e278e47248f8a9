/*
 * Checks the file log written by FileLoggingTree and the upload done by "sendTroubleshootingLogs".
 * Lines logged through the app's Log go to a file per day in LOG_FOLDER_NAME, and only the newest
 * files stay. The upload PUTs the zipped log to the maven_endpoint server as Base64 inside JSON.
 * The script gets the uid back at once while the upload runs in the background, so two tests poll
 * up to ten seconds for its effect.
 */
package com.pelsavio.mobile.IDProtection;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.pelsavio.mobile.IDProtection.NativeModule.autofeedback.FileLoggingTree;
import com.pelsavio.mobile.IDProtection.NativeModule.utils.Log;
import com.pelsavio.mobile.IDProtection.NativeModule.utils.PreferenceHelper;
import com.pelsavio.standin.StandInServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Base64;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

@RunWith(RobolectricTestRunner.class)
public class TroubleshootingLogsTest {
    private AppHost host;
    private File logDir;

    @Before
    public void setUp() {
        host = new AppHost();
        // logDir is the same folder that FileLoggingTree writes to.
        logDir = host.app.getDir(FileLoggingTree.LOG_FOLDER_NAME, 0);
    }

    @Test
    public void logLinesGoToTheDayFileAndOnlyTheNewestFilesStay() throws Exception {
        for (int day = 1; day <= 6; day++) {
            // Six older day files, numbered 1 to 6.
            File old = new File(logDir, "2026-01-0" + day + ".log");
            Files.write(old.toPath(), ("day " + day + "\n").getBytes());
            // Modification times are 1,000,000 ms apart, so day 6 is the newest and day 1 the
            // oldest.
            old.setLastModified(1_000_000L * day);
        }
        // Logging writes today's file and prunes the folder.
        Log.i("[Test]", "a line for today");
        Log.i("[Test]", "another line");
        String[] left = logDir.list();
        Arrays.sort(left);
        // Days 1 and 2 are removed, and the four newest old files stay next to today's file: five
        // files in all, compared after sorting by name.
        assertArrayEquals(new String[]{"2026-01-03.log", "2026-01-04.log", "2026-01-05.log", "2026-01-06.log",
                FileLoggingTree.getLogFile().getName()}, left);
        assertTrue(new String(Files.readAllBytes(FileLoggingTree.getLogFile().toPath())).contains("a line for today\n"));
    }

    @Test
    public void manualFeedbackUploadsTheZippedLogs() throws Exception {
        // The server takes the port of the maven_endpoint resource, where the upload goes.
        StandInServer server = new StandInServer(Uri.parse(host.app.getString(R.string.maven_endpoint)).getPort());
        try {
            Log.i("[Test]", "something to report");
            AppHost.Result result = host.call("PrivacyFilter", "sendTroubleshootingLogs");
            String uid = PreferenceHelper.getInstance(host.app).uid();
            // The answer is the uid in JSON, given without waiting for the upload.
            assertEquals("{\"id\":\"" + uid + "\"}", result.toString());
            // Polls every 20 ms for at most 10 seconds until the server has received something.
            for (long end = System.currentTimeMillis() + 10000; server.received.isEmpty() && System.currentTimeMillis() < end; ) {
                Thread.sleep(20);
            }
            String request = server.received.get(0);
            assertTrue(request.startsWith("PUT /api/v1/logrepo "));
            // A received request is its method, its path and one space, followed by the JSON body.
            JSONObject json = new JSONObject(request.substring("PUT /api/v1/logrepo ".length()));
            assertEquals("Manual", json.getString("type"));
            assertEquals(uid, json.getString("uid"));
            assertEquals("global", json.getString("pid"));
            // content is the Base64 of a zip whose first entry is today's log file, holding the
            // line logged above.
            try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(json.getString("content"))))) {
                ZipEntry entry = zip.getNextEntry();
                assertEquals(FileLoggingTree.getLogFile().getName(), entry.getName());
                assertTrue(new String(zip.readAllBytes()).contains("something to report"));
            }
        } finally {
            server.stop();
        }
    }

    @Test
    public void unreachableServerStillResolvesTheId() throws Exception {
        Log.i("[Test]", "nobody listens");
        // Nothing listens on the endpoint's port here, yet the script still gets its id.
        AppHost.Result result = host.call("PrivacyFilter", "sendTroubleshootingLogs");
        assertEquals("{\"id\":\"" + PreferenceHelper.getInstance(host.app).uid() + "\"}", result.toString());
        // The failure shows up later, from the background, as a log line; the test polls for it as
        // above.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end
                && ShadowLog.getLogs().stream().noneMatch(log -> log.msg.contains("Send auto feedback failed")); ) {
            Thread.sleep(20);
        }
        assertTrue(ShadowLog.getLogs().stream().anyMatch(log -> log.msg.contains("Send auto feedback failed")));
    }
}
