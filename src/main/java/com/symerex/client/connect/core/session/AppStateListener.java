/*
 * Callbacks for the app leaving the foreground and coming back, each with a deep-sleep flag.
 */
package com.symerex.client.connect.core.session;

/**
 * Told when the app goes to the background and comes back.
 */
public interface AppStateListener {
    void onBackground(boolean isDeepSleep);

    void onForeground(boolean isDeepSleep, boolean isFirstLaunch);
}
