/*
 * Loads the active profile's recent searches from a preferences-backed store and keeps a copy in
 * recentQueries for the adapter. The copy is reloaded whenever those preferences change. As the
 * search bar's listener, it forwards changes and submits to resultProvider. resultProvider starts
 * out as the screen and is replaced when the debounced provider registers itself. submitQuery and
 * clearRecentSearches only change the store; the list follows through the preference listener.
 */
package app.search.tv;

import android.content.SharedPreferences;

import androidx.leanback.app.SearchSupportFragment;
import androidx.leanback.widget.SearchBar;

import com.symerex.client.connect.core.AppManager;

import java.util.ArrayList;
import java.util.List;

import app.base.lib.core.util.search.RecentSearches;
import app.playback.resume.StringUtils;
import tv.client.app.core.connect.common.SharedPrefsManager;

/**
 * The TV search screen's handling of queries: it keeps the active profile's recent searches (the
 * store the searches themselves add to) for the recent-search list, submits queries, and is the
 * search bar's own listener, passing typed and submitted queries to the screen's result provider.
 */
public class SearchHandler implements SearchBar.SearchBarListener {

  /** The search screen. */
  public interface Listener extends SearchSupportFragment.SearchResultProvider {
    /** Runs the current search again (forced: even if nothing changed). */
    void onRefresh(boolean forced);

    /** A query arrived as a whole (spoken, or picked from the recent searches). */
    void onSpeechResult(String query);
  }

  public final Listener listener;
  public final RecentSearches recentSearches;
  /**
   * Shared with the adapter by reference, so it is refilled in place and never replaced.
   */
  public final List<String> recentQueries = new ArrayList<>();
  public final RecentSearchAdapter recentSearchAdapter;
  /** Where the search bar's queries go (the debounced provider); the listener until one is set. */
  public SearchSupportFragment.SearchResultProvider resultProvider;

  /** Keeps the list in step with the store (the preferences hold their listeners weakly). */
  private final SharedPreferences.OnSharedPreferenceChangeListener storeListener = (prefs, key) -> reload();

  public SearchHandler(Listener listener) {
    this.listener = listener;
    this.resultProvider = listener;
    // The store and the change listener use the same preferences object. Any key change in it,
    // even one unrelated to searches, reloads the list.
    SharedPreferences preferences = SharedPrefsManager.getInstance().preferences;
    recentSearches = new RecentSearches(preferences,
        AppManager.getAppComponent().profileManager().getActiveProfileId());
    recentQueries.addAll(recentSearches.getAll());
    recentSearchAdapter = new RecentSearchAdapter(listener, recentQueries);
    // Registered last, after the list and the adapter exist, because a reload uses both.
    preferences.registerOnSharedPreferenceChangeListener(storeListener);
  }

  /** Remembers the query and searches for it. */
  public void submitQuery(String query) {
    // An empty query is neither stored nor searched.
    if (StringUtils.isEmpty(query)) {
      return;
    }
    recentSearches.add(query);
    // Goes to the screen directly, bypassing resultProvider and therefore the debounce delay.
    listener.onQueryTextChange(query);
  }

  /** Forgets the recent searches. */
  public void clearRecentSearches() {
    recentSearches.clear();
  }

  private void reload() {
    recentQueries.clear();
    recentQueries.addAll(recentSearches.getAll());
    // The adapter is told after the list is fully refilled, so it never sees a half-filled list.
    recentSearchAdapter.notifyDataSetChanged();
  }

  @Override
  public void onSearchQueryChange(String query) {
    resultProvider.onQueryTextChange(query);
  }

  @Override
  public void onSearchQuerySubmit(String query) {
    resultProvider.onQueryTextSubmit(query);
  }

  @Override
  public void onKeyboardDismiss(String query) {
  }
}
