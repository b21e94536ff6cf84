package app.tv.ui.fragment;

import com.amarillo.tv.platform.R;

import app.util.dictionary.ClientDictionary;
import app.playback.resume.StringUtils;
import app.tv.ui.rows.ContentDiffCallback;

import java.util.List;

import w.n.h.c0_2;
import w.n.h.u;

/**
 * Receives the recently watched list; an empty list removes the row, a first non-empty list fills
 * the empty adapter, later lists are diffed in.
 */
public final class RecentsLoadAction
  implements j0.j0.b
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
    else if (fragment.recentAdapter.c() == 0)
    {
      fragment.recentAdapter.f(0, list);
      // clearRecentlyWatched nulls the row header and removes the row, so a null header means the
      // row must be rebuilt and reinserted at index 1.
      if (fragment.recentRow.b == null)
      {
        c0_2 recentRow = fragment.recentRow = new c0_2(new u(ClientDictionary.getInstance().getString(R.string.recently_watched_title_text)), fragment.recentAdapter);
        fragment.menuAdapter.d(1, recentRow);
      }
      fragment.recentsController.onRowChanged(fragment.menuAdapter, fragment.navPresenter, false);
    }
    else if (StringUtils.shouldUpdate(list))
    {
      fragment.recentAdapter.k(list, new ContentDiffCallback());
    }
    // Runs after every load so a pending "recents" flow action can select the row once items may
    // exist.
    fragment.selectRecentsIfRequested();
  }
}
