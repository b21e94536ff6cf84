/*
 * Rx action that ignores the emitted tick and sends one local broadcast per call, so each emission
 * refreshes the screens once. Receivers outside this process never see the broadcast.
 */
package app.playback.resume;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import rx.functions.Action1;

/**
 * Runs on the main thread once a new main session plays: tells the screens to refresh
 * (local broadcast {@code com.symerex.mobiconnect.REFRESH_UI}).
 */
public final class SessionStartAction implements Action1<Long> {
    public final Context context;

    public SessionStartAction(Context context) {
        this.context = context;
    }

    @Override
    public void call(Long tick) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.symerex.mobiconnect.REFRESH_UI"));
    }
}
