/*
 * Shows a toast with a localized partial-blackout message, passing the received value in as the
 * message's format argument. It works as an Rx action that is called once per emitted value.
 */
package app.playback.resume;

import android.content.Context;

import com.amarillo.tv.platform.R;
import com.symerex.client.connect.core.ui.ToastHelper;

import app.util.dictionary.ClientDictionary;

import rx.functions.Action1;

public final class BlackoutToastAction implements Action1<Object> {

    /**
     * Context the toast is shown in, held for the whole life of the action.
     */
    public final Context context;

    public BlackoutToastAction(final Context context) {
        super();

        this.context=context;
    }

    @Override
    public final void call(final Object timeUntilNextBlackout) {
        // The time until the next blackout is the message's argument.
        ToastHelper.show(context,
                ClientDictionary.getInstance().getString(R.string.partial_blackout_media_control, timeUntilNextBlackout));

    }

}
