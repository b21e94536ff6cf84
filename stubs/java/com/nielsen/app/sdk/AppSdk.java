// Stand-in for the Nielsen App SDK measurement object com.nielsen.app.sdk.AppSdk (the SDK is not
// served by Maven Central). It measures nothing: it logs the calls it receives, and has only the
// members the app calls.
package com.nielsen.app.sdk;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

import java.util.UUID;

/** Stand-in Nielsen DCR measurement session. */
public class AppSdk {
    private static final String TAG = "NielsenAppSdkStandIn";
    private final String nielsenId = UUID.randomUUID().toString();

    public AppSdk(Context context, JSONObject appInfo, IAppNotifier notifier) {
        Log.d(TAG, "init " + appInfo);
        if (notifier != null) {
            // Like the SDK, the start event arrives after the constructor has returned.
            new android.os.Handler(android.os.Looper.getMainLooper()).post(
                    () -> notifier.onAppSdkEvent(System.currentTimeMillis(), 2000, "Started"));
        }
    }

    public void play(JSONObject channelInfo) {
        Log.d(TAG, "play " + channelInfo);
    }

    public void loadMetadata(JSONObject metadata) {
        Log.d(TAG, "loadMetadata " + metadata);
    }

    public void setPlayheadPosition(long position) {
        Log.d(TAG, "setPlayheadPosition " + position);
    }

    public void sendID3(String id3) {
        Log.d(TAG, "sendID3 " + id3);
    }

    public void stop() {
        Log.d(TAG, "stop");
    }

    public void end() {
        Log.d(TAG, "end");
    }

    /** The opt-out page; the stand-in has none, so the app falls back to its own URL. */
    public String userOptOutURLString() {
        return "";
    }

    public String getNielsenId() {
        return nielsenId;
    }
}
