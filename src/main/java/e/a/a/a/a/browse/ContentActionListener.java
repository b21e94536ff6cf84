/*
 * Lets row presenters reach their details screen through an interface instead of its class; get()
 * hands back a plain Object.
 */
package e.a.a.a.a.browse;

import androidx.leanback.app.RowsSupportFragment;

import com.symerex.client.connect.core.datasources.ContentData;

/**
 * What a details screen offers the presenters of its rows: its rows fragment, a redraw of its
 * card rows (after a recording changed) and the opening of a content item's own screen.
 */
public interface ContentActionListener {
    RowsSupportFragment getRowsFragment();

    void refreshRows();

    void onContentClicked(ContentData data);

    Object get();
}
