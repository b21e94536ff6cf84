/*
 * Handles a click on the start-over snack bar button, which StartOverSnackBarAction attaches. It
 * hides the snack bar and then, when the option has exactly one entry, plays that entry directly
 * if the current content is playable. Otherwise it pushes the playback options overlay with the
 * option.
 */
package app.playback.resume;

import android.view.View;

import com.amarillo.tv.platform.R;
import com.symerex.client.connect.core.models.StartOverPlaybackOptionModel;
import com.symerex.client.connect.core.ui.ToastHelper;

import app.content.util.logging.Logger;
import app.loading.PlaybackOptionsOverlayFragment;
import app.loading.dialog.ContentDialogHelper;
import app.playback.policy.MediaSessionHolder;

public final class StartOverClickListener implements View.OnClickListener{

    public final MediaSessionHandler controller;
    public final StartOverPlaybackOptionModel replayOption;

    public StartOverClickListener(final MediaSessionHandler controller,
                                  final StartOverPlaybackOptionModel replayOption) {
        super();
        this.controller=controller;
        this.replayOption=replayOption;
    }

    @Override
    public final void onClick(final View view) {
        final MediaSessionHandler controller=this.controller;
        final StartOverPlaybackOptionModel selectedReplayOption=replayOption;
        controller.snackBar.setVisibility(View.GONE);
        final PlaybackStatusCallback callback=controller.statusCallback;
        // Without a status callback, the click only hides the snack bar.
        if(callback!=null) {
            final TvControllerFragment controllerFragment=callback.fragment;

            // A null option, or one with zero or two or more entries, goes to the overlay; for
            // example, two entries open the overlay so the user can choose.
            if(selectedReplayOption!=null&&selectedReplayOption.options.size()==1) {
                // Requires an active session model with current content, or this chain throws.
                if(MediaSessionHolder.getInstance().getSessionModel()
                        .getCurrentContent()
                        .isPlayable()) {
                    // Marks the session log as start-over before playback begins.
                    Logger.getInstance().sessionInfo.contentType = "startover";
                    ContentDialogHelper.showContent(selectedReplayOption.options.get(0),controllerFragment.presenter,controllerFragment);
                }else {
                    ToastHelper.show(controllerFragment.getContext(), controllerFragment.clientDictionary.getString(R.string.asset_not_available));
                }

            }

            else {
                // The overlay is pushed through the presenter, which must be a FragmentNavigator.
                final PlaybackOptionsOverlayFragment overlayFragment=new PlaybackOptionsOverlayFragment();
                overlayFragment.startOverOption = selectedReplayOption;
                ((FragmentNavigator)controllerFragment.presenter).pushFragment(overlayFragment, true);
            }
        }
    }
}
