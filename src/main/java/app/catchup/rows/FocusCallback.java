/*
 * Click listener for catch-up rows that opens a program's inline overlay through the fragment's
 * item action handler.
 */
package app.catchup.rows;

import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;

import com.symerex.client.connect.core.datasources.ContentData;

import app.content.click.TileClickListener;

/** A click on a catch-up program opens its inline overlay (Play, Record, More Info) in the row. */
public class FocusCallback implements OnItemViewClickedListener {
    public final CatchupFragment fragment;

    public FocusCallback(CatchupFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
        // Clicks on anything other than a ContentData item are ignored.
        if (item instanceof ContentData) {
            // The row view holder must be a CatchupViewHolder, so the rows must use
            // CatchupRowPresenter. The overlay goes into that row's inline container and receives
            // the clicked tile's view and a click listener tagged with CatchupFragment.TAG.
            fragment.itemActionHandler.select(((CatchupRowPresenter.CatchupViewHolder) rowViewHolder).inlineContainer,
                    (ContentData) item, itemViewHolder.view, new TileClickListener(CatchupFragment.TAG));
        }
    }
}
