/*
 * Checks under Robolectric that log lines written through Logger are stored as files in the app's
 * private allLogs directory, and that RemoteLogger.forceUpload posts them to the bulk path of
 * StandInApp.server. The nested application turns the remote logging preference on before the
 * app's own creation runs, so every test starts with shipping enabled. Each test launches through
 * AppDriver and waits for startup before logging anything. It then reads the server's recorded
 * requests and bodies and the files left on disk. failPath and clearFailures make one upload fail
 * and the next succeed.
 */
package com.symerex.client.connect.core.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.preference.PreferenceManager;

import com.symerex.client.connect.core.log.event.EventConstants;
import com.symerex.client.connect.mobile.AppDriver;
import com.symerex.client.connect.mobile.StandInApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.List;

import app.content.util.logging.Logger;

/** The app's log lines go to files and are uploaded to the bulk endpoint when remote logging is on. */
@RunWith(RobolectricTestRunner.class)
@Config(application = RemoteLogShippingTest.RemoteLoggingOnApp.class)
public class RemoteLogShippingTest {

    /** The app started with the remote logging setting on, as a user who turned it on earlier. */
    public static class RemoteLoggingOnApp extends StandInApp {
        @Override
        public void onCreate() {
            // The value is written before super.onCreate so it is already stored when the app's
            // own creation runs; commit writes synchronously, unlike apply.
            PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("remote_logging_enabled", true).commit();
            super.onCreate();
        }
    }

    private static File[] logFiles() {
        // getDir creates the directory if it is missing, so an empty array means no file is
        // waiting for upload.
        return RuntimeEnvironment.getApplication().getDir("allLogs", Context.MODE_PRIVATE).listFiles();
    }

    @Test
    public void startupLogLinesReachTheBulkEndpointWithTheDeviceFacts() {
        AppDriver.launch(null);
        AppDriver.awaitStartup(20000);

        // The upload is triggered directly so the assertions below see its effects within this
        // test.
        RemoteLogger.forceUpload();

        List<String> bodies = StandInApp.server.bulkLogs();
        // The message prints every recorded request, so a failure shows which paths were hit
        // instead of the bulk one.
        assertTrue(StandInApp.server.requests().toString(),
                StandInApp.server.requests().contains("POST /bulk/local-log-token/tag/android"));
        // The bodies are joined so a line is found whichever upload request carried it.
        String all = String.join("", bodies);
        assertTrue(all, all.contains("App Foregrounded"));
        // The device facts of the startup travel with every later line.
        assertTrue(all, all.contains("\"device_type\":\"phone\""));
        assertTrue(all, all.contains("\"os_version\""));
        // An uploaded file is deleted.
        assertEquals(0, logFiles().length);
    }

    @Test
    public void aFailedUploadKeepsTheFileAndTheNextUploadSendsIt() {
        AppDriver.launch(null);
        AppDriver.awaitStartup(20000);
        // Every bulk request now answers 500, so the upload below fails and the file must stay.
        StandInApp.server.failPath("/bulk", 500);
        // The {} takes the argument 1, giving the text "line kept for later 1" that is checked
        // after the retry.
        Logger.getInstance().log("Test", EventConstants.LogLevel.ERROR, "line kept for later {}", 1);

        RemoteLogger.forceUpload();
        // After the 500 answer no body has been accepted, yet at least one file remains on disk.
        assertTrue(StandInApp.server.bulkLogs().isEmpty());
        assertTrue(logFiles().length >= 1);

        StandInApp.server.clearFailures();
        Logger.getInstance().log("Test", EventConstants.LogLevel.ERROR, "line sent now {}", 2);
        RemoteLogger.forceUpload();
        String all = String.join("", StandInApp.server.bulkLogs());
        assertTrue(all.contains("line kept for later 1"));
        assertTrue(all.contains("line sent now 2"));
        // Both lines arrived, and every file was deleted once its upload succeeded.
        assertEquals(0, logFiles().length);
    }

    @Test
    public void filesRollOverAtTheSizeTheLoggerSets() {
        AppDriver.launch(null);
        AppDriver.awaitStartup(20000);
        // Uploads keep failing so the files grow and are never deleted.
        StandInApp.server.failPath("/bulk", 500);
        // new char[20000] is all '\0', which replace turns into 20000 'x' characters.
        String big = new String(new char[20000]).replace('\0', 'x');
        for (int i = 0; i < 60; i++) { // about 1.2 MB of lines
            Logger.getInstance().log("Test", EventConstants.LogLevel.ERROR, "{} {}", i, big);
        }
        RemoteLogger.forceUpload();
        long largest = 0;
        for (File file : logFiles()) {
            largest = Math.max(largest, file.length());
        }
        // At least one file grew past 1,000,000 bytes, so a file keeps taking lines up to and
        // beyond that size.
        assertTrue(largest > 1000 * 1000);

        // A file past the roll size takes no more lines: the next ones go to a file under it.
        Logger.getInstance().log("Test", EventConstants.LogLevel.ERROR, "after the roll");
        RemoteLogger.forceUpload();
        File holder = null;
        // The loop keeps the last file holding the line; a single match is expected.
        for (File file : logFiles()) {
            if (read(file).contains("after the roll")) {
                holder = file;
            }
        }
        assertTrue(holder != null && holder.length() < 1000 * 1000);
    }

    private static String read(File file) {
        try {
            // Reads the whole file as UTF-8; an IOException is rethrown unchecked so the loop
            // above needs no try.
            return new String(java.nio.file.Files.readAllBytes(file.toPath()), java.nio.charset.StandardCharsets.UTF_8);
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }
}
