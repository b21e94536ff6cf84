/*
 * Moves the focus to the helper's search bar when run; the bar must exist by then.
 */
package app.search.tv;

/** Gives the search bar the focus (posted, after the current layout pass). */
public class FocusSearchBarRunnable implements Runnable {
  public final SearchViewHelper helper;

  public FocusSearchBarRunnable(SearchViewHelper helper) {
    this.helper = helper;
  }

  @Override
  public void run() {
    helper.searchBar.requestFocus();
  }
}
