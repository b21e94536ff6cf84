/*
 * Tracks the Recently Watched selection using a handler on the main looper. onRowChanged marks the
 * row as selected, and any other move calls reset. reset cancels the posted preview runnable and
 * clears the preview channel, the selected holder and the selected channel. When it runs, the
 * runnable promotes the selected channel to the preview channel only if the row is still selected
 * and a channel is chosen.
 */
package app.tv.ui.fragment;

import android.os.Handler;
import android.os.Looper;

import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.Presenter;

import app.channel.model.Channel;
import app.playback.resume.FlowRouter;
import app.tv.ui.menu.EpisodeListFragment;
import app.tv.ui.presenters.ContentCardPresenter;

/**
 * The Recently Watched row of the TV main menu: which row has the selection, and the channel card
 * that keeps the focus for 500 ms, whose preview {@link #previewRunnable} then starts.
 */
public class RecentsController {
    public final ContentCardPresenter cardPresenter;
    public final NavigationHost host;
    public final FlowRouter overlay;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public Presenter.ViewHolder selectedViewHolder;
    public Channel selectedChannel;
    /** The channel whose preview runs, or null. */
    public Channel previewChannel;
    /** Whether the Recently Watched row has the selection. */
    public boolean recentsSelected;

    public final Runnable previewRunnable = new Runnable() {
        @Override
        public void run() {
            if (recentsSelected && selectedChannel != null) {
                previewChannel = selectedChannel;
            }
        }
    };

    public RecentsController(ContentCardPresenter cardPresenter, NavigationHost host, FlowRouter overlay) {
        this.cardPresenter = cardPresenter;
        this.host = host;
        this.overlay = overlay;
    }

    /** The selection moved to the tab row (false) or to Recently Watched (true). */
    public void onRowChanged(ArrayObjectAdapter menuAdapter, EpisodeListFragment rows, boolean recents) {
        // Example: an adapter that holds only the tab row (size 1), or a null adapter, leaves
        // recentsSelected false even when recents is true.
        recentsSelected = recents && menuAdapter != null && menuAdapter.size() > 1;
        if (!recentsSelected) {
            reset();
        }
    }

    /** Stops a pending or running preview. */
    public void reset() {
        // Removing the posted runnable first stops a preview that has not started yet.
        handler.removeCallbacks(previewRunnable);
        previewChannel = null;
        selectedViewHolder = null;
        selectedChannel = null;
    }
}
