/*
 * Shows one text view listing recordings. On view creation it subscribes to the recording view
 * model's load, renders each emission with show, and unsubscribes when the view is destroyed.
 * Subclasses pick the title and which recordings belong.
 */
package app.client.connect.platform.tv.recordings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.rest.data.Recording;

import java.util.List;

import app.tv.ui.fragment.BaseTvFragment;
import kotlin.Pair;
import rx.Subscription;

/**
 * All of the account's recorded (finished) recordings of one kind, opened from a recently recorded
 * module's "See More" tile: the screen's title unless {@link #showTitle} is off, then one line per
 * recording.
 */
public abstract class RecentlyRecordedFragment extends BaseTvFragment {
    public boolean showTitle = true;
    public TextView listView;
    public Subscription subscription;

    /** The screen's title. */
    public abstract String getTitle();

    /** Whether the recording is of this screen's kind. */
    public abstract boolean accepts(Recording recording);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        listView = new TextView(inflater.getContext());
        return listView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Every emission re-renders the whole list.
        subscription = AppManager.getAppComponent().recordingViewModel().load().subscribe(this::show,
                error -> listView.setText(error.getMessage()));
    }

    public void show(Pair<List<Recording>, List<Recording>> recordings) {
        StringBuilder text = new StringBuilder(showTitle ? getTitle() : "");
        // Only the first list of the pair is read. For example, title "Movies" and first list [A
        // with no series, B with a series] on the movies screen give "Movies\nA"; with showTitle
        // off, just "A".
        for (Recording recording : recordings.getFirst()) {
            if (accepts(recording)) {
                // The length check puts a newline only between entries, never before the first.
                text.append(text.length() > 0 ? "\n" : "").append(recording.name);
            }
        }
        listView.setText(text);
    }

    @Override
    public void onDestroyView() {
        // Unsubscribing stops later emissions from writing to a view that is gone.
        if (subscription != null) {
            subscription.unsubscribe();
        }
        super.onDestroyView();
    }
}
