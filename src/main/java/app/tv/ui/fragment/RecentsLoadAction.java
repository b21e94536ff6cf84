/*
 * Applies a recents query result to MainMenuFragment on the main thread. An empty result removes
 * the row, a first non-empty result fills the empty adapter and re-inserts the row if it was
 * detached, and later results are applied as a diff. A pending "recents" flow action is checked
 * after every result.
 */
package app.tv.ui.fragment;

import com.amarillo.tv.platform.R;

import app.util.dictionary.ClientDictionary;
import app.playback.resume.StringUtils;
import app.tv.ui.rows.ContentDiffCallback;

import java.util.List;

import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ListRow;

public final class RecentsLoadAction
  implements rx.functions.Action1<Object>
{
  public final MainMenuFragment fragment;

  public RecentsLoadAction(MainMenuFragment fragment)
  {
    this.fragment = fragment;
  }
  
  @Override
  public final void call(Object value)
  {
    MainMenuFragment fragment = this.fragment;
    List list = (List)value;
    if (list.isEmpty())
    {
      fragment.clearRecentlyWatched();
    }
    else if (fragment.recentAdapter.size() == 0)
    {
      fragment.recentAdapter.addAll(0, list);
      // A null header is what clearRecentlyWatched leaves behind, meaning the row was removed from
      // menuAdapter and must be rebuilt at index 1.
      if (fragment.recentRow.getHeaderItem() == null)
      {
        ListRow recentRow = fragment.recentRow = new ListRow(new HeaderItem(ClientDictionary.getInstance().getString(R.string.recently_watched_title_text)), fragment.recentAdapter);
        fragment.menuAdapter.add(1, recentRow);
        fragment.recentsAdded = true;
      }
      // Passes false, as the scroll listener does for row 0, so the controller is refreshed after
      // the row's contents change.
      fragment.recentsController.onRowChanged(fragment.menuAdapter, fragment.navPresenter, false);
    }
    else if (StringUtils.shouldUpdate(list))
    {
      // Applied only when StringUtils.shouldUpdate accepts the list; setItems with
      // ContentDiffCallback notifies only the positions that changed.
      fragment.recentAdapter.setItems(list, new ContentDiffCallback());
    }
    fragment.selectRecentsIfRequested();
  }
}
