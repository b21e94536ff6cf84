/*
 * Requests name suggestions from the backend's core services on an IO thread and delivers them to
 * a listener on the main thread, recording each requested query in RecentSearches. A new request
 * cancels the one before it, so the listener only receives the latest query's suggestions. The
 * recent-search list is bound to the profile that is active when the source is built.
 */
package app.base.lib.core.util.search;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.log.event.EventConstants;
import com.symerex.client.connect.core.login.ProfileManager;
import com.symerex.client.connect.core.ondemand.SearchRequest;
import com.symerex.client.rest.data.SuggestionListResponse;

import java.util.ArrayList;
import java.util.List;

import app.content.util.logging.Logger;
import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import tv.client.app.core.connect.common.SharedPrefsManager;

/**
 * Search suggestions from the backend (names matching what was typed), and the active profile's
 * recent searches: a search asked for through {@link #requestSuggestions} is remembered and its
 * suggestions go to the listener.
 */
public class SuggestionSource {
    public static final String TAG = "SuggestionSource";

    /** Receives the suggestions of {@link #requestSuggestions}, on the main thread. */
    public interface Listener {
        void onSuggestionsLoaded(List<String> suggestions);
    }

    public final ProfileManager profileManager;
    public final RecentSearches recentSearches;
    public final Listener listener;
    /**
     * Holds the latest suggestion subscription. It is replaced by the next request, not cleared
     * when a request finishes.
     */
    private Subscription pending;

    public SuggestionSource(ProfileManager profileManager, SharedPrefsManager prefs, Listener listener) {
        this.profileManager = profileManager;
        this.listener = listener;
        // The profile id is read once here, so after a profile switch queries keep going to the
        // first profile's list until a new source is built.
        this.recentSearches = new RecentSearches(prefs.preferences,
                profileManager != null ? profileManager.getActiveProfileId() : null);
    }

    /** The backend's suggestions for the request's query (and its ref types, filters and page). */
    public Observable<List<String>> getSuggestions(SearchRequest request) {
        // defer makes the REST call only on subscription, so it runs on the subscribing scheduler.
        // A null response or null suggestion list becomes an empty list; otherwise the suggestions
        // are copied into a new list.
        return Observable.defer(() -> AppManager.getAppComponent().restClient().getCoreServices()
                .getSuggestions(request.queryParams()).toObservable())
                .map(response -> response == null || response.suggestions == null
                        ? new ArrayList<String>() : new ArrayList<>(response.suggestions));
    }

    /** Remembers a search made for the query and sends the listener its suggestions (at most 10). */
    public void requestSuggestions(String query) {
        // Blank queries are not remembered but are still sent to the backend.
        recentSearches.add(query);
        if (pending != null) {
            // Unsubscribing drops a slower earlier response that could otherwise arrive after the
            // newer one.
            pending.unsubscribe();
        }
        SearchRequest request = new SearchRequest();
        // Suggestions cover programs, series and VOD alike.
        request.addRefType(SearchRequest.RefType.PROGRAM);
        request.addRefType(SearchRequest.RefType.SERIES);
        request.addRefType(SearchRequest.RefType.VOD);
        request.setQuery(query);
        request.setPaging(0, 10);
        // On failure only the error message is logged and the listener is not called.
        pending = getSuggestions(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(suggestions -> {
                    // With a null listener the suggestions are dropped.
                    if (listener != null) {
                        listener.onSuggestionsLoaded(suggestions);
                    }
                }, error -> Logger.getInstance().log(TAG, EventConstants.LogLevel.WARN,
                        "Suggestions for {} failed: {}", query, error.getMessage()));
    }
}
