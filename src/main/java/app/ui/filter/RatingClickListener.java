/*
 * Holds one filter option. Each tap passes it to selectRating on whatever filter model the adapter
 * returns at that moment.
 */
package app.ui.filter;

import android.view.View;

import app.filter.FilterOption;

/** A tap on a rating of the filter list makes it the current rating. */
public class RatingClickListener implements View.OnClickListener {
    private final FilterAdapter adapter;
    private final FilterOption option;

    public RatingClickListener(FilterAdapter adapter, FilterOption option) {
        this.adapter = adapter;
        this.option = option;
    }

    @Override
    public void onClick(View view) {
        adapter.getFilterModel().selectRating(option);
    }
}
