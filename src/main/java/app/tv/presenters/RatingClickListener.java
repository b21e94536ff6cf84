/*
 * Each click cycles the filter model's rating through a list built fresh on every click:
 * model.ratings first, then the rating settings' ratings.
 */
package app.tv.presenters;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

import app.filter.FilterModel;
import app.filter.FilterOption;

/** A click on the TV filter row's rating button moves to the next rating (after the last: all ratings). */
public class RatingClickListener implements View.OnClickListener {
    private final FilterPresenter presenter;

    public RatingClickListener(FilterPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onClick(View view) {
        FilterModel model = presenter.getFilterModel();
        List<FilterOption> options = new ArrayList<>();
        options.add(model.ratings);
        options.addAll(model.ratingSettings.getRatings());
        // A null current rating counts as index 0. A rating missing from the list gives -1, and -1
        // + 1 selects model.ratings. Example: with 3 setting ratings the size is 4, so index 3
        // wraps to (3+1)%4 = 0.
        int current = model.currentRating == null ? 0 : options.indexOf(model.currentRating);
        model.selectRating(options.get((current + 1) % options.size()));
    }
}
