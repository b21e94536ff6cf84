/*
 * Result handler for the provider load. It refills the activity's shared vids list, then either
 * shows the empty state or reveals the list with a new VidAdapter.
 */
package app.ui.vidselect;

import android.view.View;

import com.symerex.client.connect.mobile.vidselection.VidSelectionActivity;
import com.symerex.client.rest.data.Vid;

import java.util.List;

import rx.functions.Action1;

/** Lists the loaded providers, or shows the empty message when there are none. */
public final class VidsLoadedAction implements Action1<List<Vid>> {
    public final VidSelectionActivity activity;

    public VidsLoadedAction(VidSelectionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void call(List<Vid> vids) {
        // The activity's list is cleared and refilled in place, so its identity is kept and the
        // new adapter below shares it.
        activity.vids.clear();
        activity.vids.addAll(vids);
        if (vids.isEmpty()) {
            activity.showEmptyState();
            // On an empty result the method returns early, so no adapter is created.
            return;
        }
        activity.progressBar.setVisibility(View.GONE);
        activity.emptyMessageView.setVisibility(View.GONE);
        activity.recyclerView.setVisibility(View.VISIBLE);
        // A new adapter is made on each successful load and also stored as the activity's
        // presenter.
        activity.presenter = new VidAdapter(activity.vids, activity.listener);
        activity.recyclerView.setAdapter(activity.presenter);
    }
}
