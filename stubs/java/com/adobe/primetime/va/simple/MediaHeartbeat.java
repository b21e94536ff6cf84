// Stand-in for Adobe's Media Heartbeat SDK tracker com.adobe.primetime.va.simple.MediaHeartbeat (the
// SDK is not served by Maven Central). It sends nothing: it logs the calls it receives, and has
// only the members the app calls.
package com.adobe.primetime.va.simple;

import android.util.Log;

import java.util.Map;

/** Stand-in video heartbeat tracker of one player. */
public class MediaHeartbeat {
    private static final String TAG = "MediaHeartbeatStandIn";

    /** Gives the tracker the player's playhead and quality of service. */
    public interface MediaHeartbeatDelegate {
        MediaObject getQoSObject();

        Double getCurrentPlaybackTime();
    }

    public enum MediaType { Video, Audio }

    public enum Event { BufferStart, BufferComplete }

    private final MediaHeartbeatDelegate delegate;

    public MediaHeartbeat(MediaHeartbeatDelegate delegate, MediaHeartbeatConfig config) {
        this.delegate = delegate;
        Log.d(TAG, "init " + config.trackingServer + " " + config.playerName + " " + config.appVersion);
    }

    public static MediaObject createMediaObject(String name, String mediaId, Double length, String streamType,
                                                MediaType mediaType) {
        MediaObject media = new MediaObject();
        media.setValue("name", name);
        media.setValue("id", mediaId);
        media.setValue("length", length);
        media.setValue("streamType", streamType);
        media.setValue("mediaType", mediaType);
        return media;
    }

    public void trackSessionStart(MediaObject mediaInfo, Map<String, String> contextData) {
        Log.d(TAG, "trackSessionStart " + mediaInfo + " " + contextData);
    }

    public void trackPlay() {
        Log.d(TAG, "trackPlay at " + delegate.getCurrentPlaybackTime());
    }

    public void trackPause() {
        Log.d(TAG, "trackPause at " + delegate.getCurrentPlaybackTime());
    }

    public void trackComplete() {
        Log.d(TAG, "trackComplete");
    }

    public void trackSessionEnd() {
        Log.d(TAG, "trackSessionEnd");
    }

    public void trackError(String errorId) {
        Log.d(TAG, "trackError " + errorId);
    }

    public void trackEvent(Event event, MediaObject info, Map<String, String> data) {
        // The info and data arguments are ignored and only the event is logged. Adobe's tracker
        // attaches them to the event it reports.
        Log.d(TAG, "trackEvent " + event);
    }
}
