/*
 * Applies each menu item list from the view model to MainMenuFragment by replacing row 0 of its
 * row adapter. Outside lite UX mode it also creates the recently watched row and inserts it at
 * index 1 whenever the row is not yet attached.
 */
package app.tv.ui.fragment;

import com.amarillo.tv.platform.R;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.log.event.EventConstants;

import app.content.util.logging.Logger;
import app.util.dictionary.ClientDictionary;

import java.util.List;

import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ListRow;

public final class MenuUpdateAction
  implements androidx.lifecycle.Observer<Object>
{
  public final MainMenuFragment fragment;

  public MenuUpdateAction(MainMenuFragment fragment)
  {
    this.fragment = fragment;
  }
  
  @Override
  public final void onChanged(Object value)
  {
    MainMenuFragment fragment = this.fragment;
    List list = (List)value;
    Logger.getInstance().log(MainMenuFragment.TAG, EventConstants.LogLevel.DEBUG, "Main nav menu items updated", new Object[0]);
    ArrayObjectAdapter adapter = fragment.menuAdapter;
    MenuItemsRow row = new MenuItemsRow(list);
    adapter.replace(0, row);
    adapter.notifyArrayItemRangeChanged(0, 1);
    // The recently watched row is added once, the first time the menu items arrive
    if (!AppManager.appComponent.getProfileManager().isLiteUXMode() && !fragment.recentsAdded)
    {
      fragment.recentsAdded = true;
      // The new row starts empty and RecentsLoadAction fills it later; giving it a header marks it
      // as attached for RecentsLoadAction's check.
      fragment.recentAdapter = new ArrayObjectAdapter(fragment.presenter);
      ListRow recentRow = fragment.recentRow = new ListRow(new HeaderItem(ClientDictionary.getInstance().getString(R.string.recently_watched_title_text)), fragment.recentAdapter);
      // Index 1 places the recents row directly below the menu row.
      fragment.menuAdapter.add(1, recentRow);
      fragment.recentRow.getHeaderItem().setContentDescription(AppManager.appComponent.getDictionary().getString(R.string.recently_watched_title_text));
    }
  }
}
