/*
 * A mutable holder for one module of a content screen: its identity (id, key, template), its
 * display options and its items. isDisplayable decides whether the module is shown.
 */
package app.client.connect.platform.core.aggregator.model;

import com.symerex.client.connect.core.datasources.ContentData;

import java.util.ArrayList;
import java.util.List;

/** One module (row) of a content screen: the tile it comes from and its loaded items. */
public class ModuleRequest {
    public String id;
    /** The tile name the module was requested by. */
    public String key;
    public String title;
    public String templateId;
    /**
     * The header is shown unless it is turned off.
     */
    public boolean showHeader = true;
    public boolean isLoaded;
    /**
     * The list starts out empty, so it is null only if a caller replaces it with null.
     */
    public List<ContentData> items = new ArrayList<>();
    /** How the module's items are laid out ("card", "logo", "button", "full_bleed"). */
    public String layoutType;
    /** Whether the module spans the whole width (full-bleed layout on a network page). */
    public boolean fullBleed;
    /** A featured full-bleed module: its tiles show the module's subtitle. */
    public boolean featured;
    public String subtitle;
    /** Whether a full-bleed module's pager turns its pages by itself. */
    public boolean isAutoRotate;

    public boolean isLoaded() {
        return isLoaded;
    }

    /** A module is shown once it is loaded with a title and at least one item. */
    public boolean isDisplayable() {
        // All four conditions must hold. A loaded module with three items but an empty title stays
        // hidden.
        return isLoaded && title != null && !title.isEmpty() && items != null && !items.isEmpty();
    }
}
