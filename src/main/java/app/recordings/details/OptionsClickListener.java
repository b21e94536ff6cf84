/*
 * Builds a series-recording content item from the screen's series id and title, then opens the
 * series recording options dialog over it. The dialog is wired to the screen's stop controller and
 * to its dismiss handler.
 */
package app.recordings.details;

import android.view.View;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.rest.data.SeriesData;

import app.client.tv.platform.core.recording.data.RecordingRepository;
import app.content.recording.RecordingDetailsModel;
import app.ui.filter.SeriesRecordingDialogFragment;

/** Options: opens the series recording options of the screen's series. */
public class OptionsClickListener implements View.OnClickListener {
    public final RecordingDetailsFragment fragment;

    public OptionsClickListener(RecordingDetailsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        // The dialog gets only the type, the title and the series id and name; no other field of
        // the item is filled.
        ContentData series = new ContentData();
        series.type = ContentData.Type.SERIES_RECORDING;
        series.title = fragment.seriesTitle;
        series.series = new SeriesData();
        series.series.id = fragment.recordingModel.getSeriesId();
        series.series.name = fragment.seriesTitle;
        SeriesRecordingDialogFragment dialog = new SeriesRecordingDialogFragment();
        dialog.seriesRecordingModel = new RecordingDetailsModel(series, new RecordingRepository(AppManager.getAppComponent()));
        dialog.actionPresenter = fragment.stopController;
        // The screen's dismiss handler runs when the dialog is done, which brings the screen back
        // in step with any change made there.
        dialog.setCompletionHandler(fragment.listener);
        // The tag names the dialog in the screen's child fragment manager.
        dialog.show(fragment.getChildFragmentManager(), "SeriesRecordingDialog");
    }
}
