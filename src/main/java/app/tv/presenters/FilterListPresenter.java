/*
 * A ListRowPresenter set up in its constructor with no header presenter and no row shadow. It
 * keeps the FilterModel for the buttons, and its public adapter field starts as null.
 */
package app.tv.presenters;

import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.Presenter;

import app.filter.FilterModel;

/**
 * The row of a Browse All grid that holds the filter buttons (rating, then the genres), laid out
 * by {@link #adapter}, without a header.
 */
public class FilterListPresenter extends ListRowPresenter {
    public final FilterModel filterModel;
    public Presenter adapter;

    public FilterListPresenter(FilterModel filterModel) {
        super();
        this.filterModel = filterModel;
        setHeaderPresenter(null);
        setShadowEnabled(false);
    }
}
