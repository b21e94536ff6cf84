/*
 * Reads the clicked row's text and passes it to the adapter's listener as a whole query, the same
 * path a spoken query takes.
 */
package app.search.tv;

import android.view.View;
import android.widget.TextView;

/** A click on a recent search searches for it again. */
public class RecentItemClickListener implements View.OnClickListener {
  public final RecentSearchAdapter adapter;

  public RecentItemClickListener(RecentSearchAdapter adapter) {
    this.adapter = adapter;
  }

  @Override
  public void onClick(View view) {
    // The clicked view must be a TextView, or the cast fails.
    adapter.listener.onSpeechResult(((TextView) view).getText().toString());
  }
}
