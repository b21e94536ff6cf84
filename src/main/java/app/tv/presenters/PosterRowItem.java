/*
 * A ListRow created without a header. Its adapter supplies the poster cards.
 */
package app.tv.presenters;

import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ObjectAdapter;

/** A row of poster cards (such as a details screen's related titles). */
public class PosterRowItem extends ListRow {
    public PosterRowItem(ObjectAdapter adapter) {
        super(adapter);
    }
}
