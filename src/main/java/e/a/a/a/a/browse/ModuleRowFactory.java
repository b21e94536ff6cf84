/*
 * Turns one module into a leanback ListRow. The card shape comes from the module's templateId,
 * cards get a record-button presenter and focus, and the item count is capped by the client
 * config. When items remain past the cap, one synthetic "See More" item is appended, marked by its
 * name SEE_MORE.
 */
package e.a.a.a.a.browse;

import com.amarillo.tv.platform.R;
import com.symerex.client.connect.core.datasources.ContentData;

import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ListRow;

import app.client.connect.platform.core.aggregator.model.ModuleRequest;
import app.client.tv.platform.ui.util.Constants;
import app.content.util.ConfigManager;
import app.recording.ui.ContentActionHandler;
import app.tv.presenters.BaseCardPresenter;
import app.tv.presenters.CardViewBuilder;
import app.util.dictionary.ClientDictionary;

/**
 * Builds a module page's card row: the module's title and its first items (the client config's
 * "max_items_in_featured_row"), cards shaped by the module's template; a module with more items
 * ends with a "See More" tile, which opens all of them.
 */
public class ModuleRowFactory {
    public static final String SEE_MORE = "See More";

    public ListRow createRow(ModuleRequest module, ContentActionHandler actionHandler) {
        // The module's templateId picks the card layout, so all cards in the row share one shape.
        CardViewBuilder builder = new CardViewBuilder(Constants.getLayoutTypeFor(module.templateId));
        builder.setRecordButtonPresenter(actionHandler);
        builder.focusable = true;
        ArrayObjectAdapter cards = new ArrayObjectAdapter(new BaseCardPresenter(builder));
        // With no config value the cap is Integer.MAX_VALUE, so the row in effect holds every item
        // and never ends in See More.
        int max = ConfigManager.getInstance().getInt("max_items_in_featured_row", Integer.MAX_VALUE);
        for (ContentData item : module.items) {
            // The cap is checked before an item is added, so See More appears only if an item
            // beyond the cap exists. With max 3 and 5 items: 3 cards plus See More. With exactly 3
            // items: 3 cards and no See More. With max 0: See More alone.
            if (cards.size() == max) {
                ContentData seeMore = new ContentData();
                seeMore.name = SEE_MORE;
                seeMore.title = ClientDictionary.getInstance().getString(R.string.see_more);
                cards.add(seeMore);
                break;
            }
            cards.add(item);
        }
        // When showHeader is false the header is null, so the row has no title.
        return new ListRow(module.showHeader ? new HeaderItem(module.title) : null, cards);
    }
}
