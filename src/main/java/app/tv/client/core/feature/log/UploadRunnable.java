/*
 * One shared, stateless instance serves every upload thread. Each run keeps its own batch list, so
 * a new thread starts with an empty batch.
 */
package app.tv.client.core.feature.log;

import android.os.SystemClock;

import com.symerex.client.connect.core.log.RemoteLogger;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Body of the {@link RemoteLogger} upload thread: moves queued log lines into the log files in
 * batches and uploads the files once per flush interval. When interrupted (forceUpload) it saves
 * and uploads what is queued, then ends; the next enqueue starts a new thread.
 */
public final class UploadRunnable implements Runnable {
    public static final UploadRunnable INSTANCE = new UploadRunnable();

    private UploadRunnable() {
    }

    @Override
    public void run() {
        List<JSONObject> batch = new ArrayList<>();
        try {
            while (!Thread.currentThread().isInterrupted()) {
                // Waiting at most one second keeps the interval check below running about once a
                // second, even when nothing is queued.
                JSONObject first = RemoteLogger.pendingLogs.poll(1, TimeUnit.SECONDS);
                if (first != null) {
                    batch.add(first);
                    // Caps a batch at batchSize lines. With batchSize 50 a batch is the polled
                    // line plus up to 49 more; a batchSize of 1 or less drains none, which gives
                    // one-line batches.
                    RemoteLogger.pendingLogs.drainTo(batch, Math.max(RemoteLogger.batchSize - 1, 0));
                    RemoteLogger.saveLogs(batch);
                    batch.clear();
                }
                // Compares whole seconds. At 3,605,400 ms of uptime the left side is 3605, so with
                // lastPostTime 3600 and an interval of 5 it uploads.
                if (SystemClock.elapsedRealtime() / 1000 - RemoteLogger.lastPostTime >= RemoteLogger.sendIntervalSec) {
                    RemoteLogger.uploadLogs();
                }
            }
        } catch (InterruptedException e) {
            // forceUpload: fall through to the last save and upload
        }
        // Clears a pending interrupt, so that the last upload's requests are not cut short.
        Thread.interrupted();
        // This drain has no cap, so everything still queued goes into the last save.
        RemoteLogger.pendingLogs.drainTo(batch);
        RemoteLogger.saveLogs(batch);
        RemoteLogger.uploadLogs();
    }
}
