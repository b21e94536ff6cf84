/*
 * Counts a recording as a movie when it has no series id; the series screen takes the complement,
 * so each recording appears on exactly one of the two screens.
 */
package app.client.connect.platform.tv.recordings;

import com.amarillo.tv.platform.R;
import com.symerex.client.rest.data.Recording;

import app.util.dictionary.ClientDictionary;

/** The recorded movies (recordings that belong to no series). */
public class RecentlyRecordedMoviesFragment extends RecentlyRecordedFragment {
    @Override
    public String getTitle() {
        return ClientDictionary.getInstance().getString(R.string.recently_recorded_movies);
    }

    @Override
    public boolean accepts(Recording recording) {
        return recording.series_id == null;
    }
}
