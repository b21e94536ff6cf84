/*
 * A LiveData observer for loadedIds that decides between queuing the ids and starting a reload.
 */
package app.client.core.shared.ui.featured;

import androidx.lifecycle.Observer;

import com.symerex.client.connect.mobile.tablet.FeaturedFragment;

import java.util.HashSet;

/**
 * Reloads the featured screen when modules are marked for reload: at once when the screen shows
 * its modules and no load runs, otherwise the ids wait in the view model's pending ids for the
 * running load (which clears both when it finishes).
 */
public class ItemsObserver implements Observer<HashSet<String>> {
    public final FeaturedFragment fragment;

    public ItemsObserver(FeaturedFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onChanged(HashSet<String> ids) {
        // A null or empty set, or a screen without a view, does nothing.
        if (ids == null || ids.isEmpty() || fragment.getView() == null) {
            return;
        }
        // While a refresh subscription is still active, the ids are queued in pendingIds instead
        // of starting a second load.
        if (fragment.refreshSubscription != null && !fragment.refreshSubscription.isUnsubscribed()) {
            fragment.viewModel.pendingIds.addAll(ids);
        } else if (fragment.dataLoaded) {
            fragment.startLoading();
        }
    }
}
