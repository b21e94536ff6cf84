/*
 * Wraps a program to be recorded with the repository and the series it belongs to. The series
 * options are fetched and saved through the repository, and the latest result is cached in
 * seriesRecordingOptions. A load must succeed before a save, because save sends the settings of
 * the cached options.
 */
package app.content.recording;

import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.recording.seriesoptions.SeriesRecordingOptions;
import com.symerex.client.rest.data.SeriesData;

import app.client.tv.platform.core.recording.data.RecordingRepository;
import rx.Single;

/**
 * A program offered for recording, with its series and that series' recording options once they
 * are loaded.
 */
public class RecordingDetailsModel {
    public final ContentData content;
    public final RecordingRepository repository;
    public final SeriesData seriesData;
    public SeriesRecordingOptions seriesRecordingOptions;

    public RecordingDetailsModel(ContentData content, RecordingRepository repository) {
        this.content = content;
        this.repository = repository;
        SeriesData series = content.series;
        // If there is no series object but there is a series id, a minimal SeriesData is built
        // from the id and name. With neither, seriesData stays null.
        if (series == null && content.getSeriesId() != null) {
            series = new SeriesData();
            series.id = content.getSeriesId();
            series.name = content.getSeriesName();
        }
        this.seriesData = series;
    }

    public SeriesRecordingOptions getSeriesRecordingOptions() {
        return seriesRecordingOptions;
    }

    /** Loads the series' recording options from the backend and keeps them. */
    public Single<SeriesRecordingOptions> loadSeriesOptions() {
        // Needs a non-null seriesData. The options are cached only on success, so a failure leaves
        // any earlier value in place.
        return repository.getSeriesOptions(seriesData.id).doOnSuccess(options -> seriesRecordingOptions = options);
    }

    /** Saves the (edited) settings of the loaded options. */
    public Single<SeriesRecordingOptions> saveSeriesOptions() {
        // Whatever the backend returns replaces the cache, so later reads see the saved state.
        return repository.saveSeriesOptions(seriesData.id, seriesRecordingOptions.getSettings())
                .doOnSuccess(options -> seriesRecordingOptions = options);
    }
}
