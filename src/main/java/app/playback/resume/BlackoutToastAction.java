package app.playback.resume;

import android.content.Context;

import com.amarillo.tv.platform.R;
import com.symerex.client.connect.core.ui.ToastHelper;

import app.util.dictionary.ClientDictionary;

import j0.j0.b;

public final class BlackoutToastAction implements b{

    public final Context context;

    public BlackoutToastAction(final Context context) {
        super();

        this.context=context;
    }

    @Override
    public final void call(final Object timeUntilNextBlackout) {
        ToastHelper.showMessage(context,
                ClientDictionary.getInstance().format(R.string.partial_blackout_media_control, 7L));

    }

}
