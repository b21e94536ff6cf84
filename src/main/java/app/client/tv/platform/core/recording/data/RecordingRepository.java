/*
 * Thin wrapper over the REST client for a series' recording options. It offers one read and one
 * save, and both pass through the same HTTP error translation, so their failures reach callers in
 * one form.
 */
package app.client.tv.platform.core.recording.data;

import com.symerex.client.connect.core.recording.seriesoptions.SeriesRecordingOptions;
import com.symerex.client.rest.CoreAPI;
import com.symerex.client.rest.MobiErrorException;

import app.di.recording.AppComponent;
import rx.Single;

/** The backend's series recording options, read and saved through the app component's REST client. */
public class RecordingRepository {
    public final CoreAPI api;

    public RecordingRepository(AppComponent component) {
        // The REST client is taken from the component once, at construction.
        this.api = component.contentRepository();
    }

    public Single<SeriesRecordingOptions> getSeriesOptions(String seriesId) {
        return api.getSeriesRecordingOptions(seriesId).compose(MobiErrorException.translateHttpExceptionSingle(SeriesRecordingOptions.class));
    }

    public Single<SeriesRecordingOptions> saveSeriesOptions(String seriesId, SeriesRecordingOptions.Settings settings) {
        // The save emits options too, not just completion.
        return api.saveSeriesRecordingOptions(seriesId, settings).compose(MobiErrorException.translateHttpExceptionSingle(SeriesRecordingOptions.class));
    }
}
