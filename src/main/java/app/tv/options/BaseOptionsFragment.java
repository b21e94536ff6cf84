/*
 * The adapter is made in onCreate, the content is subscribed in onViewCreated and delivered on the
 * main thread, and the subscription is dropped in onDestroyView. Subclasses supply the option
 * model, the presenters and the content source. ContentLoader lets a subclass use the contentData
 * already set as that source.
 */
package app.tv.options;

import android.os.Bundle;
import android.view.View;

import androidx.leanback.app.RowsSupportFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.PresenterSelector;

import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.log.event.EventConstants;

import app.content.util.logging.Logger;
import app.options.model.OptionModel;
import app.playback.resume.FlowRouter;
import app.tv.presenters.PlaybackOptionItem;
import app.tv.ui.fragment.NavigationHost;

import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

/**
 * A TV list of options for one content item: once the content is loaded, each option of the
 * subclass's model becomes a row (the first one headed by the content's name) shown with the
 * subclass's presenters.
 */
public abstract class BaseOptionsFragment extends RowsSupportFragment {
    public NavigationHost navigationHost;
    public FlowRouter flowRouter;
    /**
     * Set by showOptions from the loaded content; ContentLoader reads it when subscribed.
     */
    public ContentData contentData;
    public final ContentLoader contentLoader = new ContentLoader();
    public ArrayObjectAdapter rowsAdapter;
    public Subscription subscription;

    /** Gives the content the screen was opened for. */
    public class ContentLoader {
        public Observable<ContentData> load() {
            // fromCallable reads contentData at subscribe time, not when load is called.
            return Observable.fromCallable(() -> contentData);
        }
    }

    /** The options to offer for {@link #contentData}. */
    public abstract OptionModel createPlaybackItem();

    /** The presenters of the option rows. */
    public abstract PresenterSelector createRowPresenter();

    /** The content whose options are shown. */
    public abstract Observable<ContentData> createContentObservable();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rowsAdapter = new ArrayObjectAdapter(createRowPresenter());
        setAdapter(rowsAdapter);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Results move to the main thread because showOptions changes the adapter shown on screen;
        // an error is only logged, and the list stays as it was.
        subscription = createContentObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::showOptions, error -> Logger.getInstance().log("BaseOptionsFragment",
                        EventConstants.LogLevel.ERROR, "options not loaded: {}", error.toString()));
    }

    /** Fills the list with the options of the content. */
    public void showOptions(ContentData content) {
        // Stored before createPlaybackItem runs, so the subclass's model sees the loaded content.
        this.contentData = content;
        // Clearing first keeps a second delivery from appending to the old rows.
        rowsAdapter.clear();
        List<ContentData> options = createPlaybackItem().getOptions();
        for (int i = 0; i < options.size(); i++) {
            // Only the first row gets a header, and only when the content is not null; three
            // options give one row with a header and two without.
            HeaderItem header = i == 0 && content != null ? new HeaderItem(content.getDisplayName()) : null;
            rowsAdapter.add(new PlaybackOptionItem(header, options.get(i), false));
        }
    }

    @Override
    public void onDestroyView() {
        if (subscription != null) {
            // Stops a late result from filling rows after the view is gone.
            subscription.unsubscribe();
            subscription = null;
        }
        super.onDestroyView();
    }
}
