/*
 * Tracks the selection in the result rows: each selected ContentData becomes the screen's current
 * content.
 */
package app.search.tv;

import androidx.leanback.widget.OnItemViewSelectedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;

import com.symerex.client.connect.core.datasources.ContentData;

/** The selected result becomes the screen's current content (what PLAY acts on). */
public class ResultSelectionListener implements OnItemViewSelectedListener {
  public final SearchFragment fragment;

  public ResultSelectionListener(SearchFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onItemSelected(Presenter.ViewHolder itemViewHolder, Object item,
      RowPresenter.ViewHolder rowViewHolder, Row row) {
    // Any other item, or a null item when the selection is cleared, leaves the current content
    // unchanged. It therefore holds the last content that was selected.
    if (item instanceof ContentData) {
      fragment.currentContent = (ContentData) item;
    }
  }
}
