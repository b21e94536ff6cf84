/*
 * Keeps module ids in sets: moduleIds grows as modules are shown, refresh copies them into
 * loadedIds, and the timer subscription ends with the view model.
 */
package app.client.core.shared.ui.featured;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

import rx.Subscription;

/**
 * The featured screen's state that outlives its views: the ids of the modules the screen has
 * shown ({@link #moduleIds}), the ids of modules marked for reload ({@link #loadedIds}, observed
 * by the screen), those marked while a load was running ({@link #pendingIds}) and the timer of
 * the periodic refresh.
 */
public class FeaturedViewModel extends ViewModel {
    public final MutableLiveData<HashSet<String>> loadedIds = new MutableLiveData<>();
    public final Set<String> pendingIds = new LinkedHashSet<>();
    public final Set<String> moduleIds = new LinkedHashSet<>();
    public Subscription refreshTimer;

    public FeaturedViewModel() {
        // Starts with an empty set, so refresh normally finds a value to add to.
        loadedIds.setValue(new HashSet<>());
    }

    /** Marks every module shown so far for reload; the observing screen reloads them in place. */
    public void refresh() {
        if (!moduleIds.isEmpty()) {
            // The existing set is extended and then set again, so ids accumulate across calls and
            // observers are notified each time; nothing here removes them.
            HashSet<String> ids = loadedIds.getValue() != null ? loadedIds.getValue() : new HashSet<>();
            ids.addAll(moduleIds);
            loadedIds.setValue(ids);
        }
    }

    @Override
    protected void onCleared() {
        // Stops the periodic refresh when the view model is cleared.
        if (refreshTimer != null) {
            refreshTimer.unsubscribe();
        }
    }
}
