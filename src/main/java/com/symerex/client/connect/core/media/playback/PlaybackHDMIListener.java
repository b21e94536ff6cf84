/*
 * Answers one question per call by reading the sticky HDMI plug broadcast; it keeps no state
 * besides the context.
 */
package com.symerex.client.connect.core.media.playback;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

/**
 * Whether the video can go out over HDMI, from the system's last (sticky) HDMI plug broadcast; with
 * no such broadcast the output counts as connected.
 */
public class PlaybackHDMIListener {
    private final Context context;

    public PlaybackHDMIListener(Context context) {
        this.context = context;
    }

    public boolean isHdmiConnected() {
        // A null receiver registers nothing and only returns the last sticky intent, so nothing
        // needs unregistering.
        Intent plug = context.registerReceiver(null, new IntentFilter(AudioManager.ACTION_HDMI_AUDIO_PLUG));
        // State 1 means plugged, and a missing extra also defaults to 1, so an intent without it
        // counts as connected.
        return plug == null || plug.getIntExtra(AudioManager.EXTRA_AUDIO_PLUG_STATE, 1) == 1;
    }
}
