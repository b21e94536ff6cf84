/*
 * Works in two steps, in order: the stored recent searches are cleared through the screen's search
 * handler, then the view helper hides the recent list.
 */
package app.search.tv;

import android.view.View;

/** The clear button of the recent-search list: forgets the recent searches and hides the list. */
public class ClearButtonClickListener implements View.OnClickListener {
  public final SearchFragment fragment;

  public ClearButtonClickListener(SearchFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onClick(View view) {
    fragment.searchHandler.clearRecentSearches();
    fragment.searchViewHelper.hideRecent();
  }
}
