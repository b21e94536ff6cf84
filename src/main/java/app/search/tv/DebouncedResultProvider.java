/*
 * Wraps the search screen as a result provider. Typed changes are delayed through the debouncer,
 * while a submit cancels any waiting change and goes straight to the screen.
 */
package app.search.tv;

import androidx.leanback.app.SearchSupportFragment;
import androidx.leanback.widget.ObjectAdapter;

/**
 * The search screen's result provider as the leanback search and the search bar see it: query
 * changes go through the debouncer, a submitted query goes to the screen at once.
 */
public class DebouncedResultProvider implements SearchSupportFragment.SearchResultProvider {
  public final SearchDebouncer debouncer;
  public final SearchFragment fragment;

  public DebouncedResultProvider(SearchDebouncer debouncer, SearchFragment fragment) {
    this.debouncer = debouncer;
    this.fragment = fragment;
    // Constructing it registers it with the screen's search handler, so the search bar's queries
    // come here rather than to the screen directly.
    fragment.searchHandler.resultProvider = this;
  }

  @Override
  public ObjectAdapter getResultsAdapter() {
    return fragment.getResultsAdapter();
  }

  @Override
  public boolean onQueryTextChange(String newQuery) {
    debouncer.post(newQuery);
    // Always reports the change as handled, even though the search starts only after the delay.
    return true;
  }

  @Override
  public boolean onQueryTextSubmit(String query) {
    // Cancelling first stops a delayed typed query from arriving after the submitted one.
    debouncer.cancel();
    return fragment.onQueryTextSubmit(query);
  }
}
