/*
 * Forwards the item chosen in the inline overlay to the click handler, so overlay picks and result
 * clicks open content the same way.
 */
package app.search.tv;

import com.symerex.client.connect.core.datasources.ContentData;

import e.a.a.a.a.browse.ItemActionHandler;

/** The search screen's listener of its inline overlay: the item chosen there is opened. */
public class ItemActionCallback implements ItemActionHandler.Listener {
  public final SearchFragment fragment;
  public final ItemClickHandler clickHandler;

  public ItemActionCallback(SearchFragment fragment, ItemClickHandler clickHandler) {
    this.fragment = fragment;
    this.clickHandler = clickHandler;
  }

  @Override
  public void onItemSelected(ContentData content) {
    clickHandler.open(content);
  }
}
