/*
 * Registers for display changes through DisplayManager and for HDMI audio plug broadcasts, and
 * forwards every such event to one callback with no details. start and stop must be called in
 * pairs on the same context. Which display changed, and whether a cable was plugged or unplugged,
 * is not passed on, so the listener must read the current state itself.
 */
package com.symerex.client.connect.core.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.display.DisplayManager;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;

/**
 * Watches the displays and the HDMI plug while a player runs: each display added, removed or
 * changed, and each HDMI plug or unplug, goes to the listener on the main looper.
 */
public class HDMIListener implements DisplayManager.DisplayListener {

    /** Told when a display or the HDMI connection changed. */
    public interface HdmiStateListener {
        void onHdmiStateChanged();
    }

    private final Context context;
    private final HdmiStateListener listener;
    /**
     * The intent is not read: plug and unplug both give the same callback.
     */
    private final BroadcastReceiver plugReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            listener.onHdmiStateChanged();
        }
    };

    public HDMIListener(Context context, HdmiStateListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void start() {
        ((DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE)).registerDisplayListener(this, new Handler(Looper.getMainLooper()));
        // Registered without a handler, so onReceive runs on the main thread. The action is a
        // sticky broadcast, so registering can deliver the last plug event at once.
        context.registerReceiver(plugReceiver, new IntentFilter(AudioManager.ACTION_HDMI_AUDIO_PLUG));
    }

    public void stop() {
        ((DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE)).unregisterDisplayListener(this);
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, for example when stop runs without start or runs twice; that case is
        // ignored.
        try {
            context.unregisterReceiver(plugReceiver);
        } catch (IllegalArgumentException gone) {
            // The context dropped its receivers already (its process part was torn down).
        }
    }

    @Override
    public void onDisplayAdded(int displayId) {
        // The display id is not used here or in the two callbacks below; every change gives the
        // same callback.
        listener.onHdmiStateChanged();
    }

    @Override
    public void onDisplayRemoved(int displayId) {
        listener.onHdmiStateChanged();
    }

    @Override
    public void onDisplayChanged(int displayId) {
        listener.onHdmiStateChanged();
    }
}
