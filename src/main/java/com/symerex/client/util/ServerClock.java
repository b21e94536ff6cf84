/*
 * Keeps an offset between server and device time in a shared instance: responses feed update,
 * getCurrentTime adds the offset to the device clock, start and stop gate updates, and a device
 * clock or time zone change sets the offset back to zero.
 */
package com.symerex.client.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * The backend's time: the device clock corrected by the offset last measured against the server.
 * While stopped (app in the background) no new offset is taken.
 */
public class ServerClock {
    private static final ServerClock INSTANCE = new ServerClock();

    /** Server time minus device time, in milliseconds. */
    public volatile long offset;
    /**
     * Both fields are volatile, so response threads and the threads reading the time see each
     * other's writes without locking.
     */
    public volatile boolean running = true;

    public static ServerClock getInstance() {
        return INSTANCE;
    }

    public long getOffset() {
        return offset;
    }

    /** Takes the server time reported by a response, in milliseconds since the epoch. */
    public void update(long serverTimeMillis) {
        // Non-positive times are ignored, so a response without a server time keeps the offset.
        // Example: server 1000000 with device 999000 gives offset 1000, which getCurrentTime then
        // adds.
        if (running && serverTimeMillis > 0) {
            offset = serverTimeMillis - System.currentTimeMillis();
        }
    }

    public long getCurrentTime() {
        return System.currentTimeMillis() + offset;
    }

    public void start() {
        running = true;
    }

    public void stop() {
        running = false;
    }

    /** A change of the device clock invalidates the offset until the next server response. */
    public void registerTimeChangeReceiver(Context context) {
        IntentFilter filter = new IntentFilter(Intent.ACTION_TIME_CHANGED);
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                offset = 0;
            }
        }, filter);
    }
}
