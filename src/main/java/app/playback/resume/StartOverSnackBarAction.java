/*
 * Works as an Rx action that receives a ReplayType. When the option has entries it stores them on
 * the session and may show the snack bar with a StartOverClickListener, focus its button and
 * schedule the hide. Clearing showStartOverHint afterwards keeps later calls from showing the bar
 * again until the flag is set back.
 */
package app.playback.resume;

import android.view.View;
import android.widget.Button;

import com.amarillo.tv.platform.R;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.models.StartOverPlaybackOptionModel;
import com.symerex.client.connect.core.ui.AnimatedButton;
import com.symerex.client.connect.tv.utils.TvSnackBar;

import app.client.connect.platform.tv.eas.EasAlertState;
import app.util.ChannelBlackoutUtils;
import app.player.model.SessionModel;
import app.tv.widget.HideSnackBarRunnable;

import rx.functions.Action1;

/**
 * Stores the available start over option in the playback session and shows the start over snack bar once.
 */
public final class StartOverSnackBarAction implements Action1<Object>{

    public final MediaSessionHandler host;
    public final StartOverPlaybackOptionModel replayOption;
    public final SessionModel playbackState;

    public StartOverSnackBarAction(final MediaSessionHandler host,
                              final StartOverPlaybackOptionModel replayOption,
                              final SessionModel playbackState) {
        super();
        this.host=host;
        this.replayOption=replayOption;
        this.playbackState=playbackState;
    }

    @Override
    public final void call(final Object o) {
        final MediaSessionHandler startOverController=host;
        final StartOverPlaybackOptionModel startOverOption=replayOption;
        final SessionModel currentPlaybackSession=playbackState;
        // The emitted value must be a ReplayType, or the cast throws.
        final StartOverPlaybackOptionModel.ReplayType type=(StartOverPlaybackOptionModel.ReplayType)o;

        // Empty options clear the session field, so the session holds no start-over options.
        if(StringUtils.isNotEmpty(startOverOption.options)) {
            currentPlaybackSession.startOverOptions=startOverOption;
            final boolean noQuotaWall = !AppManager.appComponent.getQuotaWall().isShown();
            // Six conditions must all hold: no active blackout, the hint flag set, no quota wall
            // shown, no forced EAS tune, no suppression, and the START_OVER type. If any fails,
            // the options stay stored and nothing is shown.
            if(!ChannelBlackoutUtils.isBlackoutActive() && startOverController.showStartOverHint && noQuotaWall
                    && !EasAlertState.forceTuneActive && !startOverController.hintSuppressed
                    && type == StartOverPlaybackOptionModel.ReplayType.START_OVER) {
                final TvSnackBar snackBar = startOverController.snackBar;
                final StartOverClickListener clickListener = new StartOverClickListener(startOverController, startOverOption);
                // The view must be an AnimatedButton, and it is then used as a plain Button.
                final Button button = (AnimatedButton) snackBar.findViewById(R.id.snack_bar_button);
                button.setOnClickListener(clickListener);
                snackBar.setVisibility(View.VISIBLE);
                // The focus request lets the remote's select key act on the button.
                button.requestFocus();
                // Hides the snack bar after 3000 ms unless it was already hidden by a click.
                snackBar.postDelayed(new HideSnackBarRunnable(snackBar), 3000L);
                startOverController.showStartOverHint = false;
            }
        }
        else {
            currentPlaybackSession.startOverOptions=null;
        }
    }
}
