/*
 * Handles clicks in the result rows. A ContentData in a ListRow is logged together with its row
 * and that row's index in the screen's rows adapter, then opened.
 */
package app.search.tv;

import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;

import com.symerex.client.connect.core.datasources.ContentData;

/** A click on a result logs the tile selection and opens the result's content. */
public class SearchResultListener implements OnItemViewClickedListener {
  public final SearchFragment fragment;

  public SearchResultListener(SearchFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item,
      RowPresenter.ViewHolder rowViewHolder, Row row) {
    // A click on any other item type or row does nothing, not even logging.
    if (item instanceof ContentData && row instanceof ListRow) {
      ContentData content = (ContentData) item;
      // The index is read at click time, so it reflects the row order as it is when the click
      // happens.
      fragment.logTileSelection(content, (ListRow) row, fragment.rowsAdapter.indexOf(row));
      fragment.uiFragmentInterface.openContent(content);
    }
  }
}
