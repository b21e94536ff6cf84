/*
 * Adds nothing to ListRow; its distinct type is what lets a presenter selector treat button rows
 * separately.
 */
package app.client.connect.platform.tv.presenters;

import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ObjectAdapter;

/** A module page's row of action buttons (a "button_horizontal" module). */
public class ButtonHorizontalRow extends ListRow {
    public ButtonHorizontalRow(HeaderItem header, ObjectAdapter adapter) {
        super(header, adapter);
    }
}
