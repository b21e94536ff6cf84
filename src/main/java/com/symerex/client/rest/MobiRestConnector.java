/*
 * Keeps process-wide REST settings in static fields and, for each connector instance, lazily
 * builds one OkHttpClient, one Retrofit and one cached CoreAPI. The cache and the
 * setStethoInterceptor interceptor are read in buildClient, so they are fixed into a connector's
 * client when it is first built. Headers, user agent and loggers are read on every request by
 * intercept. So set* calls for the cache or that interceptor affect only clients built after them.
 */
package com.symerex.client.rest;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializer;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import tv.client.app.core.connect.common.Host;

/**
 * Builds the Retrofit services of the backend on one OkHttp client. The base URL comes from
 * {@link Host#getRestBaseUrl()}; the static settings (headers, user agent, cache, logging) are the
 * ones the app sets at start and apply to every connector.
 */
public class MobiRestConnector {

    /** Receives the curl form of each request when curl logging is on. */
    public interface CurlLogger {
        void log(String message, Object[] args);
    }

    /** Receives one line per request and response. */
    public interface RestLogger {
        void log(String tag, String message);
    }

    /** Cache-Control of content requests that accept a cached answer up to five minutes old. */
    public static final String CACHE_TIME_DEFAULT = "max-age=300";

    private static final String TAG = "MobiRestConnector";
    /**
     * ConcurrentHashMap rejects null keys and values, which is why setLoggingHeader removes the
     * entry on a null value. Its iteration in intercept is weakly consistent while other threads
     * write.
     */
    private static final Map<String, String> loggingHeaders = new ConcurrentHashMap<>();
    private static volatile Interceptor stethoInterceptor;
    private static volatile boolean curlLogEnabled;
    private static volatile CurlLogger curlLogger;
    private static volatile RestLogger logger;
    private static volatile String userAgent;
    private static volatile Cache defaultCache;

    /** Gson of the REST layer; byte arrays travel as strings (Base64 setting values). */
    public static final Gson GSON = new GsonBuilder()
            .registerTypeAdapter(byte[].class, (JsonSerializer<byte[]>) (src, t, c) ->
                    new JsonPrimitive(new String(src, StandardCharsets.US_ASCII)))
            .registerTypeAdapter(byte[].class, (JsonDeserializer<byte[]>) (json, t, c) ->
                    json.getAsString().getBytes(StandardCharsets.US_ASCII))
            .create();

    private final String baseUrl;
    private Retrofit retrofit;
    private CoreAPI coreServices;

    /** A connector for the configured backend ({@link Host#getRestBaseUrl()}). */
    public MobiRestConnector() {
        this(Host.getRestBaseUrl());
    }

    public MobiRestConnector(String baseUrl) {
        // Retrofit requires a base URL ending in a slash, so one is added when it is missing. A
        // base ending in /v1 becomes /v1/, and CoreAPI's relative path channels then resolves to
        // /v1/channels rather than replacing v1. A null baseUrl throws a NullPointerException
        // here.
        this.baseUrl = baseUrl.endsWith("/") ? baseUrl : baseUrl + "/";
    }

    /** Sets (or, with a null value, removes) a header sent with every request. */
    public static void setLoggingHeader(String name, String value) {
        // A null value removes the header because the map cannot hold nulls; a null name throws.
        if (value == null) {
            loggingHeaders.remove(name);
        } else {
            loggingHeaders.put(name, value);
        }
    }

    public static String getLoggingHeader(String name) {
        return loggingHeaders.get(name);
    }

    /** All headers set with {@link #setLoggingHeader}. */
    public static Map<String, String> getLoggingHeaders() {
        // The returned map is a read-only live view, so it also shows headers set after this call.
        return java.util.Collections.unmodifiableMap(loggingHeaders);
    }

    public static void setStethoInterceptor(Interceptor interceptor) {
        stethoInterceptor = interceptor;
    }

    public static void setEnableCurlLog(boolean enabled, CurlLogger curl) {
        curlLogEnabled = enabled;
        curlLogger = curl;
    }

    public static void setLogger(RestLogger restLogger) {
        logger = restLogger;
    }

    public static void setUserAgent(String agent) {
        userAgent = agent;
    }

    public static void setDefaultCache(Cache cache) {
        defaultCache = cache;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    /** The core REST calls. */
    public synchronized CoreAPI getCoreServices() {
        // Built once per connector and then reused. The method is synchronized so that concurrent
        // first callers share one proxy.
        if (coreServices == null) {
            coreServices = getNewService(CoreAPI.class);
        }
        return coreServices;
    }

    private OkHttpClient httpClient;

    /** The HTTP client of this connector. */
    public synchronized OkHttpClient getHttpClient() {
        if (httpClient == null) {
            httpClient = buildClient();
        }
        return httpClient;
    }

    /** A Retrofit service of the given interface on this connector's client. */
    public synchronized <T> T getNewService(Class<T> service) {
        // Retrofit is built once, on the first service request, around this connector's client and
        // the shared GSON. Later calls reuse it, but create returns a fresh proxy each time.
        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(getHttpClient())
                    .addConverterFactory(GsonConverterFactory.create(GSON))
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .build();
        }
        return retrofit.create(service);
    }

    private static OkHttpClient buildClient() {
        // The application interceptor runs once per call, even when the cache answers, while the
        // network interceptor added below runs only for requests that reach the network.
        // Connecting times out after 15 s and reading after 30 s.
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .addInterceptor(MobiRestConnector::intercept);
        // defaultCache and stethoInterceptor are read only here, so changing them later leaves
        // clients that are already built untouched.
        if (defaultCache != null) {
            builder.cache(defaultCache);
        }
        if (stethoInterceptor != null) {
            builder.addNetworkInterceptor(stethoInterceptor);
        }
        return builder.build();
    }

    private static okhttp3.Response intercept(Interceptor.Chain chain) throws java.io.IOException {
        Request.Builder request = chain.request().newBuilder();
        // header() replaces a header of the same name already on the request, so a logging header
        // overrides a per-call value with that name.
        for (Map.Entry<String, String> header : loggingHeaders.entrySet()) {
            request.header(header.getKey(), header.getValue());
        }
        // Set after the logging headers, so it wins over a logging header named User-Agent.
        if (userAgent != null) {
            request.header("User-Agent", userAgent);
        }
        Request built = request.build();
        if (curlLogEnabled && curlLogger != null) {
            // The two values fill the {} placeholders in the logger's own formatting, and the
            // printed URL includes the query string.
            curlLogger.log("curl -X {} {}", new Object[] {built.method(), built.url()});
        }
        okhttp3.Response response = chain.proceed(built);
        // Copied to a local so that a concurrent setLogger(null) between the check and the call
        // cannot cause a NullPointerException. encodedPath leaves out the query, giving lines like
        // GET /v1/channels -> 200. If proceed throws, nothing is logged and the IOException
        // propagates.
        RestLogger restLogger = logger;
        if (restLogger != null) {
            restLogger.log(TAG, built.method() + " " + built.url().encodedPath() + " -> " + response.code());
        }
        return response;
    }
}
