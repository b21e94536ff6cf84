/*
 * Keeps one delayed delivery on a main-looper handler. Each post replaces the waiting query and
 * restarts the delay, and init must set the screen before anything can be delivered.
 */
package app.search.tv;

import android.os.Handler;
import android.os.Looper;

/**
 * Holds back typed queries until typing pauses for {@link #DELAY_MS}, then hands the last one to
 * the search screen (on the main thread), so a search does not start for every key.
 */
public class SearchDebouncer {
  public static final long DELAY_MS = 400L;

  private final Handler handler = new Handler(Looper.getMainLooper());
  private SearchFragment fragment;
  private String pendingQuery;
  /**
   * Runs on the main thread. Before init, or after destroy, the waiting query is dropped.
   */
  private final Runnable deliver = () -> {
    if (fragment != null) {
      fragment.onQueryTextChange(pendingQuery);
    }
  };

  public void init(SearchFragment fragment) {
    this.fragment = fragment;
  }

  /** The query typed now; replaces one still waiting. */
  public void post(String query) {
    pendingQuery = query;
    handler.removeCallbacks(deliver);
    // Typing a, ab and abc less than 400 ms apart delivers only abc, 400 ms after the last key.
    handler.postDelayed(deliver, DELAY_MS);
  }

  /** Drops a query still waiting. */
  public void cancel() {
    handler.removeCallbacks(deliver);
  }

  public void destroy() {
    cancel();
    fragment = null;
  }
}
