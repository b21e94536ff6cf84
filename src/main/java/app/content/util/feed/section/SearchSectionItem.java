/*
 * The renderer serves as the item's list delegate, so the list draws each section with the
 * renderer it was built with, not by its type.
 */
package app.content.util.feed.section;

import app.ui.module.ItemDelegate;
import app.ui.module.SearchItem;
import app.ui.screen.module.section.renderer.ItemRenderer;

/** A section in a list of sections, drawn by its renderer (tiles, list or grid). */
public class SearchSectionItem implements SearchItem {
    public final SearchSection section;
    public final ItemRenderer renderer;

    public SearchSectionItem(SearchSection section, ItemRenderer renderer) {
        this.section = section;
        this.renderer = renderer;
    }

    @Override
    public ItemDelegate<?, ?> getDelegate() {
        return renderer;
    }
}
