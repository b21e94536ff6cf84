/*
 * A leanback Row created without a header. It keeps the given menu item list by reference, not as
 * a copy.
 */
package app.tv.ui.fragment;

import androidx.leanback.widget.Row;

import com.symerex.client.connect.core.menu.MenuItem;

import java.util.List;

/** Row 0 of the TV main menu: the menu items shown as tabs by {@link TabRowPresenter}. */
public class MenuItemsRow extends Row {
    public final List<MenuItem> items;

    public MenuItemsRow(List<MenuItem> items) {
        this.items = items;
    }
}
