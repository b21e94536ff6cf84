/*
 * Success callback for the recording deletion started in PlaybackErrorHandler.refreshAfterDelete.
 * It shows a confirmation toast and sends a local broadcast asking the UI to refresh, using a
 * blackout-specific action while a channel blackout is active.
 */
package app.player.playback;

import android.content.Intent;

import com.amarillo.tv.platform.R;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.ui.ToastHelper;

import app.util.dictionary.ClientDictionary;

public final class RecordingDeletedAction implements rx.functions.Action0 {
    public final PlaybackErrorHandler owner;

    @Override
    public final void call() {

        // The delete finishes asynchronously, so the owner may no longer have a context; in that
        // case nothing is shown or sent.
        if (owner.getContext() != null) {
            ToastHelper.show(
                    owner.getContext(),
                    ClientDictionary.getInstance().getString(R.string.recording_deleted_text),
                    ToastHelper.Duration.LONG
            );
            androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(owner.getContext()).sendBroadcast(new Intent(
                    app.util.ChannelBlackoutUtils.isBlackoutActive() ?
                            "com.symerex.mobiconnect.REFRESH_ON_BLACKED_OUT_RECORDING_DELETED" :
                            "com.symerex.mobiconnect.REFRESH_UI"));
        }
    }

    public RecordingDeletedAction(PlaybackErrorHandler owner) {

        this.owner = owner;
    }

}
