/*
 * Forwards content to the screen's UI interface; this is the only step between a search pick and
 * opening it.
 */
package app.search.tv;

import com.symerex.client.connect.core.datasources.ContentData;

/** Opens a search result's content on the search screen's navigator. */
public class ItemClickHandler {
  public final SearchFragment fragment;

  public ItemClickHandler(SearchFragment fragment) {
    this.fragment = fragment;
  }

  public void open(ContentData content) {
    fragment.uiFragmentInterface.openContent(content);
  }
}
