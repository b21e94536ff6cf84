/*
 * Collects log records as JSON, stores them one record per line in files in the app's private
 * "allLogs" folder, and uploads those files to a Loggly bulk endpoint, an ELK endpoint or both.
 * start builds the single instance; its constructor fills the shared static state, creates the
 * Retrofit clients and starts the upload thread. log2 builds a record and enqueue puts it on
 * pendingLogs. saveLogs writes batches to the current file, rolling to a new file by size and
 * deleting the oldest file when total storage is over the limit. uploadLogs posts each file and
 * deletes it only after a successful post. All state is static, so start must run before log2,
 * enqueue, saveLogs or uploadLogs rely on context, the thread and the clients.
 */
package com.symerex.client.connect.core.log;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import com.amarillo.tv.platform.R;
import com.symerex.client.rest.LoggingHeadersInterceptor;
import com.symerex.client.rest.diagcodes.MobiCallAdapterFactoriesKt;
import com.symerex.client.util.ServerClock;

import app.config.overrides.ConfigOverrides;
import app.tv.client.core.feature.log.UploadRunnable;
import app.tv.client.core.feature.network.RequestInterceptor;

import okhttp3.OkHttpClient;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;

/**
 * Loggly logger designed for efficient and asynchronous use.
 *
 */
@SuppressWarnings("WeakerAccess")
public class RemoteLogger {
    public static final String TAG = RemoteLogger.class.getSimpleName();

    public static Context context;
    public static volatile LogConfig config;
    public static volatile RemoteLogger instance;

    /**
     * Together with tag, fills the path of the bulk POST in uploadLogs.
     */
    public static String token;
    public static String tag;
    /**
     * Taken from LogConfig.retryBatchSize, which defaults to 500.
     */
    public static int batchSize;
    /**
     * Size in bytes past which saveLogs starts a new file; start passes 1,000,000.
     */
    public static int maxFileSize;
    public static Thread uploadThread;
    /**
     * The file that saveLogs appends to. A null value makes the next save create a new file, and
     * uploadLogs sets it to null after deleting an uploaded file.
     */
    public static File currentLogFile;
    /**
     * Pattern with milliseconds and a numeric zone, in Locale.US. Its only use here is inside
     * synchronized saveLogs, which serializes access to this formatter, since SimpleDateFormat is
     * not thread-safe.
     */
    public static SimpleDateFormat timestampFormat;
    /**
     * Created without a capacity, so its bound is Integer.MAX_VALUE and offer in enqueue does not
     * reject records in practice.
     */
    public static LinkedBlockingQueue<JSONObject> pendingLogs = new LinkedBlockingQueue<>();
    /**
     * Null when bulk logging is disabled; uploadLogs skips a null client.
     */
    public static IBulkLog logglyClient;
    public static IBulkLog elkClient;
    public static int sendIntervalSec;
    /**
     * Seconds of elapsedRealtime at the start of the last uploadLogs run.
     */
    public static long lastPostTime = 0;
    public static long lastSendTime = 0;
    public static int postCount = 0;
    /**
     * The headers map from LogConfig, held by reference. saveLogs adds entries from
     * update-sticky-info records and copies every entry into each saved record.
     */
    public static Map<String, String> stickyInfo = null;
    /**
     * Total size of all log files above which saveLogs deletes the oldest file.
     */
    public static int maxLogBytes = 0;

    /**
     * The PUT targets the base URL itself. The POST path starts with a slash, so Retrofit resolves
     * it from the host root and drops any path in the base URL.
     */
    public interface IBulkLog {
        @PUT(".")
        @Headers("content-type:application/json")
        Call<String> log(@Body String logs);

        @POST("/bulk/{token}/tag/{tag}")
        @Headers("content-type:application/json")
        Call<String> log(@Path("token") String token, @Path("tag") String tag, @Body String logs);
    }

    /**
     * Defaults: flush every 900 seconds, retry batch of 500, timeout of 1200 seconds, storage cap
     * of 10,000,000 bytes, and bulk logging enabled.
     */
    @SuppressWarnings({"FieldCanBeLocal", "unused"})
    public static class LogConfig {
        public String bulkUrl;
        public String elkUrl;
        public String host;
        public boolean enabled = true;
        public boolean verbose = false;
        public int flushIntervalSec = 15 * 60;
        public int retryBatchSize = 500;
        public int timeoutSec = 20 * 60;
        public final String tag;
        public final Context context;
        public Map<String, String > headers = new HashMap<>();
        public int maxTotalBytes = 10 * 1000000; // 10 MB

        // Keeps the application context, so a config built from an activity does not hold on to
        // that activity.
        private LogConfig(final Context context, final String tag) {
            this.tag = tag;
            this.context = context.getApplicationContext();
        }
    }

    /**
     * Overwrites every static field, so it runs once through start. The upload thread is started
     * last, after the clients exist.
     */
    private RemoteLogger(final Context context, final boolean bulkLogEnabled, final boolean elkEnabled, final String token, final String tag,
                         final String bulkUrl, final String elkUrl, final int size, final int maxFileSizeBytes,
                         final int flushSec, final Map<String, String> headers, final int maxTotalBytes) {
        RemoteLogger.context = context;
        RemoteLogger.token = token;
        RemoteLogger.tag = tag;
        RemoteLogger.batchSize = size;
        RemoteLogger.maxFileSize = maxFileSizeBytes;
        RemoteLogger.sendIntervalSec = flushSec;
        RemoteLogger.stickyInfo = headers;
        RemoteLogger.maxLogBytes = maxTotalBytes;
        File logFolder = context.getDir("allLogs", Context.MODE_PRIVATE);
        File[] logFiles = logFolder.listFiles();
        File oldestFile = null;
        // Picks the file with the latest lastModified, so new records keep appending to the newest
        // file after a restart; an empty folder leaves currentLogFile null.
        if (logFiles != null && logFiles.length != 0) {
            oldestFile = logFiles[0];
            for (int i = 1; i < logFiles.length; i++) {
                if (oldestFile.lastModified() < logFiles[i].lastModified()) {
                    oldestFile = logFiles[i];
                }
            }
        }
        currentLogFile = oldestFile;

        timestampFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US);

        final OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // Both clients get 2-minute read and connect timeouts, because one bulk upload can
        // carry a large body.
        builder.readTimeout(2, TimeUnit.MINUTES);
        builder.connectTimeout(2, TimeUnit.MINUTES);

        final OkHttpClient logClient = builder.build();
        final OkHttpClient.Builder elkBuilder = new OkHttpClient.Builder();
        elkBuilder.readTimeout(2, TimeUnit.MINUTES);
        elkBuilder.connectTimeout(2, TimeUnit.MINUTES);

        // Only the ELK client gets the request and logging-header interceptors; the bulk client
        // sends requests without them.
        elkBuilder.addInterceptor(new RequestInterceptor());
        elkBuilder.addInterceptor(new LoggingHeadersInterceptor());
        final OkHttpClient elkClientBuilder = elkBuilder.build();

        // With bulk logging off, this Retrofit is built on the ELK URL but is not used, since
        // logglyClient stays null.
        final Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(bulkLogEnabled ? bulkUrl : elkUrl)
                .client(logClient)
                .addConverterFactory(ScalarsConverterFactory.create())
                .build();

        // The ELK Retrofit also gets the app's call adapter factories before it is built.
        final Retrofit elkRetrofit = MobiCallAdapterFactoriesKt.addMobiCallAdapterFactories(new Retrofit.Builder()
                .baseUrl(elkUrl)
                .client(elkClientBuilder)
                .addConverterFactory(ScalarsConverterFactory.create()))
                .build();

        logglyClient = bulkLogEnabled ? retrofit.create(IBulkLog.class) : null;
        elkClient = elkEnabled ? elkRetrofit.create(IBulkLog.class) : null;

        startUploadThread();
    }

    /** A configuration for {@link #start}, with the defaults above. */
    public static LogConfig newConfig(final Context context, final String tag) {
        return new LogConfig(context, tag);
    }

    /**
     * Creates the shared logger once from the configuration (Loggly bulk uploads when enabled, ELK
     * uploads when an ELK URL is set, files rolled at 1,000,000 bytes) and returns it.
     */
    public static synchronized RemoteLogger start(final LogConfig logConfig, final String token) {
        // Later calls return the first instance and ignore their config and token. elkEnabled
        // needs a non-empty elkUrl; when it is false, the bulk URL is passed in the ELK URL
        // position, so the ELK Retrofit still has a base URL while elkClient stays null. Example:
        // elkUrl "" with bulk enabled gives only logglyClient.
        if (instance == null) {
            config = logConfig;
            final boolean elkEnabled = logConfig.elkUrl != null && !logConfig.elkUrl.isEmpty();
            instance = new RemoteLogger(logConfig.context, logConfig.enabled, elkEnabled, token, logConfig.tag,
                    logConfig.bulkUrl, elkEnabled ? logConfig.elkUrl : logConfig.bulkUrl, logConfig.retryBatchSize,
                    1000 * 1000, logConfig.flushIntervalSec, logConfig.headers, logConfig.maxTotalBytes);
        }
        return instance;
    }

    /**
     * Interrupts the upload thread and waits for it to end. The caller is blocked until the thread
     * finishes.
     */
    // Not synchronized: the upload thread's last save takes the class lock while this waits for it.
    static public void forceUpload() {
        uploadThread.interrupt();
        // If join throws, for example because the caller is interrupted, the error is only logged
        // and the method returns while the thread may still be running.
        try {
            uploadThread.join();
        } catch(Exception e) {
            Log.e(TAG, "got unexpected Exception during force upload: " + e);
        }
    }

    /**
     * Writes the message to storage for eventual upload. This is a thread-safe operation.
     *
     * @param tag The tag for the log message.
     * @param message The log message.
     */
    static public void log2(final String tag, final Object message, final String consoleLogPriority, final long uptimeMillis, final Map<String, Object> keyValMap) {
        // Map entries are written after the four base fields, so a map key such as "level"
        // replaces that field. servertime and servertimedelta are written last and win over map
        // keys of the same name. The timestamp stays a long here, and saveLogs formats it later.
        try {
            final JSONObject json = new JSONObject();
            json.put("timestamp", uptimeMillis);
            json.put("tag", tag);
            json.put("level", consoleLogPriority);
            json.put("message", message);
            Set keyValSet = keyValMap.entrySet();
            Iterator itr = keyValSet.iterator();
            while (itr.hasNext()) {
                Map.Entry mapEntry = (Map.Entry)itr.next();
                json.put((String)mapEntry.getKey(), mapEntry.getValue());
            }
            json.put("servertime", ServerClock.getInstance().getCurrentTime());
            json.put("servertimedelta", ServerClock.getInstance().offset);
            enqueue(json);
        } catch (JSONException e) {
            Log.e(TAG, "Could not save log due to JSONException: " + e);
        }
    }

    public static void enqueue(final JSONObject json) {
        // Restarts the upload thread if it has ended. startUploadThread checks again under the
        // class lock, so racing callers start at most one thread.
        if ( !uploadThread.isAlive()) {
            startUploadThread();
        }

        // the flag value is not used, so console printing stays off
        ConfigOverrides.getFlag(R.string.pref_config_print_remote_log_objects_to_console);
        Boolean printLogsToConsole = null;
        if (Boolean.TRUE.equals(printLogsToConsole)) {
            try {
                Log.v(TAG, "Logging: "+json.toString(4));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // enqueue itself does no file work; the record reaches disk only when saveLogs is given
        // it.
        pendingLogs.offer(json);
    }

    /**
     *
     * @param jsons The jsons to save.
     */
    synchronized public static void saveLogs(final List<JSONObject> jsons) {
        // An empty batch returns before any folder scan or file creation.
        if (jsons.isEmpty()) return;
        try {
            long sizeOfAllFiles = 0;
            File logFolder = context.getDir("allLogs", Context.MODE_PRIVATE);
            File[] logFiles = logFolder.listFiles();
            if (logFiles != null && logFiles.length > 0) {
                for (File f: logFiles) {
                    sizeOfAllFiles += f.length();
                }
            }

            // if we hit the max log storage size, remove the oldest file
            // but keep at least one file at all times (then the logs are not saved)
            if (sizeOfAllFiles > maxLogBytes) {
                // Only one file is deleted per call, and the total size was measured before the
                // deletion. Example: with a cap of 10,000,000 and three files totalling
                // 10,500,000, the oldest file is deleted and this batch is still written; with a
                // single file over the cap, the batch is dropped.
                if ((logFiles != null ? logFiles.length : 0) <= 1) {
                    return;
                }
                File oldestFile = getOldestLogFile();
                oldestFile.delete();
            }
            // Rolls to a new file, named after the current epoch milliseconds, when no file is
            // open or the current one is past maxFileSize. A file can therefore exceed the limit
            // by one batch.
            if (currentLogFile == null || currentLogFile.length() > maxFileSize) {
                logFolder = context.getDir("allLogs", Context.MODE_PRIVATE);
                currentLogFile = new File(logFolder, Long.toString(System.currentTimeMillis()));
            }
            // Opened in append mode so that earlier batches in the same file are kept.
            final PrintStream printer = new PrintStream(new FileOutputStream(currentLogFile, true));
            for (final JSONObject json : jsons) {
                try {
                    // A sticky-info record only maps its key to its msg in stickyInfo and is not
                    // written. Every later record, in this batch and in future batches, carries
                    // the new pair.
                    if (json.has("update-sticky-info")) {
                        stickyInfo.put(json.getString("key"), json.getString("msg"));
                        continue;
                    } else
                    {
                        // The numeric timestamp and servertime are replaced with formatted
                        // strings. If a field is missing or not a number, the JSONException is
                        // logged and the record is still written with the changes made before the
                        // failure.
                        final long logTime = json.getLong("timestamp");
                        json.remove("timestamp");
                        json.put("timestamp", timestampFormat.format(logTime));
                        final long serverTime = json.getLong("servertime");
                        json.remove("servertime");
                        json.put("servertime", timestampFormat.format(serverTime));
                        // Sticky entries overwrite any fields of the same name in the record.
                        if (!stickyInfo.isEmpty()) {
                            for (String key : stickyInfo.keySet()) {
                                json.put(key, stickyInfo.get(key));
                            }
                        }
                    }
                } catch (JSONException e) {
                    Log.e(TAG, "Got unexpected JSONException during preparation of json for storage: " + e);
                }
                // Escaping newlines keeps one record per line, which uploadLogs relies on when it
                // reads files line by line.
                final String log = json.toString().replace("\n", "\\n");
                printer.println(log);
            }
            printer.close();

        } catch (FileNotFoundException e) {
            Log.e(TAG, "Got unexpected FileNotFoundException while opening log file: " + e);
        }
    }

    /**
     * Returns the file with the smallest lastModified, or null for an empty or unreadable folder.
     * saveLogs deletes the file it returns.
     */
    public static File getOldestLogFile() {
        File logFolder = context.getDir("allLogs", Context.MODE_PRIVATE);
        File[] logFiles = logFolder.listFiles();
        File mostRecentFile = null;
        if (logFiles != null && logFiles.length != 0) {
            mostRecentFile = logFiles[0];
            for (int i = 1; i < logFiles.length; i++) {
                if (mostRecentFile.lastModified() > logFiles[i].lastModified()) {
                    mostRecentFile = logFiles[i];
                }
            }
        }
        return mostRecentFile;
    }


    /**
     * Files are posted one at a time, each as the whole file's text. A read error or an empty file
     * ends the entire run, so the remaining files wait for the next run.
     */
    public static void uploadLogs() {
        Log.i(TAG, "postLogs() called");
        lastPostTime = SystemClock.elapsedRealtime() / 1000;
        postCount = 0;
        File logFolder = context.getDir("allLogs", Context.MODE_PRIVATE);
        File[] logFiles = logFolder.listFiles();
        for (final File file : logFiles) {
            int logCount = 0;
            StringBuilder builder = new StringBuilder();
            try (FileInputStream fi = new FileInputStream(file); BufferedReader br = new BufferedReader(new InputStreamReader(fi))) {
                String line;
                // each line is a single log json
                while ((line = br.readLine()) != null) {
                    builder.append(line);
                    builder.append('\n');
                    logCount++;
                }
            } catch (FileNotFoundException e) {
                Log.i(TAG, "postLogs() FileNotFoundException: " + e);
                return;
            } catch (IOException e) {
                Log.i(TAG, "postLogs() IOException: " + e);
                return;
            }

            Log.i(TAG, "found " + logCount + " logs");

            final String jsonLog = builder.toString();
            if (jsonLog.isEmpty()) {
                Log.i(TAG, "postLogs() json is empty");
                return;
            }

            boolean logPostSuccess = false;
            // try posting the logs
            // log to loggly
            if (logglyClient != null) {
                try {
                    // A bulk post counts as a success only with HTTP 200 exactly; any other
                    // status, including other 2xx codes, counts as failure.
                    Response<String> response = logglyClient.log(token, tag, jsonLog).execute();
                    Log.i(TAG, "loggly POST response: " + response.toString());
                    logPostSuccess = response.code() == 200;
                } catch (IOException e) {
                    Log.i(TAG, "loggly postLogs() IOException error: " + e.getMessage());
                }
            }
            // log to elk logger
            if (elkClient != null) {
                try {
                    Response<String> response = elkClient.log(jsonLog).execute();
                    Log.i(TAG, "elklogger PUT response: " + response.toString());
                    // With both clients present, success needs both to return 200. Example: bulk
                    // 200 and ELK 200 gives true; bulk 500 and ELK 200 gives false; no bulk client
                    // and ELK 200 gives true.
                    logPostSuccess = (logglyClient == null || logPostSuccess) && response.code() == 200;
                } catch (IOException e) {
                    Log.i(TAG, "elklogger postLogs() IOException error: " + e.getMessage());
                    logPostSuccess = false;
                }
            }

            // only delete the file if log post succeeded
            if (logPostSuccess) {
                // Clearing currentLogFile makes the next save start a fresh file instead of
                // appending to the deleted one.
                file.delete();
                currentLogFile = null;
            }
        }
    }

    /**
     * A thread that has ended is replaced with a new Thread object, because a Java thread cannot
     * be started twice.
     */
    synchronized public static void startUploadThread() {
        if (uploadThread != null && uploadThread.isAlive()) {
            return;
        }

        uploadThread = new Thread(UploadRunnable.INSTANCE);
        uploadThread.start();
    }
}
