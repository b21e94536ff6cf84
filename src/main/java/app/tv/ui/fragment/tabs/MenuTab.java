/*
 * An immutable record of one main-menu tab: its menu item and the resource ids for its view, icon,
 * label and accessibility label, all fixed at construction.
 */
package app.tv.ui.fragment.tabs;

import com.symerex.client.connect.core.menu.MenuItem;

/**
 * A tab of the TV main menu: its menu item, the view id that names it, its icon, its label and
 * the label read out by accessibility services (string resources translated by the dictionary).
 */
public class MenuTab {
    public final MenuItem item;
    public final int id;
    public final int iconRes;
    public final int labelRes;
    public final int accessibilityRes;

    public MenuTab(MenuItem item, int id, int iconRes, int labelRes, int accessibilityRes) {
        this.item = item;
        this.id = id;
        this.iconRes = iconRes;
        this.labelRes = labelRes;
        this.accessibilityRes = accessibilityRes;
    }
}
