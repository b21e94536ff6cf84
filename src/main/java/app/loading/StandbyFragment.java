/*
 * Standby screen built in code from a message and a continue button. Creating its view stops the
 * linked playback fragment's session. Continuing replays the held session's request through a
 * PlaybackRetryAction, which also clears the fragment's error dialog, then pops this screen when
 * the navigator is a FragmentNavigator.
 */
package app.loading;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amarillo.tv.platform.R;
import com.symerex.client.connect.core.ui.AnimatedButton;

import app.playback.resume.FragmentNavigator;
import app.tv.ui.fragment.BaseTvFragment;
import app.util.dictionary.ClientDictionary;

/**
 * The standby screen, shown over playback when nobody has used the remote for the standby time:
 * playback is stopped; "continue" plays the item again and restarts the standby timer.
 */
public class StandbyFragment extends BaseTvFragment {
    /**
     * Must be set before the view is created. While it is null, creating the view stops nothing
     * and continuing replays nothing.
     */
    public BackgroundPlaybackFragment playbackFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (playbackFragment != null) {
            // Playback stops each time the view is created, not when the fragment is added, so a
            // recreated view stops the session again.
            playbackFragment.stopPlaybackSession();
        }
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        root.setBackgroundColor(0xE0000000);
        TextView message = new TextView(inflater.getContext());
        message.setTextSize(24f);
        message.setText(ClientDictionary.getInstance().getString(R.string.standby_message));
        root.addView(message);
        AnimatedButton continueButton = new AnimatedButton(inflater.getContext());
        continueButton.setId(R.id.standby_continue_button);
        continueButton.setText(ClientDictionary.getInstance().getString(R.string.standby_continue));
        // The click goes to continueWatching, which replays first and leaves the screen second.
        continueButton.setOnClickListener(view -> continueWatching());
        root.addView(continueButton);
        return root;
    }

    /** Leaves standby: the item plays again and the standby timer starts over. */
    public void continueWatching() {
        if (playbackFragment != null) {
            // The code 0 and the message "standby" only appear in the retry's debug log; onRetry
            // does not read the diagnostic code.
            new PlaybackRetryAction(playbackFragment, 0L, "standby", "").onRetry();
        }
        // uiFragmentInterface comes from BaseTvFragment. Any navigator that is not a
        // FragmentNavigator leaves this screen on the stack.
        if (uiFragmentInterface instanceof FragmentNavigator) {
            ((FragmentNavigator) uiFragmentInterface).popFragment(true);
        }
    }
}
