/*
 * Leanback row presenter for one recorded or scheduled episode. Each row inflates
 * recording_episode_row and fills in the title, the air time with its channel, and an action
 * button. The button is bound through the button binder with the given dismiss handler. Rows have
 * no header and no dimming, and selecting a row moves focus onto its button.
 */
package app.client.tv.platform.ui.dvr.actions;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.leanback.widget.RowPresenter;

import com.amarillo.tv.platform.R;
import com.symerex.client.connect.core.datasources.ContentData;

import app.content.util.dialog.DialogDismissHandler;
import app.env.ApiEnvironment;
import app.playback.resume.FlowRouter;
import app.recording.actions.RecordingActionController;
import app.recording.ui.RecordingButtonBinder;
import app.tv.presenters.EpisodeItem;
import app.tv.ui.fragment.NavigationHost;

/**
 * One episode of a series' recordings as a row: its name, when it airs (or aired) and on which
 * channel, and its record button (delete for a recorded one, cancel for a scheduled one).
 * listMode: 1 scheduled episodes, 2 recorded episodes.
 */
public class RecordingPresenter extends RowPresenter {
    public final NavigationHost navigator;
    public final FlowRouter flowRouter;
    public final RecordingActionController recordController;
    public final DialogDismissHandler listener;
    public final RecordingButtonBinder buttons;
    public int listMode;

    public RecordingPresenter(NavigationHost navigator, FlowRouter flowRouter, RecordingActionController recordController,
                              DialogDismissHandler listener) {
        this.navigator = navigator;
        this.flowRouter = flowRouter;
        this.recordController = recordController;
        this.listener = listener;
        // One binder serves every row and is built from the same navigator and router.
        this.buttons = new RecordingButtonBinder(navigator, flowRouter);
        setHeaderPresenter(null);
        setSelectEffectEnabled(false);
    }

    @Override
    protected ViewHolder createRowViewHolder(ViewGroup parent) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.recording_episode_row, parent, false));
    }

    @Override
    protected void onBindRowViewHolder(ViewHolder vh, Object item) {
        super.onBindRowViewHolder(vh, item);
        // Items must be EpisodeItems whose content has a recording, because the row shows that
        // recording's start time, taken in seconds.
        ContentData episode = ((EpisodeItem) item).contentData;
        ((TextView) vh.view.findViewById(R.id.recording_episode_title)).setText(episode.getDisplayName());
        // The channel suffix, " • " plus its name, appears only when the channel is known;
        // otherwise the time stands alone.
        String channel = episode.channel != null ? " • " + episode.channel.name : "";
        ((TextView) vh.view.findViewById(R.id.recording_episode_time)).setText(
                ApiEnvironment.formatTime("EEE d MMM h:mm a", episode.recording.recording_start_time * 1000L) + channel);
        // The button is rebound on every bind because leanback reuses row views across episodes.
        buttons.bindButtonWithHandler((Button) vh.view.findViewById(R.id.recording_episode_action), episode, 3, listener);
    }

    @Override
    protected void onRowViewSelected(ViewHolder vh, boolean selected) {
        super.onRowViewSelected(vh, selected);
        // Focus goes to the action button on selection, so the remote's select key acts on it;
        // deselection leaves focus alone.
        if (selected) {
            vh.view.findViewById(R.id.recording_episode_action).requestFocus();
        }
    }
}
