/*
 * Keeps the default search view and adds only the overlay refresh and the one-time pending query
 * on resume.
 */
package app.search.tv;

/** The TV search typed on the on-screen keyboard. */
public class TextSearchFragment extends SearchFragment {
  @Override
  public void onResume() {
    super.onResume();
    searchViewHelper.updateOverlays();
    // A query handed in (a search link's) is entered once, after the search has taken its provider.
    if (flowAction != null) {
      getView().post(() -> {
        applyPendingQuery();
        flowAction = null;
      });
    }
  }
}
