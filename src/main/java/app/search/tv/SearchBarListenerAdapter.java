/*
 * Sits between the search bar and its earlier listener. Only query changes are intercepted; submit
 * and keyboard dismissal pass unchanged to the helper's original listener.
 */
package app.search.tv;

import androidx.leanback.widget.SearchBar;

/**
 * The search bar's listener: a changed query goes through the view helper's {@code updateQuery}
 * (which decides whether it reaches the search handling); submit and keyboard dismissal go on.
 */
public class SearchBarListenerAdapter implements SearchBar.SearchBarListener {
  public final SearchViewHelper helper;

  public SearchBarListenerAdapter(SearchViewHelper helper) {
    this.helper = helper;
  }

  @Override
  public void onSearchQueryChange(String query) {
    helper.updateQuery(query);
  }

  @Override
  public void onSearchQuerySubmit(String query) {
    // Submits skip updateQuery, so a submitted query always reaches the original listener.
    helper.originalListener.onSearchQuerySubmit(query);
  }

  @Override
  public void onKeyboardDismiss(String query) {
    helper.originalListener.onKeyboardDismiss(query);
  }
}
