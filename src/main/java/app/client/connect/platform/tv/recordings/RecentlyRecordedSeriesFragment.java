/*
 * Accepts recordings that have a series id, the exact complement of the movies screen; the title
 * comes from the client dictionary.
 */
package app.client.connect.platform.tv.recordings;

import com.amarillo.tv.platform.R;
import com.symerex.client.rest.data.Recording;

import app.util.dictionary.ClientDictionary;

/** The recorded episodes of series. */
public class RecentlyRecordedSeriesFragment extends RecentlyRecordedFragment {
    @Override
    public String getTitle() {
        return ClientDictionary.getInstance().getString(R.string.recently_recorded_series);
    }

    @Override
    public boolean accepts(Recording recording) {
        return recording.series_id != null;
    }
}
