/*
 * Feeds the recent query strings to a list view, inflating the row layout only when no recycled
 * view is given and setting its text on every bind. Rows report themselves disabled, so clicks
 * come from a listener on each row's text view rather than the list's item click. Every item id is
 * 0.
 */
package app.search.tv;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.amarillo.tv.platform.R;

import java.util.List;

public class RecentSearchAdapter extends BaseAdapter {
  public SearchHandler.Listener listener;
  public List<String> recentQueries;

  public RecentSearchAdapter(SearchHandler.Listener listener, List<String> recentQueries) {
    this.listener = listener;
    this.recentQueries = recentQueries;
  }

  @Override
  public boolean isEnabled(int position) {
    return false;
  }

  @Override
  public boolean areAllItemsEnabled() {
    return false;
  }

  @Override
  public int getCount() {
    return recentQueries.size();
  }

  @Override
  public Object getItem(int position) {
    return recentQueries.get(position);
  }

  @Override
  public long getItemId(int position) {
    return 0;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    View localView;
    if (convertView == null) {
      localView =
          LayoutInflater.from(parent.getContext()).inflate(R.layout.tv_search_recent_row, parent, false);
    } else {
      localView = convertView;
    }
    TextView view = localView.findViewById(R.id.recent_search_row_text);
    view.setText(recentQueries.get(position));
    // A new listener, given this adapter, is attached on every bind and replaces the one a
    // recycled row carried.
    view.setOnClickListener(new RecentItemClickListener(this));
    return localView;
  }
}
