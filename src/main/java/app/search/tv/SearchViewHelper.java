package app.search.tv;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.leanback.widget.SearchBar;
import androidx.leanback.widget.SearchEditText;

import com.amarillo.tv.platform.R;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.log.event.EventConstants;
import com.symerex.client.connect.core.profile.LocalProfileData;
import com.symerex.client.rest.data.Profile;

import app.playback.resume.StringUtils;
import app.di.recording.AppComponent;
import app.util.ErrorReporter;
import app.util.dictionary.ClientDictionary;
import app.content.util.logging.Logger;
import app.tv.client.connect.core.profile.LocalProfileStore;
import tv.client.app.core.connect.common.SharedPrefsManager;

/**
 * Provides the base search view components and functionality common to both text and speech search
 * UIs.
 */
public class SearchViewHelper {
  public static final String TAG = "u";

  /** The search box that allows text entry */
  public SearchBar searchBar;
  /** A frame to contain the search results */
  public FrameLayout resultsFrame;
  /** The text-box used to enter queries */
  public SearchEditText editor;
  /** The container for the recently searched items */
  public View recentContainer;
  /** The "no results" popup */
  public TextView noResults;
  /** The spinner shown while searching */
  public ProgressBar spinner;
  /** The button used to clear search history */
  public Button clearButton;
  public View infoOverlay;
  /** A hint overlay inside the info overlay */
  public View quickInfoOverlay;
  /** The handler that owns the recent searches */
  public SearchHandler searchListener;
  /** The search bar's own handling of queries (the search handler's), which the adapter passes calls on to */
  public SearchBar.SearchBarListener originalListener;
  public boolean showingSuggestions;

  public SearchViewHelper(View text, SearchHandler listener) {
    this.searchListener = listener;

    editor = text.findViewById(R.id.lb_search_text_editor);
    resultsFrame = text.findViewById(R.id.lb_results_frame);
    searchBar = text.findViewById(R.id.lb_search_bar);
    infoOverlay = text.findViewById(R.id.relativeLayout_search_info_overlay);
    noResults = text.findViewById(R.id.no_results);
    clearButton = text.findViewById(R.id.btn_clear_recent);
    recentContainer = text.findViewById(R.id.recent_search_container);
    quickInfoOverlay = infoOverlay.findViewById(R.id.relativeLayout_quick_search_info_overlay);
    spinner = text.findViewById(R.id.loading_spinner);

    ListView recentList = text.findViewById(R.id.recent_search_list);
    recentList.setAdapter(searchListener.recentSearchAdapter);

    // The search bar's calls are routed through the adapter and still reach the search handling.
    originalListener = searchListener;
    searchBar.setSearchBarListener(new SearchBarListenerAdapter(this));
  }

  /** Records whether suggestions are showing and passes the query to the original listener */
  public void updateQuery(String query) {
    // Suggestions count as showing only for a non-empty query while the "no results" text is
    // hidden.
    showingSuggestions = StringUtils.isNotEmpty(query) && noResults.getVisibility() != View.VISIBLE;
    originalListener.onSearchQueryChange(query);
  }

  /**
   * Returns true, meaning the overlay is not needed, when there is no active profile or that
   * profile has already seen it.
   */
  public boolean shouldShowOverlay() {
    AppComponent appComponent = AppManager.appComponent;
    Profile profile = appComponent.profileManager().getActiveProfile();
    if (profile == null) {
      return true;
    }

    LocalProfileStore storage = new LocalProfileStore(SharedPrefsManager.getInstance());
    LocalProfileData localProfileData = storage.getLocalProfile(profile.profile_id);
    return localProfileData != null && localProfileData.has_overlay_been_shown_on_search_screen;
  }

  /** Posts a focus request for the search bar */
  public void requestFocusSearchBar() {
    searchBar.post(new FocusSearchBarRunnable(this));
  }

  public void updateOverlays() {
    // The overlay shows when shouldShowOverlay is false; the names read inverted.
    infoOverlay.setVisibility(shouldShowOverlay() ? View.GONE : View.VISIBLE);

    quickInfoOverlay.setVisibility(AppManager.instance.getAccessibilityHelper().isEnabled() ? View.GONE : View.VISIBLE);

    if (infoOverlay.getVisibility() == View.VISIBLE) {
      String speak =
          StringUtils.chooseText(
              ClientDictionary.getInstance()
                  .getString(R.string.voice_search_info),
              ClientDictionary.getInstance()
                  .getString(R.string.text_search_info));
      // The hint is spoken for 4000 ms, but only when the overlay is visible.
      AppManager.instance.getAccessibilityHelper().announceForDuration(speak, 4000L);
    }
  }

  public void showNoResults(String query) {
    String msg = ErrorReporter.formatMessage(query);
    noResults.setText(msg);
    noResults.setVisibility(View.VISIBLE);
    AppManager.instance.getAccessibilityHelper().announce(msg);
  }

  public void hideNoResults() {
    // INVISIBLE rather than GONE keeps the layout space, so the views around it do not shift.
    noResults.setVisibility(View.INVISIBLE);
  }

  /** Hides the recently used interface */
  public void hideRecent() {
    recentContainer.setVisibility(View.INVISIBLE);
  }

  /** Hides the info overlay and remembers for the active profile that it was shown. */
  public void dismissOverlay() {
    boolean showing = infoOverlay.getVisibility() == View.VISIBLE;
    if (showing) {
      infoOverlay.setVisibility(View.GONE);
      AppComponent appComponent = AppManager.appComponent;
      Profile profile = appComponent.profileManager().getActiveProfile();
      if (profile != null) {
        LocalProfileStore storage = new LocalProfileStore(SharedPrefsManager.getInstance());
        LocalProfileData localProfileData = storage.getLocalProfile(profile.profile_id);
        // The shown flag is saved only when local data exists for the profile; otherwise the
        // overlay can come back.
        if (localProfileData != null) {
          localProfileData.has_overlay_been_shown_on_search_screen = true;
          storage.put(localProfileData);
          storage.save();
        }
      }
    }
  }

  public void hideSpinner() {
    spinner.setVisibility(View.INVISIBLE);
  }
}
