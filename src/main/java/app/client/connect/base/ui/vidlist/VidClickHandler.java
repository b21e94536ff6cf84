/*
 * Handles a tap on a provider: it shows the activity's progress bar, disables the list and passes
 * the provider's id to VidManager.
 */
package app.client.connect.base.ui.vidlist;

import android.view.View;

import com.symerex.client.connect.core.vid.VidManager;
import com.symerex.client.connect.mobile.vidselection.VidSelectionActivity;
import com.symerex.client.rest.data.Vid;

import app.ui.vidselect.VidAdapter;

/**
 * A tap on a provider selects it: the waiting startup goes on, and the screen closes when the
 * startup reports the provider's setup done ("action-download-task-completed").
 */
public final class VidClickHandler implements VidAdapter.VidClickListener {
    public final VidSelectionActivity activity;

    public VidClickHandler(VidSelectionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onVidClicked(Vid vid) {
        activity.progressBar.setVisibility(View.VISIBLE);
        activity.recyclerView.setEnabled(false);
        // Only the id string vid.vid is passed on, not the Vid object itself.
        VidManager.getInstance().selectVid(vid.vid);
    }
}
