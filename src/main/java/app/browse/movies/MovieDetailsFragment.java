/*
 * A details screen with a single row: a SeriesItem wrapping the movie, drawn by
 * SeriesRowPresenter. onCreate builds the action handler and the base fragment's adapter hooks
 * create rowsAdapter and its presenter. onViewCreated either shows the preset movie or fetches it
 * by contentId and the "reftype" argument, then puts it in the row. The action listener gives the
 * base class the rows fragment, a refresh of all rows and navigation on click.
 */
package app.browse.movies;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.leanback.app.RowsSupportFragment;
import androidx.leanback.widget.ClassPresenterSelector;
import androidx.leanback.widget.ObjectAdapter;
import androidx.leanback.widget.PresenterSelector;
import androidx.leanback.widget.SparseArrayObjectAdapter;

import com.amarillo.tv.platform.R;
import com.symerex.client.connect.core.datasources.ContentData;

import app.client.core.tv.ui.base.BaseDetailsFragment;
import app.content.util.ContentUtils;
import app.model.SeriesItem;
import app.playback.resume.FragmentNavigator;
import app.recording.ui.ContentActionHandler;
import app.tv.presenters.lists.SeriesRowPresenter;
import e.a.a.a.a.browse.ContentActionListener;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The details of a movie: its info module (title, genre and rating, description) with Play and
 * Record. The movie is the given {@link #content} or, without it, the one the navigator's
 * arguments name (refid, reftype), loaded from the backend; a failed load shows the network dialog.
 */
public class MovieDetailsFragment extends BaseDetailsFragment {
    /**
     * Set before the view is created to show this movie without a fetch. show overwrites it with
     * whatever is shown.
     */
    public ContentData content;
    public SparseArrayObjectAdapter rowsAdapter;
    /**
     * The pending fetch, cancelled in onDestroy.
     */
    private Subscription subscription;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter selector hands actionHandler to SeriesRowPresenter, so it must be set
        // before createPresenterSelector runs.
        actionHandler = new ContentActionHandler(navigationHost, flowRouter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.tv_simple_details_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (content != null) {
            show(content);
        } else {
            // contentId is inherited. A failed fetch opens the network error dialog with the error
            // text.
            subscription = ContentUtils.fetchContent(contentId, getArguments().getString("reftype"))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::show, error -> showNetworkErrorDialog("MovieDetailsFragment: " + error));
        }
    }

    private void show(ContentData movie) {
        content = movie;
        // currentContent is the base class's field for the shown item, kept equal to content.
        currentContent = movie;
        SeriesItem item = new SeriesItem(movie);
        item.nextContent = movie;
        // Key 0 holds the only row, so a second show replaces it rather than adding one.
        // rowsAdapter comes from createAdapter, which must have run by now.
        rowsAdapter.set(0, item);
    }

    @Override
    public void onDestroy() {
        // Cancelling keeps a late fetch result from calling show on a destroyed fragment.
        if (subscription != null) {
            subscription.unsubscribe();
        }
        super.onDestroy();
    }

    @Override
    public String getTitle() {
        return "Movie Details";
    }

    @Override
    public ObjectAdapter createAdapter() {
        rowsAdapter = new SparseArrayObjectAdapter(createPresenterSelector());
        return rowsAdapter;
    }

    @Override
    public PresenterSelector createPresenterSelector() {
        ClassPresenterSelector selector = new ClassPresenterSelector();
        // navigationHost must be a FragmentNavigator, whose mContext the presenter receives.
        selector.addClassPresenter(SeriesItem.class, new SeriesRowPresenter(((FragmentNavigator) navigationHost).mContext, actionHandler, presenterConfig, false));
        return selector;
    }

    @Override
    public ContentActionListener createActionListener() {
        return new ContentActionListener() {
            @Override
            public RowsSupportFragment getRowsFragment() {
                return rowsFragment;
            }

            @Override
            public void refreshRows() {
                // Rebinds every row, from 0 to the adapter's size.
                rowsAdapter.notifyArrayItemRangeChanged(0, rowsAdapter.size());
            }

            @Override
            public void onContentClicked(ContentData data) {
                navigationHost.openContent(data);
            }

            @Override
            public Object get() {
                // Returns the rows fragment, the same object as getRowsFragment.
                return rowsFragment;
            }
        };
    }
}
